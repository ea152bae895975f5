/*
 * Holds a mutable key and value pair of strings; the constructor takes the key first, then the
 * value, and the rest are plain accessors.
 */
package com.belsanor.utilities;

public class Param {
	
	private String value_param;
	private String key_param;
		
	
	public Param(String key, String value){
		this.value_param = value;
		this.key_param = key;
	}

	public void setValue_param(String value_param) {
		this.value_param = value_param;
	}

	public String getValue_param() {
		return value_param;
	}

	public void setKey_param(String key_param) {
		this.key_param = key_param;
	}

	public String getKey_param() {
		return key_param;
	}
}
