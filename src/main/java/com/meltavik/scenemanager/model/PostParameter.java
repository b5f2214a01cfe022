/*
 * Holds one form field as a name and a string value. HttpClient reads the package-private fields
 * directly to encode and log them.
 */
package com.meltavik.scenemanager.model;

import java.io.Serializable;

/**
 *  post参数封装
 * 
 */
public class PostParameter implements Serializable , Comparable{
    String name;
    String value;

    public PostParameter(String name, String value) {
        this.name = name;
        this.value = value;
    
    }
    /**
     * Numbers are stored as decimal text, so 5 becomes "5".
     */
    public PostParameter(String name, int value) {
        this.name = name;
        this.value = String.valueOf(value);
    
    }

    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        return (obj instanceof PostParameter) && this.name.equals(((PostParameter) obj).name) && this.value.equals(((PostParameter) obj).value);
    }

    /**
     * Parameters equal in both name and value produce the same hash.
     */
    public int hashCode() {

        return this.name.hashCode() * 31 + this.value.hashCode();
    }

    public String toString() {
        return "PostParameter{" + "name='"+ name +'\''+", value='" + value + '\'' +'}';
    }

	@Override
	public int compareTo(Object another) {
		return 0;
	}

}
