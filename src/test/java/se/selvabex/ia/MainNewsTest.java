/*
 * Checks the news badge on main and the news screen it opens. The badge counts unread news for the
 * account. The news screen shows each item's title, body and date, and once it has been viewed,
 * returning to main hides the badge. Main is paused and stopped while news is open, then
 * restarted, so the badge is recounted on resume.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import se.selvabex.ia.news.NewsActivity;

public class MainNewsTest extends MainScreenTestBase {

    /**
     * The badge is looked up through the decor view and can be null until it has been created, so
     * callers check for null first.
     */
    private static TextView badge(MainActivity main) {
        return main.getWindow().getDecorView().findViewById(R.id.news_badge);
    }

    @Test
    public void badgeCountsUnreadNewsAndNewsScreenShowsDecodedBodiesAndMarksThemRead() {
        ActivityController<MainActivity> controller = logIn("bertil", "bertil123", "Lager Borås", "Chaufför");
        MainActivity main = controller.get();
        waitFor(() -> badge(main) != null && badge(main).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(main).getText().toString());

        forgetStartedActivities(main);
        ((View) badge(main).getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause().stop();
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class, intent).setup();
        RecyclerView list = news.get().findViewById(R.id.recyclerView);
        // The list has no child rows until it is measured and laid out, so layout is redone on
        // every poll.
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.news_title) != null;
        });
        View item = list.getChildAt(0);
        assertEquals("Halkbekämpning", ((TextView) item.findViewById(R.id.news_title)).getText().toString());
        // The body is trimmed before comparing, and the expected text holds a plain "&".
        assertEquals("Sanda lastkajen varje morgon & kväll.", ((TextView) item.findViewById(R.id.news_body)).getText().toString().trim());
        assertEquals("2024-02-12", ((TextView) item.findViewById(R.id.news_date)).getText().toString());

        news.pause().stop().destroy();
        // Restarting and resuming main makes it count unread news again; with the item read, the
        // badge goes from visible to gone.
        controller.restart().start().resume();
        waitFor(() -> badge(main).getVisibility() == View.GONE);
    }
}
