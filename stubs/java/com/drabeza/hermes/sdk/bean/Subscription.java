/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. The subscription a carrier flow found or made (product and expiry date).
 */
package com.drabeza.hermes.sdk.bean;

public class Subscription {

	private String externalProductId;
	private String expirationDate;

	public Subscription(String externalProductId, String expirationDate) {
		this.externalProductId = externalProductId;
		this.expirationDate = expirationDate;
	}

	public String getExternalProductId() {
		return externalProductId;
	}

	public String getExpirationDate() {
		return expirationDate;
	}
}
