/*
 * Screen for editing the comment on one checklist question, built on the image grid screen, with
 * an optional action section holding a suggestion text and a completed checkbox. onCreate reads
 * the question id, initial texts and flags from the start intent and restores a typed comment from
 * saved state. Leaving through back or the up button first calls verifyAction. Only when it passes
 * does updateActivityResultValues write the question id, comment, suggestion and completed flag
 * into the result intent with RESULT_OK; otherwise a dialog asks the user to fill in all required
 * fields.
 */
package se.selvabex.ia;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.melsanor.apputils.common.ui.Activities;

import se.selvabex.ia.imagegallery.ui.ImageGridActivity;
import se.selvabex.ia.utils.UiUtils;

public class AddChecklistItemDescriptionActivity extends ImageGridActivity {
    public static final String STATEVAR_ACTION_COMPLETED = "STATEVAR_ACTION_COMPLETED";
    public static final String STATEVAR_ACTION_OK = "STATEVAR_ACTION_OK";
    public static final String STATEVAR_ACTION_SUGGESTION = "STATEVAR_ACTION_SUGGESTION";
    public static final String STATEVAR_DESCRIPTION = "STATEVAR_DESCRIPTION";
    public static final String STATEVAR_IS_CAMERA_ENABLED = "STATEVAR_IS_CAMERA_ENABLED";
    public static final String STATEVAR_QUESTIONID = "STATEVAR_QUESTIONID";
    private boolean isCameraEnabled = true;
    /**
     * -1 marks a start intent that carried no question id.
     */
    private int mQuestionId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(R.string.comment);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent startIntent = getIntent();
        this.mQuestionId = startIntent.getIntExtra(STATEVAR_QUESTIONID, -1);
        // finish() does not return from onCreate, so the rest of the setup below still runs on a
        // screen that is closing.
        if (this.mQuestionId == -1) {
            finish();
        }
        String description = startIntent.getStringExtra(STATEVAR_DESCRIPTION);
        // A null or empty description leaves the comment field as the layout set it.
        if (!TextUtils.isEmpty(description)) {
            this.binding.comment.setText(description);
        }
        if (startIntent.getBooleanExtra(STATEVAR_ACTION_OK, false)) {
            setupActionOk(startIntent, savedInstanceState);
        } else {
            this.binding.actionLayout.setVisibility(View.GONE);
        }
        // A read-only checklist disables the grid, the comment and the suggestion input, and hides
        // the completed checkbox.
        boolean isModifiable = startIntent.getBooleanExtra("EXTRA_IS_MODIFIABLE", true);
        UiUtils.setEnabled(isModifiable, this.binding.gridView, this.binding.comment, this.binding.actionTextInput);
        if (!isModifiable) {
            this.binding.gridView.setLongClickable(false);
            this.binding.actionCompletedCheckbox.setVisibility(View.GONE);
        }
        // This runs after the intent's description is set, so text saved across recreation wins
        // over the intent's value.
        if (savedInstanceState != null && savedInstanceState.getString(STATEVAR_DESCRIPTION) != null) {
            this.binding.comment.setText(savedInstanceState.getString(STATEVAR_DESCRIPTION));
        }
        this.binding.commentWrapper.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(false);
        // The camera flag defaults to true; when false, the image grid is both disabled and
        // hidden.
        this.isCameraEnabled = startIntent.getBooleanExtra(STATEVAR_IS_CAMERA_ENABLED, true);
        this.binding.gridView.setEnabled(this.isCameraEnabled);
        this.binding.gridView.setVisibility(this.isCameraEnabled ? View.VISIBLE : View.GONE);
    }

    private void setupActionOk(Intent startIntent, Bundle savedInstanceState) {
        String suggestion = startIntent.getStringExtra(STATEVAR_ACTION_SUGGESTION);
        this.binding.actionLayout.setVisibility(View.VISIBLE);
        // The checkbox starts from the intent's completed flag and is unchecked when the extra is
        // absent.
        this.binding.actionCompletedCheckbox.setChecked(startIntent.getBooleanExtra(STATEVAR_ACTION_COMPLETED, false));
        // A suggestion in the start intent takes precedence; saved state is read only when the
        // intent has none.
        if (suggestion != null) {
            this.binding.actionTextInput.setText(suggestion);
        } else if (savedInstanceState != null) {
            this.binding.actionTextInput.setText(savedInstanceState.getString(STATEVAR_ACTION_SUGGESTION));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // HARDKEYBOARDHIDDEN_NO means a hardware keyboard is exposed. The soft keyboard is hidden explicitly
        // only in that case.
        if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Activities.hideSoftInputMethod(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is written before the back handling finishes the screen, so the caller
        // receives the edited values.
        if (verifyAction()) {
            updateActivityResultValues();
            super.onBackPressed();
            return;
        }
        showNotAllRequiredFieldsEnteredDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty comment is saved, so a comment cleared by the user is not kept and
        // recreation shows the intent's description again.
        if (this.binding != null && this.binding.comment.getText().length() > 0) {
            outState.putString(STATEVAR_DESCRIPTION, this.binding.comment.getText().toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button follows the same check as back but finishes the screen directly.
        if (item.getItemId() == android.R.id.home) {
            if (verifyAction()) {
                updateActivityResultValues();
                finish();
            } else {
                showNotAllRequiredFieldsEnteredDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void updateActivityResultValues() {
        // The parent fills its own result values first; the extras below are then added to the
        // same result intent.
        super.updateActivityResultValues();
        Intent intent = getResultIntent();
        intent.putExtra(STATEVAR_QUESTIONID, this.mQuestionId);
        // Empty fields remove their extra, so a value written by an earlier call does not stay in
        // the reused result intent.
        if (this.binding.comment.getText().length() > 0) {
            intent.putExtra(STATEVAR_DESCRIPTION, this.binding.comment.getText().toString());
        } else {
            intent.removeExtra(STATEVAR_DESCRIPTION);
        }
        if (this.binding.actionTextInput.getText().length() > 0) {
            intent.putExtra(STATEVAR_ACTION_SUGGESTION, this.binding.actionTextInput.getText().toString());
        } else {
            intent.removeExtra(STATEVAR_ACTION_SUGGESTION);
        }
        // The completed flag is always written, even when the action section is hidden.
        intent.putExtra(STATEVAR_ACTION_COMPLETED, this.binding.actionCompletedCheckbox.isChecked());
        setResult(RESULT_OK, intent);
        this.resultIntent = intent;
    }

    private boolean verifyAction() {
        Intent startIntent = getIntent();
        if (startIntent.getBooleanExtra(STATEVAR_ACTION_OK, false)) {
            // Fails only when the box is checked and the suggestion is empty. Checked with ""
            // fails, checked with "Fix rail" passes, and unchecked passes. The text is not
            // trimmed, so a single space also passes.
            return !this.binding.actionCompletedCheckbox.isChecked() || !this.binding.actionTextInput.getText().toString().isEmpty();
        }
        return true;
    }

    private void showNotAllRequiredFieldsEnteredDialog() {
        // The dialog only dismisses itself, and the user stays on the screen to complete the
        // fields.
        new AlertDialog.Builder(this).setMessage(R.string.prompt_fill_all_required_fields).setPositiveButton(getString(R.string.dialog_confirmation_neutral_ok), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).show();
    }
}
