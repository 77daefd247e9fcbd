/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. The result of a carrier billing flow, switched on by the app.
 */
package com.drabeza.hermes.sdk.enums;

public enum CarrierBillingCompleteFlowResultEnum {
	SUCCESS, FAILURE, TIMEOUT
}
