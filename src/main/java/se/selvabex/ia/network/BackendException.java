/*
 * IOException whose message holds the server's error text or an error description.
 */
package se.selvabex.ia.network;

import java.io.IOException;

public class BackendException extends IOException {
	public BackendException(String message) {
		super(message);
	}
}
