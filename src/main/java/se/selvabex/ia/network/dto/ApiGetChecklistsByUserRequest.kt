/*
 * Authenticated request for a user's checklists, with an optional UnitId that may be null.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiGetChecklistsByUserRequest(
        userId: String,
        password: String,
        @SerializedName("UnitId") val unitId: Int?
) : ApiAuthenticatedRequest(userId, password)
