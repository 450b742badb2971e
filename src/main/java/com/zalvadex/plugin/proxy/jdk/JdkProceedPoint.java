package com.zalvadex.plugin.proxy.jdk;

import com.zalvadex.plugin.ProceedPoint;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * jdk流程点, 根据jdk动态代理的处理器与代理对象，来生成对应的执行点
 */
public class JdkProceedPoint extends ProceedPoint {
    /** 调用方法 */
    private Method method;

    public JdkProceedPoint(Object proxy, Object[] args, Method method) {
        super(proxy, args);
        this.method = method;
    }

    @Override
    public Object proceed() throws Throwable {
        // Invokes reflectively on the inner object; the target's own exception is unwrapped from
        // InvocationTargetException and thrown as it is.
        try {
            return method.invoke(this.proxy, this.args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
