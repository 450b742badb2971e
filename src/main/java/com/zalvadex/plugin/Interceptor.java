package com.zalvadex.plugin;

/**
 * 拦截器接口，定义了连接点前后需要执行的方法
 */
public interface Interceptor {
    /**
     * 动态代理方法调用之前
     */
    default void doBefore() {}

    /**
     * 动态代理方法执行之后
     */
    default void doAfter() {}

    /**
     * 动态代理方法执行失败之后
     * @param throwable 执行时产生的异常
     * @throws Throwable 异常信息
     */
    default void doAfterThrowing(Throwable throwable) throws Throwable {
        // By default the failure is rethrown, so doAfter in executeProceed is skipped.
        throw throwable;
    }

    /**
     * 动态代理拦截方法
     * @param proceed 代理信息
     * @return 目标执行的返回值
     * @throws Throwable 异常信息
     */
    default Object proceed(ProceedPoint proceed) throws Throwable {
        // Overriding this without calling proceed.proceed() stops the call from reaching the inner
        // target.
        return proceed.proceed();
    }

    /**
     * 拦截器的优先级, 默认为0
     * @return Interceptor weight priority
     */
    default int order() {
        // Lower values are sorted first and so wrap closer to the target.
        return 0;
    }
}
