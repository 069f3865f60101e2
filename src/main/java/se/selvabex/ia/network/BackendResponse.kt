package se.selvabex.ia.network

import org.json.JSONObject

/**
 * Carries the parsed body, status code and any exception, all reported together.
 */
data class BackendResponse(
        val jsonData: JSONObject?,
        val statusCode: Int,
        val exception: Exception?,
)
