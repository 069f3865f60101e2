package se.selvabex.ia.network

import android.content.Context

import com.melsanor.apputils.common.util.Optional
import com.melsanor.apputils.common.util.toOptional

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import java.net.HttpURLConnection

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import se.selvabex.ia.models.Checklist
import se.selvabex.ia.models.ChecklistsWrapper
import se.selvabex.ia.models.Unit
import se.selvabex.ia.storage.StorageHelper
import se.selvabex.ia.tasks.EventRepository
import se.selvabex.ia.user.UserModel
import se.selvabex.ia.utils.JsonUtils

import timber.log.Timber

abstract class ChecklistPersistence {

    companion object {

        private const val CHECKLIST_ITEM_CHUNK_SIZE = 100

        /**
         * Each user is handled on its own: a failed fetch or detail lookup becomes an empty
         * Optional, so one user's error never stops the others. Templates are stored only for
         * users whose details were fetched, and the Completable finishes after every user is
         * processed.
         */
        fun fetchDataForAllUsers(context: Context, users: ArrayList<UserModel>): Completable =
                Observable.fromIterable(users)
                        .flatMapSingle { user ->
                            dataForUserCallable(context, user)
                                    .map { it.toOptional() }
                                    .onErrorReturnItem(Optional.empty())
                                    .flatMap {
                                        when (val wrapper = it.value) {
                                            null -> Single.just(Optional.empty())

                                            else -> fetchChecklistsDetail(context, wrapper.userModel, wrapper.checklists)
                                                    .map { it.toOptional() }
                                                    .onErrorReturnItem(Optional.empty())
                                                    .doOnSuccess {
                                                        when (val checklists = it.value) {
                                                            null -> {
                                                            }
                                                            else -> {
                                                                EventRepository.storeChecklistTemplates(context, user.userId, checklists)
                                                            }
                                                        }
                                                    }
                                        }
                                    }
                        }
                        .ignoreElements()

        private fun dataForUserCallable(context: Context, userModel: UserModel): Single<ChecklistsWrapper> {
            return Single.fromCallable { Backend.fetchAllChecklistsForUserAndUnit(context, userModel, null) }
                    .map { response ->
                        val checklists = arrayListOf<Checklist>()

                        // A non-200 status yields the user with an empty checklist list rather
                        // than an error.
                        if (response.statusCode == HttpURLConnection.HTTP_OK) {
                            try {
                                // A null body throws here, outside the JSONException catch; the
                                // caller turns that error into an empty result.
                                val arrayObject = response.jsonData!!.getJSONArray("Checklists")
                                for (j in 0 until arrayObject.length()) {
                                    val currentChecklist = Checklist()
                                    currentChecklist.initWithJSON(arrayObject.getJSONObject(j))
                                    checklists.add(currentChecklist)
                                }

                                response.jsonData?.let { jsonData ->
                                    val occurrenceUnits = JsonUtils.getUnitsFromJSONObject(jsonData)
                                    StorageHelper.persistUnits(context, userModel.userId, occurrenceUnits,
                                            Unit.Type.OCCURRENCE)
                                }
                            } catch (e: JSONException) {
                                // Checklists parsed before the bad element are still returned, and
                                // units may then not be persisted.
                                Timber.e(e, "Error")
                            }
                        }

                        return@map ChecklistsWrapper(userModel, checklists)
                    }
        }

        // Fetches checklist items in chunks and attaches them to their checklists
        private fun fetchChecklistsDetail(context: Context, userModel: UserModel, checklists: List<Checklist>): Single<List<Checklist>> =
                Observable.fromIterable(checklists.chunked(CHECKLIST_ITEM_CHUNK_SIZE))
                        .flatMapSingle { list ->
                            Single.fromCallable {
                                // Each request sends at most CHECKLIST_ITEM_CHUNK_SIZE ids; for
                                // example, 250 checklists give requests of 100, 100 and 50. If any
                                // chunk fails, the whole Single fails.
                                Pair(list, Backend.fetchChecklistItems(list.map { it.ftgChecklistId }, context, userModel))
                            }
                        }
                        .map { pair ->
                            val checklistItemsJsonArray = pair.second.jsonData?.get("ChecklistItems") as? JSONArray
                            // A missing or non-array "ChecklistItems" value counts as zero items,
                            // leaving that chunk's checklists without items.
                            repeat(checklistItemsJsonArray?.length() ?: 0) {
                                val currentChecklistItem = checklistItemsJsonArray?.get(it) as? JSONObject
                                // getInt throws if "FtgChecklistId" is absent, which fails the
                                // chunk.
                                val ftgChecklistId = currentChecklistItem?.getInt("FtgChecklistId")
                                // Items whose id matches no checklist in this chunk are dropped.
                                val checklist = pair.first.find { checklist -> checklist.ftgChecklistId == ftgChecklistId }
                                checklist?.addChecklistJSONItem(currentChecklistItem)
                            }
                            pair.first
                        }
                        .flatMapIterable { it }
                        .toList()
    }
}
