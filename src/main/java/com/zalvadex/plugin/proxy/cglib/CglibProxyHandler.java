package com.zalvadex.plugin.proxy.cglib;

import com.zalvadex.common.utils.ArrayUtils;
import com.zalvadex.common.utils.ClassUtils;
import com.zalvadex.plugin.Interceptor;
import com.zalvadex.plugin.proxy.ProxyHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.cglib.proxy.Enhancer;

/**
 * 通过cglib实现动态代理
 *
 */
public class CglibProxyHandler implements ProxyHandler {
    /** 代理目标类 */
    private ThreadLocal<Class<?>> superClassLocal = new ThreadLocal<Class<?>>() {
        // The superclass is fixed from the first target per thread, so every layer subclasses the
        // original class instead of a generated one.
        @Override
        protected Class<?> initialValue() {
            return null;
        }
    };

    @Override
    public Object createProxyInstance(Object target, Class<?>[] classes, Interceptor interceptor, Object[] args) throws UnsupportedOperationException {
        if (interceptor == null) return target;
        // Only the innermost target sets it; later layers are already cglib subclasses.
        if (superClassLocal.get() == null) {
            superClassLocal.set(target.getClass());
        }
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(superClassLocal.get());
        enhancer.setInterfaces(classes);
        enhancer.setCallback(new CglibRealProxy(target, interceptor));
        try {
            return getProxyObject(enhancer, args);
        } catch (Throwable e) {
            // A failed layer ends this doInterceptor before completeProxy, so the thread's
            // superclass is cleared here.
            superClassLocal.remove();
            throw e;
        }
    }

    @Override
    public void completeProxy(Object target, List<Interceptor> interceptors, Object[] args) {
        // Clears the thread's superclass so the next doInterceptor on this thread starts fresh.
        superClassLocal.remove();
    }

    /**
     * 根据传入的构造函数的参数列表，搜索调用的构造函数，并获取代理对象
     * @param enhancer cglib增强器
     * @param args 构造函数参数
     * @return 代理对象
     */
    private Object getProxyObject(Enhancer enhancer, Object[] args) {
        if (args == null || args.length == 0) {
            return enhancer.create();
        } else {
            // Holds one list per argument, its class's interfaces and then the class and its
            // superclasses, for picking a constructor signature.
            List<List> allClassList = new ArrayList<>(args.length);
            for (int i = 0; i < args.length; i++) {
                List<Class<?>> classList = new ArrayList<>(Arrays.asList(ClassUtils.getAllInterfaces(args[i].getClass())));
                for (Class<?> clazz = args[i].getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                    classList.add(clazz);
                }
                allClassList.add(classList);
            }
            List<List> descartes = ArrayUtils.descartes(allClassList);
            // Tries each combination of argument types until a matching constructor
            // creates the proxy.
            for (List clazzList : descartes) {
                try {
                    return enhancer.create((Class<?>[]) clazzList.toArray(new Class<?>[0]), args);
                } catch (Exception ignore) { }
            }
            // Returns null when no combination matched, and the null becomes the next layer's
            // target.
            return null;
        }
    }
}
