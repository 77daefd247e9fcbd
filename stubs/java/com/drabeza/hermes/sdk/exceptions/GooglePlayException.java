/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. Only named in the SDK's signatures; the app never calls it.
 */
package com.drabeza.hermes.sdk.exceptions;

public class GooglePlayException extends Exception {

	private static final long serialVersionUID = 1L;

	public GooglePlayException(String message) {
		super(message);
	}
}
