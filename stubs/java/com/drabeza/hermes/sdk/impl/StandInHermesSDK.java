/*
 * Stand-in for the vendor's billing/subscription SDK (Hermes), which is not served by any
 * registry, so the app builds and runs without it. It is a billing service that has no
 * Google Play and no carrier billing behind it: it answers unpaid (no active Google Play
 * subscription, a user with no verified number, FAILURE for the carrier flows, delivered to
 * an Observer on the main thread). Only a test's own call to setPaid(sku) makes it answer
 * paid. Feedback, push opens and purchase requests are logged and kept for tests to read;
 * listeners are told of success on the main thread. Methods the app never calls return
 * their type's empty value.
 */
package com.drabeza.hermes.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.Subscription;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.CarrierSubscriptionCompleteFlowRequest;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.SendNewPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SendPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.SubscribeByPincodeRequest;
import com.drabeza.hermes.sdk.bean.request.VerifyPincodeRequest;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierCancelResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionInformation;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.CreateSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.Scenario;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.enums.CurrencyEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.impl.util.Callback;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.mobileapptracker.MobileAppTracker;

import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.TimeZone;

public class StandInHermesSDK implements IHermesSDK {

	public static final String NO_SUBSCRIPTION_TO_RESTORE = "there is no subscription to restore";
	public static final String NO_CARRIER_BILLING = "carrier billing is not available (billing stand-in)";
	private static final String TAG = "HermesStandIn";
	private static final long SUBSCRIPTION_DAYS = 30;

	/** The SKU of the one active subscription, or null: unpaid. Only tests set it. */
	private static volatile String activeSubscription;
	private static final List<Feedback> feedbacks = Collections.synchronizedList(new ArrayList<Feedback>());
	private static final List<String> pushOpens = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String[]> purchases = Collections.synchronizedList(new ArrayList<String[]>());

	private volatile boolean billingInitiated;
	private InitObject initObject;

	/** One feedback as the app sent it. */
	public static class Feedback {
		public final int rating;
		public final int type;
		public final String comment;
		public final String email;
		public final String phone;

		Feedback(int rating, int type, String comment, String email, String phone) {
			this.rating = rating;
			this.type = type;
			this.comment = comment;
			this.email = email;
			this.phone = phone;
		}
	}

	/** Test-only: makes the user hold an active subscription to sku (null: unpaid again). */
	public static void setPaid(String sku) {
		activeSubscription = sku;
	}

	/** Test-only: unpaid, and forgets what was recorded. */
	public static void reset() {
		activeSubscription = null;
		feedbacks.clear();
		pushOpens.clear();
		purchases.clear();
	}

	public static List<Feedback> getFeedbacks() {
		return new ArrayList<Feedback>(feedbacks);
	}

	public static List<String> getPushOpens() {
		return new ArrayList<String>(pushOpens);
	}

	/** Each purchase request's arguments: orderId, SKU, purchaseType, as passed. */
	public static List<String[]> getPurchases() {
		return new ArrayList<String[]>(purchases);
	}

	public InitObject getInitObject() {
		return initObject;
	}

