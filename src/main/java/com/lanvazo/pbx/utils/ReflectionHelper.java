package com.lanvazo.pbx.utils;

import java.lang.reflect.Method;

/**
 * Looks up members that older or vendor platforms may lack.
 */
public class ReflectionHelper {

    /**
     * Finds the method with no parameters named name, public or not, in clazz or one of its
     * superclasses, and makes it accessible.
     *
     * @throws NoSuchMethodException when no class in the chain declares it
     */
    public static Method getMethod(Class<?> clazz, String name) throws NoSuchMethodException {
        try {
            return clazz.getMethod(name);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    Method method = c.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw e;
        }
    }
}
