/*
 * Loads a user's units and checklists from the backend, falling back to StorageHelper when there
 * is no network or the reply is not HTTP 200. Both methods wrap their work in Single.fromCallable,
 * so nothing runs until subscription, and it runs on the subscriber's scheduler.
 * getAllUnitsForUser stores the fetched units as EMPLOYMENT. getAllChecklistsForUser reads those
 * stored EMPLOYMENT units and merges them with OCCURRENCE units, so it sees fresh employment data
 * only after the first call has succeeded.
 */
package se.selvabex.ia.home;

import android.content.Context;

import com.melsanor.apputils.common.network.NetworkUtils;

import io.reactivex.Single;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.selvabex.ia.R;
import se.selvabex.ia.models.Checklist;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.network.Backend;
import se.selvabex.ia.network.BackendResponse;
import se.selvabex.ia.network.NetworkResult;
import se.selvabex.ia.storage.StorageHelper;
import se.selvabex.ia.user.UserModel;
import se.selvabex.ia.utils.CollectionUtils;
import se.selvabex.ia.utils.JsonUtils;
import se.selvabex.ia.utils.Triplet;

import timber.log.Timber;

public class MainActivityModel {

    private Context context;

    public MainActivityModel(Context context) {
        this.context = context;
    }

    /**
     * On a 200 reply, persists the parsed units for the user and emits them. Otherwise, including
     * when offline, it emits the stored EMPLOYMENT units.
     */
    public Single<ArrayList<Unit>> getAllUnitsForUser(final UserModel user) {
        return Single.fromCallable(() -> {
            ArrayList<Unit> units = null;
            NetworkResult networkResult = null;
            BackendResponse backendResponse = null;

            // networkResult stays null without a connection, which routes the flow to the
            // stored-data branch.
            if (NetworkUtils.isNetworkAvailable(context)) {
                backendResponse = Backend.fetchUnitsByUser(context, user).toBackendResponse();
                networkResult = new NetworkResult(backendResponse);
            }

            if (networkResult != null && networkResult.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
                JSONObject jsonData = backendResponse.getJsonData();
                units = JsonUtils.getUnitsFromJSONObject(jsonData);

                StorageHelper.persistUnits(context, user.getUserId(), units, Unit.Type.EMPLOYMENT);
            } else {
                units = StorageHelper.getUnits(context, user.getUserId(), Unit.Type.EMPLOYMENT);
            }
            return units;
        });
    }

    /**
     * Emits (units, checklists, offline notice). The notice is null on a 200 reply and is read
     * from checklist_offline_info when stored data is used.
     */
    public Single<Triplet<ArrayList<Unit>, ArrayList<Checklist>, String>> getAllChecklistsForUser(final UserModel user, final Unit userSelectedUnit) {
        return Single.fromCallable(() -> {
            ArrayList<Unit> allUnits = new ArrayList<>();
            ArrayList<Checklist> allChecklists = new ArrayList<>();
            String offlineInfoText = null;

            NetworkResult networkResult = null;
            BackendResponse backendResponse = null;

            if (NetworkUtils.isNetworkAvailable(context)) {
                backendResponse = Backend.fetchAllChecklistsForUserAndUnit(context, user, userSelectedUnit);
                networkResult = new NetworkResult(backendResponse);
            }

            if (networkResult != null && networkResult.getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
                // A JSONException is only logged. The triplet then holds any checklists parsed
                // before the failure, an empty unit list and a null notice.
                try {
                    JSONObject jsonData = backendResponse.getJsonData();
                    JSONArray jsonArray = jsonData.getJSONArray("Checklists");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        Checklist checklist = new Checklist();
                        checklist.initWithJSON(jsonArray.getJSONObject(i));
                        allChecklists.add(checklist);
                    }

                    ArrayList<Unit> units = JsonUtils.getUnitsFromJSONObject(jsonData);

                    // Stored as OCCURRENCE so the offline branch can read these units back.
                    StorageHelper.persistUnits(context, user.getUserId(), units, Unit.Type.OCCURRENCE);

                    ArrayList<Unit> uEmployment = StorageHelper.getUnits(context, user.getUserId(), Unit.Type.EMPLOYMENT);
                    allUnits = new ArrayList<>(CollectionUtils.getSetFromLists(units, uEmployment));

                } catch (JSONException e) {
                    Timber.e(e, "Error");
                }
            } else if (allChecklists.isEmpty()) {
                allChecklists = StorageHelper.getStoredCheckLists(context, user.getUserId());
                ArrayList<Unit> uOccurence = StorageHelper.getUnits(context, user.getUserId(), Unit.Type.OCCURRENCE);
                ArrayList<Unit> uEmployment = StorageHelper.getUnits(context, user.getUserId(), Unit.Type.EMPLOYMENT);
                allUnits = new ArrayList<>(CollectionUtils.getSetFromLists(uOccurence, uEmployment));
                offlineInfoText = context.getString(R.string.checklist_offline_info);
            }

            return new Triplet<>(allUnits, allChecklists, offlineInfoText);
        });
    }
}
