package com.zalvadex.plugin;

/**
 * 简单的拦截器应用管理，提供切面管理功能，可以通过服务加载机制自动加载切面<br/>
 * 代理目标逻辑执行时会调用之前添的所有切面方法<br/>
 * 目前使用cglib与jdk动态代理来提供基础的代理，代理类型默认自动适应<br/>
 * 否则按照指定的方式执行,具体可以参照 ProxyTypeRegister 字段修改或更新<br/>
 * 注意！此拦截器不支持环绕调用的切面方式（AOP Around），<br/>
 * 如果必须要使用环绕调用的方式可以参考以下示例:<br/>
 * <pre>
 *
        private InterceptorProxyManager driver;
        @Before
        public void setUp() {
            InterceptorProxyManager manager = InterceptorProxyManager.getNewInstance();
            manager.addInterceptor(new Interceptor() {
                @Override
                public void doBefore() {
                    System.out.println("doBefore");
                }

                @Override
                public void doAfter() {
                    System.out.println("doAfter");
                }

                @SneakyThrows
                @Override
                public void doAfterThrowing(Throwable throwable) {
                    throw throwable;
                }

                @SneakyThrows
                @Override
                public Object proceed(ProceedPoint p) {
                    System.out.println("proceed before");
                    p.proceed();
                    System.out.println("proceed after");
                    return null;
                }
            });
 * </pre>
 *
 */
public final class InterceptorProxyManager extends AbstractProxyManager {

    /**
     * Volatile so a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile InterceptorProxyManager INSTANCE;

    private InterceptorProxyManager(boolean enableLoader) {
        super(enableLoader);
    }

    public static InterceptorProxyManager getInstance() {
        // The singleton does not use the service loader unless the first caller passes true.
        return getInstance(false);
    }

    public static InterceptorProxyManager getInstance(boolean enable) {
        // The flag only matters on the first creation; later calls return the existing instance
        // whatever is passed.
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (InterceptorProxyManager.class) {
            // Checked again under the lock so two threads racing past the first check create only
            // one instance.
            if (INSTANCE == null) {
                INSTANCE = getNewInstance(enable);
                return INSTANCE;
            }
        }
        return INSTANCE;
    }

    public static InterceptorProxyManager getNewInstance() {
        return getNewInstance(false);
    }

    public static InterceptorProxyManager getNewInstance(boolean enable) {
        // Every call builds a separate manager with its own interceptor list, but all share the
        // static handler register.
        return new InterceptorProxyManager(enable);
    }

}
