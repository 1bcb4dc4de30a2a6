/*
 * Reflective access to one named field of a fixed target. The Field is looked up on the first get
 * or set by walking from the target's class up through its superclasses; it is made accessible and
 * cached for later calls.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.classhandle;

import java.lang.reflect.Field;

/**
 * One field of an object, by name (searched up the class chain), read and written by reflection.
 */
public class Smith<T> {
    private final Object target;
    private final String fieldName;
    private Field field;

    public Smith(Object target, String fieldName) {
        // Fails at construction, so field() can call target.getClass() with no null check.
        if (target == null) {
            throw new IllegalArgumentException("target must not be null");
        }
        this.target = target;
        this.fieldName = fieldName;
    }

    private Field field() throws NoSuchFieldException {
        if (field == null) {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(fieldName);
                    field.setAccessible(true);
                    break;
                } catch (NoSuchFieldException e) {
                }
            }
            // Every class up to Object was searched without a match; the error carries the name,
            // and field stays null, so the next call searches again.
            if (field == null) {
                throw new NoSuchFieldException(fieldName);
            }
        }
        return field;
    }

    @SuppressWarnings("unchecked")
    public T get() throws NoSuchFieldException, IllegalAccessException {
        // The cast is unchecked: a value of another type fails only where the caller uses it as T.
        return (T) field().get(target);
    }

    public void set(T value) throws NoSuchFieldException, IllegalAccessException {
        field().set(target, value);
    }
}
