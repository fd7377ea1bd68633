package com.jacob.com;

/**
 * Stand-in for JACOB's Variant, which only works with Windows COM through a native DLL. It holds
 * one plain Java value: a method's result, or an out parameter that the called method fills.
 */
public class Variant {
	private Object value;

	public Variant(Object value, boolean byRef) {
		this.value = value;
	}

	/**
	 * Fills an out parameter; called by the stand-in COM object.
	 */
	public void put(Object value) {
		this.value = value;
	}

	public boolean getBoolean() {
		return (Boolean) value;
	}

	public Object toJavaObject() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
