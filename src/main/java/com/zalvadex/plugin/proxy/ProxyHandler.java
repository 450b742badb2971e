package com.zalvadex.plugin.proxy;

import com.zalvadex.plugin.Interceptor;

import java.util.List;

/**
 * 代理处理器
 *
 */
public interface ProxyHandler {

    /**
     * 创建代理对象
     * @param target 被代理的对象
     * @param classes 需要代理的接口
     * @param interceptor 代理拦截器
     * @param args 构造参数
     */
    Object createProxyInstance(Object target, Class<?>[] classes, Interceptor interceptor, Object[] args);

    /**
     * 完成代理对象
     * @param target 被代理的对象
     * @param args 构造参数
     * @param interceptors 代理拦截器
     */
    default void completeProxy(Object target, List<Interceptor> interceptors, Object[] args) {

    }

}
