/*
 * Request body adding employment unit and type ids to the credentials passed up to
 * ApiAuthenticatedRequest.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiUserAccount(
    userId: String,
    password: String,
    @SerializedName("EmploymentUnitId")
    val employmentUnitId: Int,
    @SerializedName("EmploymentTypeId")
    val employmentTypeId: Int) : ApiAuthenticatedRequest(userId, password)
