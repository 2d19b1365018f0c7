/*
 * Class loader over one ability's jar that asks the application class loader for a class only
 * after both parent delegation and the jar have failed to find it.
 */
package com.quanovio.abilitycommon.config.classload;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * 能力请求/响应类所在jar的类加载器，每个能力一个；重新部署前 close() 释放jar。
 */
public class DynamicJarClassLoader extends URLClassLoader {

    public DynamicJarClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    /**
     * 父加载器（系统类加载器）与jar中都找不到的类（如 javax.xml.bind 注解，Java 17 的JDK已不带），
     * 交给加载本类的应用类加载器
     */
    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException e) {
            // If this lookup also fails, its ClassNotFoundException passes to the caller
            // unchanged.
            return DynamicJarClassLoader.class.getClassLoader().loadClass(name);
        }
    }
}
