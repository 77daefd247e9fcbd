/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry. The SDK names this install tracker (not served either) in one signature; the app never calls it.
 */
package com.mobileapptracker;

public class MobileAppTracker {
}
