/*
 * Builds layered proxies around a target object, one layer per interceptor. Construction can load
 * interceptors through the ServiceLoader and then registers the JDK handler, plus the cglib
 * handler when cglib is on the classpath, in the shared ProxyTypeRegister. doInterceptor chooses a
 * handler and wraps the target once per interceptor in ascending order. It then calls
 * completeProxy so the handler can clear per-thread state.
 */
package com.zalvadex.plugin;

import com.zalvadex.common.adapter.logging.LoggerAdapter;
import com.zalvadex.common.adapter.logging.LoggerAdapterFactory;
import com.zalvadex.common.utils.ClassUtils;
import com.zalvadex.plugin.proxy.ProxyHandler;
import com.zalvadex.plugin.proxy.cglib.CglibProxyHandler;
import com.zalvadex.plugin.proxy.jdk.JdkProxyHandler;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 抽象代理管理
 */
public abstract class AbstractProxyManager {
    private final LoggerAdapter loggerAdapter = LoggerAdapterFactory.getLogger(getClass());

    // 锁定的代理类型
    private Class<? extends ProxyHandler> type;
    // 当前使用的代理处理器
    private ProxyHandler proxyHandler;
    // 当前所拥有的拦截器列表
    private List<Interceptor> interceptors = new LinkedList<>();

    /**
     * 构造拦截器管理器
     * @param enableLoader 是否使用服务加载器自动添加拦截器
     */
    protected AbstractProxyManager(boolean enableLoader) {
        // 是否使用服务加载器自动添加拦截器
        if (enableLoader) {
            // Each interceptor found goes through addInterceptor, so the list is already sorted by
            // order when the constructor ends.
            ServiceLoader<Interceptor> interceptorServiceLoader = ServiceLoader.load(Interceptor.class);
            for (Interceptor interceptor : interceptorServiceLoader) {
                addInterceptor(interceptor);
            }
        }
        // init runs on every construction, but the register keeps the first handler per class, so
        // later managers add no new handlers.
        init();
    }

    /**
     * 初始化 注册代理处理器
     */
    private void init() {
        // 注册jdk动态代理处理器
        ProxyTypeRegister.registerProxyHandler(new JdkProxyHandler());
        // Loading the cglib Enhancer by name tests whether cglib is on the classpath; if it is
        // absent, only a warning is logged and no cglib handler is registered.
        try {
            Class.forName("net.sf.cglib.proxy.Enhancer");
            // 注册cglib动态代理处理器
            ProxyTypeRegister.registerProxyHandler(new CglibProxyHandler());
        } catch (Exception e) {
            loggerAdapter.warn("The not found cglib dependency.");
        }
    }

    /**
     * 设置被代理的目标
     * @param type 代理目标类型
     */
    public void setProxyTarget(Class<? extends ProxyHandler> type) {
        this.type = type;
        // A locked type turns off the choice made in autoProxyType; if that class was never
        // registered, the handler is null and doInterceptor throws.
        proxyHandler = ProxyTypeRegister.getProxyHandler(this.type);
    }

    /**
     * 添加拦截器
     * @param interceptor 拦截器
     */
    public void addInterceptor(Interceptor interceptor) {
        if (loggerAdapter.isDebugEnabled()) {
            loggerAdapter.debug("Adding " + interceptor + " interceptor, The number of interceptors currently owned is " + this.interceptors.size());
        }
        // List.sort is stable, so equal orders keep insertion order: orders 5, 1, 1 added in that
        // sequence end up as 1, 1, 5.
        this.interceptors.add(interceptor);
        // 按照优先级从小到大排序
        interceptors.sort(Comparator.comparingInt(Interceptor::order));
    }

    /**
     * 自适应代理目标
     * @param target 目标
     */
    protected void autoProxyType(Object target) {
        // Without a locked type the handler is chosen again on every call: a class with no
        // interfaces gets cglib, otherwise the JDK handler.
        if (type == null) {
            // 判断被代理对象是否实现了接口
            if (ClassUtils.getAllInterfaces(target.getClass()).length == 0) {
                proxyHandler = ProxyTypeRegister.getProxyHandler(CglibProxyHandler.class);
            } else {
                proxyHandler = ProxyTypeRegister.getProxyHandler(JdkProxyHandler.class);
            }
        }
        loggerAdapter.info("The current proxy uses " + this.type + ", The object to be represented is " + target);
    }

    /**
     * 使用已经添加的切面增强目标
     * @param target 增强目标
     * @return 代理对象
     */
    public Object doInterceptor(Object target) {
        return doInterceptor(target, null);
    }

    /**
     * 使用已经添加的切面增强目标
     * @param target 增强目标
     * @param args 构造函数参数
     * @return 代理对象
     */
    public synchronized Object doInterceptor(Object target, Object[] args) {
        // 自适应代理目标
        autoProxyType(target);
        // Null here means cglib was needed but not registered, or the locked type has no
        // registered handler.
        if (proxyHandler == null) {
            throw new UnsupportedOperationException("No proxy handler for " + target.getClass().getName() + ", cglib is missing or the locked type is not registered.");
        }
        // The real proxy class implements the interface list.
        Class<?>[] interfaces = ClassUtils.getAllInterfaces(target.getClass());
        // 每个拦截器在上一层代理对象之上再包装一层代理
        for (Interceptor interceptor : interceptors) {
            // Each pass wraps the previous result, so with orders 1 and 5 the order-5 proxy is the
            // outermost layer; every layer reuses the interfaces of the original class.
            target = proxyHandler.createProxyInstance(target, interfaces, interceptor, args);
        }
        // 通知处理器代理已完成
        proxyHandler.completeProxy(target, interceptors, args);
        // With no interceptors the original target comes back unchanged, though completeProxy is
        // still called.
        return target;
    }

}
