// Replaces the maker's com.bytedance.common.utility.reflect.Reflector (not served by any registry):
// fluent reflection over an object or a class: call and invoke methods (hidden ones too), read fields.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Reflector {
    private final Object object;
    private final Class<?> type;
    private final boolean isClass;

    private Reflector(Object object, Class<?> type, boolean isClass) {
        this.object = object;
        this.type = type;
        this.isClass = isClass;
    }

    public static Reflector on(Object object) {
        return new Reflector(object, object == null ? Object.class : object.getClass(), false);
    }

    public static Reflector onClass(String className) {
        try {
            return new Reflector(null, Class.forName(className), true);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Reflector call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = Reflect.findMethod(type, name, types);
            Object receiver = Modifier.isStatic(method.getModifiers()) || isClass ? null : object;
            return on(method.invoke(receiver, args));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Calls the method whose parameters take the given arguments.
    public Reflector invoke(String name, Object... args) {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method method : t.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        Reflect.accessible(method);
                        Object receiver = Modifier.isStatic(method.getModifiers()) ? null : object;
                        return on(method.invoke(receiver, args));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(type.getName() + "." + name));
    }

    // The value of the named field, looked up in the given classes first, then along the
    // object's own class hierarchy.
    public Object getField(String name, Class<?>[] declaringClasses) {
        try {
            Field field = null;
            for (Class<?> t : declaringClasses) {
                try {
                    field = Reflect.accessible(t.getDeclaredField(name));
                    break;
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (field == null) {
                field = Reflect.findField(type, name);
            }
            return field.get(Modifier.isStatic(field.getModifiers()) ? null : object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            if (args[i] != null && !box(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
