/*
 * The Left case: Nothing as B lets it fit any Either<A, B>.
 */
package com.belsanor.aaandroid.common

class Left<out A>(val value: A): Either<A, Nothing>()
