/*
 * Helpers for main-screen tests built on BackendTestBase. Reports are stored and posted through
 * StorageHelper as the screens do, and their row ids are read back from the content provider.
 * Before each lookup, the history list is measured and laid out at a fixed size so that its rows
 * exist as child views, and rows are then found by adapter id. The dialog helpers act on the
 * latest AlertDialog that ShadowDialog reports. pullToRefresh drags the SwipeRefreshLayout with
 * touch events and then calls its refresh listener itself.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.models.Occurrence;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.storage.StorageHelper;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

/** Main screen helpers: reports posted through the app's own storage calls, and the history rows as shown. */
public abstract class MainScreenTestBase extends BackendTestBase {

    /** Stores and posts an occurrence as the occurrence screen's Done does; returns its history row id. */
    protected long postOccurrence(MainActivity main, String userId, int type, int unit, int reason, boolean draft) {
        // Delegates with an empty, mutable photo list.
        return postOccurrence(main, userId, type, unit, reason, draft, new ArrayList<>());
    }

    /**
     * The report takes its name, email, employment unit and employment type from the stored user
     * model; the id returned belongs to whichever row is newest when storeOccurrence returns.
     */
    protected long postOccurrence(MainActivity main, String userId, int type, int unit, int reason, boolean draft, ArrayList<Uri> photos) {
        UserModel user = UserManager.getUserModelWithId(userId);
        Occurrence occurrence = new Occurrence();
        occurrence.setTypeId(type);
        occurrence.setUnitId(unit);
        occurrence.setReasonId(reason);
        occurrence.setCourseOfEvents("Halkade vid lastkajen");
        occurrence.setName(user.getName());
        occurrence.setEmail(user.getEmail());
        occurrence.setEmploymentUnitId(user.getEmploymentUnitId());
        occurrence.setEmploymentTypeId(user.getEmploymentTypeId());
        occurrence.setAttachments(photos);
        StorageHelper.storeOccurrence(main, occurrence, false, user, draft);
        return lastRowId();
    }

    /** Stores and posts a safety observation as its screen does; returns its history row id. */
    protected long postObservation(MainActivity main, String userId, int unit, int reason, String reasonName) {
        UserModel user = UserManager.getUserModelWithId(userId);
        Occurrence observation = new Occurrence();
        observation.setName(user.getName());
        observation.setEmail(user.getEmail());
        observation.setEmploymentUnitId(user.getEmploymentUnitId());
        observation.setEmploymentTypeId(user.getEmploymentTypeId());
        observation.setTypeId(13);
        observation.setUnitId(unit);
        observation.setReasonId(reason);
        observation.setReasonName(reasonName);
        observation.setIsSafeBehaviour(false);
        observation.setIsEmployee(true);
        observation.setCourseOfEvents("Hjälm saknades");
        // Observations go through their own store call, without the draft flag the occurrence path
        // takes.
        StorageHelper.storeSecurityObservation(main, observation, false, user);
        return lastRowId();
    }

    /** A small JPEG in the app's files, as the camera leaves one. */
    protected Uri photo() {
        File file = new File(app.getFilesDir(), "foto.jpg");
        try {
            // A new BufferedImage is all black; ImageIO writes it as a 64×48 JPEG, and an
            // IOException is rethrown as AssertionError so the calling test fails.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    protected long lastRowId() {
        // Ordering by _id descending puts the newest row first; with no rows, moveToFirst returns
        // false and reading column 0 fails.
        try (Cursor cursor = app.getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, new String[]{"_id"}, null, null, "_id DESC")) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /** The row's "success" column: 0 sending, 1 sent, 2 failed, 3 saved but a photo failed, 4 draft. */
    protected int sendState(long rowId) {
        try (Cursor cursor = app.getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, new String[]{"_id", "success"}, "_id = ?", new String[]{String.valueOf(rowId)}, null)) {
            // Gives -1 when no row has that id.
            return cursor.moveToFirst() ? cursor.getInt(1) : -1;
        }
    }

