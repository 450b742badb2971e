/*
 * Collects class metadata: every interface a class has, and a class loader to use.
 * getAllInterfaces walks the superclass chain and, for each class, descends depth first into the
 * interfaces its interfaces extend. The set keeps first-seen order.
 */
package com.zalvadex.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 类工具
 */
public final class ClassUtils {

    /**
     * 获取类及其父类实现的所有接口，包括接口继承的接口，每个接口只出现一次
     * @param clazz 类
     * @return 所有接口
     */
    public static Class<?>[] getAllInterfaces(Class<?> clazz) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        // The loop stops after Object, whose superclass is null, so interfaces declared on any
        // ancestor are included.
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            addInterfaces(current, interfaces);
        }
        return interfaces.toArray(new Class<?>[0]);
    }

    private static void addInterfaces(Class<?> clazz, Set<Class<?>> interfaces) {
        for (Class<?> anInterface : clazz.getInterfaces()) {
            // add returns false for an interface already seen, so a repeated one is neither listed
            // twice nor walked again.
            if (interfaces.add(anInterface)) {
                addInterfaces(anInterface, interfaces);
            }
        }
    }

    /**
     * 获取类加载器：当前线程的上下文类加载器，没有时使用本类的类加载器
     * @return 类加载器
     */
    public static ClassLoader getClassLoader() {
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        return classLoader != null ? classLoader : ClassUtils.class.getClassLoader();
    }
}
