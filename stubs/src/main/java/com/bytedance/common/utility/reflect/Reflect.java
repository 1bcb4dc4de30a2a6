// Replaces the maker's com.bytedance.common.utility.reflect.Reflect (not served by any registry):
// fluent reflection over an object or a class: call methods (hidden ones too), create, set fields.
package com.bytedance.common.utility.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Reflect {
    private final Object object;
    private final Class<?> type;
    private final boolean isClass;

    private Reflect(Class<?> type) {
        this.object = type;
        this.type = type;
        this.isClass = true;
    }

    private Reflect(Object object) {
        this.object = object;
        this.type = object == null ? Object.class : object.getClass();
        this.isClass = false;
    }

    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Reflect on(Object object) {
        if (object instanceof Class) {
            return new Reflect((Class<?>) object);
        }
        return new Reflect(object);
    }

    public Reflect call(String name) {
        return call(name, new Class[0], new Object[0]);
    }

    public Reflect call(String name, Class<?>[] types, Object[] args) {
        try {
            Method method = findMethod(type, name, types);
            Object receiver = Modifier.isStatic(method.getModifiers()) ? null : object;
            Object result = method.invoke(receiver, args);
            return method.getReturnType() == void.class ? this : on(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Reflect create() {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            accessible(constructor);
            return on(constructor.newInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Reflect set(String name, Object value) {
        try {
            Field field = findField(type, name);
            field.set(isClass ? null : object, value);
            return this;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    static Method findMethod(Class<?> type, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            try {
                return accessible(t.getDeclaredMethod(name, types));
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            try {
                return accessible(t.getDeclaredField(name));
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    static <T extends AccessibleObject> T accessible(T member) {
        if (!member.isAccessible()) {
            member.setAccessible(true);
        }
        return member;
    }

    @Override
    public String toString() {
        return String.valueOf(object);
    }
}
