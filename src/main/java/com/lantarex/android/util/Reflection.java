/*
 * Reads fields and calls or looks up methods by name through reflection. Only members declared on
 * the given class itself are found, and access to them is forced open. Each listed checked failure
 * is turned into the unchecked ReflectionException.
 */
package com.lantarex.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflection {
	
	public static Object getStaticField(Class<?> clazz, String name) throws ReflectionException {
		// Passing a null instance is what lets Field.get read a static field.
		return getField(clazz, null, name);
	}
	
	public static Object callMethod(Class<?> clazz, Object instance, String methodName) throws ReflectionException {
		// Looks up and calls a method that takes no parameters.
		return invokeMethod(clazz, instance, methodName, new Class<?>[0], new Object[0]);
	}
	
	public static Object getField(Class<?> clazz, Object instance, String fieldName) throws ReflectionException {
		try {
			Field field = clazz.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(instance);
		} catch (IllegalArgumentException|IllegalAccessException|SecurityException|NoSuchFieldException e) {
			throw new ReflectionException(e);
		}
	}
	
	public static Object invokeMethod(Class<?> clazz, Object instance, String methodName, Class<?>[] parameterTypes, Object[] parameters) throws ReflectionException {
		try {
			Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
			method.setAccessible(true);
			// An exception thrown by the invoked method arrives as InvocationTargetException and
			// is rethrown wrapped in ReflectionException.
			return method.invoke(instance, parameters);
		} catch (InvocationTargetException|NoSuchMethodException|IllegalAccessException|IllegalArgumentException|SecurityException e) {
			throw new ReflectionException(e);
		}
	}
	
	public static Method getMethod(Class<?> clazz, String methodName, Class<?>[] parameters) throws ReflectionException {
		try {
			Method method = clazz.getDeclaredMethod(methodName, parameters);
			method.setAccessible(true);
			// The returned Method is already accessible, so callers can invoke it repeatedly
			// without another lookup.
			return method;
		} catch (NoSuchMethodException|IllegalArgumentException|SecurityException e) {
			throw new ReflectionException(e);
		}
	}
	
	public static class ReflectionException extends RuntimeException {
		
		public ReflectionException(Throwable e) {
			super(e);
		}
	}
}
