package se.selvabex.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import se.selvabex.ia.checklists.ChecklistActivity;
import se.selvabex.ia.checklists.CreateChecklistActivity;
import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.storage.AfaContentProvider;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChecklistJobTest extends BackendTestBase {

    @Test
    public void newChecklistIsSentWithAnswersCommentActionPositionAndPhotos() throws Exception {
        MainActivity main = logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd").get();
        ChecklistActivity form = openNewChecklist(main, "Arbetsplats Luleå", "Arbetsplatskontroll");

        assertEquals(List.of("Ordning", "1. Är gångvägarna fria?", "2. Är materialet säkert upplagt?", "Skydd", "3. Bärs hjälm?"),
                rowTexts(form));
        answer(form, 1, R.id.radio_btn_yes);
        answer(form, 2, R.id.radio_btn_no);
        answer(form, 4, R.id.radio_btn_na);

        row(form, 1).findViewById(R.id.add_comment_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        AddChecklistItemDescriptionActivity describe = Robolectric.buildActivity(AddChecklistItemDescriptionActivity.class, request.intent).setup().get();
        ((EditText) describe.findViewById(R.id.comment)).setText("Pallar i gången");
        ((EditText) describe.findViewById(R.id.action_text_input)).setText("Flytta pallarna");
        takePhoto(describe);
        describe.onBackPressed();
        shadowOf(form).receiveResult(request.intent, shadowOf(describe).getResultCode(), shadowOf(describe).getResultIntent());

        ((EditText) form.findViewById(R.id.participants)).setText("Bo Ek");
        ((EditText) form.findViewById(R.id.job_number)).setText("Hus 4");
        tapMap(form, 540, 300);
        request = shadowOf(form).getNextStartedActivityForResult();
        LocationPlacerActivity placer = Robolectric.buildActivity(LocationPlacerActivity.class, request.intent).setup().get();
        tapMap(placer, 540, 300);
        placer.getSupportActionBar().getCustomView().findViewById(R.id.button_abs_done_send).performClick();
        shadowOf(form).receiveResult(request.intent, shadowOf(placer).getResultCode(), shadowOf(placer).getResultIntent());

        clickAddTile(form.findViewById(R.id.gallery));
        request = shadowOf(form).getNextStartedActivityForResult();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, request.intent).setup().get();
        takePhoto(grid);
        grid.onBackPressed();
        shadowOf(form).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        form.findViewById(R.id.done).performClick();
        waitFor(() -> backend.checklists("anna").size() == 1 && rowSuccess() == 1);
        int id = backend.checklists("anna").keySet().iterator().next();
        JsonObject sent = backend.checklists("anna").get(id);
        assertEquals(503, sent.get("FtgChecklistId").getAsInt());
        assertEquals(102, sent.get("OccurrenceUnitId").getAsInt());
        assertEquals("Bo Ek", sent.get("OtherParticipants").getAsString());
        assertEquals("Hus 4", sent.get("ChecklistObject").getAsString());
        assertEquals(63.015106, sent.get("PositionLat").getAsDouble(), 1e-6);
        assertEquals(17.929688, sent.get("PositionLong").getAsDouble(), 1e-6);
        JsonArray items = sent.getAsJsonArray("ChecklistItems");
        JsonObject first = items.get(0).getAsJsonObject();
        assertEquals(5031, first.get("QuestionId").getAsInt());
        assertEquals(1, first.get("Ok").getAsInt());
        assertEquals("Pallar i gången", first.get("Comment").getAsString());
        assertEquals("Flytta pallarna", first.get("Action").getAsString());
        assertEquals("subimage-0-0.jpg", first.getAsJsonArray("MultipartFilenames").get(0).getAsJsonObject().get("Filename").getAsString());
        assertEquals(0, items.get(1).getAsJsonObject().get("Ok").getAsInt());
        assertFalse(items.get(2).getAsJsonObject().has("Ok"));
        Map<String, byte[]> files = backend.uploadedFiles(id);
        assertEquals(Set.of("5031/subimage-0-0.jpg", "0/image-0.jpg"), files.keySet());
        for (byte[] jpeg : files.values()) {
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
        }
    }

    /** Opens the add menu's new checklist, picks the unit and the checklist and waits for the questions. */
    private ChecklistActivity openNewChecklist(MainActivity main, String unit, String checklist) {
        main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        main.findViewById(R.id.new_checklist).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateChecklistActivity.class.getName(), intent.getComponent().getClassName());
        ChecklistActivity form = Robolectric.buildActivity(CreateChecklistActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.unit_button).performClick();
        pick(form, unit);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        form.findViewById(R.id.checklist_button).performClick();
        pick(form, checklist);
        waitFor(() -> form.findViewById(R.id.loading_checklist_progressbar).getVisibility() == View.GONE);
        return form;
    }

    private static RecyclerView rows(Activity form) {
        RecyclerView list = form.findViewById(R.id.checkListRecyclerContainer);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    private static View row(Activity form, int position) {
        return rows(form).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rowTexts(Activity form) {
        RecyclerView list = rows(form);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = view instanceof TextView ? (TextView) view : view.findViewById(R.id.textView1);
            texts.add(text == null ? firstText(view) : text.getText().toString());
        }
        return texts;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    private static void answer(Activity form, int position, int button) {
        row(form, position).findViewById(button).performClick();
    }

    /** Taps the middle of the (stand-in) map of a map screen. */
    private static void tapMap(FragmentActivity activity, float x, float y) {
        shadowOf(Looper.getMainLooper()).idle();
        SupportMapFragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) fragment = (SupportMapFragment) f;
        }
        View map = fragment.getView();
        map.layout(0, 0, 1080, 600);
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickAddTile(GridView grid) {
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, grid.getAdapter().getItemId(last));
    }

    /** Adds a photo in an image grid screen: the add tile, "take a new picture", the camera writes a JPEG. */
    private void takePhoto(ImageGridActivity grid) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        int before = ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount();
        clickAddTile(grid.findViewById(R.id.gridView));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            ImageIO.write(image, "jpg", out);
        }
        shadowOf(grid).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor(() -> ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount() == before + 1);
    }

    private int rowSuccess() {
        try (Cursor cursor = app.getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, new String[]{"success"}, null, null, null)) {
            return cursor != null && cursor.moveToLast() ? cursor.getInt(0) : -1;
        }
    }
}
