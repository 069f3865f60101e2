/*
 * Gson maps one JSON reply into five typed lists, keyed by PascalCase names, including the
 * occurrence and reason types defined alongside it.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiListsResponse(
    @SerializedName("Categories") val categories: List<ApiCategory>,
    @SerializedName("EmploymentTypes") val employmentTypes: List<ApiEmploymentType>,
    @SerializedName("OccurrenceTypes") val occurrenceTypes: List<ApiOccurrenceType>,
    @SerializedName("ReasonAndDivergenceTypes") val reasonAndDivergenceTypes: List<ApiReasonDivergenceType>,
    @SerializedName("Units") val units: List<ApiUnit>,
)
