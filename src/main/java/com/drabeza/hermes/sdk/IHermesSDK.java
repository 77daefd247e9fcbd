/*
 * Contract of the Hermes SDK that the app gets from HermesSDKFactory.getHermesSDK. It covers
 * setup, event and push reporting, user and feedback calls, pincode and carrier subscription
 * flows, Google Play billing through IabHelper listeners, scenarios, MID data and inbox messages.
 * Many operations come as overload families that differ by an added EventListener, Callback or
 * Observer, by a trailing boolean option, or by a request object that bundles the loose
 * parameters. Members written without public abstract are still public and abstract, as every
 * body-less interface method is. Utils.isUserSubscribed relies on
 * getAllGooglePlayActiveSubscriptions returning a list it can iterate.
 */
package com.drabeza.hermes.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.MobileAppTracker;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.activities.HermesWebView;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.MID;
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
import com.drabeza.hermes.sdk.enums.CurrencyEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.impl.util.Callback;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;

public interface IHermesSDK {

    /**
     * One of four init overloads: this base form, one that adds a ScenarioV2 and an
     * InstallEventListener, one that further adds forcePartnerResponse, and one that takes
     * everything as an InitObject.
     */
    public abstract void init(final Context context, final Properties props, final String amid, final String appKey,
                              final boolean urlMode, Map<String, String> pincodeExpectedTimeLimit,
                              String externalBillingServerEndPoint);

    public abstract void init(final Context context, final Properties props, final String amid, final String appKey,
                              final boolean urlMode, Map<String, String> pincodeExpectedTimeLimit, String externalBillingServerEndPoint,
                              ScenarioV2 scenario, InstallEventListener pListener);

    public abstract void init(final InitObject initObject);

    /**
     * Interface fields are implicitly static and final; billingStartSetup and billingPurchase each
     * take a purchaseType string.
     */
    public static final String PURCHASE_TYPE_INAPP = "inapp";
    public static final String PURCHASE_TYPE_SUBS = "subs";

    /**
     * logEvent takes only a Context, while trackEvent also names the event.
     */
    public abstract void logEvent(Context context);

    public abstract void trackEvent(Context context, String eventName);

    public abstract void createBillingEvent(Context context, String eventName);

    /**
     * Deprecated listener form; the two-argument createBillingEvent above is the undeprecated one.
     */
    @Deprecated
    public abstract void createBillingEvent(Context context, String eventName,
                                            EventListener eventListener);

    /**
     * pushReceived and pushOpen each have a form with and a form without an EventListener, keyed
     * by notificationId.
     */
    public abstract void pushReceived(Context context, String notificationId);

    public abstract void pushReceived(Context context, String notificationId,
                                      EventListener eventListener);

    public abstract void pushOpen(Context context, String notificationId);

    public abstract void pushOpen(Context context, String notificationId,
                                  EventListener eventListener);

    /**
     * Two alive forms: one passes appId and urlMode explicitly, and the other passes only a
     * Context and a listener.
     */
    public abstract void alive(Context context, String appId, boolean urlMode,
                               EventListener eventListener);

    public abstract void alive(Context context, EventListener eventListener);

    public abstract UserObject getUser(Context context);

    /**
     * Both getUser forms return the UserObject directly, even the one that also takes a listener.
     */
    public abstract UserObject getUser(Context context, EventListener eventListener);

    /**
     * feedback carries an int rating and an int type along with free-text comment and contact
     * strings.
     */
    public abstract void feedback(Context context, int rating, int type,
                                  String comment, String email, String phone);

    public abstract void feedback(Context context, int rating, int type,
                                  String comment, String email, String phone, EventListener eventListener);

    public abstract void updatePost(Context context, String postId, MID mid,
                                    String scope, String carrier);

    public abstract void updatePost(Context context, String postId, MID mid,
                                    String scope, String carrier, EventListener eventListener);

    /**
     * Both buffered-event calls are scoped by an EventsEnum value as well as a Context.
     */
    public abstract void registerSyncBufferEvents(Context context, EventsEnum eventType);

    public abstract int getUnregisteredEventsCount(Context context, EventsEnum eventType);

    /**
     * Unlike most members, these two lookups take no Context.
     */
    public abstract Geolocation getGeolocationByIP(String ip);

    public abstract ParsePhoneResponse findCarrier(String phone);

    /**
     * Both sendPincode forms are deprecated; sendNewPincode below is the undeprecated pair.
     * java.security.InvalidParameterException extends IllegalArgumentException, so callers are not
     * forced to catch it.
     */
    @Deprecated
    public abstract GenericResponse sendPincode(String msisdn, Long productId) throws InvalidParameterException;

    @Deprecated
    public abstract void carrierBilling(Activity activity, String msisdn, String cellcId, String messageToSend, String shortCode, String carrier);

    @Deprecated
    public abstract GenericResponse sendPincode(SendPincodeRequest sendPincodeRequest) throws InvalidParameterException;

    public abstract GenericResponse sendNewPincode(String msisdn, Long productId, String carrier, Boolean urlMode) throws InvalidParameterException;

