/*
 * Keeps a SQLite table of blocked phone numbers, stored as digits only and keyed on that digit
 * string so each number appears once. Callers share one instance through getInstance. add, remove
 * and isBlocked all run their input through normalize first, so "+1 (555) 123-4567" and
 * "15551234567" resolve to the same row. isBlocked tries an exact key lookup first, then falls
 * back to scanning every stored number for a trailing-digit match.
 */
package com.renvovel.app.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class BlacklistStore(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "blacklist.db"
        private const val TABLE_NAME = "blocked_numbers"
        private const val COL_PHONE = "phone_number"
        private const val COL_CREATED_AT = "created_at"

        @Volatile
        private var instance: BlacklistStore? = null

        fun getInstance(context: Context): BlacklistStore =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a helper; only the application context is kept.
                instance ?: BlacklistStore(context.applicationContext).also { instance = it }
            }
    }

    override fun onCreate(db: SQLiteDatabase) {
        val createTable = """
            CREATE TABLE $TABLE_NAME (
                $COL_PHONE TEXT PRIMARY KEY,
                $COL_CREATED_AT INTEGER NOT NULL
            )
        """.trimIndent()
        db.execSQL(createTable)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A version bump drops the table, so every blocked number is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    fun add(phone: String): Boolean {
        val cleanPhone = normalize(phone)
        // Input with no digits, such as "abc", is rejected instead of being stored as an empty
        // key.
        if (cleanPhone.isEmpty()) return false
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_PHONE, cleanPhone)
            put(COL_CREATED_AT, System.currentTimeMillis())
        }
        // With CONFLICT_IGNORE an existing number makes the insert return -1, so a duplicate
        // yields false and keeps its original created_at.
        return db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L
    }

    fun remove(phone: String) {
        val db = writableDatabase
        val cleanPhone = normalize(phone)
        db.delete(TABLE_NAME, "$COL_PHONE = ?", arrayOf(cleanPhone))
    }

    fun isBlocked(phone: String): Boolean {
        val incoming = normalize(phone)
        if (incoming.isEmpty()) return false

        val db = readableDatabase
        val cursor = db.query(
            TABLE_NAME,
            arrayOf(COL_PHONE),
            "$COL_PHONE = ?",
            arrayOf(incoming),
            null, null, null
        )
        val exactMatch = cursor.count > 0
        cursor.close()
        if (exactMatch) return true

        // This fallback loads every blocked row on each miss, so its cost grows with the size of
        // the list.
        val allBlocked = getAll()
        for (blocked in allBlocked) {
            // Trailing match, so numbers with and without a country prefix still match.
            if (incoming.endsWith(blocked) || blocked.endsWith(incoming)) {
                // Require at least 7 matching trailing digits.
                if (Math.min(incoming.length, blocked.length) >= 7) {
                    return true
                }
            }
        }
        return false
    }

    private fun normalize(phone: String): String {
        return phone.replace(Regex("[^0-9]"), "")
    }

    fun getAll(): List<String> {
        val list = mutableListOf<String>()
        val db = readableDatabase
        val cursor = db.query(
            TABLE_NAME,
            arrayOf(COL_PHONE),
            null, null, null, null,
            "$COL_CREATED_AT DESC"
        )
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return list
    }
}
