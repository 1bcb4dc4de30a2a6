/*
 * Dynamic proxy handler that forwards each call to a target it holds only weakly. While the target
 * is alive, calls go through reflection. Once it has been collected, calls do nothing and return
 * zero or false for primitive and wrapper return types, and null for all other types.
 */
package com.ss.android.article.base.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class WeakDelegateHandler<T> implements InvocationHandler {
    /**
     * Holds the zero value for each of the eight primitive types and their wrappers; it cannot be
     * changed after the static block.
     */
    private static final Map<Class<?>, Object> map;

    static {
        Map<Class<?>, Object> temp = new HashMap<Class<?>, Object>();
        temp.put(boolean.class, Boolean.FALSE);
        temp.put(Boolean.class, Boolean.FALSE);
        temp.put(byte.class, Byte.valueOf((byte) 0));
        temp.put(Byte.class, Byte.valueOf((byte) 0));
        temp.put(char.class, Character.valueOf('\0'));
        temp.put(Character.class, Character.valueOf('\0'));
        temp.put(short.class, Short.valueOf((short) 0));
        temp.put(Short.class, Short.valueOf((short) 0));
        temp.put(int.class, Integer.valueOf(0));
        temp.put(Integer.class, Integer.valueOf(0));
        temp.put(long.class, Long.valueOf(0L));
        temp.put(Long.class, Long.valueOf(0L));
        temp.put(float.class, Float.valueOf(0.0F));
        temp.put(Float.class, Float.valueOf(0.0F));
        temp.put(double.class, Double.valueOf(0.0));
        temp.put(Double.class, Double.valueOf(0.0));
        map = Collections.unmodifiableMap(temp);
    }

    private WeakReference<T> target; 
    
    public WeakDelegateHandler(T obj) {
        target = new WeakReference<T>(obj);
    }
    
    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object returnValue = null;
        T realTarget = target.get();
        if (realTarget == null) {
        	// A proxy method with a primitive return type cannot return null, because unboxing it
        	// in the proxy would throw NullPointerException. The map supplies a zero instead. void
        	// is not in the map and yields null, which the proxy ignores.
        	Class<?> returnType = method.getReturnType();
        	if (returnType != null) {
        		returnValue = map.get(returnType);
        	}
        } else {
        	// An exception thrown by the target reaches the proxy's caller wrapped in
        	// InvocationTargetException, because Method.invoke is rethrown as is.
        	returnValue = method.invoke(realTarget, args);
        }
        
        return returnValue;
    }
}
