/*
 * Same shape as ApiUserAccount: credentials handed to ApiAuthenticatedRequest plus
 * EmploymentUnitId and EmploymentTypeId as Gson keys.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiVerifyUserRequest(
    userId: String,
    password: String,
    @SerializedName("EmploymentUnitId")
    val employmentUnitId: Int,
    @SerializedName("EmploymentTypeId")
    val employmentTypeId: Int
) : ApiAuthenticatedRequest(userId, password)
