/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. Gives the one SDK instance (the unpaid stand-in), usable before any init.
 */
package com.drabeza.hermes.sdk;

import com.drabeza.hermes.sdk.impl.StandInHermesSDK;

public class HermesSDKFactory {

	private static final IHermesSDK hermesSDK = new StandInHermesSDK();

	public static IHermesSDK getHermesSDK() {
		return hermesSDK;
	}
}
