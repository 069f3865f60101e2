/*
 * Gson wrapper turning the Units JSON array into ApiUnit objects.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiUnitsResponse(
    @SerializedName("Units")
    val units : List<ApiUnit>
)