    public abstract GenericResponse sendNewPincode(SendNewPincodeRequest sendNewPincodeRequest) throws InvalidParameterException;

    /**
     * Three verifyPincode forms: msisdn with pincode, a token alone, or a VerifyPincodeRequest.
     */
    public abstract GenericResponse verifyPincode(String msisdn, String pincode) throws InvalidParameterException;

    public abstract GenericResponse verifyPincode(String token) throws InvalidParameterException;

    public abstract GenericResponse verifyPincode(VerifyPincodeRequest verifyPincodeRequest) throws InvalidParameterException;

    public abstract String validatePromocode(String promocode, String msisdn) throws InvalidParameterException;

    /**
     * The two deprecated forms return CreateSubscriptionResponse; the undeprecated one below takes
     * a CreateCarrierSubscriptionRequest and returns CreateCarrierSubscriptionResponse.
     * IllegalArgumentException is unchecked.
     */
    @Deprecated
    public abstract CreateSubscriptionResponse createANewCarrierSubscription(
            String msisdn, Long amountOfCents, CurrencyEnum currency, Float price)
            throws IllegalArgumentException;

    @Deprecated
    public abstract CreateSubscriptionResponse createANewCarrierSubscription(
            CreateSubscriptionRequest createSubscriptionRequest)
            throws IllegalArgumentException;

    public abstract CreateCarrierSubscriptionResponse createANewCarrierSubscription(
            CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest)
            throws IllegalArgumentException;

    /**
     * Takes the same request type as the undeprecated createANewCarrierSubscription.
     */
    public abstract CreateCarrierSubscriptionResponse subscribeInOneClick(CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest);

    public abstract SubscriptionResponse getSubscription(Context context,
                                                         String subscriptionId);

    /**
     * billingInit and billingUnbind form a pair that takes only a Context.
     */
    public abstract void billingInit(Context context);

    public abstract void billingUnbind(Context context);

    /**
     * Though named activity, the first parameter is typed Context; the setup listener type comes
     * from IabHelper.
     */
    public abstract void billingStartSetup(Context activity, String purchaseType,
                                           IabHelper.OnIabSetupFinishedListener listener);

    /**
     * Takes the requestCode, resultCode and Intent triple that Activity.onActivityResult receives,
     * and returns a boolean.
     */
    public abstract boolean billingHandleActivityResult(Context activity, int requestCode,
                                                        int resultCode, Intent data);

    /**
     * billingSuccess has this form and one that adds a Callback<BillingPostResponse>.
     */
    public abstract void billingSuccess(Context context, int requestCode,
                                        int resultCode, final Intent data);

    /**
     * Besides sku, requestCode and the IabHelper purchase listener, it takes an orderId and a
     * MobileAppTracker.
     */
    public abstract void billingLaunchPurchaseFlow(Activity activity, String sku,
                                                   int requestCode, IabHelper.OnIabPurchaseFinishedListener listener,
                                                   String orderId, MobileAppTracker mat);

    public abstract void billingQueryInventoryAsync(
            IabHelper.QueryInventoryFinishedListener listener);

    /**
     * Returns String-to-String entries for the given SKU and SKU list.
     */
    public abstract Map<String, String> billingQueryItems(Context context,
                                                          String SKU, ArrayList<String> skuList);

    /**
     * Takes a single SKU and returns an int.
     */
    public abstract int billingConsumeItem(Context context, String SKU);

    /**
     * Debug logging switch paired with a log tag.
     */
    public abstract void billingEnableDebugLogging(boolean enable, String tag);

    public abstract void billingSuccess(Context context, int requestCode,
                                        int resultCode, final Intent data,
                                        final Callback<BillingPostResponse> callback);

    public abstract void billingPurchase(Activity activity, String orderId,
                                         String SKU, String purchaseType);

    /**
     * Takes no arguments and returns a boolean for the billing initiated state.
     */
    public abstract boolean isBillingInitiated();

    /**
     * Utils.isUserSubscribed iterates the returned list directly and matches entries against a
     * subscription id with equals, so it must get a non-null list, possibly empty, of exact id
     * strings.
     */
    public abstract List<String> getAllGooglePlayActiveSubscriptions(
            Context context);

    public abstract SubscriptionResponse getGooglePlaySubscriptionHermes(
            Context context);

    /**
     * Local and store expiry checks share a Context parameter; only the store form declares
     * GooglePlayException.
     */
    public abstract boolean isGooglePlaySubscriptionExpiredLocal(Context context);

    public abstract boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException;

    /**
     * The Google Play timeout is given as a java.util.Date.
     */
    public abstract void setGooglePlayBillingSubscriptionTimeoutDate(
            Context context, Date date);

    /**
     * All three carrier-billing expiry members are deprecated; the setter omits abstract but,
     * having no body, is abstract anyway.
     */
    @Deprecated
    public abstract boolean isCarrierBillingSubscriptionExpiredLocal(Context context);

