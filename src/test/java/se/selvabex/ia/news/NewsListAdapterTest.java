/*
 * Feeds NewsListAdapter one news list after another and logs every RecyclerView observer callback,
 * to check that a refresh reports only the rows that differ. Each step clears the log, so each
 * assertion sees only the events of one setItems call.
 */
package se.selvabex.ia.news;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.selvabex.ia.network.dto.ApiNewsItem;
import se.selvabex.ia.network.dto.ApiNewsResponse;

/** The news list redraws only what DiffUtilComparableCallback finds changed. */
@RunWith(RobolectricTestRunner.class)
public class NewsListAdapterTest {

    /**
     * Every id gets text built from itself and the same fixed date, so an id passed in two calls
     * gives equal content both times. Unchanged items should therefore raise no change events.
     */
    private static ApiNewsResponse news(long... ids) {
        List<ApiNewsItem> items = new ArrayList<>();
        for (long id : ids) {
            items.add(new ApiNewsItem(id, "Text " + id, "Rubrik " + id, "2024-03-04"));
        }
        return new ApiNewsResponse(items);
    }

    @Test
    public void refreshNotifiesOnlyAddedAndRemovedNews() {
        NewsListAdapter adapter = new NewsListAdapter(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("insert " + start + "+" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("remove " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("change " + start + "+" + count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                events.add("move " + from + ">" + to);
            }
        });
        adapter.setItems(news(1, 2));
        // Events from the first fill are dropped, since only later refreshes are under test.
        events.clear();

        adapter.setItems(news(1, 2, 3));
        // From ids [1,2] to [1,2,3], item 3 is added at position 2 and items 1 and 2 stay put, so
        // exactly one insert of one row is expected.
        assertEquals(Arrays.asList("insert 2+1"), events);
        events.clear();

        adapter.setItems(news(2, 3));
        // From [1,2,3] to [2,3], only position 0 goes, and the shift of 2 and 3 must not show up
        // as moves or changes.
        assertEquals(Arrays.asList("remove 0+1"), events);
        events.clear();

        // no news: the single empty-list row replaces the news rows
        adapter.setItems(news());
        assertEquals(1, adapter.getItemCount());
        // Going from two news rows to one empty-list row gives two events. Only their number is
        // checked, not their kinds.
        assertEquals(2, events.size());
    }
}
