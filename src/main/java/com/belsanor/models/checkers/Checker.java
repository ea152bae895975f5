/*
 * Generic two-argument predicate deciding whether two values count as matching.
 */
package com.belsanor.models.checkers;

public interface Checker<T> {
    boolean check(T param1, T param2);
}
