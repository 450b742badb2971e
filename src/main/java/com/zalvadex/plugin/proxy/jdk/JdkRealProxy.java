/*
 * Bridges the JDK InvocationHandler callback to the shared proxy base class, so each call on a JDK
 * interface proxy is routed through the stored interceptor.
 */
package com.zalvadex.plugin.proxy.jdk;

import com.zalvadex.plugin.Interceptor;
import com.zalvadex.plugin.proxy.AbstractRealProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * jdk动态代理的真实代理，将每次调用交给拦截器执行
 */
public class JdkRealProxy extends AbstractRealProxy implements InvocationHandler {

    /**
     * 构造代理
     * @param target 被代理对象
     * @param interceptor 拦截器
     */
    public JdkRealProxy(Object target, Interceptor interceptor) {
        super(target, interceptor);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The proxy object is not passed on; the target, arguments and reflected method form the
        // proceed point for executeProceed.
        return executeProceed(interceptor, new JdkProceedPoint(target, args, method));
    }
}
