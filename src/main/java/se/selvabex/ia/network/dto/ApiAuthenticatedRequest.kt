/*
 * Open base for requests that carry UserId and Password credentials in their JSON body.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

open class ApiAuthenticatedRequest(
        @SerializedName("UserId") val userId: String,
        @SerializedName("Password") val password: String
)
