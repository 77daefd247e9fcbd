/*
 * Builds the settings screen and wires each control to preferences, local data or a subscription
 * flow. onCreateView reads the stored lesson count, state and interest filters, and subscription
 * end date, shows them, then attaches click handlers that delete offline lessons or saved exams,
 * open a list to pick states or interest areas, restore or buy a subscription through either
 * Google Play or a carrier flow, or open the FAQ page. State is shared through static fields: the
 * nested PreferenceListFragment edits selectedStates and selectedInterests and redraws the summary
 * views. CarrierObserver and onActivityResult report billing outcomes through _fm and
 * signatureState. onCreateView must run before either nested class is used, since it fills those
 * statics.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.SettingsActivity;
import com.drabeza.android.activity.WebViewActivity;
import com.drabeza.android.adapter.FirstRunListAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.helper.FilesControl;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.impl.controller.RestoreInAppBillingController;
import com.drabeza.hermes.sdk.impl.util.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The static fields below outlive any one instance and are written again on each onCreateView, so
 * the nested classes see the values from the most recently created settings view.
 */
public class SettingsFragment extends Fragment {
	private View _view;
	/**
	 * Set in onCreateView and used by CarrierObserver and the restore task to show dialogs after
	 * asynchronous results, where no fragment reference is at hand.
	 */
	public static FragmentManager _fm;
	private RobotoLightTextView eraseLessons;
	private RobotoLightTextView eraseExams;
	private RobotoLightTextView downloadState;
	private RobotoLightTextView restore;
	private RobotoLightTextView faq;
	private RobotoLightTextView sign;
	public static final String SIGNPACKAGE = "sign_package";
	public static final String EXPIRATION_DATE = "expiration_date";
	public static final int GOOGLE_PLAY_REQUEST_CODE = 1001;
	public static final int CARRIER_BILLING_REQUEST_CODE = 1002;
	public static final String NEWS_PUSH_NOTIFICATIONS_KEY_PREF = "notifyNews";
	private CompoundButton notifyNews;
	private LinearLayout stateLayout;
	private LinearLayout interestAreasLayout;
	/**
	 * Static so onActivityResult, the restore task and onCreateView all update the same label for
	 * the signed, unsigned or days-left text.
	 */
	public static RobotoLightTextView signatureState;
	/**
	 * Parsed from the "StateFilter" preference in onCreateView and mutated by
	 * PreferenceListFragment, which writes its toString() form back to the same key.
	 */
	public static List<String> selectedStates;
	private static String selectedStatesString;
	public static List<String> selectedInterests;
	private static String selectedInterestsString;
	static RobotoLightTextView stateListText;
	static RobotoLightTextView areasListText;
	private static String phone = "";
	/**
	 * Created once when the class loads and shared by every instance and by CarrierObserver, so
	 * billing initialisation and unbinding act on the same object.
	 */
	public static IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	/**
	 * Default carrier id, replaced by the parsed R.string.CARRIER_ID value on each onCreateView
	 * before the complete restore flow reads it.
	 */
	private static Long carrierId = 2L;
	private static String sku;
	/**
	 * sku is still null when this initializer runs, so signPackage starts as null; only
	 * CarrierObserver's SUCCESS case assigns it.
	 */
	private static String signPackage = sku;
	static SharedPreferences sharedPreferences;
	
