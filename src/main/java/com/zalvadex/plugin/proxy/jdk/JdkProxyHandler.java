/*
 * Wraps a target in a JDK dynamic proxy that implements the given interfaces and sends calls
 * through a JdkRealProxy holding the target and one interceptor.
 */
package com.zalvadex.plugin.proxy.jdk;

import com.zalvadex.common.adapter.logging.LoggerAdapter;
import com.zalvadex.common.adapter.logging.LoggerAdapterFactory;
import com.zalvadex.common.utils.ClassUtils;
import com.zalvadex.plugin.Interceptor;
import com.zalvadex.plugin.proxy.ProxyHandler;

import java.lang.reflect.Proxy;

/**
 * Jdk proxy handler.
 *
 */
public class JdkProxyHandler implements ProxyHandler {
    private final LoggerAdapter logger = LoggerAdapterFactory.getLogger(getClass());

    @Override
    public Object createProxyInstance(
            Object target, Class<?>[] classes, Interceptor interceptor, Object[] args
    ) throws UnsupportedOperationException {
        // A null interceptor adds no layer.
        if (interceptor == null) return target;
        // JDK proxies can only implement interfaces, so a target without any is returned unwrapped
        // and this interceptor is not applied.
        if (classes == null || classes.length == 0) {
            logger.warn("The proxy class does not have an interface, Returns the proxy class directly");
            return target;
        }
        // When there are interfaces to proxy.
        return Proxy.newProxyInstance(
                ClassUtils.getClassLoader(),
                classes,
                new JdkRealProxy(target, interceptor)
        );
    }

}
