/*
 * Opens a stored checklist event for editing. onCreate reads the user id and the nullable
 * event-log extra, and initChecklistWithEventLog fills the participant and job fields and rebuilds
 * the Checklist with its items. It then stores the occurrence unit id and starts the data load.
 * When units arrive, onUnitsLoaded labels the unit button and saves that unit as the last
 * occurrence unit, doing this only once. If the extra is absent, the form stays empty and this
 * class starts no data load.
 */
package se.selvabex.ia.checklists

import android.os.Bundle

import com.flurry.android.FlurryAgent

import org.json.JSONObject

import se.selvabex.ia.R
import se.selvabex.ia.models.Checklist
import se.selvabex.ia.models.Unit
import se.selvabex.ia.storage.EventLog
import se.selvabex.ia.user.SharedPreferencesWrapper

import timber.log.Timber

/**
 * Controller for editing a checklist
 */
class EditChecklistActivity : ChecklistActivity() {

    private var eventLog: EventLog? = null
    private var occurrenceUnitId = -1
    private var hasInitializedUnit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val userId = intent.getStringExtra("user_id")
        updateCompanyView(userId)

        //Fill data
        eventLog = intent.getSerializableExtra("event_log") as EventLog?
        eventLog?.let { event ->
            try {
                // Every Exception is caught and logged, so a bad event still leaves the activity
                // open with whatever fields were filled before the failure.
                initChecklistWithEventLog(event)
            } catch (e: Exception) {
                Timber.e(e)
            }

            this.eventLog = event
            // Both references are kept even when parsing failed, so the event is still available
            // to the base class.
            storedEventLog = event
        }

        supportActionBar?.let {
            it.setTitle(R.string.checklist)
        }

        FlurryAgent.logEvent("VIEW_CHECKLIST")

        updateViewsAccordingToModel()
    }


    /**
     * Initializes view elements from an event log
     */
    private fun initChecklistWithEventLog(eventLog: EventLog) {
        val checklist = Checklist()
        val eventJson    = JSONObject(eventLog.eventJson)

        // Each key is checked first, so a missing field leaves its input empty instead of
        // throwing.
        if (eventJson.has("OtherParticipants")) {
            binding.participants.setText(eventJson.getString("OtherParticipants"))
        }
        if (eventJson.has("ChecklistObject")) {
            binding.jobNumber.setText(eventJson.getString("ChecklistObject"))
        }

        checklist.initWithJSON(eventJson)
        checklist.initItemsWithJSON(eventJson)
        mChecklist = checklist

        onChecklistContentFetched()

        binding.checklistButton.text = checklist.checklistName
        // The id must be set before loadDataByUserModel so onUnitsLoaded can match it. If the key
        // is missing, getInt throws and skips the load below.
        occurrenceUnitId = eventJson.getInt("OccurrenceUnitId")
        loadDataByUserModel(userModel)
    }

    override fun onUnitsLoaded(units: List<Unit>) {
        var unit = units.find { it.internalId == occurrenceUnitId }
        // The hasInitializedUnit guard means only the first matching load sets the button text and
        // the stored preference. Later loads leave both as they are.
        if (unit != null && !hasInitializedUnit) {
            binding.unitButton.text = unit.name
            SharedPreferencesWrapper.setLastOccurrenceUnit(
                baseContext,
                unit
            )
            hasInitializedUnit = true
        }
        // Unlike the copy and show screens, the base handler runs after the label is set.
        super.onUnitsLoaded(units)
    }

}