	private FilesControl lessonController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_settings_fragment, container, false);
		FlurryAgent.logEvent(getString(R.string.flurry_settings)+
				"_"+getString(com.drabeza.pdflibrary.R.string.app_name), true);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		notifyNews = (CompoundButton) _view.findViewById(R.id.notifyNews);
		eraseLessons = (RobotoLightTextView) _view.findViewById(R.id.eraseLessonText);
		eraseExams = (RobotoLightTextView) _view.findViewById(R.id.eraseExamText);
		restore = (RobotoLightTextView) _view.findViewById(R.id.restoreText);
		sign = (RobotoLightTextView) _view.findViewById(R.id.signText);
		faq = (RobotoLightTextView) _view.findViewById(R.id.faq);
		downloadState = (RobotoLightTextView) _view.findViewById(R.id.downloadState);
		signatureState =  (RobotoLightTextView) _view.findViewById(R.id.signatureState);
		stateLayout = (LinearLayout) _view.findViewById(R.id.statePreferencesLayout);
		interestAreasLayout = (LinearLayout) _view.findViewById(R.id.areaPreferencesLayout);
		stateListText = (RobotoLightTextView) _view.findViewById(R.id.stateButtonList);
		areasListText = (RobotoLightTextView) _view.findViewById(R.id.areaButtonList);
		_fm = getActivity().getSupportFragmentManager();
			// The resource must hold text that parses as a long, or this call throws and the view
			// is not created.
			carrierId = Long.parseLong(getString(R.string.CARRIER_ID));
		 // The SDK is process-wide, so billing is started only when no earlier screen has already
		 // started it.
		 if(!hermesSDK.isBillingInitiated()){
			 hermesSDK.billingInit(getActivity());
		 }

		
		// The order of these two checks matters: any nonzero count first gets the plural text,
		// then a count of exactly 1 overwrites it with the singular, e.g. 3 gives "3 aulas
		// baixadas" and 1 gives "1 aula baixada"; 0 leaves the layout text alone.
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SAVED_LESSONS", 0)!=0){
			downloadState.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SAVED_LESSONS", 0)+" aulas baixadas");
		}
		
		if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SAVED_LESSONS", 0)==1){
			downloadState.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SAVED_LESSONS", 0)+" aula baixada");
		}
		
		selectedStatesString = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("StateFilter", "");
		selectedInterestsString = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Interest", "");

		if(!selectedInterestsString.equals("") && !selectedInterestsString.equals("[]")){
			// Stored values use List.toString() form, so "[SP, RJ]" loses its brackets and splits
			// on ", " into SP and RJ. A stored "[]" is read as an empty list.
			selectedInterests = new ArrayList<String>(Arrays.asList(selectedInterestsString.substring(1, (selectedInterestsString.length() - 1)).split(", ")));
		}else{
			selectedInterests = new ArrayList<String>();
		}

		// Only a stored value that is not in bracket form can start with a comma or space; its
		// first character is dropped before display.
		if(selectedInterestsString.startsWith(",")||selectedInterestsString.startsWith(" ")){
			selectedInterestsString = selectedInterestsString.substring(1);
		}
		
		// An empty list and a list holding one empty string both count as no selection and show
		// the no-preference text.
		if(selectedInterests.isEmpty()||(selectedInterests.size()==1&&selectedInterests.get(0).equals(""))){
			areasListText.setText(getString(R.string.noPreference));
		}else{
			// The raw stored text is shown with its brackets removed, so "[Direito, Saúde]" is
			// displayed as "Direito, Saúde".
			areasListText.setText(selectedInterestsString.replace("[,", "").replace("[", "").
					replace("]", ""));
		}

		// Same parsing as for interests: "[SP, RJ]" becomes the list SP and RJ, while "" or "[]"
		// yields an empty list.
		if(!selectedStatesString.equals("") && !selectedStatesString.equals("[]")){
			selectedStates = new ArrayList<String>(Arrays.asList(selectedStatesString.substring(1, (selectedStatesString.length() - 1)).split(", ")));
		}else{
			selectedStates = new ArrayList<String>();
		}
		
		// Unlike the interest string, only a leading comma is stripped here, not a leading space.
		if(selectedStatesString.startsWith(",")){
			selectedStatesString = selectedStatesString.substring(1);
		}

		if(selectedStates.isEmpty()||(selectedStates.size()==1&&selectedStates.get(0).equals(""))){
			stateListText.setText(getString(R.string.noPreference));
		}else{
			stateListText.setText(selectedStatesString.replace("[,", "").replace("[", "").
					replace("]", ""));
		}
		
		// Opens the state picker on top of the settings screen: the list fragment is added over
		// android.R.id.content rather than replacing it, with no back stack entry, and the action
		// bar switches to an up arrow with the drawer indicator turned off.
		stateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.statesDefault));
				((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				SettingsActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
				PreferenceListFragment listFrag = new PreferenceListFragment();
				Bundle bundle = new Bundle();
				// PreferenceListFragment reads this flag to choose the states array over the
				// interest areas array.
				bundle.putBoolean("isState", true);
				listFrag.setArguments(bundle);
				FragmentManager fManager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fManager.beginTransaction();
				transaction.add(android.R.id.content, listFrag,"state_fragment");
				transaction.commit();
			}
		});
		
		// Same overlay as the state picker, but with isState false so the list shows interest
		// areas and edits selectedInterests.
		interestAreasLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.interestAreasDefault));
				SettingsActivity.mDrawerToggle.setDrawerIndicatorEnabled(false);
				((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				PreferenceListFragment listFrag = new PreferenceListFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isState", false);
				listFrag.setArguments(bundle);
				FragmentManager fManager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fManager.beginTransaction();
				transaction.add(android.R.id.content, listFrag, "interest_area_fragment");
				transaction.commit();
			}
		});
		
		
		
		// Assigned into the static field, so the sign handler, the restore flows and
		// onActivityResult all use this value.
		sku = getString(R.string.hermesSKU);
		// 0 means no end date was stored, which selects the plain "signed" text below for a
		// subscribed user.
		long endDateMillis = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("endDateMillis", 0);
		Calendar today = Calendar.getInstance();
        if(!Utils.isUserSubscribed(getActivity(),sku)){        	
    		signatureState.setText(getString(R.string.unsigned));
        }
        else if(endDateMillis!=0){
        	// Whole days left, truncated: an end date 2.5 days away (216,000,000 ms over
        	// 86,400,000 ms per day) gives 2; the difference of two longs is cast to int after
        	// division.
        	int diffDays = (int) ((endDateMillis-today.getTimeInMillis())/(1000*60*60*24));
        	// The plural resource picks its wording from diffDays, and the same number fills the
        	// text.
        	String daysLeftString = getResources().getQuantityString(R.plurals.numberOfFreedays, diffDays, diffDays);
    		signatureState.setText(daysLeftString);
        } else{        	
    		signatureState.setText(getString(R.string.signed));
    	}
        
        // Handles the internally stored offline lesson files; the delete-lessons dialog uses it to
        // remove them all.
        lessonController = new FilesControl(getActivity(), FilesControl.Mode.INTERNAL, FilesControl.DataCacheDir.OFFLINE_FILES);
        
		notifyNews.setTextAppearance(getActivity(), R.style.QueryThemeSwitch);
		// Set before the listener is attached, so this initial state is neither logged nor written
		// to preferences, and the switch opens with the stored preference, checked by default.
		notifyNews.setChecked(sharedPreferences.getBoolean(NEWS_PUSH_NOTIFICATIONS_KEY_PREF, true));

		// Each user toggle logs an analytics event with the new status and commits the value under
		// the same key read above.
		notifyNews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	HashMap<String, String> flurryHash = new HashMap<String, String>();
        		if(isChecked){
        			flurryHash.put("status","Ligado");
        		}else{
        			flurryHash.put("status","Desligado");
        		}
            	FlurryAgent.logEvent(getString(R.string.flurry_switch_notification)+
        				"_"+getString(com.drabeza.pdflibrary.R.string.app_name),flurryHash);
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean(NEWS_PUSH_NOTIFICATIONS_KEY_PREF, isChecked);
                editor.commit();
            }
        });

		// Deletion is offered only when the status text is not the no-lessons text; after a
		// deletion that text is set, so a second press shows the warning toast instead.
		eraseLessons.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(downloadState.getText().toString().equals(getActivity().getString(R.string.noLessons))){
					if(getActivity()!=null)
						Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noLessonsWarning), Toast.LENGTH_SHORT).show();
				}else{
					// The dialog is made non-cancelable below, so it closes only through one of
					// the buttons, and both buttons log the user's choice.
					AlertDialog eraseLessonsDialog = new AlertDialog.Builder(getActivity())
					.setTitle(getActivity().getString(R.string.deleteLessons))
					.setMessage(getActivity().getString(R.string.wishLessons))
					.setPositiveButton(getActivity().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							HashMap<String, String> flurryHash = new HashMap<String, String>();
							flurryHash.put("confirmou","Sim");
							FlurryAgent.logEvent(getString(R.string.flurry_delete_lessons)+
									"_"+getString(com.drabeza.pdflibrary.R.string.app_name),flurryHash,true);
							// Files are removed before the stored count is reset to 0, so the next
							// onCreateView leaves the status text as the layout sets it.
							lessonController.deleteAllOfflineData();
							PreferenceManager.getDefaultSharedPreferences(getActivity())
							.edit().putInt("SAVED_LESSONS", 0).commit();
							downloadState.setText(getActivity().getString(R.string.noLessons));

						}
					})
					.setNegativeButton(getActivity().getString(R.string.no),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							HashMap<String, String> flurryHash = new HashMap<String, String>();
							flurryHash.put("confirmou","Não");
							FlurryAgent.logEvent(getString(R.string.flurry_delete_lessons)+
									"_"+getString(com.drabeza.pdflibrary.R.string.app_name),flurryHash,true);
						}
					})
					.create();
					eraseLessonsDialog.setCancelable(false);
					eraseLessonsDialog.show();
					
				}
				
			}
		});

		// Asks for confirmation and then removes saved exams through the shared database helper;
		// choosing no does nothing.
		eraseExams.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog examsDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getString(R.string.deleteExams))
				.setMessage(getActivity().getString(R.string.wishExams))
				.setPositiveButton(getActivity().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DBHelper.getInstance(getActivity()).deleteMyExams();
					}
				})
				.setNegativeButton(getActivity().getString(R.string.no),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				})
				.create();
				examsDialog.setCancelable(false);
				examsDialog.show();
			}
		});

		// The billingWithGooglePlay resource flag chooses between the Google Play restore and the
		// carrier restore paths for this build.
		restore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(getResources().getBoolean(R.bool.billingWithGooglePlay)){
					// onPreExecute starts the restore controller on its own thread, and its
					// callback fills the fields below. doInBackground then polls threadFinished at
					// most 3 times with 3 second sleeps, about 9 seconds in all, before
					// onPostExecute shows the result on the UI thread.
					AsyncTask<Boolean, Void, Void> task = new AsyncTask<Boolean, Void, Void>() {
						// volatile because the callback writes it on the restore thread while
						// doInBackground reads it on the task's worker thread.
						private volatile boolean threadFinished = false;
						private boolean isExpired;
						private Throwable error;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							Callback<Boolean> callback = new Callback<Boolean>() {
								@Override
								public void callback(Boolean expired, Throwable e) {
									isExpired=expired;
									error = e;
									threadFinished = true;
								}
							};
							RestoreInAppBillingController restoreInAppBilling = new RestoreInAppBillingController(getActivity(), callback);
							new Thread(restoreInAppBilling).start();
						}
						@Override
						protected Void doInBackground(Boolean... params) {
							int i = 0;
							try {
								while (i<3 && !threadFinished){
									Thread.sleep(3000);
									i++;
								}
							} catch (InterruptedException ie){}
							return null;
						}
						@Override
						protected void onPostExecute(Void param) {
							// Any error reported by the callback is treated like an expired
							// subscription: the label shows unsigned and the no-valid-subscription
							// toast appears.
							if(error==null) {
								if (!isExpired) {
									signatureState.setText(getString(R.string.signed));
									if(getActivity()!=null){
										Toast.makeText(getActivity().getApplicationContext(), "Assinatura restaurada!", Toast.LENGTH_SHORT).show();
									}
								} else {
									signatureState.setText(getString(R.string.unsigned));
									if(getActivity()!=null){
										Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noValidSignature), Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								signatureState.setText(getString(R.string.unsigned));
								if(getActivity()!=null){
									Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noValidSignature), Toast.LENGTH_SHORT).show();
								}
							}
						}
					};
					task.execute();
				}else{
					// The carrier path needs an SDK user; without one the welcome dialog at the
					// end of this branch lets the user start subscribing.
					if(hermesSDK.getUser(getActivity())!= null){
						// The stored phone may be null; the complete flow below is started only
						// when a phone is present.
						phone = sharedPreferences.getString("phone", null);
						//Check if user has a valid msisdn
						if(hermesSDK.getUser(getActivity()).getVerifiedMsisdn()!=null){
							//User has a valid msisdn, so we validate if he has already a subscription
							System.out.println("user has a msisdn");
							// Encodes the outcome as a Long for onPostExecute: 2 means the carrier
							// 2 subscription was restored, -2 means carrier 2 but nothing to
							// restore, and -1 means the carrier id did not parse; any other
							// carrier id is returned unchanged and shows nothing.
							AsyncTask<String, Void, Long> alreadySignedFlow = new AsyncTask<String, Void, Long>(){
								@Override
								protected Long doInBackground(String... params) {
									Boolean alreadySigned = false;
									Long carrier = (long)-1;
									try{
										carrier = Long.parseLong(getString(R.string.CARRIER_ID));
									} catch (Exception e){
										e.printStackTrace();
									}
									if(carrier!=null && carrier.equals(2L)){
										// Only carrier 2 is queried; the SDK call runs here on the
										// task's background thread.
										CarrierSubscriptionCompleteFlowResponse hasMonthlySubscription = hermesSDK.restoreCarrierSubscription(getActivity(), null, phone, carrier, sku);
										if(hasMonthlySubscription.getResult().equals(CarrierBillingCompleteFlowResultEnum.SUCCESS)){
											// On success the product id and the subscription's
											// expiration date are saved under SIGNPACKAGE and
											// EXPIRATION_DATE.
											sharedPreferences.edit().putString(SIGNPACKAGE, sku).commit();
											sharedPreferences.edit().putString(EXPIRATION_DATE, hasMonthlySubscription.getSubscription().getExpirationDate()).commit();
											alreadySigned = true;
										}
										if(!alreadySigned){
											carrier = -2L;
										} else {
											carrier = (long)2;
										}
									}
									return carrier;
								}
								@Override
								protected void onPostExecute(Long result) {
									try {
										// Long values are compared with equals or an explicit
										// unboxing cast rather than by reference, since the result
										// is a boxed Long.
										if(result!=null && result.equals(2L)){
											CarrierBillingSuccessDialogFragment successFragment = new CarrierBillingSuccessDialogFragment();
											successFragment.show(_fm, "success_fragment");
											
										} else if(result!=null && result.equals(-2L)){
											Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noValidSignature), Toast.LENGTH_SHORT).show();
										} else if(result!=null && (long)result==-1){
											Toast.makeText(getActivity(), getString(R.string.invalidCarrier), Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										Log.e("TAG", e.getMessage());
									}
								}
							};
							alreadySignedFlow.execute("");
						} else {
							//User does not have a valid msisdn, so we restore his subs using a complete flow
							CarrierObserver observer = new CarrierObserver(getActivity());
							if(phone!=null)	
								hermesSDK.restoreCarrierSubscriptionCompleteFlow(getActivity(), observer, phone, carrierId, sku);
							else{
			                      Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noValidSignature), Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						CarrierBillingWelcomeDialogFragment billingWelcomeDialog = new CarrierBillingWelcomeDialogFragment();
						billingWelcomeDialog.show(fm, "fragment_billing_welcome");
					}
				}
			}
		});

		// On Google Play builds the purchase always starts; on carrier builds the welcome dialog
		// appears only when Utils reports no active subscription, and otherwise the
		// already-subscribed toast is shown.
		sign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(getResources().getBoolean(R.bool.billingWithGooglePlay)){
					// The SKU is read again from resources so the purchase uses the current value
					// even if the static field changed after onCreateView.
					sku = getActivity().getResources().getString(R.string.hermesSKU);
					String purchaseType = "subs";
					String developerPayload = getActivity().getResources().getString(R.string.hermesDeveloperPayload);
					Log.i("hermes purchase", "sku: "+sku+" purchaseType: "+purchaseType+" developerPayload: "+developerPayload);
					hermesSDK.billingPurchase((SettingsActivity)getActivity(),
							sku,
							purchaseType,
							developerPayload);
					
				}
				//Check if user has an active subscription or is in free trial
				else if(!Utils.isUserSubscribed(getActivity(),sku)){
					//If not, user has the option to sign by using CarrierBillingWelcomeDialogFragment
	                FragmentManager fm = getActivity().getSupportFragmentManager();
	                CarrierBillingWelcomeDialogFragment billingWelcomeDialog = new CarrierBillingWelcomeDialogFragment();
	                billingWelcomeDialog.show(fm, "fragment_billing_welcome");
				} else {
					Toast.makeText(getActivity().getApplicationContext(), getString(R.string.alreadySigned), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The help page opens in WebViewActivity only when a network is available; otherwise a
		// non-cancelable dialog explains why.
		faq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(getString(R.string.flurry_faq)+
						"_"+getString(com.drabeza.pdflibrary.R.string.app_name),true);
				Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
				webIntent.putExtra("title", getActivity().getString(R.string.faq));
				webIntent.putExtra("webview","https://support.example/hc/pt-br/sections/200240636-Perguntas-Frequentes");
				if(Utils.isNetworkAvailable(getActivity())){
					startActivity(webIntent);
					getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
				}else{
					AlertDialog noNetworkDialog = new AlertDialog.Builder(getActivity())
					.setMessage(getString(R.string.networkFaq))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					})
					.create();
					noNetworkDialog.setCancelable(false);
					noNetworkDialog.show();
					// The message view can be found only after show() has built the dialog's
					// layout, so its text is centred at this point.
					TextView messageText = (TextView)noNetworkDialog.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);
				}
			}
		});
		return _view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("settingsFragment", "onActivityResult - resultCode: "+resultCode+" requestCode: "+requestCode);
		// -1 is Activity.RESULT_OK; a successful Google Play purchase is handed to the SDK, and
		// the label and the "free" preference are updated before the success event is logged.
		if (requestCode == GOOGLE_PLAY_REQUEST_CODE && resultCode == -1) {
			hermesSDK.billingSuccess((SettingsActivity)getActivity(), requestCode, resultCode, data);
			signatureState.setText(getString(R.string.signed));
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("free", false).commit();
			HashMap<String, String> flurryHash = new HashMap<String, String>();
			flurryHash.put("tela","settings");
			flurryHash.put("sku",sku);
		    FlurryAgent.logEvent(getString(R.string.flurry_success_sign)+
        				"_"+getString(com.drabeza.pdflibrary.R.string.app_name),flurryHash);
		} 
		
		// A successful carrier result marks the user subscribed and not free, with each value
		// committed in its own edit.
		if(requestCode == CARRIER_BILLING_REQUEST_CODE && resultCode == -1){
			signatureState.setText(getString(R.string.signed));
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("carrierBillingSubscribed", true).commit();
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("free",false).commit();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the billing connection opened through the shared SDK when this fragment is
		// destroyed.
		hermesSDK.billingUnbind(getActivity());
	}



	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Shows either the states or the interest areas as a tappable list, and each tap toggles an
	 * entry in the matching static list of the outer fragment. The stored preference and the
	 * summary label underneath are updated at the same moment. The fragment requires an "isState"
	 * argument, as set by the outer click handlers.
	 */
	public static class PreferenceListFragment extends Fragment {
		View _view;
		ListView listView;
		ArrayAdapter<String> preferenceAdapter;
		private String[] arrayContent;
		boolean isStateAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// getArguments() is assumed non-null, which holds when the fragment is created by the
			// outer click handlers.
			isStateAdapter = getArguments().getBoolean("isState");
			setHasOptionsMenu(true);
			_view = inflater.inflate(R.layout.layout_preferences_list_dialog_fragment, container, false);
			getActivity().supportInvalidateOptionsMenu();

			if(isStateAdapter)
				arrayContent = getResources().getStringArray(R.array.states);
			else 
				arrayContent = getResources().getStringArray(R.array.interestareas);

			listView = (ListView) _view.findViewById(R.id.preferencesListView);
			preferenceAdapter = new FirstRunListAdapter(getActivity(), R.layout.layout_firstrun_list_item, arrayContent, isStateAdapter);
			listView.setAdapter(preferenceAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					if(isStateAdapter) {
						// The right-hand compound drawable (index 2) serves as the selection mark:
						// no drawable means not selected, so the tap adds the check mark and the
						// state, otherwise it clears both.
						if (((TextView)((LinearLayout)view).getChildAt(0)).getCompoundDrawables()[2] == null) {
							((TextView)((LinearLayout)view).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null,
									getResources().getDrawable(R.drawable.bullet_melhore_desempenho_check), null);

							selectedStates.add(((TextView)((LinearLayout)view).getChildAt(0)).getText().toString());
							// Stored with List.toString(), the bracketed ", " form that
							// onCreateView parses back into a list.
							PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("StateFilter", selectedStates.toString()).commit();

							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("selected_state",((TextView)((LinearLayout)view).getChildAt(0)).getText().toString());
							FlurryAgent.logEvent(getString(R.string.flurry_selected_state)+
									"_"+getString(com.drabeza.pdflibrary.R.string.app_name),hash);

						} else {
							((TextView)((LinearLayout)view).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, 
									null, null);
							// remove(Object) drops only the first matching entry, so a name
							// present twice leaves one copy.
							selectedStates.remove(((TextView)((LinearLayout)view).getChildAt(0)).getText().toString());
							PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("StateFilter", selectedStates.toString()).commit();
						}

						// Updates the outer fragment's static summary label so the settings screen
						// beneath already shows the new selection.
						if(selectedStates.isEmpty()||(selectedStates.size()==1&&selectedStates.get(0).equals(""))){
							stateListText.setText(getString(R.string.noPreference));
						}else{
							stateListText.setText(selectedStates.toString().replace("[,", "").replace("[", "").
									replace("]", ""));
						}



					} 
					else
					{
						// Same toggle as for states, driven by the same right-hand check mark, but
						// applied to selectedInterests and the "Interest" preference.
						if (((TextView)((LinearLayout)view).getChildAt(0)).getCompoundDrawables()[2] == null) {
							((TextView)((LinearLayout)view).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null,
									getResources().getDrawable(R.drawable.bullet_melhore_desempenho_check), null);
							selectedInterests.add(((TextView)((LinearLayout)view).getChildAt(0)).getText().toString());
							PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("Interest", selectedInterests.toString()).commit();

							HashMap<String, String> hash = new HashMap<String, String>();
							hash.put("selected_interest",((TextView)((LinearLayout)view).getChildAt(0)).getText().toString());
							FlurryAgent.logEvent(getString(R.string.flurry_selected_interest)+
									"_"+getString(com.drabeza.pdflibrary.R.string.app_name),hash);

						} else {
							((TextView)((LinearLayout)view).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, 
									null, null);
							selectedInterests.remove(((TextView)((LinearLayout)view).getChildAt(0)).getText().toString());
							PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("Interest", selectedInterests.toString()).commit();
						}

						if(selectedInterests.isEmpty()||(selectedInterests.size()==1&&selectedInterests.get(0).equals(""))){
							areasListText.setText(getString(R.string.noPreference));
						}else{
							areasListText.setText(selectedInterests.toString().replace("[,", "").replace("[", "").
									replace("]", ""));
						}
					}
				}
			});

			return _view;
		}


	}


	/**
	 * Receives the carrier complete-flow response from the SDK and reacts by result: a success
	 * dialog, a confirm dialog on timeout, or a failure toast. Dialogs are shown through the
	 * static _fm, so it relies on onCreateView having run.
	 */
	static class CarrierObserver implements Observer{
		private CarrierBillingWelcomeDialogFragment welcomeDialogFragment;
		FragmentActivity mainActivity;

		public CarrierObserver(FragmentActivity activity) {
			mainActivity = activity;
		}

		@Override
		public void update(Observable observable, Object hermesResponse) {
			// The notified object is assumed to be a CarrierSubscriptionCompleteFlowResponse; any
			// other type fails this cast.
			CarrierSubscriptionCompleteFlowResponse response = (CarrierSubscriptionCompleteFlowResponse) hermesResponse;
			if (response.getResult()!=null) { //check if it has a response
				switch(response.getResult()) {
				case SUCCESS:
					if(response.getSubscription()!=null){
						// Records the product id the carrier returned, when the response carries a
						// subscription.
						signPackage = response.getSubscription().getExternalProductId();
					}
					CarrierBillingSuccessDialogFragment successFragment = new CarrierBillingSuccessDialogFragment();
					successFragment.show(_fm, "success_fragment");
					break;

				// On timeout the confirm dialog is shown so the user can continue the flow.
				case TIMEOUT:
					CarrierBillingConfirmDialogFragment billingConfirmDialog = new CarrierBillingConfirmDialogFragment();
					billingConfirmDialog.show(_fm, "fragment_billing_confirm");
					break;

				case FAILURE:
					// A failure whose message says there is nothing to restore ends here without a
					// toast; other failures log the message and show the failure toast.
					if (response.getStatusMessage()!=null &&
							response.getStatusMessage().equals("there is no subscription to restore")) {
						break;
					}
					Log.i("ERROR",response.getStatusMessage());
					Toast.makeText(mainActivity, mainActivity.getString(R.string.billingFailureMessage), Toast.LENGTH_SHORT).show();
					break;
					
				default:
					break;
				}
			}else{
				// A response without a result shows its toast through runOnUiThread, since this
				// callback may arrive off the UI thread.
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mainActivity, "Não foi recebida uma resposta válida do servidor" , Toast.LENGTH_LONG).show();
					}
				});
			}
		}

	}




}
