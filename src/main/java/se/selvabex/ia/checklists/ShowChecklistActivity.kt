/*
 * Shows a saved checklist event read-only, with a delete action. onCreate disables all inputs,
 * hides the done button and shows delete, then rebuilds the Checklist from the event JSON. Only
 * initWithJSON is called here, not initItemsWithJSON. It then reads the occurrence unit id and
 * starts the user data load, and onUnitsLoaded later writes the matching unit's name on the
 * button. onDeleteClick passes the event URI to a confirmation dialog, and the activity closes
 * only when the user confirms.
 */
package se.selvabex.ia.checklists

import android.os.Bundle
import android.view.View

import com.flurry.android.FlurryAgent

import org.json.JSONException
import org.json.JSONObject

import se.selvabex.ia.R
import se.selvabex.ia.models.Checklist
import se.selvabex.ia.models.Unit
import se.selvabex.ia.storage.EventLog
import se.selvabex.ia.utils.UiUtils
import se.selvabex.ia.utils.Utils

import timber.log.Timber

/**
 * Controller for showing a checklist
 */
class ShowChecklistActivity : ChecklistActivity() {

    private lateinit var eventLog: EventLog
    private var occurrenceUnitId = -1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.bottomBar.delete.setOnClickListener { onDeleteClick(it) }

        UiUtils.setEnabled(false,
            binding.gallery,
            binding.itemStatus,
            binding.participants,
            binding.jobNumber,
            binding.unitButton,
            binding.checklistButton,
            binding.selectCompany)

        UiUtils.setVisibility(binding.bottomBar.done, false)
        UiUtils.setVisibility(binding.bottomBar.delete, true)
        // Besides the disabled fields, the item rows are locked so answers cannot be toggled.
        checklistItemsAdapter.itemsEnabled = false

        val userId = intent.getStringExtra("user_id")
        binding.selectCompany.selectCompany(userId)

        val checklist = Checklist()
        try {
            eventLog = intent.getSerializableExtra("event_log") as EventLog
            val eventJson = JSONObject(eventLog.eventJson)
            checklist.initWithJSON(eventJson)
            mChecklist = checklist

            binding.participants.setText(checklist.participants)
            binding.jobNumber.setText(checklist.checklistObject)
            onChecklistContentFetched()

            binding.checklistButton.text = checklist.checklistName
            // If the key is missing, the JSONException is caught below and occurrenceUnitId stays
            // -1, so no unit name is shown.
            occurrenceUnitId = eventJson.getInt("OccurrenceUnitId")
        } catch (e: JSONException) {
            Timber.e(e)
        }

        supportActionBar?.let {
            it.setTitle(R.string.checklist)
        }

        FlurryAgent.logEvent("VIEW_CHECKLIST")

        updateViewsAccordingToModel()
        // This sits outside the try, so user data still loads when parsing failed.
        loadDataByUserModel(userModel)
    }

    override fun onUnitsLoaded(units: List<Unit>) {
        super.onUnitsLoaded(units)
        // The lookup runs after super.onUnitsLoaded, so the name set here wins over any text the
        // base class wrote.
        units.firstOrNull { it.internalId == occurrenceUnitId }?.let { unit ->
            binding.unitButton.text = unit.name
        }
    }

    fun onDeleteClick(v: View) {
        FlurryAgent.logEvent("CHECKLIST_DELETE_START")
        // The dialog is handed the event's URI. This activity only logs the outcome and closes on
        // confirm.
        Utils.showDeleteConfirmation(this,
            eventLog.uri,
            object : Utils.ConfirmDialogListener {
                override fun onDialogConfirm() {
                    FlurryAgent.logEvent("CHECKLIST_DELETE_COMPLETE")
                    // Closing on confirm returns the user to the previous screen.
                    finish()
                }

                override fun onDialogCancel() {
                    FlurryAgent.logEvent("CHECKLIST_DELETE_CANCEL")
                }
            })
    }

    override fun clearChecklist() {
        // ignore for this activity
    }

    override fun updateUnitField(forceRemovePickedChecklist: Boolean) {
        // ignore for this activity
    }
}
