/*
 * Shows a saved checklist event as a read-only copy and posts it again as a checklist. onCreate
 * marks the screen as a copy, disables every input, and rebuilds a Checklist with its items from
 * the event JSON in the intent. It then records the occurrence unit taken from the parcel extra
 * and hands the checklist to postChecklist. Once units load, onUnitsLoaded writes that unit's name
 * on the unit button. The overrides that do nothing keep location, progress-dialog, clearing and
 * unit-field updates out of this screen.
 */
package se.selvabex.ia.checklists

import android.os.Bundle

import com.google.android.gms.maps.model.LatLng

import org.json.JSONException
import org.json.JSONObject

import se.selvabex.ia.R
import se.selvabex.ia.models.Checklist
import se.selvabex.ia.models.Unit
import se.selvabex.ia.storage.EventLog
import se.selvabex.ia.utils.UiUtils

import timber.log.Timber

class CopyChecklistActivity : ChecklistActivity() {
    private var eventLog: EventLog? = null
    private var occurrenceUnitId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is set before super.onCreate, so it is already in place while the inherited
        // setup runs.
        isCopy = true
        super.onCreate(savedInstanceState)
        startMapSetup(R.id.location_map)
        UiUtils.setEnabled(false, binding.gallery,
            binding.itemStatus,
            binding.participants,
            binding.jobNumber,
            binding.unitButton,
            binding.checklistButton,
            binding.selectCompany)
        // The item rows are locked as well as the fields above, so no checklist answer can be
        // changed.
        checklistItemsAdapter.itemsEnabled = false
        val userId = intent.getStringExtra("user_id")
        val occUnit = intent.getParcelableExtra<Unit>(EXTRA_EVENT_UNIT)
        binding.selectCompany.selectCompany(userId)
        val checklist = Checklist()
        try {
            eventLog = intent.getSerializableExtra("event_log") as EventLog
            val eventJson = JSONObject(eventLog!!.eventJson)
            checklist.initWithJSON(eventJson)
            checklist.initItemsWithJSON(eventJson)
            mChecklist = checklist
            binding.participants.setText(checklist.participants)
            binding.jobNumber.setText(checklist.checklistObject)
            onChecklistContentFetched()
            binding.checklistButton.text = checklist.checklistName
            // A missing unit extra gives -1, which matches no unit unless one really has internal
            // id -1, so the button keeps its default text. AFAIntents.getCopyIntent never sets
            // this extra.
            occurrenceUnitId = occUnit?.internalId ?: -1
            // Shares the chosen id with the base class through its internalIdForOccUnit property.
            internalIdForOccUnit = occurrenceUnitId
            mChecklist?.let {
                // This runs only when parsing reached this point, since any JSONException above
                // jumps straight to the catch.
                postChecklist(false, userId!!, it)
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    override fun onUnitsLoaded(units: List<Unit>) {
        super.onUnitsLoaded(units)
        // This runs after super.onUnitsLoaded, so the unit name written here is the last text set
        // on the button.
        units.firstOrNull { it.internalId == occurrenceUnitId }?.let { unit ->
            binding.unitButton.text = unit.name
        }
    }

    override fun updateStateForLocation(location: LatLng?) {}
    override fun showProgressDialog() {}
    override fun hideProgressDialog() {}
    override fun clearChecklist() {}
    override fun updateUnitField(forceRemovePickedChecklist: Boolean) {}

    companion object {
        const val EXTRA_EVENT_UNIT = "unit"
    }
}
