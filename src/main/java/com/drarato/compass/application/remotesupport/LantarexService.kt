/*
 * Runs as a foreground service that shows an ongoing notification while a Lantarex session is in
 * progress. Each start command creates the notification channel on API 26 and later, builds a
 * notification on that channel and promotes the service to the foreground with it. The service
 * cannot be bound.
 */
package com.drarato.compass.application.remotesupport

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.drarato.compass.R

class LantarexService : Service() {

    /**
     * Marked for API 26 and later, matching the channel set up in createNotificationChannel. Every
     * start request re-posts the same foreground notification, and the value returned is whatever
     * the base Service returns.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startNotification()
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startNotification() {
        createNotificationChannel()

        val notificationBuilder = NotificationCompat.Builder(this, LANTAREX_SESSION_CHANNEL)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_providerhub_notification)
                .setColor(resources.getColor(R.color.bright_sky_blue_secondary, null))
                .setContentTitle(getString(R.string.app_dialog_title))
                .setContentText(getString(R.string.lantarex_session_in_progress))
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                .setOngoing(true)

        // Using one fixed notification id means repeated starts replace the single notification
        // instead of adding more.
        startForeground(LANTAREX_NOTIFICATION_ID, notificationBuilder.build())
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.app_dialog_title)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(LANTAREX_SESSION_CHANNEL, name, importance)
            // Register the channel with the system
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not add a second one, so calling
            // this on every start still leaves a single channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    companion object {
        private const val LANTAREX_SESSION_CHANNEL = "lantarex.session.channel"
        private const val LANTAREX_NOTIFICATION_ID = 111111
    }

    /**
     * Returning null means clients cannot bind; the service can only be started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
