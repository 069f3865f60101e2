/*
 * Package-private holder pairing a JSON body with its HTTP status code.
 */
package se.selvabex.ia.network;

import org.json.JSONObject;

public final class BackendPostResult {

	final JSONObject json;
	final int statusCode;

	BackendPostResult(final JSONObject json, final int statusCode) {
		this.json = json;
		this.statusCode = statusCode;
	}

}
