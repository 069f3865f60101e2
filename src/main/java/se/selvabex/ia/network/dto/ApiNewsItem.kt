/*
 * Holds one news entry read from JSON; the date stays the raw NewsDate string and is not parsed
 * here.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiNewsItem(
    @SerializedName("NewsId") val id: Long,
    @SerializedName("NewsBody") val body: String,
    @SerializedName("NewsTitle") val title: String,
    @SerializedName("NewsDate") val dateString: String,
)
