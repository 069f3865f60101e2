/*
 * Uploads occurrences and checklists recorded in the app to the backend and keeps their local
 * content-provider rows in step with the outcome. An upload first saves the form data, or reuses
 * ids from an earlier save. It then sends each attachment one at a time with blocking calls,
 * flagging each attachment JSON with UploadSuccessful. Finally, on the main thread, it reads those
 * flags to choose between success, partial success and failure. That outcome is written to the row
 * addressed by the insert URI, reported through the FlurryPackage, and shown as a notification
 * whose texts come from NotificationType. Checklist templates are cached separately, one row per
 * template.
 */
package se.selvabex.ia.tasks

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler

import androidx.core.app.NotificationCompat

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

import se.selvabex.ia.MainActivity
import se.selvabex.ia.R
import se.selvabex.ia.models.Checklist
import se.selvabex.ia.network.ApiService
import se.selvabex.ia.network.Backend
import se.selvabex.ia.network.NetworkResultReceiver
import se.selvabex.ia.network.dto.ApiSaveChecklistResponse
import se.selvabex.ia.network.dto.ApiSaveOccurrenceResponse
import se.selvabex.ia.storage.AfaContentProvider
import se.selvabex.ia.storage.StorageHelper
import se.selvabex.ia.user.UserModel
import se.selvabex.ia.utils.FlurryPackage

import timber.log.Timber

object EventRepository {

    /**
     * Overwrites the event row at insert with the JSON and the EDITABLE state, so it stays a
     * draft. The update runs on the io scheduler only once the returned Completable is subscribed.
     * The count of updated rows is dropped, so a URI that matches no row still completes.
     */
    @JvmStatic
    fun storeUnfinishedOccurrenceMultipart(json: JSONObject, context: Context, insert: Uri): Completable {

        val contentValues = ContentValues()
        contentValues.put("success", StorageHelper.EDITABLE)
        contentValues.put("eventJson", json.toString())

        return Single.fromCallable { context.contentResolver.update(insert, contentValues, null, null) }
                .subscribeOn(Schedulers.io())
                .toCompletable()
    }

