/*
 * Reads the server's reply to saving a checklist: a numeric ChecklistId and a string external id.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiSaveChecklistResponse(
    @SerializedName("ChecklistId") val checklistId: Int,
    @SerializedName("ChecklistExternalId") val checklistExternalId: String
)
