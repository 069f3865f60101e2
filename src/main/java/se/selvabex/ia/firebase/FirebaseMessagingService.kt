/*
 * Receives Firebase Cloud Messaging callbacks. Each new device token is sent to the backend, and
 * data messages carrying both a title and a body are shown as a news notification. Token
 * registration sits in the companion so other code can push a token with any Context.
 */
package se.selvabex.ia.firebase

import android.content.Context

import com.google.firebase.messaging.RemoteMessage

import se.selvabex.ia.main.Notifications
import se.selvabex.ia.network.Backend

import timber.log.Timber

class FirebaseMessagingService: com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        registerDeviceTokenOnServer(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Messages with an empty data payload are ignored, as are those missing either key.
        if (remoteMessage.data.isNotEmpty()) {
            Timber.d("FCM: Message data payload: ${remoteMessage.data}")

            val title = remoteMessage.data["title"]
            val body = remoteMessage.data["body"]

            if (title != null && body != null) {
                Notifications.showNewsNotification(applicationContext, title, body)
            }
        }
    }

    companion object {
        fun registerDeviceTokenOnServer(context: Context, token: String) {
            // The callback gets either a response or a throwable; a null response is logged as a
            // failed registration.
            Backend.registerDeviceToken(context, token).subscribe { response, throwable ->
                if(response != null) {
                    Timber.d("Device token registered successfully")
                } else {
                    Timber.w(throwable, "Failed to register device")
                }
            }
        }
    }

}
