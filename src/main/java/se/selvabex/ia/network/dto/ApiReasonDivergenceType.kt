/*
 * Ties a named reason to an occurrence type through OccurrenceTypeId, the key that
 * ApiOccurrenceType reads as its id.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiReasonDivergenceType(
    @SerializedName("OccurrenceTypeId") val occurrenceTypeId: Long,
    @SerializedName("ReasonId") val reasonId: Long,
    @SerializedName("ReasonName") val reasonName: String,
)
