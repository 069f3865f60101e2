/*
 * Read-only view of an existing safety observation, built on SecurityObservationActivity. It
 * disables the inherited inputs, replaces the done button with delete, and shows copy only when
 * UserManager.shouldShowCopy allows it for the current user. Delete asks for confirmation and
 * closes the screen once confirmed. Copy opens CopySecurityObservationActivity with the shown
 * event and the user id.
 */
package se.selvabex.ia;

import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.utils.Utils;

public class ShowSecurityObservationActivity extends SecurityObservationActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.logEvent("VIEW_SAFETYOBSERVATION");

        binding.bottomBar.delete.setOnClickListener(this::onDeleteClick);
        binding.bottomBar.copy.setOnClickListener(this::onCopyClick);

        binding.selectCompany.setEnabled(false);
        binding.header.pickedImage.setEnabled(false);
        binding.spinnerUnit.setEnabled(false);
        binding.radiogroupBehaviour.setEnabled(false);
        // A disabled RadioGroup leaves its buttons enabled, so each child is disabled separately;
        // the employment-form group below is handled the same way.
        for (int i = 0; i < binding.radiogroupBehaviour.getChildCount(); i++) {
            binding.radiogroupBehaviour.getChildAt(i).setEnabled(false);
        }
        binding.radiogroupEmploymentform.setEnabled(false);
        for (int i = 0; i < binding.radiogroupEmploymentform.getChildCount(); i++) {
            binding.radiogroupEmploymentform.getChildAt(i).setEnabled(false);
        }
        binding.edittextCourseOfEvents.setEnabled(false);
        binding.spinnerReasonanddivergence.setEnabled(false);
        binding.bottomBar.done.setVisibility(View.GONE);
        binding.bottomBar.delete.setVisibility(View.VISIBLE);

        if (UserManager.shouldShowCopy(UserManager.PERMISSION_SAFETY_OBSERVATION, getUserModel())) {
            binding.bottomBar.copy.setVisibility(View.VISIBLE);
        } else {
            binding.bottomBar.copy.setVisibility(View.GONE);
        }

        // Cleared after the setup above; isModified reports false either way.
        mIsModified = false;
    }

    @Override
    public boolean shouldPrefillUnit() {
        // Always prefills the unit, so the shown observation displays the unit it was saved with.
        return true;
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    public void onDeleteClick(View view) {
        FlurryAgent.logEvent("SAFETYOBSERVATION_DELETE_START");

        // The confirmation gets the event's URI; the screen finishes only on confirm, and a cancel
        // just logs the event.
        Utils.showDeleteConfirmation(this, eventLog.getUri(), new Utils.ConfirmDialogListener() {
            @Override
            public void onDialogConfirm() {
                FlurryAgent.logEvent("SAFETYOBSERVATION_DELETE_COMPLETE");
                finish();
            }

            @Override
            public void onDialogCancel() {
                FlurryAgent.logEvent("SAFETYOBSERVATION_DELETE_CANCEL");
            }
        });
    }

    public void onCopyClick(View view) {
        startActivity(CopySecurityObservationActivity.getStartIntent(this, eventLog, getUserModel().getUserId()));
    }
}
