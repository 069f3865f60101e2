/*
 * Static gateway that turns each backend call into a request DTO carrying the user's id and
 * password, sends it through the API client from ApiDefinition.Provider, and wraps the reply.
 * Synchronous fetches go through toTypedBackendResponse, which blocks on the Single and folds a
 * body, an error body or a thrown exception into one TypedBackendResponse. The occurrence-status
 * sync reads ids from the event content provider, asks the server once per stored user and writes
 * the status fields back into the same rows. Device token registration and removal return Singles
 * that do their work on the io scheduler and deliver on the main thread.
 */
package se.selvabex.ia.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.melsanor.apputils.common.network.NetworkUtils;
import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import se.selvabex.ia.AfaActivity;
import se.selvabex.ia.models.Unit;
import se.selvabex.ia.network.dto.ApiAccountForDeviceRequest;
import se.selvabex.ia.network.dto.ApiAuthenticatedRequest;
import se.selvabex.ia.network.dto.ApiEmploymentTypeResponse;
import se.selvabex.ia.network.dto.ApiGetChecklistItemsMultiRequest;
import se.selvabex.ia.network.dto.ApiGetChecklistsByUserRequest;
import se.selvabex.ia.network.dto.ApiGetOccurrenceStatusRequest;
import se.selvabex.ia.network.dto.ApiGetOccurrenceStatusResponse;
import se.selvabex.ia.network.dto.ApiListsResponse;
import se.selvabex.ia.network.dto.ApiUnitsResponse;
import se.selvabex.ia.network.dto.ApiUserAccount;
import se.selvabex.ia.network.dto.ApiVerifyUserRequest;
import se.selvabex.ia.storage.AfaContentProvider;
import se.selvabex.ia.user.UserManager;
import se.selvabex.ia.user.UserModel;

import timber.log.Timber;

public final class Backend {

	private static final String ENCODING = "UTF8";

	private static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
	private static final int HTTP_UNKNOWN_STATUS = -1;

	public static final int IMAGE_ATTACHMENT_MAX_WIDTH = 1024;
	public static final int IMAGE_ATTACHMENT_MAX_HEIGHT = 1024;

	/**
	 * Always throws, so the class is never instantiated, even through reflection; every member is
	 * static.
	 */
	private Backend() {
		throw new AssertionError();
	}

	/*
	Add userModel username and password to the given JSONObject
	 */
	public static void addAuthenticationInformation(JSONObject object, UserModel userModel) throws JSONException {
		// accumulate, unlike put, turns an existing key into an array: calling this twice on one
		// object makes "UserId" a two-element JSONArray.
		object.accumulate("Password", userModel.getPassword());
		object.accumulate("UserId", userModel.getUserId());
	}

	/**
	 * Blocks until the server answers; the user's unit and employment type are sent along with the
	 * credentials.
	 */
	public static BackendResponse verifyUser(Context context, UserModel userModel) {
			return toTypedBackendResponse(ApiDefinition.Provider.INSTANCE.get(context).verifyUser(
					new ApiVerifyUserRequest(userModel.getUserId(), userModel.getPassword(), userModel.getEmploymentUnitId(), userModel.getEmploymentTypeId()))).toBackendResponse();
	}


	public static BackendResponse fetchAllChecklistsForUserAndUnit(Context context, UserModel userModel, final Unit selectedOrgUnit) {
		// With no selected unit the request carries a null unit id instead of failing.
		return toTypedBackendResponse(ApiDefinition.Provider.INSTANCE.get(context).getChecklistsByUser(
				new ApiGetChecklistsByUserRequest(userModel.getUserId(), userModel.getPassword(), selectedOrgUnit != null ? Integer.valueOf(selectedOrgUnit.getInternalId()) : null)
		)).toBackendResponse();
	}

	/**
	 * Wraps the single id in a one-element list so both overloads send the same multi-item
	 * request.
	 */
	public static BackendResponse fetchChecklistItems(int ftgChecklistId, Context context, UserModel userModel) {
		return fetchChecklistItems(Collections.singletonList(ftgChecklistId), context, userModel);
	}

