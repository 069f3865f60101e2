/*
 * Response carrying the list found under the Occurrences JSON key.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiGetOccurrenceStatusResponse(
        @SerializedName("Occurrences") val occurrences: List<ApiOccurrences>
)
