/*
 * Shows a dialog where the user enters an SMS pincode to complete a carrier subscription through
 * the Hermes SDK. onCreateView loads the phone, SKU, carrier id and fragment manager into static
 * fields that the confirm button's AsyncTask reads, so it must run before confirm is pressed. The
 * task chooses subscribe, restore or neither from the user's verified number and the
 * CHECK_SUBSCRIPTION argument. On success it writes the SKU and expiration date to default shared
 * preferences, and its Long result is mapped by onPostExecute to a success dialog or a toast.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabeza.android.concursos.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;

public class CarrierBillingConfirmDialogFragment extends DialogFragment
{

	private View _view;

	private EditText codeEditText;
	private Button confirmButton;
	private Button changeNumberButton;
	private ImageView closeDialog;

	public static IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();


	/**
	 * Static so the dialog shown from doInBackground can be cancelled in onPostExecute.
	 */
	private static ProgressDialog checkingPincodeDialog;

	private static String sku;

	private static String phone = "";

	private static Long carrierId = 0L;
	
	public static final String SIGNPACKAGE = "sign_package";

	public static final String EXPIRATION_DATE = "expiration_date";

	private static int promotionDays = 7;

	private static String signPackage = sku;

	static SharedPreferences sp;
	
	public static FragmentManager _fm;
	
	private static CountDownTimer timer;
	
	public static final int GOOGLE_PLAY_REQUEST_CODE = 1001;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		
		// The title feature must be requested before the dialog's content is set, which happens
		// after onCreateView returns; the transparent background lets the layout draw its own
		// frame.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				     
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		_view = inflater.inflate(R.layout.layout_carrier_billing_confirm, container, false);
		
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		sku = this.getString(R.string.hermesSKU);
		
		// Null when no phone was saved under "phone"; it is passed unchanged to the SDK calls.
		phone = sp.getString("phone", null);
		
		// Long.parseLong throws NumberFormatException if the resource text is not a number.
		carrierId = Long.parseLong(getString(R.string.CARRIER_ID));
		
		_fm = getActivity().getSupportFragmentManager();
		
		codeEditText = (EditText) _view.findViewById(R.id.smsCodeInsertEditText);
		confirmButton = (Button) _view.findViewById(R.id.confirmButton);
		changeNumberButton = (Button) _view.findViewById(R.id.changeNumberButton);
		closeDialog = (ImageView) _view.findViewById(R.id.closeButton);		
		
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// An empty code never starts the task; the alert below is not cancelable, so only
				// its OK button closes it.
				if(codeEditText.getText() != null && !codeEditText.getText().toString().equals(""))
				{
					if(getActivity() != null)
					{
						new AsyncTask<String, Void, Long>()
						{
							@Override
							protected Long doInBackground(String... params) 
							{
								System.out.println("background confirm");
								Long carrier = carrierId;	
								// Only carrier id 2 is handled; any other id returns null, shown
								// as an invalid carrier toast.
								if(carrier != null && carrier.equals(2L))
								{
									CarrierSubscriptionCompleteFlowResponse response;
									UserObject user = hermesSDK.getUser(getActivity());
									Bundle bundle = getArguments();
									// user already has a verified number
									if(user != null && user.getVerifiedMsisdn() != null && !user.getVerifiedMsisdn().equals(""))
									{									
										// With a verified number, the pincode subscription runs
										// only when CHECK_SUBSCRIPTION is absent or false.
										if(bundle == null || !bundle.getBoolean("CHECK_SUBSCRIPTION"))
										{
											response = hermesSDK.subscribeByPincode(
													getActivity(),
													codeEditText.getText().toString(),
													phone,
													carrierId,
													sku,
													promotionDays);
											
											if(response.getResult().equals(CarrierBillingCompleteFlowResultEnum.SUCCESS))
											{
												// Each value uses its own editor and commit, which
												// writes synchronously on this background thread.
												sp.edit().putString(SIGNPACKAGE, sku).commit();
												sp.edit().putString(EXPIRATION_DATE, response.getSubscription().getExpirationDate()).commit();
												return carrier;
											}
											
											if(response.getResult().equals(CarrierBillingCompleteFlowResultEnum.FAILURE))
												carrierId = -3L;
										}
										// Any outcome of this verified-number branch other than a
										// successful subscription returns 200, which onPostExecute
										// has no branch for, so nothing is shown.
										carrier = 200L;
										return carrier;
									}
									
									// For an unverified user, CHECK_SUBSCRIPTION restores without
									// a pincode and returns 2 on success or -2 otherwise.
									if(bundle != null && bundle.getBoolean("CHECK_SUBSCRIPTION"))
									{
										response = hermesSDK.restoreCarrierSubscription(getActivity(), null, phone, carrier, sku);
										
										if(response.getResult().equals(CarrierBillingCompleteFlowResultEnum.SUCCESS))
										{
											sp.edit().putString(SIGNPACKAGE, sku).commit();												
											sp.edit().putString(EXPIRATION_DATE, response.getSubscription().getExpirationDate()).commit();
										}
										
										carrier = response.getResult().equals(CarrierBillingCompleteFlowResultEnum.SUCCESS)? Long.valueOf(2L) : Long.valueOf(-2L);
										return carrier;
									}
									
									// Posted to the UI thread because doInBackground runs off it;
									// the dialog is not cancelable, so it stays until
									// onPostExecute cancels it.
									getActivity().runOnUiThread(new Runnable() 
									{
										@Override
										public void run() 
										{
											checkingPincodeDialog = ProgressDialog.show(getActivity(), getString(R.string.pleaseWait), getString(R.string.checkingPincode), true, false, new DialogInterface.OnCancelListener() 
											{
												@Override
												public void onCancel(DialogInterface dialog) 
												{
													dialog.dismiss();
												}
											});
											checkingPincodeDialog.setCanceledOnTouchOutside(false);
										}
									});
								
									response = hermesSDK.subscribeByPincode(
											getActivity(),
											codeEditText.getText().toString(),
											phone,
											carrier,
											sku,
											promotionDays);
									 
									if(response.getResult().equals(CarrierBillingCompleteFlowResultEnum.SUCCESS))
									{
										sp.edit().putString(SIGNPACKAGE, sku).commit();
										// Here the expiration date is stored only when the
										// response carries a subscription; the SKU is stored
										// either way.
										if (response.getSubscription() != null)
										{
											sp.edit().putString(EXPIRATION_DATE, response.getSubscription().getExpirationDate()).commit();
										}
										return carrier;
									}
									
									// A result that is neither SUCCESS nor FAILURE leaves carrier
									// at 2, so onPostExecute also shows it as success.
									if(response.getResult().equals(CarrierBillingCompleteFlowResultEnum.FAILURE))
										carrier = -3L;
								}
								else
									carrier = null;
								
								System.out.println("carrier: " + carrier);
									
								return carrier;
							}
			
							@Override
							protected void onPostExecute(Long result) 
							{
								try
								{
									// This dialog is set only on the unverified subscribe path.
									if(checkingPincodeDialog != null)
										checkingPincodeDialog.cancel();
									
									// OPERATOR NULL OR NOT ONE OF THE VALID ENUMERATOR ITEMS
									if(result == null)
									{
										Toast.makeText(getActivity(), getString(R.string.invalidCarrier), Toast.LENGTH_SHORT).show();
									}
									// SUCCESS ON THE SUBSCRIPTION OPERATION
									else if(result != null && result.equals(2L))
									{
										CarrierBillingSuccessDialogFragment pinFrag = new CarrierBillingSuccessDialogFragment();
										// Uses the activity's support fragment manager saved in
										// onCreateView.
										pinFrag.show(_fm, "fragment_billing_success");
									}
									// ERROR ON THE RESTORE OPERATION
									else if(result != null && result.equals(-2L))
									{
										// nothing is shown here
									}
									// ERROR ON THE SUBSCRIPTION OPERATION
									else if(result != null && result.equals(-3L))
									{		
										Toast.makeText(getActivity(), getString(R.string.invalidPincode), Toast.LENGTH_SHORT).show();
									}							
								}
								catch(Exception e)
								{
									Log.e("carrier billing confirm", e.getMessage());
								}
								
							}
						}.execute(phone);
					}
				}
				else
				{
					AlertDialog emptyCodeDialog = new AlertDialog.Builder(getActivity())
					.setMessage(getActivity().getString(R.string.codeNotInserted))
					.setNeutralButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {							
						public void onClick(DialogInterface dialog, int whichButton) {}
							})
							.create();

					emptyCodeDialog.setCancelable(false);
					emptyCodeDialog.show();	
				}
			}
		});

		changeNumberButton.setOnClickListener(new View.OnClickListener() 
		{						
			@Override
			public void onClick(View v) 
			{
				// This button and the close icon only dismiss; no SDK call is made.
				dismiss();
			}
		});

		closeDialog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dismiss();
			}
		});
		
		return _view;
	}

}
