/*
 * Maps one occurrence type from JSON: its id, name, two flags, and a description that is nullable,
 * unlike the other fields.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiOccurrenceType(
    @SerializedName("OccurrenceType") val name: String,
    @SerializedName("OccurrenceTypeId") val id: Long,
    @SerializedName("HasAction") val hasAction: Boolean,
    @SerializedName("HasInvestigation") val hasInvestigation: Boolean,
    @SerializedName("OccurrenceNameDescription") val description: String?,
)
