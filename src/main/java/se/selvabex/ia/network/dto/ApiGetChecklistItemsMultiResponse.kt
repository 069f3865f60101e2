/*
 * Response with checklist items; the list itself may be null.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiGetChecklistItemsMultiResponse(
        @SerializedName("ChecklistItems") val items: List<ApiChecklistItem>?
)
