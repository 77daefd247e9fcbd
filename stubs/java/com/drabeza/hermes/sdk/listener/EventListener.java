/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. Told how a call ended; the stand-in calls handleSuccess() on the main thread.
 */
package com.drabeza.hermes.sdk.listener;

import java.io.Serializable;

public abstract class EventListener implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void handleSuccess();

	public abstract int handleTry();

	public abstract void handleError();
}
