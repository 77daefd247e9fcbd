/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. The SDK's user; the stand-in's user has no verified phone number (null).
 */
package com.drabeza.hermes.sdk.bean;

public class UserObject {

	private String verifiedMsisdn;

	public String getVerifiedMsisdn() {
		return verifiedMsisdn;
	}
}
