/*
 * Runs a carrier-billing signup as a chain of dialogs: a number-entry dialog, a waiting-for-SMS
 * countdown and a pincode dialog, all backed by one SDK instance from HermesSDKFactory. The entry
 * dialog checks the typed area code and number, saves them, and looks up the number's carrier over
 * HTTP; only a lookup answer of "2" starts the SDK subscription flow. The SDK reports back through
 * CarrierObserver, which closes the progress dialog, stops the countdown and opens the success or
 * confirm dialog. The nested dialogs share the outer class's static fields, so the outer
 * onCreateView must run first to fill them in.
 */
package com.drabeza.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.android.concursos.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.Observer;

public class CarrierBillingWelcomeDialogFragment extends DialogFragment {

	public static final String SIGNPACKAGE = "sign_package";
	public final static String NEWS_PUSH_NOTIFICATIONS_KEY_PREF = "notifyNews";
	public static final int GOOGLE_PLAY_REQUEST_CODE = 1001;
	public static final String EXPIRATION_DATE = "expiration_date";
	
	/**
	 * Shared by all three dialogs and the observer, so every SDK call goes through one instance.
	 */
	public static IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	/**
	 * Set in the outer onCreateView; PINFragment writes the stored subscription through it, so it
	 * is null until that view has been created.
	 */
	static SharedPreferences sp;
	/**
	 * Static so PINFragment's background task can cancel the dialog it opened once the pincode
	 * check returns.
	 */
	static ProgressDialog dialogCheckingPincodeDialog;
	private ImageView closeDialog;
	private EditText dddEdit;
	private Button tryFreeButton;
	private View _view;
	/**
	 * Support fragment manager that the observer, timer and tasks use to show the next dialog
	 * without holding a fragment reference.
	 */
	public static FragmentManager _fm;
	private EditText cellNumberEdit;
	/**
	 * Opened when the carrier lookup starts and closed either by the lookup failing or by
	 * CarrierObserver.update, so it can stay on screen across the whole SDK flow.
	 */
	private static ProgressDialog sendingSignRequestDialog;
	/**
	 * Countdown started by WaitingSMSFragment; CarrierObserver cancels it on any SUCCESS, FAILURE
	 * or TIMEOUT result, so the pincode dialog opens only if no answer arrives within the
	 * countdown.
	 */
	private static CountDownTimer timer;

