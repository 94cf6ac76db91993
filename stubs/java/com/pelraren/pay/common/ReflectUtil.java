// Stand-in for the Pelraren pay SDK's reflection chain: forName/wrap hold a class or an object,
// invoke calls a method by name on it (static on a class), get returns what is held.
package com.pelraren.pay.common;

import java.lang.reflect.Method;

public class ReflectUtil {

    private final Class<?> type;
    private final Object target;

    private ReflectUtil(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static ReflectUtil forName(String className) throws ClassNotFoundException {
        return new ReflectUtil(Class.forName(className), null);
    }

    public static ReflectUtil wrap(Object target) {
        return new ReflectUtil(target.getClass(), target);
    }

    public ReflectUtil invoke(String name, Object... args) throws Exception {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                Object result = m.invoke(target, args);
                return new ReflectUtil(result == null ? Object.class : result.getClass(), result);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    public Object get() {
        return target;
    }
}
