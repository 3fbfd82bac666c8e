/*
 * Posts a simple, auto-cancelling notification on a single channel, and creates that channel the
 * first time it is missing.
 */
package com.renvovel.app.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat

import com.renvovel.app.R

object NotificationHelper {

    const val CHANNEL_EVENTS = "renvovel_events"
    /**
     * Starts at 2000 and goes up on every post, so each notification gets its own id instead of
     * replacing the last one; the counter lives only in memory and starts again from 2000 in a new
     * process.
     */
    private var notifId = 2000

    fun show(context: Context, title: String, body: String) {
        val mgr = context.getSystemService(NotificationManager::class.java)

        // Checking first means the name, importance and description are set only once, when the
        // channel is created.
        if (mgr.getNotificationChannel(CHANNEL_EVENTS) == null) {
            val ch = NotificationChannel(
                CHANNEL_EVENTS,
                "SMS Events",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply { description = "Notifications for processed calls" }
            mgr.createNotificationChannel(ch)
        }

        val notification = NotificationCompat.Builder(context, CHANNEL_EVENTS)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // The post-increment uses the current id and then advances the counter for the next call.
        mgr.notify(notifId++, notification)
    }
}
