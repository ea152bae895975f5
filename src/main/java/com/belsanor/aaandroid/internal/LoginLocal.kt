/*
 * Keeps an email and password in private shared preferences, encrypting each value on write and
 * decrypting it on read. The companion's with gives one instance per process. Any encryption error
 * turns the value into null.
 */
package com.belsanor.aaandroid.internal

import android.content.Context
import android.content.SharedPreferences

import com.syvilix.SyviLix
import com.belsanor.aaandroid.common.Singleton

internal class LoginLocal private constructor(context: Context) {
    /**
     * If construction throws, encryption is null and so are encrypt and decrypt. Setters then
     * store null, which clears the entry, and getters return null.
     */
    private val encryption = try { SyviLix.newInstance(14, context) } catch (_: Exception) { null }
    private val sharedPrefs = context.getSharedPreferences("AAAndroid", Context.MODE_PRIVATE)

    var email: String?
        get() = sharedPrefs.getString(EMAIL_KEY, null)?.decrypt()
        set(value) {
            sharedPrefs.edit().putString(EMAIL_KEY, value?.encrypt()).apply()
        }
    var password: String?
        get() = sharedPrefs.getString(PASSWORD_KEY, null)?.decrypt()
        set(value) {
            sharedPrefs.edit().putString(PASSWORD_KEY, value?.encrypt()).apply()
        }

    private inline fun String.decrypt() = catchAsNull { encryption?.decrypt(this) }

    private inline fun String.encrypt() = catchAsNull { encryption?.encrypt(this) }

    companion object: Singleton<LoginLocal, Context>(::LoginLocal)
}

private const val EMAIL_KEY = "Email"
private const val PASSWORD_KEY = "Password"

private inline fun <T> catchAsNull(block: () -> T) = try { block() } catch (_: Exception) { null }
