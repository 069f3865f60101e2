/*
 * Authenticated request that asks for the items of several checklists at once, with their ids sent
 * under FtgChecklistId.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiGetChecklistItemsMultiRequest(
        userId: String,
        password: String,
        @SerializedName("FtgChecklistId") val checklistIds: List<Int>
) : ApiAuthenticatedRequest(userId, password)
