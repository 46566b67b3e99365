/*
 * Gathers every interface a class reaches, including those of its superclasses and the
 * super-interfaces of each, into a set the caller owns.
 */
package com.elravo.adn.huichuan.utils.reflect;

import java.util.Set;

public final class InterfaceCollector {

    private InterfaceCollector() {
    }

    /**
     * Adds every interface the class, its superclasses and their interfaces implement.
     */
    public static void collectInterfaces(Class<?> clazz, Set<Class<?>> interfaces) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                // Recursing only when add reports a new entry skips interfaces already seen, so
                // shared super-interfaces are walked once; the set must be mutable and not null.
                if (interfaces.add(i)) {
                    collectInterfaces(i, interfaces);
                }
            }
        }
    }
}
