/*
 * Opens an existing occurrence as an editable copy. The companion builds the launching intent from
 * an event log and a user id. onCreate titles the screen and logs an analytics event. The returned
 * view config marks the screen as a copy that is editable and does not prefill units.
 */
package se.selvabex.ia.occurrence

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.flurry.android.FlurryAgent

import se.selvabex.ia.R
import se.selvabex.ia.constants.AFAIntents
import se.selvabex.ia.constants.OccurrenceType
import se.selvabex.ia.storage.EventLog

class CopyOccurrenceActivity : OccurrenceActivity() {
    companion object {
        fun getStartIntent(context: Context, eventLog: EventLog, userId: String): Intent {
            return AFAIntents.getCopyIntent(context, eventLog, userId, OccurrenceType.OCCURRENCE)
        }
    }

    override fun onCreate(inState: Bundle?) {
        super.onCreate(inState)
        val occurrence = getString(R.string.occurrence)
        // Only the copy word is lowercased, so the title is the occurrence string followed by the
        // copy word in parentheses.
        val copy = getString(R.string.copy).lowercase()
        title = "$occurrence ($copy)"
        FlurryAgent.logEvent("OCCURRENCE_COPY_START")
    }

    override fun occurrenceViewConfig(): OccurrenceViewConfig {
        return OccurrenceViewConfig(isCopy = true, isEditable = true, isPrefillUnits = false)
    }
}
