/*
 * Covers what a history row does when acted on. Deleting through the row's button or through the
 * long-press menu asks for confirmation, then removes the row and sets the item's send state to
 * -1. Tapping a sent item opens the show screen, and tapping a draft opens the editor; both
 * screens display the posted description.
 */
package se.selvabex.ia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.selvabex.ia.occurrence.EditOccurrenceActivity;
import se.selvabex.ia.occurrence.ShowOccurrenceActivity;

public class MainItemActionsTest extends MainScreenTestBase {

    @Test
    public void rowDeleteButtonAndLongPressDeleteRemoveTheItemAfterConfirmation() {
        MainActivity main = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd")).get();
        long draft = postOccurrence(main, "anna", 3, 101, 31, true);
        long sent = postOccurrence(main, "anna", 3, 101, 31, false);
        waitFor(() -> shown(row(main, draft), R.id.delete_button) && "Anmäld".equals(text(row(main, sent), R.id.text)));

        row(main, draft).findViewById(R.id.delete_button).performClick();
        assertEquals(main.getString(R.string.delete_confirmation_dialogue), dialogMessage());
        pressInDialog(YES);
        // After deletion the row is gone and sendState reports -1 for that key.
        waitFor(() -> row(main, draft) == null);
        assertEquals(-1, sendState(draft));

        longPress(main, sent);
        // The long-press menu lists delete first, so index 0 chosen next is delete.
        assertArrayEquals(new String[]{"Radera", "Skicka kopia"}, dialogItems());
        chooseInDialog(0);
        pressInDialog(YES);
        waitFor(() -> historyList(main).getCount() == 0);
        assertEquals(-1, sendState(sent));
    }

    @Test
    public void tappingASentItemShowsItAndTappingADraftEditsIt() {
        MainActivity main = settled(logIn("anna", "anna123", "Arbetsplats Umeå", "Visstidsanställd")).get();
        long sent = postOccurrence(main, "anna", 3, 101, 31, false);
        long draft = postOccurrence(main, "anna", 3, 101, 31, true);
        waitFor(() -> shown(row(main, draft), R.id.edit_button) && "Anmäld".equals(text(row(main, sent), R.id.text)));

        tap(main, sent);
        // getNextStartedActivity removes the intent it returns, so the draft tap below reads only
        // the editor intent.
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowOccurrenceActivity.class.getName(), show.getComponent().getClassName());
        ShowOccurrenceActivity shown = Robolectric.buildActivity(ShowOccurrenceActivity.class, show).setup().get();
        waitFor(() -> showsText(shown.getWindow().getDecorView(), "Halkade vid lastkajen"));

        tap(main, draft);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditOccurrenceActivity.class.getName(), edit.getComponent().getClassName());
        EditOccurrenceActivity editor = Robolectric.buildActivity(EditOccurrenceActivity.class, edit).setup().get();
        waitFor(() -> showsText(editor.getWindow().getDecorView(), "Halkade vid lastkajen"));
        // Opening a draft in the editor is expected to remove its row from the history list.
        waitFor(() -> row(main, draft) == null);
    }
}
