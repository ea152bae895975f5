/*
 * Sends the three AAA calls to the cloud address and turns each HTTP answer into an Either whose
 * Left holds the cookies on success and whose Right holds an AAAndroid.Error. loginIdentity,
 * validateAaa and logoutAaa all go through post, which builds the address with cloudUrl, runs the
 * blocking call on the IO dispatcher and maps the status. The only shared state is context, which
 * must be set before a call for the DevMode address to apply; while it is null the constant
 * address is used.
 */
package com.belsanor.aaandroid.internal

import android.content.Context
import com.belsanor.Constants
import com.belsanor.aaandroid.AAAndroid
import com.belsanor.aaandroid.AAA_COOKIE_PREFIX
import com.belsanor.aaandroid.common.Either
import com.belsanor.aaandroid.common.Left
import com.belsanor.aaandroid.common.Right
import com.belsanor.ui.activities.DevMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * HTTP client of the cloud sign-in service (AAA), at the cloud address: the DevMode "CLOUD_URL"
 * setting when set, else Constants.cloud_url.
 *
 * - POST <cloud>/aaa/login, form fields email, password: 200 with Set-Cookie aaa_identity=<token>
 *   (other cookies may follow).
 * - POST <cloud>/aaa/validate, header Cookie: aaa_identity=<token>: 200 while the token is active
 *   (new Set-Cookie values optional).
 * - POST <cloud>/aaa/logout, header Cookie: aaa_identity=<token>: the token is invalidated.
 *
 * Statuses: 2xx success, 401 INVALID_CREDENTIALS, 403 USER_LOCK_WARNING (wrong password, the
 * next failure locks the account), 423 USER_LOCKED, 5xx or no answer SERVICE_UNAVAILABLE, any
 * other UNKNOWN_ERROR. The cookies handed on are the name=value part of each Set-Cookie.
 * The code names no staging address, so staging calls go to the same cloud address.
 */
internal object LoginRemote {

    /** Set by AAAndroid; reads the DevMode cloud address. */
    @Volatile
    var context: Context? = null

    /**
     * One client for all three calls, so its connection pool is reused between login, validate and
     * logout.
     */
    private val client = OkHttpClient()

    suspend fun loginIdentity(email: String, password: String, staging: Boolean): Either<List<String>, AAAndroid.Error> =
            post("/aaa/login", null, FormBody.Builder().add("email", email).add("password", password).build())

    /**
     * A 2xx answer without Set-Cookie yields an empty Left, which is replaced by the cookie built
     * from AAA_COOKIE_PREFIX and the token, the same text sent in the Cookie header, so a
     * successful validation always hands on at least one cookie.
     */
    suspend fun validateAaa(token: String, staging: Boolean): Either<List<String>, AAAndroid.Error> =
            when (val result = post("/aaa/validate", token, null)) {
                is Left -> if (result.value.isEmpty()) Left(listOf(AAA_COOKIE_PREFIX + token)) else result
                is Right -> result
            }

    /**
     * The result is dropped, so a failed logout is never reported to the caller.
     */
    suspend fun logoutAaa(token: String, staging: Boolean) {
        post("/aaa/logout", token, null)
    }

    private fun cloudUrl(): String {
        val url = context?.getSharedPreferences(DevMode::class.java.simpleName, Context.MODE_PRIVATE)
                ?.getString("CLOUD_URL", null)
        val cloud = if (url.isNullOrEmpty()) Constants.cloud_url else url
        return (if (cloud.contains("://")) cloud else "http://$cloud").trimEnd('/')
    }

    private suspend fun post(path: String, token: String?, form: FormBody?): Either<List<String>, AAAndroid.Error> =
            withContext(Dispatchers.IO) {
                try {
                    val request = Request.Builder()
                            .url(cloudUrl() + path)
                            .post(form ?: FormBody.Builder().build())
                            .apply { if (token != null) header("Cookie", AAA_COOKIE_PREFIX + token) }
                            .build()
                    client.newCall(request).execute().use { response ->
                        when (response.code()) {
                            in 200..299 -> Left(response.headers("Set-Cookie").map { it.substringBefore(';').trim() })
                            401 -> Right(AAAndroid.Error.INVALID_CREDENTIALS)
                            403 -> Right(AAAndroid.Error.USER_LOCK_WARNING)
                            423 -> Right(AAAndroid.Error.USER_LOCKED)
                            in 500..599 -> Right(AAAndroid.Error.SERVICE_UNAVAILABLE)
                            else -> Right(AAAndroid.Error.UNKNOWN_ERROR)
                        }
                    }
                } catch (e: IOException) {
                    Right(AAAndroid.Error.SERVICE_UNAVAILABLE)
                } catch (e: IllegalArgumentException) {
                    // Request.Builder.url throws this for an address it cannot parse, such as a
                    // malformed CLOUD_URL setting.
                    Right(AAAndroid.Error.UNKNOWN_ERROR)
                }
            }
}
