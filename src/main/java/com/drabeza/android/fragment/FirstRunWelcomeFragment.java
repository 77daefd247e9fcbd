/*
 * Shows the first-run welcome screen with two buttons. Start moves on to
 * FirstRunNextScreensActivity. Cancel skips the rest of the first run by opening
 * CategoriesActivity, and it logs an analytics event marking the flow as canceled. Both buttons
 * finish the current activity.
 */
package com.drabeza.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.CategoriesActivity;
import com.drabeza.android.activity.FirstRunNextScreensActivity;
import com.drabeza.android.concursos.R;

import java.util.HashMap;

public class FirstRunWelcomeFragment extends Fragment {

	private View _view;
	Button start;
	Button cancel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_view = inflater.inflate(
				R.layout.layout_firstrun_welcome_fragment, container, false);

		start = (Button) _view.findViewById(R.id.btn_startApp);
		cancel = (Button) _view.findViewById(R.id.btn_cancelApp);

		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						FirstRunNextScreensActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
		    	// Finishing here keeps the welcome screen out of the back stack.
		    	getActivity().finish();
			}
		});
		
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CategoriesActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
		    	getActivity().finish();				
				
				HashMap<String, String> flurryParams = new HashMap<String, String>();
				flurryParams.put("close_status", "canceled");
				
				// The event name joins two string resources with "_" and carries close_status set
				// to "canceled".
				FlurryAgent.logEvent(getString(R.string.flurry_firstrun_finish) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), flurryParams);
			}
		});

		return _view;
	}

}
