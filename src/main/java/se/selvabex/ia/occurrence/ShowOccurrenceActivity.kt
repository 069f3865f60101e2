/*
 * Shows a saved occurrence with delete in place of done. Copy is shown only when
 * UserManager.shouldShowCopy allows it for the occurrence permission and the user named by
 * "user_id". Delete goes through a confirmation dialog from Utils. Copy starts
 * CopyOccurrenceActivity with the current event log and the user's id. Analytics events mark the
 * view and each delete step.
 */
package se.selvabex.ia.occurrence

import android.os.Bundle
import android.view.View

import com.flurry.android.FlurryAgent

import se.selvabex.ia.user.UserManager
import se.selvabex.ia.user.UserModel
import se.selvabex.ia.utils.Utils

class ShowOccurrenceActivity : OccurrenceActivity() {
    private var userModel: UserModel? = null

    override fun onCreate(inState: Bundle?) {
        super.onCreate(inState)
        FlurryAgent.logEvent("VIEW_OCCURRENCE")

        binding.bottomBar.done.visibility = View.GONE
        binding.bottomBar.delete.visibility = View.VISIBLE

        // Without the "user_id" extra, userModel stays null. Then no copy is offered, and null is
        // returned by getUserModel().
        if (intent.hasExtra("user_id")) {
            userModel = UserManager.getUserModelWithId(intent.getStringExtra("user_id"))
        }

        // The safe call makes a null userModel yield null, and comparing with true turns that into
        // GONE.
        binding.bottomBar.copy.visibility =
            if (userModel?.let { UserManager.shouldShowCopy(UserManager.PERMISSION_OCCURRENCE, it) } == true) View.VISIBLE else View.GONE
        binding.bottomBar.delete.setOnClickListener { onDeleteClick(it) }
        binding.bottomBar.copy.setOnClickListener { onCopyClick(it) }
    }

    private fun onDeleteClick(v: View) {
        FlurryAgent.logEvent("OCCURRENCE_DELETE_START")
        Utils.showDeleteConfirmation(
            this,
            eventLog.uri,
            object : Utils.ConfirmDialogListener {
                override fun onDialogConfirm() {
                    FlurryAgent.logEvent("OCCURRENCE_DELETE_COMPLETE")
                    // Only the confirm path finishes the activity, so cancelling leaves the
                    // occurrence on screen.
                    finish()
                }

                override fun onDialogCancel() {
                    FlurryAgent.logEvent("OCCURRENCE_DELETE_CANCEL")
                }
            }
        )
    }

    /**
     * The assertion relies on the copy button being visible only when userModel was found.
     */
    private fun onCopyClick(v: View) {
        startActivity(
            CopyOccurrenceActivity.getStartIntent(this, eventLog, userModel!!.userId)
        )
    }

    override fun getUserModel(): UserModel? {
        return userModel
    }

    override fun occurrenceViewConfig(): OccurrenceViewConfig {
        return OccurrenceViewConfig(isCopy = false, isEditable = false, isPrefillUnits = true)
    }
}