    @Deprecated
    public abstract boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean forceCheck);

    @Deprecated
    public void setCarrierBillingSubscriptionTimeoutDate(Context context,
                                                         Date date);

    public abstract void startSession(Activity activity);

    /**
     * getScenario is deprecated; getScenarioV2 and getScenarioV2Json give the V2 form as a
     * ScenarioV2 or as a String.
     */
    @Deprecated
    public abstract Scenario getScenario(Context context);

    public abstract ScenarioV2 getScenarioV2(Context context);

    public abstract String getScenarioV2Json(Context context);

    /**
     * Takes the timezone as a nullable Integer rather than an int.
     */
    public abstract UpdatePostResponse updateScenario(Context context,
                                                      Integer timezone);

    /**
     * Takes a HermesWebView activity-for-result interface and an huid string.
     */
    public abstract void webView(HermesWebView.IHermesWebViewActivityForResult iHermesWebView, String huid);

    public abstract Map<String, String> getUpdatedExternalBillingServerResponse();

    /**
     * subscribeByPincodeByMOFlow has this positional form and a SubscribeByPincodeRequest form
     * further down; subscribeByPincode is paired the same way.
     */
    public abstract CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(Context context,
                                                                                       String msisdn, String productId, Integer productType) throws IllegalArgumentException;

    /**
     * Takes the externalBillingServerEndPoint as a parameter, as the init overloads do.
     */
    public abstract GenericResponse syncSubscription(Context context, String msisdn,
                                                     Long productId, String externalBillingServerEndPoint);

    public abstract CarrierSubscriptionCompleteFlowResponse subscribeByPincode(
            Context context, String msisdn, String productId,
            Long accountId, String pincode, Integer productType) throws IllegalArgumentException;

    public abstract CarrierSubscriptionCompleteFlowResponse subscribeByPincode(
            Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) throws IllegalArgumentException;

    /**
     * Restore mirrors subscribeByPincode's positional parameters but takes no productType.
     */
    public abstract CarrierSubscriptionCompleteFlowResponse restoreCarrierSubscription(
            Context context, String msisdn, String productId,
            Long accountId, String pincode) throws IllegalArgumentException;

    public abstract CarrierSubscriptionCompleteFlowResponse subscribeByPincodeByMOFlow(
            Context context, SubscribeByPincodeRequest subscribeByPincodeRequest) throws IllegalArgumentException;

    public abstract boolean isSubscriptionsSupported();

    /**
     * Four void carrierSubscriptionCompleteFlow forms: two pass an Observer with positional
     * values, two pass a CarrierSubscriptionCompleteFlowRequest, and one of each pair adds
     * blackListCustomerTriggerBlock.
     */
    void carrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String pincode, Integer carrier) throws IllegalArgumentException;

    void carrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String pincode, Integer carrier, boolean blackListCustomerTriggerBlock) throws IllegalArgumentException;

    void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest carrierSubscriptionCompleteFlowRequest, boolean blackListCustomerTriggerBlock) throws IllegalArgumentException;

    void carrierSubscriptionCompleteFlow(Context context, CarrierSubscriptionCompleteFlowRequest carrierSubscriptionCompleteFlowRequest) throws IllegalArgumentException;

    /**
     * The restore flow has the Observer form and one that adds ignoreCancelAndExpireDate.
     */
    void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String pincode) throws IllegalArgumentException;

    void restoreCarrierSubscriptionCompleteFlow(Context context, Observer observer, String msisdn, Long productId, String pincode, boolean ignoreCancelAndExpireDate) throws IllegalArgumentException;

    /**
     * Sync and cancel take identical parameters and differ only in their return types.
     */
    public abstract CarrierSubscriptionInformation syncCarrierSubscription(
            Context context, String msisdn, Long productId, String priceCharge);
	
	public abstract CarrierCancelResponse cancelCarrierSubscription(
			Context context, String msisdn, Long productId, String priceCharge);

    /**
     * Returns void, so the only result channel in the signature is the EventListener.
     */
    public abstract void googlePlayBilling(
            Context context,
            String externalBillingServerAddress,
            String messageID,
            String uniqueSignatureID,
            String payload,
            EventListener eventListener);

    public abstract void init(Context context, Properties props, String amid,
                              String appKey, boolean urlMode,
                              Map<String, String> pincodeExpectedTimeLimit,
                              String externalBillingServerEndPoint, ScenarioV2 scenario,
                              InstallEventListener pListener, boolean forcePartnerResponse);

    /**
     * validateKey comes with and without an EventListener.
     */
    public abstract void validateKey(String amid, String appKey);

    public abstract void validateKey(String amid, String appKey, EventListener eventListener);

    /**
     * MID is available as an object or as a String.
     */
    public abstract MID getMID(Context context);

    public abstract String getMIDJson(Context context);

    /**
     * Inbox listing and counting both take an InboxMessageStatusEnum, which updateMessageStatus
     * also takes alongside a message id.
     */
    public abstract List<InboxMessage> getInboxMessages(
            Context context, InboxMessageStatusEnum inboxMessageStatusEnum);

    public abstract int getMessagesCount(Context context, InboxMessageStatusEnum inboxMessageStatusEnum);

    public abstract void updateMessageStatus(Context context, String messageId, InboxMessageStatusEnum inboxMessageStatusEnum);
}
