package com.belsanor.aaandroid

const val AAA_COOKIE_PREFIX = "aaa_identity="

fun List<String>.aaaToken(): String? {
    return firstOrNull { it.startsWith(AAA_COOKIE_PREFIX) }
            ?.substring(AAA_COOKIE_PREFIX.length)
            ?.substringBefore(';')
}
