/*
 * Manages a login session: authenticate saves the email and password through LoginLocal and asks
 * LoginRemote for session cookies, returning them as Left or an Error as Right. reauthenticate
 * first checks the aaa_identity token in the given cookies and logs in again with the saved
 * credentials only if that check fails. deauthenticate clears the saved credentials and
 * invalidates the token. The Callback overloads run the suspend versions on the IO dispatcher and
 * report on the main thread.
 */
package com.belsanor.aaandroid

import android.content.Context
import com.belsanor.aaandroid.common.Either
import com.belsanor.aaandroid.common.Left
import com.belsanor.aaandroid.common.Right
import com.belsanor.aaandroid.common.Singleton
import com.belsanor.aaandroid.internal.LoginLocal
import com.belsanor.aaandroid.internal.LoginRemote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AAAndroid private constructor(context: Context) {

    /**
     * Hands the private constructor to Singleton, so instances come only through with.
     */
    companion object : Singleton<AAAndroid, Context>(::AAAndroid) {
        /** Also hands the caller's application to LoginRemote, which reads the cloud address from its settings. */
        @JvmStatic
        override fun with(arg: Context): AAAndroid {
            // Set before super.with builds the instance, falling back to arg when
            // applicationContext is null.
            LoginRemote.context = arg.applicationContext ?: arg
            return super.with(arg)
        }
    }

    enum class Error {
        INVALID_CREDENTIALS,
        SERVICE_UNAVAILABLE,
        UNKNOWN_ERROR,
        USER_LOCKED,
        USER_LOCK_WARNING
    }

    interface Callback {
        fun onSuccess(cookies: List<String>)
        fun onFailure(error: Error)
    }

    // Implementation.
    private val local = LoginLocal.with(context)

    /**
     * Credentials are stored before the remote call, so they stay saved even when this login
     * fails.
     */
    suspend fun authenticate(email: String, password: String, staging: Boolean = false): Either<List<String>, Error> {
        // Save the email and password, for reauthentication.
        local.email = email
        local.password = password

        return LoginRemote.loginIdentity(email, password, staging)
    }

    @JvmOverloads
    fun authenticate(email: String, password: String, callback: Callback, staging: Boolean = false) {
        // The launched job is not kept, so this returns at once and the caller cannot cancel it.
        CoroutineScope(Dispatchers.IO).launch {

            val result = authenticate(email, password, staging)

            // Callbacks always run on the main dispatcher, whatever thread called this method.
            withContext(Dispatchers.Main) {
                when (result) {
                    is Left -> callback.onSuccess(result.value)
                    is Right -> callback.onFailure(result.value)
                }
            }
        }
    }

    @JvmOverloads
    fun deauthenticate(cookies: List<String>, staging: Boolean = false) {
        CoroutineScope(Dispatchers.IO).launch {
            // Clear the saved email and password.
            local.email = null
            local.password = null

            // Get the login token, then invalidate it.
            cookies.aaaToken()?.let { token ->
                LoginRemote.logoutAaa(token, staging)
            }
        }
    }

    suspend fun reauthenticate(cookies: List<String>, staging: Boolean = false): Either<List<String>, Error> {

        // Ensure the cookies are active.
        val tokenResponse = cookies.aaaToken()?.let { token ->
            LoginRemote.validateAaa(token, staging)
        } ?: Right(Error.INVALID_CREDENTIALS)

        return when (tokenResponse) {
            is Left -> tokenResponse
            is Right -> {
                val email = local.email
                val password = local.password
                if (email != null && password != null) {
                    authenticate(email, password, staging)
                } else {
                    // With no saved credentials, the validation error is returned unchanged.
                    tokenResponse
                }
            }
        }
    }

    @JvmOverloads
    fun reauthenticate(cookies: List<String>, callback: Callback, staging: Boolean = false) {
        CoroutineScope(Dispatchers.IO).launch {

            val result = reauthenticate(cookies, staging)

            withContext(Dispatchers.Main) {
                when (result) {
                    is Left -> callback.onSuccess(result.value)
                    is Right -> callback.onFailure(result.value)
                }
            }
        }
    }
}

const val AAA_COOKIE_PREFIX = "aaa_identity="

/**
 * Only the first matching cookie is used, and the result is null if none matches; for example
 * ["a=1", "aaa_identity=xyz; Path=/"] gives "xyz".
 */
fun List<String>.aaaToken(): String? {
    return firstOrNull { it.startsWith(AAA_COOKIE_PREFIX) }
            ?.substring(AAA_COOKIE_PREFIX.length)
            ?.substringBefore(';')
}
