/*
 * Creates the app's notification channel and posts news notifications on it. setup must run before
 * posting, since on Android 8 and later a notification on a channel that does not exist is not
 * shown.
 */
package se.selvabex.ia.main

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import se.selvabex.ia.R
import se.selvabex.ia.StartActivity

object Notifications {
    const val CHANNEL_ID = "ia_event"
    /**
     * A fixed id, so each new news notification replaces the previous one instead of stacking.
     */
    private const val NEWS_NOTIFICATION_ID = 1339

    fun setup(context: Context) {
        val channel = NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.app_name))
            .build()
        // Calling this again with the same id creates no duplicate channel.
        NotificationManagerCompat.from(context).createNotificationChannel(channel)
    }

    /**
     * Tapping the news notification opens the app at its start screen.
     */
    fun showNewsNotification(context: Context, title: String, body: String) {
        // FLAG_IMMUTABLE exists from API 23, and later versions require a mutability flag.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        // NEW_TASK is needed because the intent is started from a notification, outside any
        // activity.
        val intent = Intent(context, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_appicon)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        NotificationManagerCompat.from(context).notify(NEWS_NOTIFICATION_ID, notification)
    }
}
