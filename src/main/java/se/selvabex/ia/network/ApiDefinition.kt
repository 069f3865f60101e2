/*
 * Declares the backend's HTTP endpoints as a Retrofit interface and builds instances of it against
 * the backend URL stored in shared preferences. Every call is a JSON or multipart POST that
 * returns an RxJava type. Factory keeps one built instance and rebuilds it whenever the stored
 * backend changes. Provider sits on top of Factory and remembers one instance per backend URL, so
 * switching back to an earlier backend reuses the instance already built for it.
 */
package se.selvabex.ia.network

import android.content.Context

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

import se.selvabex.ia.network.dto.ApiAccountForDeviceRequest
import se.selvabex.ia.network.dto.ApiAuthenticatedRequest
import se.selvabex.ia.network.dto.ApiEmploymentTypeResponse
import se.selvabex.ia.network.dto.ApiGetChecklistItemsMultiRequest
import se.selvabex.ia.network.dto.ApiGetChecklistItemsMultiResponse
import se.selvabex.ia.network.dto.ApiGetChecklistsByUserRequest
import se.selvabex.ia.network.dto.ApiGetChecklistsByUserResponse
import se.selvabex.ia.network.dto.ApiGetOccurrenceStatusRequest
import se.selvabex.ia.network.dto.ApiGetOccurrenceStatusResponse
import se.selvabex.ia.network.dto.ApiListsResponse
import se.selvabex.ia.network.dto.ApiNewsResponse
import se.selvabex.ia.network.dto.ApiSaveChecklistResponse
import se.selvabex.ia.network.dto.ApiSaveOccurrenceResponse
import se.selvabex.ia.network.dto.ApiUnitsResponse
import se.selvabex.ia.network.dto.ApiVerifyUserRequest
import se.selvabex.ia.network.dto.ApiVerifyUserResponse
import se.selvabex.ia.user.SharedPreferencesWrapper

interface ApiDefinition {
    /**
     * These endpoints return Retrofit's Response wrapper, so HTTP error codes arrive as a
     * successful emission that callers must inspect. The body-only endpoints below instead report
     * non-2xx statuses as errors.
     */
    @POST("VerifyUser.ashx")
    fun verifyUser(@Body request: ApiVerifyUserRequest): Single<Response<ApiVerifyUserResponse>>

    @POST("SetDeviceUserAccounts.ashx")
    fun setDeviceUserAccounts(@Body request: ApiAccountForDeviceRequest): Single<Response<Void>>

    @POST("DeregisterAccountFromDevice.ashx")
    fun deregisterAccountFromDevice(@Body request: ApiAccountForDeviceRequest): Single<Response<Void>>

    @POST("GetChecklistItemsMulti.ashx")
    fun getChecklistItemsMulti(@Body request: ApiGetChecklistItemsMultiRequest): Single<Response<ApiGetChecklistItemsMultiResponse>>

    @POST("GetChecklistsByUser.ashx")
    fun getChecklistsByUser(@Body request: ApiGetChecklistsByUserRequest): Single<Response<ApiGetChecklistsByUserResponse>>

    @POST("GetUnitsByUser.ashx")
    fun getUnitsByUser(@Body request: ApiAuthenticatedRequest): Single<Response<ApiUnitsResponse>>

    @POST("GetListsByUser.ashx")
    fun getListsByUser(@Body request: ApiAuthenticatedRequest): Single<Response<ApiListsResponse>>

    @POST("GetEmploymentTypesByUser.ashx")
    fun getEmploymentTypesByUser(@Body request: ApiAuthenticatedRequest): Single<Response<ApiEmploymentTypeResponse>>

    @POST("GetOccurrenceStatus.ashx")
    fun getOccurrenceStatus(@Body request: ApiGetOccurrenceStatusRequest): Single<Response<ApiGetOccurrenceStatusResponse>>

    @POST("GetNews.ashx")
    fun getNewslist(@Body body: RequestBody): Single<ApiNewsResponse>

    @POST("SaveOccurrence.ashx")
    fun saveOccurence(@Body body: RequestBody): Single<ApiSaveOccurrenceResponse>

    @POST("SaveChecklist.ashx")
    fun saveChecklist(@Body body: RequestBody): Single<ApiSaveChecklistResponse>

    /**
     * Multipart uploads send the image part plus a JSON part named Request; Completable reports
     * only success or failure and discards the response body.
     */
    @Multipart
    @POST("UploadOccurrenceFile.ashx")
    fun uploadOccurrenceFile(@Part image: MultipartBody.Part, @Part("Request") request: RequestBody): Completable

    @Multipart
    @POST("UploadChecklistFile.ashx")
    fun uploadChecklistFile(@Part image: MultipartBody.Part, @Part("Request") request: RequestBody): Completable

    object Factory {
        /**
         * Remembers which backend api was built for, so create can tell when the stored value has
         * changed.
         */
        private var backendUrl: String? = null
        private var api: ApiDefinition? = null

        @Suppress("SameParameterValue")
        fun create(context: Context): ApiDefinition {
            val backend = SharedPreferencesWrapper.getBackend(context)

            // Rebuilds when nothing is cached yet or the preference has changed since the last
            // build; otherwise the same instance is returned.
            if (api == null || backendUrl != backend) {
                backendUrl = backend

                val interceptor = HttpLoggingInterceptor()
                // With level NONE the interceptor passes requests through without logging
                // anything.
                interceptor.level = HttpLoggingInterceptor.Level.NONE
                val okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .build()

                api = Retrofit.Builder()
                        .baseUrl(backendUrl!!)
                        .client(okHttpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ApiDefinition::class.java)
            }

            return api!!
        }
    }

    object Provider {
        private val apis: MutableMap<String, ApiDefinition> = mutableMapOf()

        /**
         * A map hit skips Factory entirely; on a miss Factory.create builds or reuses an instance,
         * which is then stored under the backend key.
         */
        fun get(context: Context, ): ApiDefinition {
            val backend = SharedPreferencesWrapper.getBackend(context)

            return apis[backend] ?: Factory.create(context).also {
                apis[backend] = it
            }
        }

    }
}
