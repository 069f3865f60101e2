/*
 * Reads the server's reply to saving an occurrence: a numeric OccurrenceId and a string external
 * id.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiSaveOccurrenceResponse(
    @SerializedName("OccurrenceId") val occurrenceId: Int,
    @SerializedName("OccurrenceExternalId") val occurrenceExternalId: String
)
