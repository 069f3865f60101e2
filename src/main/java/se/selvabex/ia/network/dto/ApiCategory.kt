/*
 * Category entry read through Gson, with its name, its id and an occurrence type id.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiCategory(
        @SerializedName("Category") val name: String,
        @SerializedName("CategoryId") val id: Long,
        @SerializedName("OccurrenceTypeId") val typeId: Long
)
