/*
 * An Either holds one value, as either a Left or a Right.
 */
package com.belsanor.aaandroid.common

sealed class Either<out A, out B>
