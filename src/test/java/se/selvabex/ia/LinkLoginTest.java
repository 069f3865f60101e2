/*
 * Opens the start screen from view intents that carry credentials as query parameters, and checks
 * where each link leads. A first login from a custom-scheme link starts the profile screen for a
 * result. A web link for an account already added goes straight to main and finishes the start
 * screen. Missing or empty credentials show the wrong-credentials message and start nothing.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LinkLoginTest extends BackendTestBase {

    private StartActivity open(String link) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, StartActivity.class)).setup().get();
        // Advances the main looper by 300 ms of simulated time, so work posted while the link is
        // handled has run before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return start;
    }

    @Test
    public void appLinkLogsInAndOpensTheProfile() {
        StartActivity start = open("afa-ia://login?userid=anna&userpwd=anna123");
        ShadowActivity shadow = shadowOf(start);
        // The login request runs asynchronously, so poll until the profile screen has been
        // started.
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent profile = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("anna", ((se.selvabex.ia.user.UserModel) profile.getParcelableExtra(UserInfoActivity.INTENT_EXTRA_USER)).getUserId());
    }

    @Test
    public void webLinkForAnAddedUserGoesStraightToMain() {
        logIn("anna", "anna123", "Arbetsplats Umeå", "Tillsvidareanställd");
        StartActivity start = open("https://insurance-app.example?userid=anna&userpwd=anna123");
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void linkWithMissingOrEmptyCredentialsDoesNotLogIn() {
        // With no password parameter the refusal shows as a toast. With both parameters present
        // but empty, as below, it shows as a dialog, so the two cases are checked differently.
        StartActivity start = open("afa-ia://login?userid=anna");
        assertEquals(app.getString(R.string.wrong_username_or_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(start).getNextStartedActivityForResult());

        start = open("http://insurance-app.example?userid=&userpwd=");
        waitFor(() -> ShownDialogs.showing(app.getString(R.string.wrong_username_or_password)));
        assertNull(shadowOf(start).getNextStartedActivityForResult());
    }
}
