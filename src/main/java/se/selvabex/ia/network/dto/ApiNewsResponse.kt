/*
 * Wraps the JSON NewsList array so that Gson yields a list of ApiNewsItem.
 */
package se.selvabex.ia.network.dto

import com.google.gson.annotations.SerializedName

data class ApiNewsResponse(
    @SerializedName("NewsList") val newsList: List<ApiNewsItem>,
)
