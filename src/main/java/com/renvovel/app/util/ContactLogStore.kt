/*
 * Records, for each phone number, when a message was last sent, so that sends can be limited to
 * one per 24 hours. recordSent upserts the current time and canSendWithin24h reads it back.
 * Numbers are stored exactly as passed, with no normalizing, so both calls need the same format
 * for a number to match.
 */
package com.renvovel.app.util

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class ContactLogStore(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_VERSION = 1
        private const val DATABASE_NAME = "contact_logs.db"
        private const val TABLE_NAME = "sent_logs"
        private const val COL_PHONE = "phone_number"
        private const val COL_LAST_SENT = "last_sent_timestamp"

        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L suffix makes the product a Long.
         */
        private const val TWENTY_FOUR_HOURS_MS = 24 * 60 * 60 * 1000L

        @Volatile
        private var instance: ContactLogStore? = null

        fun getInstance(context: Context): ContactLogStore =
            instance ?: synchronized(this) {
                instance ?: ContactLogStore(context.applicationContext).also { instance = it }
            }
    }

    override fun onCreate(db: SQLiteDatabase) {
        val createTable = """
            CREATE TABLE $TABLE_NAME (
                $COL_PHONE TEXT PRIMARY KEY,
                $COL_LAST_SENT INTEGER NOT NULL
            )
        """.trimIndent()
        db.execSQL(createTable)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_NAME")
        onCreate(db)
    }

    fun recordSent(phone: String) {
        val db = writableDatabase
        val values = ContentValues().apply {
            put(COL_PHONE, phone)
            put(COL_LAST_SENT, System.currentTimeMillis())
        }
        // CONFLICT_REPLACE overwrites the earlier row, so only the latest send time per number is
        // kept.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun canSendWithin24h(phone: String): Boolean {
        val db = readableDatabase
        val cursor = db.query(
            TABLE_NAME,
            arrayOf(COL_LAST_SENT),
            "$COL_PHONE = ?",
            arrayOf(phone),
            null, null, null
        )
        return if (cursor.moveToFirst()) {
            val lastSent = cursor.getLong(cursor.getColumnIndexOrThrow(COL_LAST_SENT))
            val now = System.currentTimeMillis()
            (now - lastSent) >= TWENTY_FOUR_HOURS_MS
        } else {
            true // Never sent before, so allow send
        }.also { cursor.close() }
    }
}