	/**
	 * Reloaded from a string resource on each outer onCreateView; PINFragment overwrites it with
	 * -3 after a failed pincode subscription.
	 */
	static Long carrierId = 0L;
	static String phone = "";
	/**
	 * Promotion length passed to every subscription call.
	 */
	static int promotionDays = 7;
	static String sku;
	/**
	 * Copied from sku when the class is initialised, before sku has a value, so it stays null
	 * until a SUCCESS response supplies the subscription's external product id.
	 */
	static String signPackage = sku;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Called before the dialog's content is set, as Window.requestFeature requires; the
		// transparent background lets the inflated layout draw its own frame.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		_view = inflater.inflate(R.layout.layout_carrier_billing_welcome, container,
				false);
		
		// Loads the shared statics the nested dialogs rely on; the phone saved by an earlier
		// attempt is read back here.
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sku = getString(R.string.hermesSKU);
		phone = sp.getString("phone", null);
		// Long.parseLong throws NumberFormatException if the resource is not a plain number;
		// PINFragment only proceeds when this value is 2.
		carrierId =  Long.parseLong(getString(R.string.CARRIER_ID));
		
		final CarrierObserver observer = new CarrierObserver(getActivity());
		_fm = getActivity().getSupportFragmentManager();
		tryFreeButton = (Button) _view.findViewById(R.id.tryFreeButton);
		dddEdit = (EditText) _view.findViewById(R.id.dddEditText);
		cellNumberEdit = (EditText) _view.findViewById(R.id.cellNumberEditText);
		closeDialog = (ImageView) _view.findViewById(R.id.closeButton);
		
		tryFreeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, otherwise the incomplete-info dialog is shown.
				if (!dddEdit.getText().toString().equals("")
						&& !cellNumberEdit.getText().toString().equals("")) {
					// An area code under two characters is rejected before any request is made.
					if (dddEdit.getText() != null
							&& dddEdit.getText().toString().length() < 2) {

						AlertDialog prefixInfoDialog = new AlertDialog.Builder(
								getActivity())
								.setMessage(
										getActivity().getString(R.string.badPrefix))
								.setNeutralButton(
										getActivity().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											// The empty OK handler only lets the neutral button
											// close the dialog, because it is not cancelable.
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).create();
						prefixInfoDialog.setCancelable(false);
						prefixInfoDialog.show();

					} else {

						// Builds the number as "55" + area code + number, for example "11" and
						// "987654321" give "5511987654321".
						phone = "55" + dddEdit.getText().toString()
								+ cellNumberEdit.getText().toString();

						// The two fixed characters and an area code of at least two leave the
						// local number needing six or more digits: "21" plus "12345" gives
						// "552112345", length 9, which is rejected.
						if (phone.length() < 10) {

							AlertDialog cellInfoDialog = new AlertDialog.Builder(
									getActivity())
									.setMessage(
											getActivity().getString(
													R.string.badMsisdn))
									.setNeutralButton(
											getActivity()
													.getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

												}
											}).create();

							cellInfoDialog.setCancelable(false);

							cellInfoDialog.show();

						} else {
						
							// commit writes synchronously, so the number is on disk before the
							// request and is read back the next time the dialog opens.
							sp.edit().putString("phone", phone).commit();
						
							// The progress dialog can be cancelled by the back key but not by
							// touching outside; on the success path it stays up until
							// CarrierObserver closes it.
							sendingSignRequestDialog = ProgressDialog.show(getActivity(),
									getString(R.string.pleaseWait), getString(R.string.sendingRequest),
									true, true, new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											dialog.dismiss();
										}
									});
							sendingSignRequestDialog.setCanceledOnTouchOutside(false);
						
							// Looks up the carrier of the typed number; "2" means the supported carrier
							AsyncTask<String, Void, String> async = new AsyncTask<String, Void, String>() {
								@Override
								protected String doInBackground(String... params) {
									// This local String shadows the static carrierId for the rest
									// of doInBackground only.
									String carrierId = null;
									
									try {
										// URL-encodes the number so it can go in the query string.
										String url = "https://carrier-lookup.example/api/1.0/services/findCarrier?msisdn="
												+ URLEncoder.encode(phone, "UTF-8");
										URL obj = new URL(url);
										HttpURLConnection con = (HttpURLConnection) obj.openConnection();
										// getInputStream throws IOException on connection errors
										// and on HTTP error statuses, which leads to a null
										// result.
										BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
										String inputLine;
										StringBuffer response = new StringBuffer();

										while ((inputLine = in.readLine()) != null) {
											response.append(inputLine);
										}
										in.close();
										
										// Takes the text between the last ':' and the last '}', so
										// a body like {"id":2} yields "2"; a body without '}'
										// makes substring throw, caught below as null.
										carrierId = response.substring(response.lastIndexOf(":") + 1, response.lastIndexOf("}"));
										
										Log.i("response", response.toString());
									
									} catch (UnknownHostException unkExc){
										unkExc.printStackTrace();
										carrierId = "nonet"; 
									} catch (IOException ioe) {
										ioe.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									return carrierId;
								}
								
								protected void onPostExecute(String result) {
									
									// Runs on the main thread; only the exact string "2" proceeds.
									if (result != null && result.equals("2")) {

									// Passes the static carrierId loaded from resources, not the
									// looked-up string, and leaves the progress dialog for the
									// observer to close.
									hermesSDK.carrierSubscriptionCompleteFlow(getActivity(),
											observer, phone, carrierId, sku, promotionDays);
									
									} else {
										
										if (sendingSignRequestDialog != null) {
											sendingSignRequestDialog.cancel();
										}
										
										if (result != null && result.equals("nonet")) {
											// Skips the toast while the activity is finishing.
											if (!getActivity().isFinishing()) {
												Toast.makeText(getActivity(), getString(R.string.noNetwork),
														Toast.LENGTH_SHORT).show();
											}
										} else {
									    	if (!getActivity().isFinishing()) {
									    		Toast.makeText(getActivity(), getString(R.string.notClaroMsisdn),
									    				Toast.LENGTH_SHORT).show();
									    	}
										}
									}
								}
							};
							
							async.execute(phone);
						}
					}
				} else {

					AlertDialog incompleteInfoDialog = new AlertDialog.Builder(
							getActivity())
							.setMessage(
									getActivity().getString(R.string.incompleteInfo))
							.setNeutralButton(
									getActivity().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).create();
					incompleteInfoDialog.setCancelable(false);
					incompleteInfoDialog.show();

				}

			}
		});

		closeDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return _view;
	}
	
	/**
	 * Receives the SDK's result object for both new and restored subscriptions and picks the next
	 * dialog from its result.
	 */
	static class CarrierObserver implements Observer {
		
		FragmentActivity mainActivity;
		private CarrierBillingWelcomeDialogFragment welcomeDialogFragment;
		
		public CarrierObserver(FragmentActivity activity) {
			this.mainActivity = activity;
		}

		@Override
		public void update(Observable observable, Object hermesResponse) {
			// Casts unconditionally, so any other argument type raises ClassCastException.
			CarrierSubscriptionCompleteFlowResponse response = (CarrierSubscriptionCompleteFlowResponse) hermesResponse;
			
			// Closes the progress dialog first, so it disappears for every outcome, including
			// results that match no case below.
			if (sendingSignRequestDialog != null) {
				sendingSignRequestDialog.cancel();
			}
			
			if(response.getResult() != null) {
				switch(response.getResult()) {
				case SUCCESS:
					if (timer != null) {
						timer.cancel();
					}
					
					if (response.getSubscription() != null) {
						// Records the product id that PINFragment later stores and sends when the
						// user has no verified number.
						signPackage = response.getSubscription().getExternalProductId();	
					}
					
					CarrierBillingSuccessDialogFragment carrierBillingSuccessFrag = new CarrierBillingSuccessDialogFragment();
					carrierBillingSuccessFrag.show(_fm, "success_fragment");

					break;
				case FAILURE:
					if (timer != null) {
						timer.cancel();
					}
					
					// A FAILURE with this exact status message is ignored silently; any other
					// failure is logged and shown as a toast.
					if (response.getStatusMessage() != null && 
							response.getStatusMessage().equals("there is no subscription to restore")) {
					} else {
						
						Log.i("ERROR", response.getStatusMessage());
						
						Toast.makeText(mainActivity, mainActivity.getString(R.string.billingFailureMessage),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case TIMEOUT:
					if (timer != null) {
						timer.cancel();
					}
					// A timeout hands over to the confirm dialog.
					CarrierBillingConfirmDialogFragment billingConfirmDialog = new CarrierBillingConfirmDialogFragment();
					billingConfirmDialog.show(_fm, "fragment_billing_confirm");
					break;
				}
			} else {
				if (response.getStatusMessage() != null) {
					System.out.println(response.getStatusMessage());
				}
				
				// The missing-result toast is posted through runOnUiThread, so it can be shown
				// whichever thread calls update.
				mainActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(mainActivity, "Não foi recebida uma resposta válida do servidor", Toast.LENGTH_LONG).show();
						
					}
				});
			}
		
		}
	}
	
	/**
	 * Waits for the SMS carrying the pincode: it starts either a restore or a new subscription,
	 * then counts down 45 seconds before opening PINFragment.
	 */
	public static class WaitingSMSFragment extends DialogFragment {

		public Activity activity;
		TextView timerText;

		@Override
		public void onAttach(Activity activity) {
			// Keeps the host activity for the SDK calls, which run before getActivity would be
			// needed elsewhere.
			this.activity = activity;
			super.onAttach(activity);
		}

		@Override
		public void onStart() {
			super.onStart();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			final View view = inflater.inflate(R.layout.layout_carrier_wait_sms,
					container, false);
			
		
			final CarrierObserver observer = new CarrierObserver(getActivity());
			
			Bundle carrierBillingArgs = getArguments();
			// The CHECK_SUBSCRIPTION argument selects restoring an existing subscription
			// instead of starting a new subscription flow

			final AsyncTask<String, Void, Long> alreadySignedFlow = new AsyncTask<String, Void, Long>() {

				@Override
				protected Long doInBackground(String... params) {

					// Result codes: 200 after starting a restore, -2 when the user has no verified
					// number, and 2 or -1 otherwise.
					Boolean alreadySigned = false;
					Long success = -1L;

					if (success != null && success.equals(2L)) {

						UserObject user = hermesSDK.getUser(activity);

						if (!user.getVerifiedMsisdn().equals("")) {

							hermesSDK.restoreCarrierSubscriptionCompleteFlow(activity,
									observer, phone, carrierId, sku);
							success = 200L;

						} else {

							if (!alreadySigned) {
								success = -2L;

							} else {
								success = 2L;
							}

						}
					}

					return success;
				}

				@Override
				protected void onPostExecute(Long result) {

					try {
						// Runs on the main thread: 2 opens the success dialog, -2 does nothing and
						// -1 shows the invalid-carrier toast; exceptions are only logged.
						if (result != null && result.equals(2L)) {

							CarrierBillingSuccessDialogFragment successFrag = new CarrierBillingSuccessDialogFragment();
							successFrag.show(_fm, "success_fragment");

						} else if (result != null && result.equals(-2L)) {

						} else if (result != null && result == -1L) {
							Toast.makeText(getActivity(),
									getString(R.string.invalidCarrier),
									Toast.LENGTH_SHORT).show();

						}

					} catch (Exception e) {

						Log.e("TAG", e.getMessage());
					}

				}
			};
			
			// Without arguments, as when PINFragment's resend button creates this fragment, the
			// subscription flow is started directly on the main thread.
			if (carrierBillingArgs != null && carrierBillingArgs.getBoolean("CHECK_SUBSCRIPTION") == true) {
				alreadySignedFlow.execute("");
			} else {
				hermesSDK.carrierSubscriptionCompleteFlow(activity, observer, phone, carrierId, sku, promotionDays);
			}
			
					if (!getActivity().isFinishing()) {
						timerText = (TextView) view.findViewById(R.id.smsTimerText);

						// Ticks every 1000 ms showing whole seconds left, for example 44999 ms
						// shows 44.
						timer = new CountDownTimer(45000, 1000) {

							public void onTick(long millisUntilFinished) {
								timerText.setText((millisUntilFinished / 1000)
										+ "");
							}

							// Opens the pincode dialog only while the activity is still attached
							// and not finishing.
							public void onFinish() {
								if (getActivity() != null
										&& getActivity() instanceof FragmentActivity
										&& !getActivity().isFinishing()) {
									if (timerText != null)
										timerText.setText("0");
									PINFragment dpf = new PINFragment();
									dpf.show(_fm, "pinfragment");
								}
							}

						};

						// Assigning to the shared field lets CarrierObserver cancel this countdown
						// as soon as the SDK answers.
						if (timer != null)
							timer.start();

					}

			return view;
		}

	}

	/**
	 * Collects the SMS pincode and submits it to the SDK from a background task; the task's Long
	 * result chooses the dialog or toast shown afterwards.
	 */
	public static class PINFragment extends DialogFragment {
		public Activity activity;
		private Button goOnButton;
		/**
		 * Static so the background task and the resend handler read the same field.
		 */
		static EditText codeEditText;
		private Button resendPincode;

		@Override
		public void onAttach(Activity activity) {
			this.activity = activity;
			super.onAttach(activity);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			final View view = inflater.inflate(R.layout.layout_carrier_pincode,
					container, false);
			codeEditText = (EditText) view.findViewById(R.id.codeEditText);
			goOnButton = (Button) view.findViewById(R.id.goOnButton);
			resendPincode = (Button) view.findViewById(R.id.goResendPincode);

			activity.getWindow().setSoftInputMode(240);
			
			goOnButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (codeEditText.getText() != null
							&& !codeEditText
									.getText()
									.toString()
									.equals("")) {

						// Not cancelable, so it stays until onPostExecute closes it.
						dialogCheckingPincodeDialog = ProgressDialog.show(
								activity, getString(R.string.pleaseWait),
								getString(R.string.checkingPincode), true,
								false, new OnCancelListener() {
									@Override
									public void onCancel(
											DialogInterface dialog) {
										dialog.dismiss();

									}
								});

						AsyncTask<String, Void, Long> subscribeFlow = new AsyncTask<String, Void, Long>() {

							@Override
							protected Long doInBackground(String... params) {

								// Reads the shared carrierId; any value other than 2 makes the
								// task return null and show the invalid-carrier toast.
								Long s = carrierId;
								if (s != null && s.equals(2L)) {

									UserObject user = hermesSDK
											.getUser(activity);
									
									Bundle pinFragArgs = getArguments();

									if (user.getVerifiedMsisdn() != null
											&& !user.getVerifiedMsisdn().equals(
													"")) {

										// Number already verified: subscribe by pincode unless only checking
										if (pinFragArgs == null || !pinFragArgs.getBoolean("CHECK_SUBSCRIPTION")) {

											// A synchronous SDK call, which is why it runs inside
											// doInBackground.
											CarrierSubscriptionCompleteFlowResponse response = hermesSDK
													.subscribeByPincode(
															activity,
															codeEditText.getText()
																	.toString(),
															phone, carrierId,
															sku, promotionDays);

											if (response
													.getResult()
													.equals(CarrierBillingCompleteFlowResultEnum.SUCCESS)) {
												sp.edit().putString("sign_package", signPackage).commit();
												sp.edit().putString(EXPIRATION_DATE,
														response.getSubscription().getExpirationDate()).commit();
												// Returns 2, which opens the success dialog.
												return s;
											}

											if (response.getResult().equals(
													CarrierBillingCompleteFlowResultEnum.FAILURE)) {
												// Overwrites the shared carrierId, so every later
												// run of this task in the process sees -3 and
												// returns null.
												carrierId = -3L;
											}
										}

										// 200 matches no branch in onPostExecute, so only the
										// progress dialog is closed.
										s = 200L;

									} else if (pinFragArgs != null && pinFragArgs.getBoolean("CHECK_SUBSCRIPTION") == true) {
											
											// Restore call with a null observer; the result is
											// read straight from the returned response.
											CarrierSubscriptionCompleteFlowResponse hasMonthlySubscription = hermesSDK
													.restoreCarrierSubscription(
															activity, null,
															phone, s, sku);
											
											if (hasMonthlySubscription.getResult().equals(
													CarrierBillingCompleteFlowResultEnum.SUCCESS)) {
												sp.edit().putString("sign_package", sku).commit();
												sp.edit().putString(EXPIRATION_DATE, 
														hasMonthlySubscription.getSubscription().getExpirationDate()).commit();
											}
											
											// Maps the restore outcome to 2 (success dialog) or
											// -2.
											s = hasMonthlySubscription.getResult().equals(CarrierBillingCompleteFlowResultEnum.SUCCESS) ? 2L : -2L;
											
									} else {
										
										// Without a verified number this path sends signPackage
										// rather than sku.
										CarrierSubscriptionCompleteFlowResponse response = hermesSDK
												.subscribeByPincode(
														activity,
														codeEditText.getText()
																.toString(),
														phone, s,
														signPackage, promotionDays);

										if (response
												.getResult()
												.equals(CarrierBillingCompleteFlowResultEnum.SUCCESS)) {
											
											sp.edit().putString("sign_package", signPackage).commit();
											sp.edit().putString(EXPIRATION_DATE, response.getSubscription().getExpirationDate()).commit();

										} else if (response.getResult().equals(
												CarrierBillingCompleteFlowResultEnum.FAILURE)) {

											// -3 produces the invalid-pincode toast.
											s = -3L;
										}
									}
								} else {
									s = null;
								}

								return s;
							}

							@Override
							protected void onPostExecute(Long result) {
								// Exceptions from showing the dialog or toast are caught and
								// logged.
								try {
									if (dialogCheckingPincodeDialog != null)
										dialogCheckingPincodeDialog.cancel();

									if (result == null) {
										Toast.makeText(
												getActivity(),
												getString(R.string.invalidCarrier),
												Toast.LENGTH_SHORT).show();
									} else if (result != null
											&& result.equals(2L)) {

										CarrierBillingSuccessDialogFragment pinFrag = new CarrierBillingSuccessDialogFragment();
										pinFrag.show(_fm, "fragment_billing_success");

									} else if (result != null
											&& result.equals(-2L)) {
										Bundle args = new Bundle();

									} else if (result != null
											&& result == -3L) {
										Toast.makeText(
												getActivity(),
												getString(R.string.invalidPincode),
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {

									Log.e("TAG", e.getMessage());
								}

							}
						};

						subscribeFlow.execute(phone);
					} else {

						Toast.makeText(getActivity(),
								getString(R.string.invalidPincode),
								Toast.LENGTH_SHORT).show();

					}
				}
			});
			// Requires a non-empty code field, then opens a new WaitingSMSFragment, which restarts
			// the subscription flow and a fresh 45-second countdown.
			resendPincode.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (codeEditText.getText() != null
							&& !codeEditText.getText().toString().equals("")) {
						WaitingSMSFragment waitingFrag = new WaitingSMSFragment();
						waitingFrag.show(_fm, "waiting_fragment");
					} else {
						AlertDialog incompletePincode = new AlertDialog.Builder(
								getActivity())
								.setMessage(
										getActivity().getString(R.string.emptyPincode))
								.setNeutralButton(
										getActivity().getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).create();
						incompletePincode.setCancelable(false);
						incompletePincode.show();
					}
				}
			});

			return view;

		}

	}

}
