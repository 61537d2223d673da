package com.quavatix.usagemonitor.android.init

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Declared in the manifest so that Android creates it before Application.onCreate: it keeps the
 * application context, which the SDK's settings and stores need before any other SDK call.
 * It serves no data.
 */
class ContextProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        context?.applicationContext?.let { applicationContext = it }
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        @get:JvmName("applicationContextValue")
        @JvmStatic
        lateinit var applicationContext: Context

        @JvmStatic
        fun getApplicationContext(): Context = applicationContext
    }
}
