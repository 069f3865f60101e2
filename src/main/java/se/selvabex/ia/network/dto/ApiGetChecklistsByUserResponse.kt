/*
 * Response listing the checklists and units returned for a user's checklist request.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiGetChecklistsByUserResponse(
        @SerializedName("Checklists") val checklists: List<ApiChecklist>,
        @SerializedName("Units") val units: List<ApiUnit>
)
