package se.selvabex.ia

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.app.ProgressDialog
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.flurry.android.FlurryAgent

import icepick.Icepick

import io.reactivex.disposables.CompositeDisposable

import org.json.JSONException
import org.json.JSONObject

import se.selvabex.ia.network.NetworkResultReceiver
import se.selvabex.ia.storage.AfaContentProvider
import se.selvabex.ia.user.UserManager
import se.selvabex.ia.user.UserModel
import se.selvabex.ia.utils.AfaDialogs

/**
 * Parent activity that centralizes common functionality like logout and error handling.
 */
abstract class AfaActivity : AppCompatActivity() {

    /** For keeping track of all our subscriptions.  */
    protected var mSubscriptions = CompositeDisposable()

    /** Activity UI stuff.  */
    private var dialog: ProgressDialog? = null

    /** Activity non UI stuff.  */
    protected lateinit var mFragmentManager: FragmentManager

    /** Be able to access the applications data from every activity.  */
    protected lateinit var mApp: AFAApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This restores the saved instance-state fields before the rest of setup runs. They are
        // written back in onSaveInstanceState.
        Icepick.restoreInstanceState(this, savedInstanceState)

        mFragmentManager = supportFragmentManager

        mApp = this.application as AFAApplication

        dialog = object : ProgressDialog(this) {
            // Back on the non-cancelable dialog closes the whole activity rather than only hiding
            // the spinner.
            override fun onBackPressed() = run {
                dismiss()
                this@AfaActivity.finish()
                super.onBackPressed()
            }
        }.also {
            it.setMessage(getString(R.string.loading_text))
            it.setCancelable(false)
            it.isIndeterminate = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes current subscriptions but leaves the container usable.
        mSubscriptions.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Icepick.saveInstanceState(this, outState)
    }

    /**
     * Shows the loading progress dialog.
     */
    open fun showProgressDialog() {
        if (dialog != null && baseContext != null) {
            dialog!!.show()
        }
    }

    open fun hideProgressDialog() {
        if (dialog != null && baseContext != null) {
            dialog!!.dismiss()
        }
    }

    /**
     * Handles the result codes common to all network calls.
     */
    var networkResultBaseReceiver: NetworkResultReceiver = object : NetworkResultReceiver(Handler()) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            // The WRONG_CREDENTIALS and NO_APP_PERMISSION branches require a user to exist for USER_ID.
            val userId = resultData.getString(NetworkResultReceiver.USER_ID)
            val user = UserManager.getUserModelWithId(userId)
            super.onReceiveResult(resultCode, resultData)

            when (resultCode) {
                NetworkResultReceiver.GENERAL_ERROR -> Toast.makeText(baseContext, R.string.unknown_error_msg, Toast.LENGTH_LONG).show()
                // This clears only this user's credentials, then returns to StartActivity.
                NetworkResultReceiver.WRONG_CREDENTIALS -> {
                    // This happens if the saved credentials are no longer valid.
                    Toast.makeText(baseContext, R.string.toast_wrong_credentials, Toast.LENGTH_LONG).show()

                    // This should logout the user and send them to the startActivity.
                    user!!.clearAllCredentials(baseContext)
                    val intent = Intent(baseContext, StartActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                NetworkResultReceiver.INTERNAL_SERVER_ERROR -> {
                    Toast.makeText(baseContext, R.string.toast_server_error_user_explination, Toast.LENGTH_LONG).show()
                    finish()
                }
                // The activity stays open until the dialog's button finishes it.
                NetworkResultReceiver.OLD_APP -> {
                    val dialog = AfaDialogs.getOldAppDialog(this@AfaActivity) { di, _ ->
                        di.dismiss()
                        this@AfaActivity.finish()
                    }
                    dialog.show()
                }
                // This is like WRONG_CREDENTIALS, but StartActivity is told through the extra that permissions
                // were insufficient.
                NetworkResultReceiver.NO_APP_PERMISSION -> {
                    user!!.clearAllCredentials(this@AfaActivity)
                    val intent = Intent(this@AfaActivity, StartActivity::class.java)
                    intent.putExtra(StartActivity.INTENT_NOT_SUFFICIENT_PERMISSIONS, true)
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * Method used to store events on the database.
     *
     * @param occurrencesJson The occurrences that we store.
     * @param userModel       The user the data corresponds to.
     */
    fun cacheOccurrences(occurrencesJson: JSONObject?, userModel: UserModel) {
        // A null occurrence object stores nothing.
        occurrencesJson ?: return
        val cachedData = ContentValues().apply {
            put("userID", userModel.getUserId())
            // This key must match the one queried in getCachedOccurrences.
            put("jsonUniqueId", "OccurrenceData")
            put("JsonString", occurrencesJson.toString())
        }
        contentResolver.insert(AfaContentProvider.JSON_CACHE_CONTENT_URI, cachedData)
    }

    /**
     * Returns cached events for user. Will return empty JSONObject if none found.
     *
     * @param userModel The user the data corresponds to.
     * @return The cached events.
     */
    fun getCachedOccurrences(userModel: UserModel): JSONObject {
        val occurrences = JSONObject()
        val cursor: Cursor? = contentResolver.query(AfaContentProvider.JSON_CACHE_CONTENT_URI, null, "userID LIKE ? AND jsonUniqueId LIKE ? ", arrayOf(userModel.getUserId(), "OccurrenceData"), null)
        try {
            // If no row matches, the empty object is returned. Only the first matching row is
            // read.
            if (cursor != null && cursor.moveToFirst()) {
                val json = cursor.getString(cursor.getColumnIndex("JsonString"))

                if (!TextUtils.isEmpty(json)) {
                    return JSONObject(json)
                }
            }
            return occurrences
        } catch (e: JSONException) {
            // A JSON parse failure is logged, and the empty object is returned.
            Log.e(AFAApplication.LOG_TAG, "Error", e)
        } finally {
            // The cursor is closed on every path, including the early return.
            cursor?.close()
        }
        return occurrences
    }

    protected fun logoutAll() {
        FlurryAgent.logEvent("LOGOUT")
        UserManager.clearAllCredentials(baseContext)
        val intent = Intent(baseContext, StartActivity::class.java).apply {
            // CLEAR_TASK with NEW_TASK makes StartActivity the only activity in a fresh task, so
            // back cannot reach earlier screens.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        startActivity(intent)
        finish()
    }

    companion object {
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_EVENT_LOG = "event_log"
        const val EXTRA_COMPANY_INDEX = "company_index"
    }
}
