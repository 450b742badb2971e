package com.zalvadex.plugin;

/**
 * 目标方法执行点，被代理对象的执行点
 */
public abstract class ProceedPoint {
    /** 代理的目标类 */
    protected Object proxy;
    /** 目标方法参数 */
    protected Object[] args;

    /**
     * The proxy passed here is the object the call is forwarded to, so proceed reaches the next
     * inner layer.
     */
    public ProceedPoint(Object proxy, Object[] args) {
        this.proxy = proxy;
        this.args = args;
    }

    /**
     * 方法执行点，子类根据自身字段执行对应的动态代理方法。
     * 具体实现可以参考 {@link CglibProceedPoint}、{@link JdkProceedPoint}
     * @return 执行结果
     * @throws Throwable 被代理方法抛出的异常信息
     */
    public abstract Object proceed() throws Throwable;
}
