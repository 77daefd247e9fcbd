/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. Only named in the SDK's signatures; the app never calls it.
 */
package com.drabeza.hermes.sdk.bean.response;

public class ParsePhoneResponse {
}