    /**
     * Saves the occurrence, uploads its pending attachments, then records the outcome. Passing
     * eventIds from an earlier save skips the form post and resends only attachments whose
     * UploadSuccessful flag is not true. afterEventPosted runs on the main thread on both success
     * and error, and an error still reaches the subscriber after it.
     */
    @JvmStatic
    fun postOccurrenceMultipart(json: JSONObject, context: Context, userModel: UserModel, insertUri: Uri, eventIds: EventIds?, type: NotificationType, flurryPackage: FlurryPackage): Completable {

        // Checked up front so a payload without this field fails through the Completable instead
        // of throwing to the caller.
        if (!json.has("Occurrence")) {
            return Completable.error(IllegalArgumentException(String.format("JSON data does not contain required field '%s'", "Occurrence")))
        }

        try {
            val occurrence = json.getJSONObject("Occurrence")
            // Read from json itself, not from the copy that saveOccurrence sends, so the flags set
            // below stay in the JSON that afterEventPosted stores.
            val attachments = occurrence.optJSONArray("Attachments")

            return saveOccurrence(context, json, userModel, eventIds)
                    .map { result ->

                        if (attachments != null && attachments.length() > 0) {
                            // One request object, carrying the saved occurrence id and the
                            // credentials, is shared by every attachment upload.
                            val requestJson = JSONObject().put("OccurrenceId", result.occurrenceId)
                            Backend.addAuthenticationInformation(requestJson, userModel)
                            // Loop through the array of attachments and post the binary data
                            for (a in 0 until attachments.length()) {
                                val attachment = attachments.getJSONObject(a)
                                val imageURI = attachment.getString("Name")
                                val workedEarlier = attachment.optBoolean("UploadSuccessful", false)

                                if (!workedEarlier) {
                                    // Named by the attachment's position in the whole array. With
                                    // three attachments where the first two were sent earlier, the
                                    // call sends only image-2.jpg.
                                    val filename = "image-$a.jpg"
                                    // Each upload blocks the thread that the save result arrives
                                    // on until the upload ends. onErrorComplete turns a failed
                                    // upload into a false flag, so the remaining attachments are
                                    // still tried and the save result still passes on.
                                    ApiService.uploadOccurrenceFile(context, requestJson, imageURI, filename)
                                            .doOnComplete{attachment.put("UploadSuccessful", true)}
                                            .doOnError{
                                                Timber.e(it)
                                                attachment.put("UploadSuccessful", false)}
                                            .onErrorComplete()
                                            .blockingAwait()
                                }
                            }
                        }

                        return@map result
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnEvent { singleResult: ApiSaveOccurrenceResponse?, throwable: Throwable? ->
                        throwable?.let { Timber.e(it) }
                        // On error singleResult is null, so the row is stored as a failure; this
                        // includes JSON errors thrown inside map, not only a failed save.
                        afterEventPosted(context, singleResult?.let { EventIds(it.occurrenceId, it.occurrenceExternalId) }, json,
                                type, insertUri, flurryPackage)
                    }
                    .toCompletable()

        } catch (e: JSONException) {
            // Reached when Occurrence exists but is not a JSON object; nothing has been sent or
            // stored at this point.
            Timber.e(e)
            return Completable.error(e)
        }
    }

    /**
     * Inserts a new draft checklist row in EDITABLE state, writing the JSON into the caller's
     * values. The stored JSON also carries ChecklistObject, which the posted form does not. Any
     * exception, including one from the insert, is logged and dropped, so the caller cannot tell
     * whether the row was written.
     */
    @JvmStatic
    fun storeUnfinishedChecklist(context: Context, checklist: Checklist, values: ContentValues, userModel: UserModel, internalIdForOccUnit: Int, participants: String, jobNumberText: String) {

        try {
            // Fetch a JSONObject for the Checklist data
            val json = checklist.toJSON()

            // Put more data to this JSONObject
            json.put("OccurrenceUnitId", internalIdForOccUnit)
            json.put("Name", userModel.name)
            json.put("EmploymentTypeId", userModel.employmentTypeId)
            json.put("ChecklistObject", jobNumberText)

            // Put the JSON into the content-values
            values.put("eventJson", json.toString())
            // Mark it as not ready
            values.put("success", StorageHelper.EDITABLE)

            // Insert into db
            context.contentResolver.insert(AfaContentProvider.EVENT_CONTENT_URI, values)

        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Inserts values as a new event row and posts the checklist as a first-time save, because
     * eventIds is null. Throws if the insert returns no URI. Upload errors are only logged; the
     * outcome reaches the user through the row update and the notification.
     */
    @JvmStatic
    fun postCompleteChecklist(context: Context, checklist: Checklist, values: ContentValues, userModel: UserModel, internalIdForOccUnit: Int) {

        // Insert the eventJson to the db
        val insertUri = context.contentResolver.insert(AfaContentProvider.EVENT_CONTENT_URI, values)

        val fp = createSendChecklistFlurryPackage()

        // Post the form data and multipart
        postChecklistMultipart(context, checklist, internalIdForOccUnit, userModel, insertUri!!,
                null, fp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { error: Throwable -> Timber.e(error) }
                .onErrorComplete()
                .subscribe()
    }

    /**
     * Builds two JSON forms of the checklist. requestJson, with credentials, is what saveChecklist
     * posts. checkListJson, without credentials, collects the UploadSuccessful flags and is what
     * afterChecklistPosted stores on the row. Both get the same unit id, name and employment type.
     * The outcome is recorded on the main thread on success and error, and the error is still
     * passed on, as in postOccurrenceMultipart.
     */
    @JvmStatic
    fun postChecklistMultipart(context: Context, checkList: Checklist, internalIdForOccUnit: Int, userModel: UserModel, insertUri: Uri, eventIds: EventIds?, flurryPackage: FlurryPackage): Completable {

        // Get a JSONObject for the request body
        val requestJson = checkList.toRequestModel()
        requestJson.put("OccurrenceUnitId", internalIdForOccUnit)
        requestJson.put("Name", userModel.name)
        requestJson.put("EmploymentTypeId", userModel.employmentTypeId)
        Backend.addAuthenticationInformation(requestJson, userModel)

        val checkListJson = checkList.toJSON()
        checkListJson.put("OccurrenceUnitId", internalIdForOccUnit)
        checkListJson.put("Name", userModel.name)
        checkListJson.put("EmploymentTypeId", userModel.employmentTypeId)

        // Checklist photos are sent before question photos. Any exception thrown inside map skips
        // the remaining uploads and is reported as a failed save.
        return saveChecklist(context, requestJson, eventIds)
                .map { result ->

                    // Post the checklist attachments (mainly take advantage of the previously recieved data and ids)
                    uploadChecklistAttachments(checkListJson, result, userModel, context)

                    // Post the checklist question attachments
                    uploadChecklistQuestionAttachments(checkListJson, result, userModel, context)

                    return@map result
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { apiResponse: ApiSaveChecklistResponse?, throwable: Throwable? ->
                    throwable?.let { Timber.e(it) }
                    afterChecklistPosted(context, apiResponse?.let { EventIds(it.checklistId, it.checklistExternalId) },
                    checkListJson, insertUri, flurryPackage)
                }
                .toCompletable()
    }

    /**
     * Inserts each template in order; storeChecklistTemplate logs a failure on one template, and
     * the rest are still stored.
     */
    @JvmStatic
    fun storeChecklistTemplates(context: Context, userId: String, checklists: List<Checklist>) {
        for (checklist in checklists) {
            storeChecklistTemplate(context, userId, checklist)
        }
    }

    /**
     * Caches one template row keyed by checklist id and user id. The question JSON column is left
     * out when the checklist has no questions.
     */
    @JvmStatic
    fun storeChecklistTemplate(context: Context, userId: String, checklist: Checklist) {

        val values = ContentValues()
        val questions = checklist.checkListItemsJson

        try {
            values.put("checkListId", checklist.ftgChecklistId)
            values.put("userID", userId)
            values.put("checkListJson", checklist.checkListJson.toString())

            if (questions != null) {
                values.put("checkListItemsJson", questions.toString())
            }

            context.contentResolver.insert(AfaContentProvider.CHECKLIST_CACHE_CONTENT_URI, values)

        } catch (e: Exception) {
            Timber.e(e.message)
        }
    }

    /**
     * Uploads photos attached to individual questions. Each item gets its own request object
     * naming the saved checklist and the item's QuestionId. An item without MultipartFilenames
     * sends nothing. A missing QuestionId throws JSONException, which ends the enclosing map and
     * is reported as a failed save.
     */
    private fun uploadChecklistQuestionAttachments(checkListJson: JSONObject, result: ApiSaveChecklistResponse, userModel: UserModel, context: Context) {

        val items = checkListJson.optJSONArray("ChecklistItems")
        if (items != null) {
            for (i in 0 until items.length()) {

                var item = items.getJSONObject(i)

                val requestJson = JSONObject()
                requestJson.put("ChecklistId", result.checklistId)
                requestJson.put("QuestionId", item.getString("QuestionId"))

                Backend.addAuthenticationInformation(requestJson, userModel)

                val attachments = item.optJSONArray("MultipartFilenames")
                if (attachments != null) {
                    for (j in 0 until attachments.length()) {
                        // Named by question and photo index; for example, the first photo of the
                        // second question is subimage-1-0.jpg.
                        val filename = "subimage-$i-$j.jpg"

                        // item now points at the current photo, so the flag callbacks below write
                        // to the photo entry. The question's request was built from the item
                        // before this loop.
                        item = attachments.getJSONObject(j)
                        val imageURI = item.getString("Filename")

                        val alreadyUploaded = item.optBoolean("UploadSuccessful", false)
                        if (!alreadyUploaded) {
                            // Blocks as the occurrence upload does. A failed photo gets an
                            // explicit false flag and the loop moves on.
                            ApiService.uploadChecklistFile(context, requestJson, imageURI, filename)
                                    .doOnComplete{item.put("UploadSuccessful", true)}
                                    .doOnError{e ->
                                        Timber.e(e)
                                        item.put("UploadSuccessful", false)}
                                    .onErrorComplete()
                                    .blockingAwait()
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the checklist's own photos with QuestionId "0", which sets them apart from question
     * photos. Photos already flagged UploadSuccessful are skipped.
     */
    private fun uploadChecklistAttachments(checkListJson: JSONObject, result: ApiSaveChecklistResponse, userModel: UserModel, context: Context) {

        // Handle the checklist attachments (photos)
        val attachments = checkListJson.optJSONArray("Attachments")
        if (attachments != null) {

            val requestJson = JSONObject()
            requestJson.put("ChecklistId", result.checklistId)
            requestJson.put("QuestionId", "0")

            Backend.addAuthenticationInformation(requestJson, userModel)

            // Loop through the array of attachments and post the binary data
            for (i in 0 until attachments.length()) {
                val filename = "image-$i.jpg"
                val attachment = attachments.getJSONObject(i)
                val imageURI = attachment.getString("Name")
                val workedEarlier = attachment.optBoolean("UploadSuccessful", false)

                if (!workedEarlier) {
                    // On failure the flag is left as it was. afterChecklistPosted reads a missing
                    // flag as false, so the checklist still counts as partially failed.
                    ApiService.uploadChecklistFile(context, requestJson, imageURI, filename)
                            .doOnComplete{attachment.put("UploadSuccessful", true)}
                            .doOnError{ e ->
                                    Timber.e(e)}
                            .onErrorComplete()
                            .blockingAwait()
                }
            }
        }
    }

    /**
     * Handler() binds to the calling thread's Looper and throws on a thread without one, so
     * postCompleteChecklist needs such a thread.
     */
    private fun createSendChecklistFlurryPackage(): FlurryPackage {
        return FlurryPackage("NEW_CHECKLIST_SENT_SUCCESS", "NEW_CHECKLIST_SENT_FAIL", NetworkResultReceiver(Handler()))
    }

    /**
     * On a first save, sends a copy of json adapted for the save call: CategoryTypeId becomes
     * CategoryId, and attachment and display-name fields are stripped. The copy is made by
     * reparsing the string, so these edits never reach json, which keeps its attachments for
     * upload and storage. With known ids, no request is made and a response is built from them.
     */
    private fun saveOccurrence(context: Context, json: JSONObject, userModel: UserModel, eventIds: EventIds?): Single<ApiSaveOccurrenceResponse> {
        return if (eventIds == null) {

            val requestJson = JSONObject(json.toString())
            val occurrence = requestJson.getJSONObject("Occurrence")

            if (occurrence.has("CategoryTypeId")) {
                val category = occurrence.getInt("CategoryTypeId")
                occurrence.remove("CategoryTypeId")
                occurrence.put("CategoryId", category)
            }

            occurrence.remove("Attachments")
            occurrence.remove("ReasonName")
            occurrence.remove("OccurrenceTypeName")

            Backend.addAuthenticationInformation(requestJson, userModel)
            ApiService.saveOccurrence(context, requestJson)
        } else {
            // Just return the existing ids, since this event was already uploaded once
            Single.just(ApiSaveOccurrenceResponse(eventIds.id, eventIds.externalId))
        }
    }

    /**
     * Reuses known ids as saveOccurrence does; otherwise the JSON is sent unchanged.
     */
    private fun saveChecklist(context: Context, json: JSONObject, eventIds: EventIds?): Single<ApiSaveChecklistResponse> {
        return if (eventIds == null) {
            ApiService.saveChecklist(context, json)
        } else {
            Single.just(ApiSaveChecklistResponse(eventIds.id, eventIds.externalId))
        }
    }

    /**
     * Counts the occurrence as partially failed if any attachment lacks a true UploadSuccessful
     * flag; find stops at the first one. A missing Occurrence or Attachments means no failure.
     */
    private fun afterEventPosted(context: Context, result: EventIds?, json: JSONObject, type: NotificationType, insertUri: Uri, flurryPackage: FlurryPackage?) {

        var attachmentFail = false
        val attachments = json.optJSONObject("Occurrence")?.optJSONArray("Attachments")

        attachments?.apply {
            (0 until length())
                    .map { getJSONObject(it) }
                    .find { !it.optBoolean("UploadSuccessful", false) }
                    ?.apply { attachmentFail = true }
        }

        updateDatabaseAndNotify(context, result, json, type, insertUri, attachmentFail, flurryPackage)
    }

    /**
     * Scans both the checklist photos and every question's photos. One photo without a true flag
     * marks the whole checklist as a partial failure. Always uses the CHECKLIST notification.
     */
    private fun afterChecklistPosted(context: Context, result: EventIds?, json: JSONObject, insertUri: Uri, flurryPackage: FlurryPackage?) {

        // if any attachment has not been sucessful we indicate that with postFailToFlurry
        var attachmentFail = false

        // check uploadsucessful for checklist attachments
        val checklistAttachments = json.optJSONArray("Attachments")
        if (checklistAttachments != null) {
            for (a in 0 until checklistAttachments.length()) {
                val attachment = checklistAttachments.getJSONObject(a)
                if (!attachment.optBoolean("UploadSuccessful")) {
                    attachmentFail = true
                }
            }
        }

        // check uploadsucessful for checklist question pictures
        val items = json.optJSONArray("ChecklistItems")
        if (items != null) {
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                val attachments = item.optJSONArray("MultipartFilenames")
                if (attachments != null) {
                    for (j in 0 until attachments.length()) {
                        val photo = attachments.getJSONObject(j)
                        if (!photo.optBoolean("UploadSuccessful")) {
                            attachmentFail = true
                        }
                    }
                }
            }
        }

        updateDatabaseAndNotify(context, result, json, NotificationType.CHECKLIST, insertUri, attachmentFail, flurryPackage)
    }

    /**
     * Maps the outcome to one of three row states. No ids gives FAILURE and a Flurry fail event.
     * Ids with a failed attachment give PARTIAL_SUCCESS and no Flurry event. Ids with all
     * attachments sent give SUCCESS and a Flurry success event. Only the last sets success, so a
     * partial success shows the failure notification and triggers no status refresh. Ids are
     * written only when known.
     */
    private fun updateDatabaseAndNotify(context: Context, result: EventIds?, json: JSONObject, type: NotificationType, insertUri: Uri, attachmentFail: Boolean, flurryPackage: FlurryPackage?) {

        val contentValues = ContentValues()
        var success = false

        // Save the result either as a completed event or as a failed event
        if (result != null) {

            // If the whole event is considered to be a success, post it to Flurry
            if (attachmentFail) {
                contentValues.put("success", StorageHelper.PARTIAL_SUCCESS)
            } else {
                flurryPackage?.postSuccessToFlurry()
                contentValues.put("success", StorageHelper.SUCCESS)
                success = true
            }

            // Save the externalId and the Id
            contentValues.put("externalId", result.externalId)
            contentValues.put("internalId", result.id)

        } else {
            // Post to Flurry
            flurryPackage?.postFailToFlurry()

            // Save as a failed upload
            contentValues.put("success", StorageHelper.FAILURE)
        }

        // Always save the JSON
        contentValues.put("eventJson", json.toString())

        // The row update runs in the background while the notification is posted at once, so the
        // notification may appear before the row changes.
        updateDatabase(context, insertUri, contentValues, success)

        postNotification(context, type, success)
    }

    /**
     * The subscription is not kept, so the update cannot be cancelled once started.
     */
    @SuppressLint("CheckResult")
    private fun updateDatabase(context: Context, insert: Uri, contentValues: ContentValues, success: Boolean) {
        Single.fromCallable { // Perform this work
            context.contentResolver.update(insert, contentValues, null, null)

            // The status fetch starts only after the row update has returned, and only after a
            // full success.
            if (success)// Request new data from the server
                Backend.fetchOccurrenceStatusesCompletable(context).subscribe()
        }.subscribeOn(Schedulers.io()).subscribe()
    }


    /**
     * Shows a notification that opens MainActivity with its parent stack. The fixed id replaces
     * any earlier notification from this object, whatever its type. Request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
     */
    private fun postNotification(context: Context, type: NotificationType, success: Boolean) {

        //actually show notification
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_MUTABLE
        //Create a back stack leading to MainActivity
        val stackBuilder = TaskStackBuilder.create(context)
                .addParentStack(MainActivity::class.java)
                .addNextIntent(Intent(context.applicationContext, MainActivity::class.java))
        val pendingIntent = stackBuilder.getPendingIntent(0, flags or PendingIntent.FLAG_UPDATE_CURRENT)

        // On Android 8 and later the notification is shown only if a channel with the id ia_event
        // has been registered.
        val notification = NotificationCompat.Builder(context, "ia_event")
                .setSmallIcon(type.smallIcon)
                .setContentTitle(context.getString(type.getTitle(success)))
                .setContentText(context.getString(type.getText(success)))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()

        //post and or update
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(1338, notification)
    }

    /**
     * Holds the icon and the success and failure title and text resource ids for each kind of
     * upload.
     */
    enum class NotificationType(val smallIcon: Int,
                                private val successTitle: Int,
                                private val successText: Int,
                                private val failTitle: Int,
                                private val failText: Int) {
        OCCURRENCE(R.drawable.occurrence_white, R.string.noti_occurrence_registered, R.string.noti_occurrence_registered_long, R.string.noti_occurrence_fail, R.string.noti_occurrence_fail_long),
        CHECKLIST(R.drawable.checklist_white, R.string.noti_checklist_registered, R.string.noti_checklist_registered_long, R.string.noti_checklist_fail, R.string.noti_checklist_fail_long),
        SAFETY_OBSERVATION(R.drawable.safety_observation_white, R.string.noti_security_observation_registered, R.string.noti_security_observation_registered_long, R.string.noti_security_observation_fail, R.string.noti_security_observation_fail_long);

        /**
         * Returns a string resource id, not text; postNotification resolves it with getString.
         */
        fun getTitle(success: Boolean): Int {
            return if(success) successTitle
            else failTitle
        }

        fun getText(success: Boolean): Int {
            return if(success) successText
            else failText
        }
    }
}
