/*
 * Serves the stored login through a content provider. onCreate binds the shared LoginLocal, and
 * every query returns one row with its current email and password, whatever the URI or arguments.
 * Inserts, updates and deletes change nothing.
 */
package com.belsanor.aaandroid

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

import com.belsanor.aaandroid.internal.LoginLocal

class LoginProvider : ContentProvider() {
    private lateinit var local: LoginLocal

    override fun onCreate(): Boolean {
        local = LoginLocal.with(context!!)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
            MatrixCursor(columns).apply {
                // Values are read fresh on each query, so a missing or undecryptable entry appears
                // as a null cell.
                addRow(arrayOf(local.email, local.password))
            }


    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun insert(uri: Uri, values: ContentValues?) = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?) = 0

    override fun getType(uri: Uri) = null

    private val columns = arrayOf("email", "password")
}
