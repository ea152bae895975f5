/*
 * Equality test that ListHelper uses to skip duplicate elements when adding pages.
 */
package com.belsanor.utilities;

public interface Checker<T> {
	public boolean check(T element1, T element2);
}
