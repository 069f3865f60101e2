/*
 * Authenticated request for the status of several occurrences, with their ids sent under the
 * OccurenceId key as spelled here.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

class ApiGetOccurrenceStatusRequest(
        userId: String,
        password: String,
        @SerializedName("OccurenceId") val ids: List<Long>
) : ApiAuthenticatedRequest(userId, password)
