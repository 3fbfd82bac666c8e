/*
 * Keeps a capped, newest-first history of processed calls as one JSON array string in
 * SharedPreferences. add rebuilds the whole array on each call, getAll parses it back into Entry
 * objects, and clear deletes the key. The stored JSON keys "time" and "smsMessage" differ from the
 * field names timestamp and message, so add and getAll must be changed together.
 */
package com.renvovel.app.util

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

object LogStore {
    private const val PREF_NAME = "renvovel_logs"
    private const val KEY_LOGS = "logs"
    private const val MAX_LOGS = 100

    data class Entry(
        val phone: String,
        val callType: String,
        val smsStatus: String,
        val waStatus: String,
        val timestamp: String,
        val message: String = ""
    )

    fun add(context: Context, entry: Entry) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val raw = prefs.getString(KEY_LOGS, "[]") ?: "[]"
        val arr = JSONArray(raw)

        val obj = JSONObject().apply {
            put("phone", entry.phone)
            put("callType", entry.callType)
            put("smsStatus", entry.smsStatus)
            put("waStatus", entry.waStatus)
            put("time", entry.timestamp)
            put("smsMessage", entry.message)
        }

        /**
         * The new entry is put at index 0, which keeps the array in newest-first order.
         */
        val newArr = JSONArray().apply {
            put(obj)
            // Keep only most recent MAX_LOGS-1 entries (drop oldest when full)
            for (i in 0 until minOf(arr.length(), MAX_LOGS - 1)) {
                put(arr.get(i))
            }
        }

        /**
         * apply() commits to memory at once and writes to disk in the background.
         */
        prefs.edit().putString(KEY_LOGS, newArr.toString()).apply()
    }

    fun getAll(context: Context): List<Entry> {
        val raw = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LOGS, "[]") ?: "[]"
        val arr = JSONArray(raw)
        val result = mutableListOf<Entry>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            result.add(
                Entry(
                    phone = obj.optString("phone"),
                    callType = obj.optString("callType"),
                    smsStatus = obj.optString("smsStatus"),
                    waStatus = obj.optString("waStatus"),
                    timestamp = obj.optString("time"),
                    message = obj.optString("smsMessage", "")
                )
            )
        }
        return result
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(KEY_LOGS).apply()
    }
}
