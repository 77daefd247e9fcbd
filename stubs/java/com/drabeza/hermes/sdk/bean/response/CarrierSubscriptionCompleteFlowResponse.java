/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. The outcome of a carrier billing flow: result, subscription (on SUCCESS) and a
 * status message. It is also what the Observer of a complete flow receives.
 */
package com.drabeza.hermes.sdk.bean.response;

import com.drabeza.hermes.sdk.bean.Subscription;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;

public class CarrierSubscriptionCompleteFlowResponse {

	private CarrierBillingCompleteFlowResultEnum result;
	private Subscription subscription;
	private String statusMessage;

	public CarrierSubscriptionCompleteFlowResponse(CarrierBillingCompleteFlowResultEnum result,
			Subscription subscription, String statusMessage) {
		this.result = result;
		this.subscription = subscription;
		this.statusMessage = statusMessage;
	}

	public CarrierBillingCompleteFlowResultEnum getResult() {
		return result;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
