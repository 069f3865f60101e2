/*
 * Opens the right screen for an event item tapped in a list. It reads the item's row from the
 * event content provider by id, builds an EventLog, and packs it with the row's user id, editable
 * flag and URI into a LoadedEventItemData. It then dispatches on the event type to an occurrence,
 * checklist or security observation activity. Editable occurrences and checklists have their
 * stored row deleted before the edit screen starts, so the data then lives only in the intent
 * extras. Entries whose JSON fails the checklist check get a dialog instead of a screen.
 */
package se.selvabex.ia.eventitems

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import org.json.JSONObject

import se.selvabex.ia.AfaActivity
import se.selvabex.ia.R
import se.selvabex.ia.ShowSecurityObservationActivity
import se.selvabex.ia.checklists.EditChecklistActivity
import se.selvabex.ia.checklists.ShowChecklistActivity
import se.selvabex.ia.occurrence.EditOccurrenceActivity
import se.selvabex.ia.occurrence.ShowOccurrenceActivity
import se.selvabex.ia.storage.AfaContentProvider
import se.selvabex.ia.storage.EventLog
import se.selvabex.ia.storage.EventLogStrings
import se.selvabex.ia.storage.StorageHelper

import timber.log.Timber

class EventItemUtility(val context: Context) {

    /**
     * Columns read by tryGetEventLogFromStorage; each column it looks up by name must be listed
     * here.
     */
    private val projection = arrayOf(
            "_id",
            "userID", "eventJson", "eventLog",
            "success", "state")

    /**
     * Entry point for a tap; id is the row id appended to the event content URI. A null result
     * covers a missing row, null JSON or a refused old checklist, so the error below is also
     * logged after the old-checklist dialog.
     */
    fun clickedOnItemWithId(id: Long) {
        val data = createItemEventLog(id)
        if (data != null) {
            when (data.eventLog.eventType) {
                EventLog.TYPE_OCCURRENCE -> clickedOccurrenceItem(data)
                EventLog.TYPE_CHECKLIST -> clickedChecklistItem(data)
                // Security observations always open read-only, whatever the editable flag says.
                EventLog.TYPE_SECURITY_OBSERVATION -> clickedSecurityObservationItem(data.eventLog, data.userId)
                else -> Timber.e("Unknown event log type: ${data.eventLog.eventType}")
            }
        } else {
            Timber.e("Unable to load clicked item's eventLog from storage")
        }
    }

    private fun clickedOccurrenceItem(eventItemData: LoadedEventItemData) {
        val intent = if (eventItemData.editable) {
            // The stored row is removed before the edit activity opens; the event log and user id
            // travel in the extras below.
            context.contentResolver.delete(eventItemData.eventUri, null, null)
            Intent(context, EditOccurrenceActivity::class.java)
        } else {
            Intent(context, ShowOccurrenceActivity::class.java)
        }
        intent.putExtra("isOccurrenceEditable", eventItemData.editable)
        intent.putExtra(AfaActivity.EXTRA_EVENT_LOG, eventItemData.eventLog)
        intent.putExtra(AfaActivity.EXTRA_USER_ID, eventItemData.userId)
        context.startActivity(intent)
    }

    private fun clickedChecklistItem(eventItemData: LoadedEventItemData) {
        val intent = if (eventItemData.editable) {
            context.contentResolver.delete(eventItemData.eventUri, null, null)
            Intent(context, EditChecklistActivity::class.java)
        } else {
            Intent(context, ShowChecklistActivity::class.java)
        }
        intent.putExtra("isChecklistEditable", eventItemData.editable)
        intent.putExtra(AfaActivity.EXTRA_EVENT_LOG, eventItemData.eventLog)
        intent.putExtra(AfaActivity.EXTRA_USER_ID, eventItemData.userId)
        context.startActivity(intent)
    }

    private fun clickedSecurityObservationItem(eventLog: EventLog, userId: String) {
        val intent = Intent(context, ShowSecurityObservationActivity::class.java)
        intent.putExtra(AfaActivity.EXTRA_EVENT_LOG, eventLog)
        intent.putExtra(AfaActivity.EXTRA_USER_ID, userId)
        context.startActivity(intent)
    }

    /**
     * Queries the single row for id. A null cursor yields null, and the cursor is closed once the
     * row has been read.
     */
    private fun createItemEventLog(id: Long): LoadedEventItemData? {
        val itemUri = ContentUris.withAppendedId(AfaContentProvider.EVENT_CONTENT_URI, id)
        val cursor = context.contentResolver.query(itemUri, projection, null, null, null)
        val eventItemData = cursor?.let {tryGetEventLogFromStorage(cursor, itemUri)}

        cursor?.close()

        return eventItemData
    }

    private fun tryGetEventLogFromStorage(cursor: Cursor, itemUri: Uri): LoadedEventItemData? {
        var eventItemData: LoadedEventItemData? = null

        // An empty result, with no row for the id, leaves eventItemData null.
        if (cursor.moveToFirst()) {
            val eventJson = cursor.getString(cursor.getColumnIndex("eventJson"))
            val userId = cursor.getString(cursor.getColumnIndex("userID"))
            // Only events not yet sent (EDITABLE) can be edited
            val editable = cursor.getInt(cursor.getColumnIndex("success")) == StorageHelper.EDITABLE
            val rowId = cursor.getInt(cursor.getColumnIndex("_id"))

            val eventLog = EventLog(
                    rowId,
                    cursor.getInt(cursor.getColumnIndex("state")),
                    cursor.getString(cursor.getColumnIndex("eventLog")),
                    eventJson,
                    cursor.getString(cursor.getColumnIndex("userID")),
                    EventLogStrings.create(context))

            // A null eventJson returns null without a dialog. An empty one fails the check below
            // and shows the old-checklist dialog.
            if (eventJson != null) {

                if(isValidChecklistJson(eventJson, eventLog)) {
                    eventItemData = LoadedEventItemData(eventLog, editable, itemUri, userId)
                }
                else {
                    displayOldChecklistDialog()
                }
            }
        }

        return eventItemData
    }

    private fun isValidChecklistJson(json: String, eventLog: EventLog): Boolean =
        json.isNotEmpty() && !isOldChecklist(JSONObject(json), eventLog)

    /**
     * Occurrences and security observations always pass. Any other entry counts as old when its
     * JSON has no FtgChecklistId key, for example a checklist stored as {}.
     */
    private fun isOldChecklist(json: JSONObject, eventLog: EventLog): Boolean =
        (!eventLog.isOccurrence && !eventLog.isSecurityObservation && !json.has("FtgChecklistId"))

    /**
     * Only informs the user: the OK button has no listener and the item is not opened.
     */
    private fun displayOldChecklistDialog() {
        AlertDialog.Builder(context)
                .setTitle(R.string.old_checklist)
                .setMessage(R.string.old_version_checklist)
                .setPositiveButton(context.getString(R.string.dialog_confirmation_neutral_ok), null)
                .setCancelable(true)
                .create()
                .show()
    }
}
