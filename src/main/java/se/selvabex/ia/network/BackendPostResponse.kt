package se.selvabex.ia.network

import org.json.JSONObject

/**
 * Pairs a parsed JSON body, which may be null, with the HTTP status code.
 */
data class BackendPostResponse(
        val jsonData: JSONObject?,
        val statusCode: Int,
)
