package com.zalvadex.plugin.proxy.cglib;

import com.zalvadex.plugin.ProceedPoint;

import net.sf.cglib.proxy.MethodProxy;

/**
 * Cglib proceed point.
 *
 */
public class CglibProceedPoint extends ProceedPoint {
    /** 被代理的方法 */
    private MethodProxy methodProxy;

    /**
     * Instantiates a new Cglib proceed point.
     *
     * @param proxy the proxy
     * @param args the args
     * @param methodProxy the method proxy
     */
    public CglibProceedPoint(Object proxy, Object[] args, MethodProxy methodProxy) {
        // The proxy here is the inner object, not the enhanced instance.
        super(proxy, args);
        this.methodProxy = methodProxy;
    }

    @Override
    public Object proceed() throws Throwable {
        // MethodProxy.invoke calls the method on the given object, so the call goes to the wrapped
        // layer and not back into this proxy's callback.
        return methodProxy.invoke(this.proxy, this.args);
    }
}
