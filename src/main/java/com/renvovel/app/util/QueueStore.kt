/*
 * Keeps a persistent queue of phone events as one JSON array string in
 * PrefsManager.queuedEventsJson. add parses the stored array, appends one object and writes the
 * whole string back. getAll parses the string into QueuedEvent values in insertion order, and
 * clear resets it to an empty array. Each call builds its own PrefsManager, and the object holds
 * no state of its own.
 */
package com.renvovel.app.util

import android.content.Context
import com.renvovel.app.data.PrefsManager
import org.json.JSONArray
import org.json.JSONObject

object QueueStore {

    data class QueuedEvent(
        val phone: String,
        val type: String,
        val name: String,
        val timestamp: Long = System.currentTimeMillis()
    )

    fun add(context: Context, phone: String, type: String, name: String) {
        val prefs = PrefsManager(context)
        val existing = JSONArray(prefs.queuedEventsJson)
        val obj = JSONObject().apply {
            put("phone", phone)
            put("type", type)
            put("name", name)
            put("ts", System.currentTimeMillis())
        }
        existing.put(obj)
        prefs.queuedEventsJson = existing.toString()
    }

    fun getAll(context: Context): List<QueuedEvent> {
        val prefs = PrefsManager(context)
        val json = JSONArray(prefs.queuedEventsJson)
        return (0 until json.length()).map { i ->
            val o = json.getJSONObject(i)
            // Missing keys are read as empty strings, and a missing ts is read as 0.
            QueuedEvent(
                phone = o.optString("phone"),
                type = o.optString("type"),
                name = o.optString("name"),
                timestamp = o.optLong("ts")
            )
        }
    }

    fun clear(context: Context) {
        PrefsManager(context).queuedEventsJson = "[]"
    }
}
