/*
 * Holds one form parameter as a name and a text value. The numeric constructors turn numbers into
 * strings, and equality and hashing depend on both fields.
 */
package com.meltavik.scenemanager.http;

import java.io.Serializable;

public class MeltavikPostParameter implements Serializable, Comparable {
	String name;
	String value;

	private static final long serialVersionUID = -8708108746980739212L;

	public MeltavikPostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * String.valueOf(3.0) gives "3.0", while the int constructor turns 3 into "3", so the two
	 * parameters are not equal.
	 */
	public MeltavikPostParameter(String name, double value) {
		this.name = name;
		this.value = String.valueOf(value);
	}

	public MeltavikPostParameter(String name, int value) {
		this.name = name;
		this.value = String.valueOf(value);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(Object o) {
		return 0;
	}

	@Override
	public int hashCode() {
		// This object's name and value must be non-null here and in equals, or a
		// NullPointerException is thrown.
		int result = name.hashCode();
		result = 31 * result + value.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		if (obj instanceof MeltavikPostParameter) {
			MeltavikPostParameter that = (MeltavikPostParameter) obj;
			return name.equals(that.name) && value.equals(that.value);
		}
		return false;
	}

	@Override
	public String toString() {
		return "PostParameter{" + "name='" + name + '\'' + ", value='" + value
				+ '\'' + '}';
	}

}
