/*
 * Central constants for the Hermes SDK: base server URLs, endpoint path templates,
 * shared-preference and complex-preference keys, and a billing date pattern. Path templates carry
 * tokens such as {userId} that callers replace before sending a request. Three fields can change
 * at run time. urlHermesProd and notificationIcon are set by init. init also copies optional
 * Facebook and SBS ids from the app's string resources into the shared preferences file. Code that
 * reads these values therefore sees their defaults until init has run.
 */
package com.drabeza.hermes.sdk.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Config {

	/**
	 * General Config
	 */
	public static final long MILLISECONDS_IN_A_MINUTE = 60000;
	/**
	 * Computed in int arithmetic: 24*60*60*1000 = 86,400,000. This fits in an int before it is
	 * widened to long.
	 */
	public static final long MILLISECONDS_IN_A_DAY = 24 * 60 * 60 * 1000;
	/**
	 * 60*60*1000 = 3,600,000 ms.
	 */
	public static final long MILLISECONDS_IN_AN_HOUR = 60 * 60 * 1000;
	public static final String VERSION = "2.10.5";
	/**
	 * Staging base URL. UserContext.inSandbox reports true only when UserContext.url equals this
	 * exact string.
	 */
	public static final String URL_HERMES_HOMOLOG = "http://staging.api-backend.example:4767/api";
	public static final String URL_HERMES_TELCEL_PROD = "http://carrier.api-backend.example/api";
	/**
	 * Not final, because init replaces it with the https form when useHTTPSProtocol is true.
	 * Callers that copied the value before init keep the http form.
	 */
	public static String urlHermesProd = "http://api-backend.example/api";
	public static final String SDK_TAG = "test-app-admovile";
	public static final String HERMES_URL = "203.0.113.10:4767";
	public final static String HERMES_TAG = "Hermes";
	public final static String LANDING_PAGE_URL = "http://lp.api-backend.example/";
	public static final String RESOURCES_STRING_TYPE = "string";
	/**
	 * Token embedded in many path templates below; it must be replaced with the real user id
	 * before a request is made.
	 */
	public static final String USER_ID_PLACEHOLDER = "{userId}";
	/**
	 * This and the other upper-case names below are used as key names. init uses FACEBOOK_APP_ID
	 * and SBS_APPLICATION_ID as string resource names.
	 */
	public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
	public static final String GOOGLE_CONVERSION_ID = "GOOGLE_CONVERSION_ID";
	public static final String GOOGLE_CONVERSION_LABEL = "GOOGLE_CONVERSION_LABEL";
	public static final String HASOFFER_CONVERSION_ID = "HASOFFER_CONVERSION_ID";
	public static final String HASOFFER_CONVERSION_LABEL = "HASOFFER_CONVERSION_LABEL";
	public static final String HASOFFER_SCREEN_NAME = "HASOFFER_SCREEN_NAME";
	public static final String SBS_APPLICATION_ID = "SBS_APPLICATION_ID";
	/**
	 * Stays 0 until init receives a non-null Properties object.
	 */
	public static int notificationIcon = 0;
	

	/**
	 * URLs
	 */
	public static final String URL_HERMES_API = "/1.0/user/";
	public static final String URL_HERMES_API_V2 = "/1.1/user/";
	public static final String URL_HERMES_CARRIER_BILLING = "/subscription/carrier";
	public static final String URL_HERMES_GOOGLE_PLAY = "/subscription/google";
	public static final String URL_HERMES_BANNER = "/banner?";
	public static final String URL_HERMES_EVENT = "/event?";
	public static final String URL_HERMES_FEEDBACK = "/feedback";
	public static final String URL_HERMES_BILLING_OLD = "/billing?";
	public static final String URL_HERMES_INSTALL = "/1.0/user";
	public static final String URL_HERMES_INSTALL_V2 = "/1.1/user";
	public static final String URL_HERMES_GET_SUBSCRIPTION = "/subscription/";
	public static final String URL_HERMES_GET_ALL_SUBSCRIPTIONS = "/subscriptions";
	public static final String URL_HERMES_CLICK = "/api/click";
	public static final String URL_HERMES_OPEN = "/open?";
	public static final String URL_HERMES_PUSH_OPEN = "/push/open?";
	/**
	 * Resolves to "/1.1/user/{userId}/messages".
	 */
	public static final String URL_HERMES_LIST_INBOX = URL_HERMES_API_V2
			+ USER_ID_PLACEHOLDER + "/messages";
	public static final String URL_HERMES_SYNCHRONIZE_INBOX = URL_HERMES_API_V2
			+ USER_ID_PLACEHOLDER + "/messages/";
	/**
	 * Builds on the synchronize path with its trailing slash, giving
	 * "/1.1/user/{userId}/messages/{messageId}".
	 */
	public static final String URL_HERMES_GET_INBOX_MESSAGE = URL_HERMES_SYNCHRONIZE_INBOX
			+ "{messageId}";
	
	/**
	 * Paths
	 */
	public static final String PATH_FIND_CARRIER_SERVICE = "/1.0/services/findCarrier";
	public static final String PATH_GEOLOCATION_SERVICE = "/1.0/services/geolocationByIP";
	public static final String PATH_CARRIER_VERIFY_PINCODE = URL_HERMES_API
			+ USER_ID_PLACEHOLDER + "/subscription/carrier/verifyPincode";
	public static final String PATH_CARRIER_SYNC = URL_HERMES_API
			+ USER_ID_PLACEHOLDER + "/subscription/carrier/sync";
	public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_OLD = URL_HERMES_API
			+ USER_ID_PLACEHOLDER + "/subscription/carrier/create";
	public static final String PATH_GET_SUBSCRIPTION_BY_EXTERNAL_PRODUCT_ID = URL_HERMES_API
			+ USER_ID_PLACEHOLDER + "/subscription/{externalProductId}";
	public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_IN_ONE_CLICK = URL_HERMES_API_V2
			+ USER_ID_PLACEHOLDER + "/subscription/carrier/billingInOneClick";
	public static final String PATH_CREATE_CARRIER_SUBSCRIPTION = URL_HERMES_API_V2
			+ USER_ID_PLACEHOLDER + "/subscription/carrier/billing";
	/**
	 * Uses the literal segment "mo" in place of the user id token, giving
	 * "/1.1/user/mo/subscription/carrier/billing".
	 */
	public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_MO_FLOW = URL_HERMES_API_V2
			+ "mo" + "/subscription/carrier/billing";
	public static final String PATH_CARRIER_SEND_PINCODE_OLD = URL_HERMES_API
			+ USER_ID_PLACEHOLDER + "/subscription/carrier/sendPincode";
	public static final String PATH_CARRIER_SEND_PINCODE = URL_HERMES_API_V2
			+ USER_ID_PLACEHOLDER + "/subscription/carrier/sendPincode";
	public static final String PATH_CANCEL_CARRIER_SUBSCRIPTION = URL_HERMES_API_V2
			+ USER_ID_PLACEHOLDER + "/subscription/carrier/cancel";
	public static final String PATH_VALIDATE_KEY = "/1.1/services/subscription/validateKey";
	/**
	 * Carries two tokens, {userId} and {promocode}, and both must be replaced.
	 */
	public static final String PATH_VALIDATE_PROMOCODE = URL_HERMES_API_V2
			+ USER_ID_PLACEHOLDER + "/promocode/validate/{promocode}";
	

	/**
	 * Shared Preferences
	 */
	public static final String SHARED_PREFERENCES_AD_DRABEZA = "mypref";
	public static final String SHARED_PREFERENCES_USER_ID = "userId";
	public static final String SHARED_PREFERENCES_APPLICATION_ID = "applicationId";
	public static final String SHARED_PREFERENCES_SENDER_ID = "senderId";
	public static final String SHARED_PREFERENCES_GCM_REGISTRATION_ID = "gcmRegistrationId";
	public static final String SHARED_PREFERENCES_INSTALL = "install";
	public static final String SHARED_PREFERENCES_UTM_CAMPAIGN = "utm_campaign";
	public static final String SHARED_PREFERENCES_LAST_UPDATE_TIME = "lastUpdateDate";
	public static final String SHARED_PREFERENCES_LAST_OPEN_TIME = "lastOpenDate";
	public static final String SHARED_PREFERENCES_CARRIER_BILLING_PIN_CODE = "carrierBillingPinCode";
	public static final String SHARED_PREFERENCES_GOOGLE_PLAY_TOKEN = "googlePlayToken";
	public static final String SHARED_PREFERENCES_GOOGLE_PLAY_ID = "googlePlayProdExtID";
	public static final String SHARED_PREFERENCES_REFERRER = "referrer";
	public static final String SHARED_PREFERENCES_GOOGLE_BILLING_EXPIRATION_DATE = "googlePlayBillingExpDate";
	public static final String SHARED_PREFERENCES_CARRIER_BILLING_EXPIRATION_DATE = "carrierBillingExpDate";
	public static final String SHARED_PREFERENCES_APPLICATION_VERSION_CODE = "appVersionCode";
	public static final String SHARED_PREFERENCES_LATEST_INBOX_INSERT_TIME = "latestInboxInsertTime";
	public static final String SHARED_PREFERENCES_URL = "url";
	public static final String SHARED_PREFERENCES_BACKUP_AGENT_KEY = "backupAgentKey";
	public static final String SHARED_PREFERENCES_FACEBOOK_APP_ID = "facebookAppId";
	public static final String SHARED_PREFERENCES_SBS_APPLICATION_ID = "SBSApplicationId";

	/**
	 * Complex Preferences
	 */
	public static final String COMPLEX_PREFERENCES_MID = "mid";
	public static final String COMPLEX_PREFERENCES_GOOGLE_PLAY_ACTIVE_SUBSCRIPTIONS = "googlePlayActiveSubscriptions";
	public static final String COMPLEX_PREFERENCES_SCENARIO = "scenario";
	public static final String COMPLEX_PREFERENCES_SCENARIO_V2 = "scenarioV2";

	/**
	 * Date format
	 */
	public static final String GOOGLE_BILLING_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm'Z'";

	/**
	 * Call before constructing UserContext with sandbox false, so that the https production URL is
	 * the one stored and used.
	 */
	public static void init(Context context, Properties properties, boolean useHTTPSProtocol) {

        if(useHTTPSProtocol){
            urlHermesProd = "https://api-backend.example/api";
        }

		if (properties != null) {
			// If NOTIFICATION_ICON is absent, the icon becomes the platform's ic_dialog_alert
			// drawable. A non-numeric value makes Integer.parseInt throw NumberFormatException out
			// of init. With null properties, notificationIcon keeps its current value.
			notificationIcon = properties.getProperty("NOTIFICATION_ICON") == null ? android.R.drawable.ic_dialog_alert : 
				Integer.parseInt(properties.getProperty("NOTIFICATION_ICON"));
		}
		
		// getIdentifier returns 0 when the app defines no string resource with this name, so the
		// Facebook id is optional.
		int fbAppId_resId = context.getResources().getIdentifier(Config.FACEBOOK_APP_ID, Config.RESOURCES_STRING_TYPE, context.getPackageName());
		if (fbAppId_resId != 0) {
			String fbAppId = context.getResources().getString(fbAppId_resId);
			// Blank or whitespace-only values are skipped, leaving any previously stored id
			// unchanged.
			if (fbAppId != null && fbAppId.trim().length() > 0) {
				SharedPreferences prefs = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA,
						Context.MODE_PRIVATE);
				prefs.edit().putString(Config.SHARED_PREFERENCES_FACEBOOK_APP_ID, fbAppId).commit();
			}
		}
		
		// Same optional lookup and store as the Facebook id, this time for the SBS application id.
		int sbsAppId_resId = context.getResources().getIdentifier(Config.SBS_APPLICATION_ID, Config.RESOURCES_STRING_TYPE, context.getPackageName());
		if (sbsAppId_resId != 0) {
			String sbsAppId = context.getResources().getString(sbsAppId_resId);
			if (sbsAppId != null && sbsAppId.trim().length() > 0) {
				SharedPreferences prefs = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA,
						Context.MODE_PRIVATE);
				prefs.edit().putString(Config.SHARED_PREFERENCES_SBS_APPLICATION_ID, sbsAppId).commit();
			}
		}
		
	}

}
