package com.zalvadex.common.adapter.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志适配器，将日志交给 java.util.logging 输出
 */
public class LoggerAdapter {
    private final Logger logger;

    /**
     * 构造日志适配器
     * @param logger 实际输出日志的 java.util.logging 日志
     */
    public LoggerAdapter(Logger logger) {
        this.logger = logger;
    }

    /**
     * 是否输出调试日志
     * @return 调试级别（FINE）是否开启
     */
    public boolean isDebugEnabled() {
        // FINE is the level debug writes at, so callers can test this before building a costly
        // message.
        return logger.isLoggable(Level.FINE);
    }

    /**
     * 输出调试日志
     * @param message 日志内容
     */
    public void debug(String message) {
        logger.fine(message);
    }

    /**
     * 输出信息日志
     * @param message 日志内容
     */
    public void info(String message) {
        logger.info(message);
    }

    /**
     * 输出警告日志
     * @param message 日志内容
     */
    public void warn(String message) {
        // java.util.logging has no WARN level; WARNING is its equivalent.
        logger.warning(message);
    }
}