	private CarrierSubscriptionCompleteFlowResponse carrierResponse(String failureMessage) {
		String sku = activeSubscription;
		if (sku == null) {
			Log.i(TAG, "carrier billing: " + failureMessage);
			return new CarrierSubscriptionCompleteFlowResponse(CarrierBillingCompleteFlowResultEnum.FAILURE, null,
					failureMessage);
		}
		SimpleDateFormat format = new SimpleDateFormat(Config.GOOGLE_BILLING_DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String expiration = format.format(new Date(System.currentTimeMillis() + SUBSCRIPTION_DAYS * Config.MILLISECONDS_IN_A_DAY));
		return new CarrierSubscriptionCompleteFlowResponse(CarrierBillingCompleteFlowResultEnum.SUCCESS,
				new Subscription(sku, expiration), "subscription active");
	}

	private static class FlowObservable extends Observable {
		void deliver(Object response) {
			setChanged();
			notifyObservers(response);
		}
	}

	private void deliver(final Observer observer, final CarrierSubscriptionCompleteFlowResponse response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				FlowObservable observable = new FlowObservable();
				observable.addObserver(observer);
				observable.deliver(response);
			}
		});
	}

	private void tellSuccess(final EventListener eventListener) {
		if (eventListener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				eventListener.handleSuccess();
			}
		});
	}

	@Override
	public void init(Context context, Properties props, String amid, String appKey, boolean urlMode, Map<String, String> pincodeExpectedTimeLimit, String externalBillingServerEndPoint) {
	}

	@Override
	public void init(Context context, Properties props, String amid, String appKey, boolean urlMode, Map<String, String> pincodeExpectedTimeLimit, String externalBillingServerEndPoint, ScenarioV2 scenario, InstallEventListener pListener) {
	}

	@Override
	public void init(InitObject initObject) {
		this.initObject = initObject;
		Log.i(TAG, "init: application " + initObject.getHermesApplicationId() + ", user details " + initObject.getUserDetails());
	}

	@Override
	public void logEvent(Context context) {
	}

	@Override
	public void trackEvent(Context context, String eventName) {
	}

	@Override
	public void createBillingEvent(Context context, String eventName) {
	}

	@Override
	public void createBillingEvent(Context context, String eventName, EventListener eventListener) {
	}

	@Override
	public void pushReceived(Context context, String notificationId) {
	}

	@Override
	public void pushReceived(Context context, String notificationId, EventListener eventListener) {
	}

	@Override
	public void pushOpen(Context context, String notificationId) {
		pushOpen(context, notificationId, null);
	}

	@Override
	public void pushOpen(Context context, String notificationId, EventListener eventListener) {
		Log.i(TAG, "push opened: " + notificationId);
		pushOpens.add(notificationId);
		tellSuccess(eventListener);
	}

	@Override
	public void alive(Context context, String appId, boolean urlMode, EventListener eventListener) {
	}

	@Override
	public void alive(Context context, EventListener eventListener) {
	}

	@Override
	public UserObject getUser(Context context) {
		return new UserObject();
	}

	@Override
	public UserObject getUser(Context context, EventListener eventListener) {
		return null;
	}

	@Override
	public void feedback(Context context, int rating, int type, String comment, String email, String phone) {
		feedback(context, rating, type, comment, email, phone, null);
	}

	@Override
	public void feedback(Context context, int rating, int type, String comment, String email, String phone, EventListener eventListener) {
		Log.i(TAG, "feedback: rating " + rating + ", type " + type + ", comment " + comment + ", email " + email + ", phone " + phone);
		feedbacks.add(new Feedback(rating, type, comment, email, phone));
		tellSuccess(eventListener);
	}

	@Override
	public void updatePost(Context context, String postId, MID mid, String scope, String carrier) {
	}

	@Override
	public void updatePost(Context context, String postId, MID mid, String scope, String carrier, EventListener eventListener) {
	}

	@Override
	public void registerSyncBufferEvents(Context context, EventsEnum eventType) {
	}

	@Override
	public int getUnregisteredEventsCount(Context context, EventsEnum eventType) {
		return 0;
	}

	@Override
	public Geolocation getGeolocationByIP(String ip) {
		return null;
	}

	@Override
	public ParsePhoneResponse findCarrier(String phone) {
		return null;
	}

	@Override
	public GenericResponse sendPincode(String msisdn, Long productId) throws InvalidParameterException {
		return null;
	}

	@Override
	public void carrierBilling(Activity activity, String msisdn, String cellcId, String messageToSend, String shortCode, String carrier) {
	}

	@Override
	public GenericResponse sendPincode(SendPincodeRequest sendPincodeRequest) throws InvalidParameterException {
		return null;
	}

	@Override
	public GenericResponse sendNewPincode(String msisdn, Long productId, String carrier, Boolean urlMode) throws InvalidParameterException {
		return null;
	}

	@Override
	public GenericResponse sendNewPincode(SendNewPincodeRequest sendNewPincodeRequest) throws InvalidParameterException {
		return null;
	}

	@Override
	public GenericResponse verifyPincode(String msisdn, String pincode) throws InvalidParameterException {
		return null;
	}

	@Override
	public GenericResponse verifyPincode(String token) throws InvalidParameterException {
		return null;
	}

	@Override
	public GenericResponse verifyPincode(VerifyPincodeRequest verifyPincodeRequest) throws InvalidParameterException {
		return null;
	}

	@Override
	public String validatePromocode(String promocode, String msisdn) throws InvalidParameterException {
		return null;
	}

	@Override
	public CreateSubscriptionResponse createANewCarrierSubscription(String msisdn, Long amountOfCents, CurrencyEnum currency, Float price) throws IllegalArgumentException {
		return null;
	}

	@Override
	public CreateSubscriptionResponse createANewCarrierSubscription(CreateSubscriptionRequest createSubscriptionRequest) throws IllegalArgumentException {
		return null;
	}

	@Override
	public CreateCarrierSubscriptionResponse createANewCarrierSubscription(CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest) throws IllegalArgumentException {
		return null;
	}

	@Override
	public CreateCarrierSubscriptionResponse subscribeInOneClick(CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest) {
		return null;
	}

	@Override
	public SubscriptionResponse getSubscription(Context context, String subscriptionId) {
		return null;
	}

	@Override
	public void billingInit(Context context) {
		billingInitiated = true;
	}

	@Override
	public void billingUnbind(Context context) {
		billingInitiated = false;
	}

	@Override
	public void billingStartSetup(Context activity, String purchaseType, IabHelper.OnIabSetupFinishedListener listener) {
	}

	@Override
	public boolean billingHandleActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void billingSuccess(Context context, int requestCode, int resultCode, Intent data) {
		if (activeSubscription == null) {
			Log.i(TAG, "billingSuccess: no purchase confirmed, no Google Play in this build (unpaid)");
		}
	}

	@Override
	public void billingLaunchPurchaseFlow(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String orderId, MobileAppTracker mat) {
	}

	@Override
	public void billingQueryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
	}

	@Override
	public Map<String, String> billingQueryItems(Context context, String SKU, ArrayList<String> skuList) {
		return new HashMap<String, String>();
	}

	@Override
	public int billingConsumeItem(Context context, String SKU) {
		return 0;
	}

	@Override
	public void billingEnableDebugLogging(boolean enable, String tag) {
	}

	@Override
	public void billingSuccess(Context context, int requestCode, int resultCode, Intent data, Callback<BillingPostResponse> callback) {
	}

	@Override
	public void billingPurchase(Activity activity, String orderId, String SKU, String purchaseType) {
		Log.i(TAG, "billingPurchase " + orderId + " " + SKU + " " + purchaseType + ": no Google Play in this build, nothing bought");
		purchases.add(new String[] { orderId, SKU, purchaseType });
	}

	@Override
	public boolean isBillingInitiated() {
		return billingInitiated;
	}

	@Override
	public List<String> getAllGooglePlayActiveSubscriptions(Context context) {
		List<String> subscriptions = new ArrayList<String>();
		if (activeSubscription != null) {
			subscriptions.add(activeSubscription);
		}
		return subscriptions;
	}

	@Override
	public SubscriptionResponse getGooglePlaySubscriptionHermes(Context context) {
		return null;
	}

	@Override
	public boolean isGooglePlaySubscriptionExpiredLocal(Context context) {
		return false;
	}

	@Override
	public boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException {
		return false;
	}

	@Override
	public void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date date) {
	}

	@Override
	public boolean isCarrierBillingSubscriptionExpiredLocal(Context context) {
		return false;
	}

	@Override
	public boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean forceCheck) {
		return false;
	}

	@Override
	public void setCarrierBillingSubscriptionTimeoutDate(Context context, Date date) {
	}

	@Override
	public void startSession(Activity activity) {
		Log.i(TAG, "session: " + activity.getClass().getSimpleName());
	}

	@Override
	public Scenario getScenario(Context context) {
		return null;
	}

	@Override
	public ScenarioV2 getScenarioV2(Context context) {
		return null;
	}

	@Override
	public String getScenarioV2Json(Context context) {
		return null;
	}

	@Override
	public UpdatePostResponse updateScenario(Context context, Integer timezone) {
		return null;
	}

	@Override
	public void webView(HermesWebView.IHermesWebViewActivityForResult iHermesWebView, String huid) {
	}

	@Override
	public Map<String, String> getUpdatedExternalBillingServerResponse() {
		return new HashMap<String, String>();
	}

	@Override
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context, String msisdn, String productId, Integer productType) throws IllegalArgumentException {
		return null;
	}

	@Override
	public GenericResponse syncSubscription(Context context, String msisdn, Long productId, String externalBillingServerEndPoint) {
		return null;
	}

	@Override
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, String msisdn, String productId, Long accountId, String pincode, Integer productType) throws IllegalArgumentException {
		return carrierResponse(NO_CARRIER_BILLING);
	}

	@Override
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincode(Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) throws IllegalArgumentException {
		return null;
	}

	@Override
	public CarrierSubscriptionCompleteFlowResponse restoreCarrierSubscription(Context context, String msisdn, String productId, Long accountId, String pincode) throws IllegalArgumentException {
		return carrierResponse(NO_SUBSCRIPTION_TO_RESTORE);
	}

	@Override
	public CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) throws IllegalArgumentException {
		return null;
	}

	@Override
	public boolean isSubscriptionsSupported() {
		return false;
	}

	@Override
	public void carrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String pincode, Integer carrier) throws IllegalArgumentException {
		deliver(observer, carrierResponse(NO_CARRIER_BILLING));
	}

	@Override
	public void carrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String pincode, Integer carrier, boolean blackListCustomerTriggerBlock) throws IllegalArgumentException {
	}

	@Override
	public void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest carrierSubscriptionCompleteFlowRequest, boolean blackListCustomerTriggerBlock) throws IllegalArgumentException {
	}

	@Override
	public void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest carrierSubscriptionCompleteFlowRequest) throws IllegalArgumentException {
	}

	@Override
	public void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String pincode) throws IllegalArgumentException {
		deliver(observer, carrierResponse(NO_SUBSCRIPTION_TO_RESTORE));
	}

	@Override
	public void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String pincode, boolean ignoreCancelAndExpireDate) throws IllegalArgumentException {
	}

	@Override
	public CarrierSubscriptionInformation syncCarrierSubscription(Context context, String msisdn, Long productId, String priceCharge) {
		return null;
	}

	@Override
	public CarrierCancelResponse cancelCarrierSubscription(Context context, String msisdn, Long productId, String priceCharge) {
		return null;
	}

	@Override
	public void googlePlayBilling(Context context, String externalBillingServerAddress, String messageID, String uniqueSignatureID, String payload, EventListener eventListener) {
	}

	@Override
	public void init(Context context, Properties props, String amid, String appKey, boolean urlMode, Map<String, String> pincodeExpectedTimeLimit, String externalBillingServerEndPoint, ScenarioV2 scenario, InstallEventListener pListener, boolean forcePartnerResponse) {
	}

	@Override
	public void validateKey(String amid, String appKey) {
	}

	@Override
	public void validateKey(String amid, String appKey, EventListener eventListener) {
	}

	@Override
	public MID getMID(Context context) {
		return null;
	}

	@Override
	public String getMIDJson(Context context) {
		return null;
	}

	@Override
	public List<InboxMessage> getInboxMessages(Context context, InboxMessageStatusEnum inboxMessageStatusEnum) {
		return new ArrayList<InboxMessage>();
	}

	@Override
	public int getMessagesCount(Context context, InboxMessageStatusEnum inboxMessageStatusEnum) {
		return 0;
	}

	@Override
	public void updateMessageStatus(Context context, String messageId, InboxMessageStatusEnum inboxMessageStatusEnum) {
	}
}
