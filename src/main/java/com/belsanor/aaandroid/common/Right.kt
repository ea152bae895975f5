/*
 * The Right case: Nothing as A lets it fit any Either<A, B>.
 */
package com.belsanor.aaandroid.common

class Right<out B>(val value: B): Either<Nothing, B>()
