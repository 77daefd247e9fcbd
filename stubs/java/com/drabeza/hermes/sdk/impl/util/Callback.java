/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. The answer of an asynchronous call: a result, or the error that stopped it.
 */
package com.drabeza.hermes.sdk.impl.util;

public interface Callback<T> {

	void callback(T result, Throwable error);
}
