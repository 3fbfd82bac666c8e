/*
 * Turns a phone number into a contact display name through the PhoneLookup filter URI. It returns
 * an empty string when nothing matches, when the query gives no cursor, or when any exception is
 * thrown, such as a missing contacts permission.
 */
package com.renvovel.app.util

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log

object ContactHelper {
    private const val TAG = "ContactHelper"

    fun lookupName(context: Context, phone: String): String {
        return try {
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone)
            )
            val projection = arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME)
            context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else ""
            } ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "Contact lookup failed: ${e.message}")
            ""
        }
    }
}
