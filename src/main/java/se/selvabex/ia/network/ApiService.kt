/*
 * Turns JSON objects and images into request bodies and sends them through the current backend's
 * API. Each call gets the API from ApiDefinition.Factory, so it follows the backend stored in
 * preferences at call time. Image uploads first load and scale the picture with Glide, then encode
 * it as JPEG and attach it as a multipart part.
 */
package se.selvabex.ia.network

import android.content.Context
import android.graphics.Bitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import io.reactivex.Completable
import io.reactivex.Single

import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutionException

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

import se.selvabex.ia.network.dto.ApiNewsResponse
import se.selvabex.ia.network.dto.ApiSaveChecklistResponse
import se.selvabex.ia.network.dto.ApiSaveOccurrenceResponse
import se.selvabex.ia.user.UserManager

object ApiService {
    @JvmStatic
    private fun jsonReq(body: JSONObject): RequestBody {
        return body.toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    @JvmStatic
    fun saveOccurrence(context: Context, body: JSONObject): Single<ApiSaveOccurrenceResponse> {
        return ApiDefinition.Factory.create(context).saveOccurence(this.jsonReq(body))
    }

    @JvmStatic
    fun saveChecklist(context: Context, body: JSONObject): Single<ApiSaveChecklistResponse> {
        return ApiDefinition.Factory.create(context).saveChecklist(this.jsonReq(body))
    }

    @JvmStatic
    fun getNewsListFromApi( context: Context): Single<ApiNewsResponse> {
        // Only authenticated users add an account entry, each filled by
        // Backend.addAuthenticationInformation; for example, three users with one signed in give a
        // one-element UserAccounts array.
        val accounts = JSONArray()
        UserManager.getUsers().forEach {
            if (it.isUserAuthenticated()) {
                val account = JSONObject()
                Backend.addAuthenticationInformation(account, it)
                accounts.put(account)
            }
        }

        // With no authenticated users no request is made, and the Single fails with
        // IllegalArgumentException instead.
        return if (accounts.length() > 0) {
            val json = JSONObject().apply {
                put("UserAccounts", accounts)
            }
            ApiDefinition.Factory.create(context).getNewslist(ApiService.jsonReq(json))
        } else {
            Single.error(IllegalArgumentException("No accounts"))
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    @JvmStatic
    fun uploadOccurrenceFile(context: Context, json: JSONObject, imageUri: String, filename: String): Completable {
        // Blocks while Glide loads the image, so this must run off the main thread.
        val file = getImagePart(context, imageUri, filename)

        if (file != null) {
            return ApiDefinition.Factory.create(context).uploadOccurrenceFile(file, json.toString().toRequestBody("application/json".toMediaTypeOrNull()))
        } else {
            return Completable.error(IllegalArgumentException("Could not find an image at URI: $imageUri"))
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    @JvmStatic
    fun uploadChecklistFile(context: Context, json: JSONObject, imageUri: String, filename: String): Completable {
        val file = getImagePart(context, imageUri, filename)

        return if (file != null) {
            ApiDefinition.Factory.create(context).uploadChecklistFile(file, jsonReq(json))
        } else {
            Completable.error(IllegalArgumentException("Could not find an image at URI: $imageUri"))
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    private fun getImagePart( context: Context, imageUri: String, filename: String): MultipartBody.Part? {
        // Scales the image to fit within the backend's maximum attachment size while keeping its
        // aspect ratio, then encodes it as full-quality JPEG in memory.
        val uploadRequestOptions = RequestOptions().override(Backend.IMAGE_ATTACHMENT_MAX_WIDTH, Backend.IMAGE_ATTACHMENT_MAX_HEIGHT)
        // submit().get() waits for the load to finish; Glide failures surface as
        // ExecutionException and interruption as InterruptedException, as declared above.
        val bitmap = Glide.with(context)
                .asBitmap()
                .centerInside()
                .load(imageUri)
                .apply(uploadRequestOptions)
                .submit()
                .get()
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val byteArray = stream.toByteArray()

        // The filename serves as both the form-field name and the uploaded file name; the bytes
        // are sent as application/octet-stream starting at offset 0.
        return MultipartBody.Part.createFormData(filename, filename, byteArray.toRequestBody("application/octet-stream".toMediaTypeOrNull(), 0))
    }

}
