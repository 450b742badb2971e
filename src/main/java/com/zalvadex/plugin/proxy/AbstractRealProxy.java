package com.zalvadex.plugin.proxy;

import com.zalvadex.plugin.Interceptor;
import com.zalvadex.plugin.ProceedPoint;

/**
 * 真实代理，提供代理执行逻辑串联<br/>
 * 将拦截器与真实目标执行逻辑串联，进行自动化的切面执行
 */
public abstract class AbstractRealProxy {
    /** 代理目标 */
    protected Object target;
    /** 切面 */
    protected Interceptor interceptor;

    /**
     * 构造代理
     * @param target 被代理对象
     * @param interceptor 增强代理处理器
     */
    public AbstractRealProxy(Object target, Interceptor interceptor) {
        this.target = target;
        this.interceptor = interceptor;
    }

    /**
     * 串联代理执行逻辑，实现先后置方法的执行点控制函数
     * @param interceptor 切面
     * @param proceedPoint 方法执行点
     * @return 代理方法执行结果
     * @throws Throwable 业务抛出的异常
     */
    protected Object executeProceed(Interceptor interceptor, ProceedPoint proceedPoint) throws Throwable {
        // Stays null if the call fails and doAfterThrowing swallows the exception.
        Object returnValue = null;
        try {
            interceptor.doBefore();
            returnValue = interceptor.proceed(proceedPoint);
        } catch (Throwable throwable) {
            // When doAfterThrowing rethrows, the next line is never reached.
            interceptor.doAfterThrowing(throwable);
        }
        // Runs only after success or a swallowed failure.
        interceptor.doAfter();
        return returnValue;
    }
}
