/*
 * Builds intents that open the copy screen for a saved event, choosing the activity from its
 * OccurrenceType. The first four properties are shared intent key strings.
 */
package se.selvabex.ia.constants

import android.content.Context
import android.content.Intent

import se.selvabex.ia.CopySecurityObservationActivity
import se.selvabex.ia.checklists.CopyChecklistActivity
import se.selvabex.ia.occurrence.CopyOccurrenceActivity
import se.selvabex.ia.storage.EventLog

object AFAIntents {
    val intent_display_wrong_unit = "display_wrong_unit"
    val intent_display_wrong_type = "display_wrong_type"
    val intent_column_for_display = "FROM"
    val intent_location = "location"

    fun getCopyIntent(
        context: Context,
        eventLog: EventLog,
        userId: String,
        type: OccurrenceType
    ): Intent {
        // OCCURRENCE and SECURITY_OBSERVATION have their own activities. Every other type, which
        // is CHECKLIST today, falls to CopyChecklistActivity.
        val activityClass = when (type) {
            OccurrenceType.OCCURRENCE -> CopyOccurrenceActivity::class.java
            OccurrenceType.SECURITY_OBSERVATION -> CopySecurityObservationActivity::class.java
            else -> CopyChecklistActivity::class.java
        }
        return Intent(context, activityClass).apply {
            // These key names must match the ones the copy activities read. CopyChecklistActivity
            // reads both "event_log" and "user_id".
            putExtra("event_log", eventLog)
            putExtra("user_id", userId)
        }
    }
}