	public static BackendResponse fetchChecklistItems(final List<Integer> ftgChecklistIds, Context context, UserModel userModel) {
		return toTypedBackendResponse(ApiDefinition.Provider.INSTANCE.get(context).getChecklistItemsMulti(
				new ApiGetChecklistItemsMultiRequest(userModel.getUserId(), userModel.getPassword(), ftgChecklistIds)
		)).toBackendResponse();
	}

	private static TypedBackendResponse<ApiGetOccurrenceStatusResponse> fetchOccurrenceStatus(Context context, List<Long> occurrenceIds, UserModel userModel) {
        return toTypedBackendResponse(ApiDefinition.Provider.INSTANCE.get(context).getOccurrenceStatus(
				new ApiGetOccurrenceStatusRequest(userModel.getUserId(), userModel.getPassword(), occurrenceIds)
		));
	}

	public static Completable fetchOccurrenceStatusesCompletable(Context context) {
        // First step collects the internalId of every event row; a null cursor yields an empty
        // list, which ends the chain without any request.
        return Single.fromCallable(() -> {
            Cursor cursor = context.getContentResolver().query(AfaContentProvider.EVENT_CONTENT_URI, null, null, null, null);
            List<Long> list = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getLong(cursor.getColumnIndex("internalId")));
                }
                cursor.close();
            }
            return list;
        }).flatMapCompletable(list -> {
            // Each stored user is queried with the full id list; these blocking calls run on the
            // io thread set by subscribeOn below.
            if (!list.isEmpty()) {
                List<UserModel> allUsers = UserManager.getUsers();
                for (UserModel userModel : allUsers) {
                    TypedBackendResponse<ApiGetOccurrenceStatusResponse> response = fetchOccurrenceStatus(context, list, userModel);
                    BackendResponse result = response.toBackendResponse();
                    // The base NetworkResult has no-op hooks, so here it only reads the status;
                    // users whose call does not return 200 are skipped.
                    if (new NetworkResult(result).getHttpStatusCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject jsonObject = result.getJsonData();
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("Occurrences");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject occurrence = jsonArray.getJSONObject(i);
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("statusId", occurrence.getInt("StatusId"));
                                contentValues.put("statusText", occurrence.getString("Status"));
                                contentValues.put("statusIsOverdue", occurrence.getBoolean("IsOverdue"));
                                // Matches the server's OccurrenceId to the row's internalId; when
                                // several users report one occurrence, the last user's status
                                // wins.
                                context.getContentResolver().update(AfaContentProvider.EVENT_CONTENT_URI, contentValues, "internalId = ?", new String[]{String.valueOf(occurrence.getInt("OccurrenceId"))});
                            }
                        } catch (JSONException e) {
                            // A malformed entry skips the remaining entries for this user only;
                            // the loop then moves on to the next user.
                            e.printStackTrace();
                        }
                    }
                }
            }
            return Completable.complete();
        }).doOnError(Timber::e).subscribeOn(Schedulers.io());
    }

	/**
	 * Runs on the subscribing thread, as no scheduler is set here, and blocks there during the
	 * network call.
	 */
	public static Single<JSONObject> fetchOccurrenceFieldsFromNetworkOrCache(AfaActivity activity, UserModel userModel) {
		return Single.fromCallable(() -> {
			JSONObject jsonObject = null;
			if(NetworkUtils.isNetworkAvailable(activity)) {
				TypedBackendResponse<ApiListsResponse> response = fetchOccurrenceFields(activity.getBaseContext(), userModel);
				Result result = response.toResult(userModel);
				// The activity's receiver gets the result code and bundle before any caching, so
				// it also hears about failures.
				activity.getNetworkResultBaseReceiver().send(result.getCode(), result.getBundle());
				jsonObject = response.toBackendResponse().getJsonData();
			}
			// An empty or missing reply, including the offline case, falls back to the user's
			// cached copy; a non-empty reply replaces that cache.
			if (jsonObject != null && jsonObject.length() > 0) {
				activity.cacheOccurrences(jsonObject, userModel);
			} else {
				jsonObject = activity.getCachedOccurrences(userModel);
			}
			return jsonObject;
        });
	}

	public static Single<Response<Void>> registerDeviceToken(Context context, String deviceToken) {
		// Being offline or having an empty token fails fast with an IOException, without
		// contacting the server.
		if (!NetworkUtils.isNetworkAvailable(context) || TextUtils.isEmpty(deviceToken)) {
			return Single.error(new IOException("invalid params for device registration token"));
		}

		// Every stored user is registered for this device token in one request.
		List<UserModel> allUsers = UserManager.getUsers();
		List<ApiUserAccount> accounts = new ArrayList<>();
		for (UserModel user : allUsers) {
			accounts.add(new ApiUserAccount(user.getUserId(), user.getPassword(), user.getEmploymentUnitId(), user.getEmploymentTypeId()));
		}

		return ApiDefinition.Provider.INSTANCE.get(context).setDeviceUserAccounts(new ApiAccountForDeviceRequest(deviceToken, 2, accounts)).flatMap(response -> {
			// isSuccessful covers 2xx codes; anything else becomes an IOException so subscribers
			// see a single error path.
			if(response.isSuccessful()) {
				return Single.just(response);
			} else {
				return Single.error(new IOException("Failed to register device token"));
			}
		}).doOnError(Timber::e).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	public static Single<Response<Void>> unregisterDeviceToken(Context context, List<UserModel> userModels) {
		// The token comes from Firebase rather than a parameter; an empty user list also fails
		// fast.
		String pushToken = FirebaseInstanceId.getInstance().getToken();
		if (!NetworkUtils.isNetworkAvailable(context) || TextUtils.isEmpty(pushToken) || userModels.isEmpty()) {
			return Single.error(new IOException("invalid params for unregister token"));
		}

		List<ApiUserAccount> accounts = new ArrayList<>();
		for (UserModel user : userModels) {
			accounts.add(new ApiUserAccount(user.getUserId(), user.getPassword(), user.getEmploymentUnitId(), user.getEmploymentTypeId()));
		}

		// The Response is emitted whatever its status code, so callers check isSuccessful
		// themselves.
		return ApiDefinition.Provider.INSTANCE.get(context).deregisterAccountFromDevice(new ApiAccountForDeviceRequest(pushToken, 1, accounts)).doOnError(Timber::e).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	@Deprecated
	private static TypedBackendResponse<ApiListsResponse> fetchOccurrenceFields(Context context, final UserModel userModel) {
		return toTypedBackendResponse(ApiDefinition.Provider.INSTANCE.get(context).getListsByUser(
				new ApiAuthenticatedRequest(userModel.getUserId(), userModel.getPassword())
		));
	}

	public static TypedBackendResponse<ApiUnitsResponse> fetchUnitsByUser(Context context, final UserModel userModel) {
		return toTypedBackendResponse(ApiDefinition.Provider.INSTANCE.get(context).getUnitsByUser(
				new ApiAuthenticatedRequest(userModel.getUserId(), userModel.getPassword())
		));
	}

	public static TypedBackendResponse<ApiEmploymentTypeResponse> fetchEmploymentTypesByUser(Context context, UserModel userModel) {
		return toTypedBackendResponse(ApiDefinition.Provider.INSTANCE.get(context).getEmploymentTypesByUser(
				new ApiAuthenticatedRequest(userModel.getUserId(), userModel.getPassword())
		));
	}

	/**
	 * Blocks the calling thread until the Single emits, then folds the outcome into one
	 * TypedBackendResponse; it never throws.
	 */
	private static <T> TypedBackendResponse<T> toTypedBackendResponse(final Single<Response<T>> resultProvider) {
		try {
			final Response<T> response = resultProvider.blockingGet();
			// A body means success: for example, a 200 with a parsed body gives (body, 200,
			// message, null).
			if (response.body() != null) {
				return new TypedBackendResponse<>(response.body(), response.code(), response.message(), null);
			} else if (response.errorBody() != null) {
				return new TypedBackendResponse<>(null, response.code(), response.message(),
						new BackendException(response.errorBody().string()));
			} else {
				return new TypedBackendResponse<>(null, response.code(), response.message(),
						new BackendException("Unknown error " + response.code()));
			}
		} catch (Exception e) {
			// Network failures and errors while reading the error body all land here, with status
			// -1 and no message.
			return new TypedBackendResponse<>(null, HTTP_UNKNOWN_STATUS, null, e);
		}
	}

}
