/*
 * Checks that logging in registers the device's Firebase token with the backend under the
 * logged-in user, and that a data message handed to the app's messaging service posts one
 * notification. The notification goes on the "ia_event" channel, with the message's title and body
 * as its text. The test then checks that the notification is gone after the main screen pauses and
 * resumes.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.selvabex.ia.firebase.FirebaseMessagingService;

public class MainPushTest extends MainScreenTestBase {

    @Test
    public void deviceTokenIsRegisteredAndADataMessageIsNotifiedUntilTheMainScreenResumes() {
        ActivityController<MainActivity> controller = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd");
        // Token registration finishes off the test thread, so the test polls until the backend has
        // stored a token before comparing the whole map.
        waitFor(() -> !backend.deviceTokens().isEmpty());
        assertEquals(Map.of(FirebaseInstanceId.getInstance().getToken(), Set.of("anna")), backend.deviceTokens());

        Bundle data = new Bundle();
        data.putString("title", "Ny skyddsrond");
        data.putString("body", "Skyddsronden görs på måndag.");
        // The service is built through Robolectric and fed a data-only message directly, as
        // Firebase would deliver it; the Bundle's "title" and "body" keys are expected back as the
        // notification's title and text.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("ia_event", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("ia_event"));
        assertEquals("Ny skyddsrond", shadowOf(notification).getContentTitle().toString());
        assertEquals("Skyddsronden görs på måndag.", shadowOf(notification).getContentText().toString());

        // The same notification list must be empty once the main screen comes back to the
        // foreground.
        controller.pause().resume();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
