/*
 * Wraps an object in a dynamic proxy that reaches it only through a weak reference, so passing the
 * proxy around does not keep the object alive. createWeakProxy builds the proxy over the
 * interfaces InterfaceCollector gathers into the set. WeakProxyHandler forwards each call while
 * the object exists and returns a default value once it has been collected.
 */
package com.elravo.adn.huichuan.utils;

import com.elravo.adn.huichuan.utils.reflect.InterfaceCollector;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

/**
 * The WeakProxy for the origin object.
 */
public final class WeakProxy {

    private WeakProxy() {
        ;
    }

    public static <T> T createWeakProxy(T target) {
        if (target == null) {
            return null;
        }
        try {
            Class clazz = target.getClass();
            Class[] interfaces = new Class[0];

            if (clazz != null) {

                final Set<Class<?>> interfaceSet = new HashSet<>();
                InterfaceCollector.collectInterfaces(clazz, interfaceSet);
                interfaces = interfaceSet.toArray(new Class<?>[0]);
            }

            // With no interfaces, or on any failure while building, the unwrapped target is
            // returned; a proxy can be used only through those interfaces, not cast to the
            // target's class.
            if (interfaces.length > 0) {
                WeakProxyHandler proxyHandler = new WeakProxyHandler(target);
                target = (T) Proxy.newProxyInstance(clazz.getClassLoader(), interfaces, proxyHandler);
            }
        } catch (Throwable ignored) {
        }
        return target;
    }

    public static final class WeakProxyHandler<T> implements InvocationHandler {

        /**
         * Weak, so calls reach the target only while something else holds it strongly.
         */
        private WeakReference<T> target;

        public WeakProxyHandler(T target) {
            this.target = new WeakReference(target);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            T referent = target.get();
            if (referent == null) {
                // Once the target is collected, boolean returns give false, numeric and char
                // returns give zero of their type (boxed types included), and void or object
                // returns give null; hashCode then yields 0 and equals yields false.
                Class returnType = method.getReturnType();

                if (returnType == null) {
                    return null;
                }

                if (returnType == Boolean.TYPE || returnType == Boolean.class) {
                    return false;
                }
                if (returnType == Byte.TYPE || returnType == Byte.class) {
                    return (byte) 0;
                }
                if (returnType == Character.TYPE || returnType == Character.class) {
                    return (char) 0;
                }
                if (returnType == Short.TYPE || returnType == Short.class) {
                    return (short) 0;
                }

                if (returnType == Integer.TYPE || returnType == Integer.class) {
                    return 0;
                }

                if (returnType == Long.TYPE || returnType == Long.class) {
                    return 0L;
                }

                if (returnType == Float.TYPE || returnType == Float.class) {
                    return 0f;
                }

                if (returnType == Double.TYPE || returnType == Double.class) {
                    return 0d;
                }
            } else {
                // A target exception arrives as InvocationTargetException, which the proxy
                // rethrows as UndeclaredThrowableException unless the interface method declares
                // it.
                return method.invoke(referent, args);
            }
            return null;
        }
    }
}
