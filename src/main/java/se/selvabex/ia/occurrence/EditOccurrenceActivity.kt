/*
 * Records an analytics event on start, then looks up the user named by the optional "user_id"
 * extra and returns it from getUserModel. Its view config is neither a copy nor editable, and it
 * prefills units.
 */
package se.selvabex.ia.occurrence

import android.os.Bundle

import com.flurry.android.FlurryAgent

import se.selvabex.ia.user.UserManager
import se.selvabex.ia.user.UserModel

class EditOccurrenceActivity : OccurrenceActivity() {
    private var userModel: UserModel? = null

    override fun onCreate(inState: Bundle?) {
        super.onCreate(inState)
        FlurryAgent.logEvent("EDIT_OCCURRENCE")
        // Without the extra, userModel stays null and getUserModel returns null.
        if (intent.hasExtra("user_id")) {
            userModel = UserManager.getUserModelWithId(intent.getStringExtra("user_id"))
        }
    }

    override fun getUserModel(): UserModel? {
        return userModel
    }

    override fun occurrenceViewConfig(): OccurrenceViewConfig {
        return OccurrenceViewConfig(isCopy = false, isEditable = false, isPrefillUnits = true)
    }
}