    protected static ListView historyList(MainActivity main) {
        ListView list = main.findViewById(R.id.occurrenceList);
        // Measuring and laying out at 1080×8000 px makes the ListView create child views; the tall
        // height lets many rows be children at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The history row showing the given item, or null when the list does not show it. */
    protected static View row(MainActivity main, long rowId) {
        ListView list = historyList(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i holds adapter position firstVisible + i, so comparing item ids finds the
            // row's view wherever the list is scrolled.
            if (list.getItemIdAtPosition(list.getFirstVisiblePosition() + i) == rowId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text a row shows in the view, null when the view is hidden or the row is not listed. */
    protected static void tap(MainActivity main, long rowId) {
        // Clicks the row through the list's item-click path, with its adapter position and id, as
        // a tap on it would.
        ListView list = historyList(main);
        View row = row(main, rowId);
        list.performItemClick(row, list.getPositionForView(row), rowId);
    }

    protected static void longPress(MainActivity main, long rowId) {
        ListView list = historyList(main);
        View row = row(main, rowId);
        // Calls the list's long-click listener directly with the row's view, position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), rowId);
    }

    protected static String text(View row, int id) {
        TextView view = row == null ? null : row.findViewById(id);
        // Gives null for a missing row, a missing view, or a view that is INVISIBLE or GONE.
        return view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    protected static boolean shown(View row, int id) {
        // The id must exist in a non-null row; a missing view throws NullPointerException.
        return row != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The status icon's drawable resource, 0 when there is none or it is hidden. */
    protected static int statusIcon(View row) {
        ImageView status = row.findViewById(R.id.status);
        Drawable drawable = status.getDrawable();
        // getCreatedFromResId reports the resource id the drawable was loaded from.
        return drawable == null || status.getVisibility() != View.VISIBLE ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Filled status dots, 0 when the dot row is hidden. */
    protected static int filledDots(View row) {
        if (!shown(row, R.id.dots)) {
            return 0;
        }
        int filled = 0;
        // Counts the five dots whose background came from event_dot_filled; three such dots give
        // 3.
        for (int id : new int[]{R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4, R.id.dot5}) {
            if (shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.event_dot_filled) {
                filled++;
            }
        }
        return filled;
    }

    /** Drags the history list down past the refresh threshold, as a finger does, and lets go. */
    protected static void pullToRefresh(MainActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        swipe.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        swipe.layout(0, 0, 1080, 1920);
        // All events share one down time, and each later event's time grows with its y.
        long time = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 100, 0));
        // 28 moves from y=150 to y=1500 in steps of 50 drag the finger about 1400 px below the
        // down point at y=100.
        for (int y = 150; y <= 1500; y += 50) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 1600, MotionEvent.ACTION_UP, 500, 1500, 0));
        // Letting go past the threshold must leave the layout refreshing.
        assertTrue(swipe.isRefreshing());
        // The spinner calls its listener when its animation ends, on a drawn frame; Robolectric draws none.
        try {
            // Reads the private mListener field by reflection; if the library renames it, the
            // lookup fails and surfaces as AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Fails when no dialog has been shown; a dialog that is not an appcompat AlertDialog
        // throws ClassCastException here.
        return (AlertDialog) dialog;
    }

    /** Taps row `index` of the list in the dialog that is showing. */
    protected static void chooseInDialog(int index) {
        ListView items = latestAlert().getListView();
        // Gets a fresh view for the item from the adapter, and passes the index as both position
        // and id.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    protected static void pressInDialog(int which) {
        // which is a DialogInterface button constant such as YES.
        latestAlert().getButton(which).performClick();
    }

    protected static boolean showsText(View view, String text) {
        // Searches depth first through the view tree for a TextView whose text equals the string
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static String dialogMessage() {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    protected static String[] dialogItems() {
        ListView items = latestAlert().getListView();
        String[] names = new String[items.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each entry is the adapter item's String.valueOf form, so items read as their
            // toString.
            names[i] = String.valueOf(items.getAdapter().getItem(i));
        }
        return names;
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
}
