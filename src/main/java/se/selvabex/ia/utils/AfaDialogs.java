/*
 * Builds the app's alert dialogs, each filled with text from string resources. Most methods return
 * an AlertDialog.Builder, so the caller can adjust it before showing it. getCommentDialog and the
 * last two methods return an AlertDialog that is already created. Buttons that only close a dialog
 * call dismiss, while confirm buttons run a listener the caller passes in.
 */
package se.selvabex.ia.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import se.selvabex.ia.R;

public class AfaDialogs
{

    /**
     * The only button runs the caller's listener, so that listener decides what happens after OK.
     */
    public static AlertDialog.Builder getOldAppDialog(Activity c, DialogInterface.OnClickListener okClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(c.getString(R.string.new_app_version_message))
                .setPositiveButton(c.getString(R.string.dialog_confirmation_neutral_ok), okClickListener);
        return builder;
    }

    public static AlertDialog.Builder getNoChecklistDialog(Activity c)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(R.string.empty_checklist)
                .setPositiveButton(c.getString(R.string.dialog_confirmation_neutral_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        return builder;
    }

    public static AlertDialog.Builder getWrongCredentialsDialog(Activity c)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(R.string.wrong_username_or_password)
                .setPositiveButton(c.getString(R.string.dialog_confirmation_neutral_ok), (di, i) -> di.dismiss());
        return builder;
    }

    /**
     * Yes runs the caller's listener, and No only dismisses, so the caller learns only about
     * confirmation.
     */
    public static AlertDialog.Builder getAreYouSureQuitDialog(Activity c, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(R.string.are_you_sure_quit_new_occurrence)
                .setPositiveButton(c.getString(R.string.dialog_confirmation_positive_yes), listener)
                .setNegativeButton(c.getString(R.string.dialog_confirmation_negative_no), (di, i) -> di.dismiss());
        return builder;
    }

    /**
     * The positive button is labelled as delete and hands the deletion to the listener, while
     * abort just closes the dialog.
     */
    public static AlertDialog.Builder getArchiveCheckListDeleteDialog(Activity c, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(R.string.checklist_archived_error)
                .setPositiveButton(c.getString(R.string.delete), listener)
                .setNegativeButton(c.getString(R.string.dialog_confirmation_negative_abort), (di, i) -> di.dismiss());

        return builder;
    }


    /**
     * Preloads the existing comment and delivers the edited text through two paths: the Add button
     * and the keyboard's Done action. Either path calls the listener once and then dismisses.
     * Abort has a null listener, so it closes the dialog without calling OnCommentListener.
     */
    public static AlertDialog getCommentDialog(Activity c, String comment, final OnCommentListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        final View view = View.inflate(c, R.layout.comment_view, null);
        final EditText editText =  view.findViewById(R.id.comment);
        editText.setText(comment);
        // Puts the cursor after the existing text, so typing extends the comment.
        editText.setSelection(editText.getText().length());

        builder.setTitle(c.getString(R.string.dialog_title_add_comment))
                .setView(view)
                .setPositiveButton(c.getString(R.string.dialog_button_label_add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.comment(editText.getText().toString());
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(c.getString(R.string.dialog_confirmation_negative_abort), null);

        // The dialog is created before the editor listener is attached, because that listener
        // needs this instance in order to dismiss it.
        final AlertDialog dialog = builder.create();
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other IME action returns false, so the keyboard's default handling still
                // takes place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    listener.comment(editText.getText().toString());
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * Receives the edited text as it stands, which may be empty.
     */
    public static interface OnCommentListener {
        void comment(String comment);
    }

    /**
     * Has no buttons, so it closes only through back or a touch outside, which AlertDialog allows
     * by default.
     */
    public static AlertDialog getMissingAlternativesDialog(Activity context)
    {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.missing_alternatives)
                .create();
    }

    public static AlertDialog getChooseUnitFirstDialog(Activity context) {
        return new AlertDialog.Builder(context)
                .setMessage(R.string.dialog_message_assertion_must_specify_unit)
                .create();
    }
}
