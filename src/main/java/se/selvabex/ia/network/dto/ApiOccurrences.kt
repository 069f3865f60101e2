/*
 * Holds one occurrence's status from JSON: the status text, its numeric StatusId and an overdue
 * flag.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiOccurrences(
    @SerializedName("IsOverdue") val isOverdue: Boolean,
    @SerializedName("OccurrenceId") val occurrenceId: Long,
    @SerializedName("Status") val status: String,
    @SerializedName("StatusId") val statusId: Long,
)
