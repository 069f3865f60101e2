/*
 * Decides which of the target user's units a checklist can be copied into. It parses the checklist
 * from the event JSON, shows a progress dialog, then on an io thread loads the user's units and
 * fetches each unit's checklists. It keeps the units that already hold a checklist with the same
 * ftgChecklistId and hands them to the unit picker on the main thread.
 */
package se.selvabex.ia.home

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import se.selvabex.ia.models.Checklist
import se.selvabex.ia.storage.EventLog
import se.selvabex.ia.user.UserModel

class MainActivityPresenter(private val view: MainActivityView,
                            private val model: MainActivityModel) {
    @Throws(JSONException::class)
    fun checkIfPossibleCopyWorks(eventLog: EventLog, toUserModel: UserModel) {
        val checklistToCopy = Checklist()
        // Malformed JSON throws here, before the progress dialog is shown.
        checklistToCopy.initWithJSON(JSONObject(eventLog.eventJson))
        view.mainShowProgressDialog()
        model.getAllUnitsForUser(toUserModel)
                .subscribeOn(Schedulers.io())
                .flattenAsObservable { units -> units }
                .flatMap { unit ->
                    val fromChecklists = model.getAllChecklistsForUser(toUserModel, unit).blockingGet()

                    Observable.just(Pair(unit, fromChecklists))
                }
                .filter { it.second.value1.any { existingChecklist -> existingChecklist.ftgChecklistId == checklistToCopy.ftgChecklistId } }
                .map { it.first }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { units ->
                            view.openUnitPickerViewWithCopyIntent(units, toUserModel.userId)
                        },
                        // A failed load is shown as no units: the view hides the progress dialog
                        // and tells the user.
                        { view.openUnitPickerViewWithCopyIntent(emptyList(), toUserModel.userId) })
    }
}
