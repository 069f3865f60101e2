package se.selvabex.ia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.occurrence.OccurrenceActivity;
import se.selvabex.ia.views.GalleryGridView;

/** Steps of the occurrence screens, done as a user would through the real views. */
@Config(shadows = OccurrenceTestBase.DeviceResultReceiver.class)
public abstract class OccurrenceTestBase extends BackendTestBase {
    protected ActivityController<MainActivity> mainScreen;
    protected MainActivity main;

    /**
     * ResultReceiver as on a device, where send posts to the receiver's Handler; Robolectric's own
     * shadow calls onReceiveResult at once on the sending thread.
     */
    @Implements(ResultReceiver.class)
    public static class DeviceResultReceiver {
    }

    /** Logs in as anna and opens a new occurrence. */
    protected ActivityController<OccurrenceActivity> newOccurrence() {
        logInAnna();
        return addMenuOccurrence();
    }

    protected void logInAnna() {
        mainScreen = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd"));
        main = mainScreen.get();
    }

    /** Chooses new occurrence in MainActivity's add menu; returns once the lists are loaded. */
    protected ActivityController<OccurrenceActivity> addMenuOccurrence() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main.findViewById(R.id.fab_expand_menu_button).performClick();
        main.findViewById(R.id.new_occurrence).performClick();
        ActivityController<OccurrenceActivity> screen =
                Robolectric.buildActivity(OccurrenceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** A near miss (type 3) with its reason, category, unit and texts. */
    protected static void fillNearMiss(Activity occurrence) {
        choose(occurrence, R.id.occurrence_type, "Tillbud");
        choose(occurrence, R.id.cause, "Halka");
        choose(occurrence, R.id.occurrence_category_text, "Maskin");
        choose(occurrence, R.id.occurrence_unit, "Arbetsplats Umeå");
        type(occurrence, R.id.course_of_events_field, "Halkade på lastkajen.");
        type(occurrence, R.id.per_cause, "Is på kajen.");
        type(occurrence, R.id.per_solution, "Kajen sandades.");
    }

    /** The history row in MainActivity's list, as the list draws it. */
    protected View historyRow(int position) {
        ListView history = main.findViewById(R.id.occurrenceList);
        return history.getAdapter().getView(position, null, history);
    }

    protected int historySize() {
        return ((ListView) main.findViewById(R.id.occurrenceList)).getAdapter().getCount();
    }

    /** Taps the history row and opens the screen MainActivity starts for it. */
    protected <T extends Activity> T openHistoryRow(int position, Class<T> screen) {
        ListView history = main.findViewById(R.id.occurrenceList);
        history.performItemClick(historyRow(position), position, history.getAdapter().getItemId(position));
        return open(screen, shadowOf(main).getNextStartedActivity());
    }

    /** Starts the activity the intent names and waits for the progress dialog it may show. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    protected static void choose(Activity activity, int field, String name) {
        activity.findViewById(field).performClick();
        pick(activity, name);
    }

    protected static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    protected static void type(Dialog dialog, int field, String text) {
        ((TextView) dialog.findViewById(field)).setText(text);
    }

    protected static String text(Activity activity, int field) {
        return ((TextView) activity.findViewById(field)).getText().toString();
    }

    protected static String text(View view, int field) {
        return ((TextView) view.findViewById(field)).getText().toString();
    }

    /** Time row, then "change date" in the dialog and the date picker. */
    protected static void setDate(Activity occurrence, Calendar when) {
        occurrence.findViewById(R.id.time).performClick();
        waitFor(() -> true);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitFor(() -> true);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Time row, then "change time" in the dialog and the time picker. */
    protected static void setTime(Activity occurrence, Calendar when) {
        occurrence.findViewById(R.id.time).performClick();
        waitFor(() -> true);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> true);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Taps the map, taps the middle of LocationPlacerActivity's map and presses Done. */
    protected static void placeOnMap(Activity occurrence) {
        tap(occurrence.findViewById(R.id.location_map), 10, 10);
        ShadowActivity.IntentForResult request = shadowOf(occurrence).getNextStartedActivityForResult();
        LocationPlacerActivity placer = open(LocationPlacerActivity.class, request.intent);
        waitFor(() -> true);
        View map = placer.findViewById(R.id.location_placer_activity_map_view);
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        placer.getSupportActionBar().getCustomView().findViewById(R.id.button_abs_done_send).performClick();
        shadowOf(occurrence).receiveResult(request.intent, shadowOf(placer).getResultCode(), shadowOf(placer).getResultIntent());
        waitFor(() -> true);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the photo tile of the occurrence and opens the ImageGridActivity it starts. */
    protected static ShadowActivity.IntentForResult tapPhotos(Activity occurrence) {
        GalleryGridView gallery = occurrence.findViewById(R.id.gallery);
        gallery.performItemClick(null, gallery.getCount() - 1, -1);
        return shadowOf(occurrence).getNextStartedActivityForResult();
    }

    /** The add tile, then the numbered row of its dialog (0 camera, 1 pick an existing picture). */
    protected static ShadowActivity.IntentForResult addPhoto(ImageGridActivity grid, int choice) {
        GalleryGridView gallery = grid.findViewById(R.id.gridView);
        gallery.performItemClick(null, gallery.getCount() - 1, -1);
        waitFor(() -> true);
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(choice), choice, choice);
        waitFor(() -> true);
        return shadowOf(grid).getNextStartedActivityForResult();
    }

    /** Picks the file as the document picker would. */
    protected static void pickPhoto(ImageGridActivity grid, File jpeg) {
        GalleryGridView gallery = grid.findViewById(R.id.gridView);
        int before = gallery.getImageURIs().size();
        ShadowActivity.IntentForResult request = addPhoto(grid, 1);
        shadowOf(grid).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        waitFor(() -> gallery.getImageURIs().size() == before + 1);
    }

    /** Plays the camera app: writes a JPEG to the FileProvider Uri it was given. */
    protected void takePhoto(ImageGridActivity grid, int width, int height) throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        GalleryGridView gallery = grid.findViewById(R.id.gridView);
        int before = gallery.getImageURIs().size();
        ShadowActivity.IntentForResult request = addPhoto(grid, 0);
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(grid).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> gallery.getImageURIs().size() == before + 1);
    }

    protected File jpeg(String name, int width, int height) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Leaves ImageGridActivity with the up arrow and hands its result to the occurrence. */
    protected static void closePhotos(Activity occurrence, ShadowActivity.IntentForResult request, ImageGridActivity grid) {
        shadowOf(grid).clickMenuItem(android.R.id.home);
        shadowOf(occurrence).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        waitFor(() -> true);
    }

    /** The one occurrence the stand-in holds for the account. */
    protected JsonObject sentOccurrence(String userId) {
        waitFor(() -> backend.occurrences(userId).size() == 1);
        return backend.occurrences(userId).values().iterator().next();
    }
}
