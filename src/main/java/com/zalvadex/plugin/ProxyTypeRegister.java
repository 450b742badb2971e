/*
 * Holds one proxy handler per concrete handler class in a static concurrent map shared by every
 * manager, which register handlers and look them up by class.
 */
package com.zalvadex.plugin;

import com.zalvadex.plugin.proxy.ProxyHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 代理类型注册器，提供持有和指定方法代理处理器的能力
 */
public class ProxyTypeRegister {
    private static final Map<Class<? extends ProxyHandler>, ProxyHandler> proxyHandlers = new ConcurrentHashMap<>();

    /**
     * 注册代理处理器
     * @param handler 代理处理器
     */
    public static void registerProxyHandler(ProxyHandler handler) {
        // putIfAbsent keeps the first instance registered for a class, so later registrations of
        // the same class are ignored.
        proxyHandlers.putIfAbsent(handler.getClass(), handler);
    }

    /**
     * 获取注册的代理处理器
     * @param clazz 代理处理器的Class
     * @return 处理器
     */
    protected static ProxyHandler getProxyHandler(Class<? extends ProxyHandler> clazz) {
        return proxyHandlers.get(clazz);
    }
}
