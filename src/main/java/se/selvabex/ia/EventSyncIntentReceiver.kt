package se.selvabex.ia

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import java.util.Calendar
import se.selvabex.ia.main.Notifications

/**
 * Broadcast receiver that shows a report reminder notification on weekdays and schedules a
 * sync on weekends.
 */
class EventSyncIntentReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val calendar = Calendar.getInstance()
        // && binds tighter than ||. The reminder shows on weekdays, and on any day when the
        // application is not AFAApplication, so the cast in the else branch cannot fail.
        if (calendar[Calendar.DAY_OF_WEEK] != Calendar.SATURDAY &&
            calendar[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY ||
            context.applicationContext !is AFAApplication
        ) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val builder = NotificationCompat.Builder(context, Notifications.CHANNEL_ID)

            builder.setContentTitle(context.getString(R.string.report_reminder_title))
                .setContentText(context.getString(R.string.report_reminder_notification))
                .setSmallIcon(R.drawable.notification_appicon)
                .setAutoCancel(true)

            // Opens the main activity when the notification is tapped.
            val resultIntent = Intent(context.applicationContext, MainActivity::class.java)

            // Create backstack
            val resultPendingIntent: PendingIntent? = TaskStackBuilder.create(context).run {
                // Add the intent that starts the Activity to the top of the stack
                addParentStack(MainActivity::class.java)
                addNextIntent(resultIntent)
                // Get the PendingIntent containing the entire back stack
                getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }

            builder.setContentIntent(resultPendingIntent)

            // Trigger the notification.
            manager.notify(-178781087, builder.build())
        } else {
            (context.applicationContext as AFAApplication).scheduleSync()
        }
    }
}
