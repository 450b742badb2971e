/*
 * Bridges cglib's MethodInterceptor callback to the shared proxy base class, so each call on a
 * cglib subclass proxy is routed through the stored interceptor.
 */
package com.zalvadex.plugin.proxy.cglib;

import com.zalvadex.plugin.Interceptor;
import com.zalvadex.plugin.proxy.AbstractRealProxy;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * cglib动态代理的真实代理，将每次调用交给拦截器执行
 */
public class CglibRealProxy extends AbstractRealProxy implements MethodInterceptor {

    /**
     * 构造代理
     * @param target 被代理对象
     * @param interceptor 拦截器
     */
    public CglibRealProxy(Object target, Interceptor interceptor) {
        super(target, interceptor);
    }

    @Override
    public Object intercept(Object obj, Method method, Object[] args, MethodProxy methodProxy) throws Throwable {
        // The proxy object and reflected method are not passed on; the target, arguments and cglib
        // method proxy form the proceed point given to the inherited executeProceed.
        return executeProceed(interceptor, new CglibProceedPoint(target, args, methodProxy));
    }
}
