/*
 * Builds one instance from the first argument passed to with, using double-checked locking. Later
 * arguments are ignored.
 */
package com.belsanor.aaandroid.common

open class Singleton<out T, in A>(private var creator:((A) -> T)?) {
    @Volatile
    private var instance: T? = null

    open fun with(arg: A) = instance ?: synchronized(this) {
        instance ?: creator!!(arg).let {
            instance = it
            creator = null
            it
        }
    }
}
