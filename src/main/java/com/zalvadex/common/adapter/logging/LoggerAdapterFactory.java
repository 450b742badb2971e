package com.zalvadex.common.adapter.logging;

import java.util.logging.Logger;

/**
 * 日志适配器工厂
 */
public final class LoggerAdapterFactory {

    /**
     * 获取以类名命名的日志适配器
     * @param clazz 使用日志的类
     * @return 日志适配器
     */
    public static LoggerAdapter getLogger(Class<?> clazz) {
        // Named by the fully qualified class name, so handlers added to that logger name receive
        // these messages.
        return new LoggerAdapter(Logger.getLogger(clazz.getName()));
    }
}
