/*
 * Shows the confirmation dialog after a carrier billing subscription succeeds, and records that
 * success as soon as its view is built. onCreateView inflates the layout, logs an analytics event,
 * stores a true subscription flag in default shared preferences, and relabels the signature status
 * views that the two settings screens keep in static fields. Three click handlers then decide what
 * closing means: continue also removes the welcome and confirm billing fragments found by tag,
 * close only dismisses, and the doubts text opens a help page or warns when offline.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.WebViewActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

public class CarrierBillingSuccessDialogFragment extends DialogFragment {

	public static final int GOOGLE_PLAY_REQUEST_CODE = 1001;
	private View						_view;
	private RobotoLightTextView			doubtsText;
	private RobotoRegularTextView		youSignedText;
	private ImageView					closeDialog;
	private Button						continueButton;
	public static IHermesSDK 					hermesSDK		= HermesSDKFactory.getHermesSDK();

	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// remove dialog title
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		_view = inflater.inflate(R.layout.layout_carrier_billing_success, container, false);
		
		// The second argument makes this a timed event; its name joins the settings string, an
		// underscore and the app name from the PDF library's resources.
		FlurryAgent.logEvent(getString(R.string.flurry_settings) + "_"  + getString(com.drabeza.pdflibrary.R.string.app_name), true);
				
		doubtsText = (RobotoLightTextView) _view.findViewById(R.id.doubtsText);
		continueButton = (Button) _view.findViewById(R.id.continueButton);
		closeDialog = (ImageView) _view.findViewById(R.id.closeButton);
		youSignedText = (RobotoRegularTextView) _view.findViewById(R.id.signSuccessText);
		// The success message is a format string whose placeholder is filled with the billing
		// name.
		youSignedText.setText(getResources().getString(R.string.youSigned, getString(R.string.app_billing_name)));
		
		// set settings for signature
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("carrierBillingSubscribed",true).commit();
		// Each settings screen exposes its status label statically, and it is null until that
		// screen has built its view, so each one is checked before relabeling.
		if(SettingsFragment.signatureState != null){
			SettingsFragment.signatureState.setText(getString(R.string.signed));
		}
		if(SettingsDialogFragment.signatureState != null){
			SettingsDialogFragment.signatureState.setText(getString(R.string.signed));
		}
		
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				
				// The welcome and confirm dialogs are found by the tags they were shown with, and
				// each is removed in its own transaction only if still added, so a missing one is
				// simply skipped.
				Fragment carrierBillingConfirmFragment = getFragmentManager().findFragmentByTag("fragment_billing_confirm");
				Fragment carrierBillingWelcomeFragment = getFragmentManager().findFragmentByTag("fragment_billing_welcome");

				if(carrierBillingWelcomeFragment != null && carrierBillingWelcomeFragment.isAdded()){
					//remove the fragment from view
					final FragmentManager fm = getFragmentManager();
					final FragmentTransaction ft = fm.beginTransaction();
					ft.remove(carrierBillingWelcomeFragment).commit();
				}

				if(carrierBillingConfirmFragment != null && carrierBillingConfirmFragment.isAdded()){
					//remove the fragment from view
					final FragmentManager fm = getFragmentManager();
					final FragmentTransaction ft = fm.beginTransaction();
					ft.remove(carrierBillingConfirmFragment).commit();
				}				
				
			}});
		
		closeDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this dialog closes; unlike continue, any welcome or confirm dialog beneath
				// it stays.
				dismiss();
			}
		});
	
		
		doubtsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("title", getActivity().getString(R.string.faq));
				intent.putExtra("webview", "https://faq.example/hc/pt-br/sections/200240636-Perguntas-Frequentes");
                // The help page opens only with a connection; otherwise a non-cancelable alert
                // explains why, and its OK button just closes it.
                if(Utils.isNetworkAvailable(getActivity())) {
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);
                }else{
					// Show message if internet unavailable
					AlertDialog dialog = new AlertDialog.Builder(getActivity())
							.setMessage(getString(R.string.networkFaq))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
					dialog.setCancelable(false);
					dialog.show();
					
					// Center alert
					TextView msgTxt = (TextView) dialog .findViewById(android.R.id.message);
					msgTxt.setGravity(Gravity.CENTER);
				}
			}
		});

		return _view;
	}	
	
}
