package com.jacob.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for JACOB's Dispatch, which only works with Windows COM through a native DLL. The
 * progId names a Java class (zkemkeeper.ZKEM under stubs/); a call runs its public method of that
 * name and converts each argument to the type that the method takes, as COM does.
 */
public class Dispatch {
	private final Object object;

	public Dispatch(String progId) {
		try {
			object = Class.forName(progId).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Can't create COM object " + progId, e);
		}
	}

	public static Variant call(Dispatch dispatch, String name, Object... args) {
		return callN(dispatch, name, args);
	}

	public static Variant callN(Dispatch dispatch, String name, Object[] args) {
		for (Method method : dispatch.object.getClass().getMethods()) {
			if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
				continue;
			}
			Class<?>[] types = method.getParameterTypes();
			Object[] converted = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				converted[i] = convert(args[i], types[i]);
			}
			try {
				return new Variant(method.invoke(dispatch.object, converted), false);
			} catch (IllegalAccessException | InvocationTargetException e) {
				throw new IllegalStateException("COM call " + name + " failed", e);
			}
		}
		throw new IllegalStateException("COM object has no method " + name + " with " + args.length + " arguments");
	}

	private static Object convert(Object arg, Class<?> type) {
		if (type == String.class && arg != null && !(arg instanceof String)) {
			return arg.toString();
		}
		if (type == int.class && arg instanceof String) {
			return Integer.valueOf((String) arg);
		}
		if (type == boolean.class && arg instanceof Integer) {
			return (Integer) arg != 0;
		}
		return arg;
	}
}
