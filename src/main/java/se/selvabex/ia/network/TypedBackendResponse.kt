/*
 * Holds a typed backend reply with its status code, message and exception, and converts it either
 * to a JSON-based BackendResponse or to a Result whose Bundle carries the user id and a status
 * message.
 */
package se.selvabex.ia.network

import android.os.Bundle
import com.google.gson.Gson
import org.json.JSONObject
import se.selvabex.ia.user.UserModel
import se.selvabex.ia.utils.FlurryUtils

data class TypedBackendResponse<out T>(
        val response: T?,
        val statusCode: Int,
        val message: String?,
        val exception: Exception?
) {
    companion object {
        val gson = Gson()
    }

    fun toBackendResponse(): BackendResponse {
        return if (response != null)
            // The payload goes through Gson to JSON text and is then parsed back into a
            // JSONObject.
            BackendResponse(JSONObject(gson.toJson(response)), statusCode, exception)
        else
            BackendResponse(null, statusCode, exception)
    }

    fun toResult(userModel: UserModel): Result {
        val bundle = Bundle()
        bundle.putString("USER_ID", userModel.userId)
        if(exception != null) {
            bundle.putString("STATUS_MESSAGE",  FlurryUtils.makeFlurryParameterTrace(exception).get("st"))
        } else {
            // Keep only the last 200 characters of the message
            val length = message?.length ?: 0
            // Example: a 250-character message gives startIndex 50, while a shorter or null
            // message starts at 0.
            val startIndex = Math.max(length - 200, 0)
            bundle.putString("STATUS_MESSAGE", message?.substring(startIndex, length))
        }
        // Any exception replaces statusCode with the general error code.
        val code = if (exception != null) NetworkResultReceiver.GENERAL_ERROR else statusCode
        return Result(code, bundle)

    }
}
