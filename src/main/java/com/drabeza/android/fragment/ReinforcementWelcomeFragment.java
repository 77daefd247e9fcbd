/*
 * Shows the reinforcement welcome screen for the category taken from the host activity's intent,
 * and starts ReinforcementActivity when the start button is tapped. The exam id and category are
 * read from the incoming extras and passed on under the same "exam" and "category" keys, which the
 * next screen reads back.
 */
package com.drabeza.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drabeza.android.activity.ReinforcementActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.widget.RobotoRegularTextView;

public class ReinforcementWelcomeFragment extends Fragment implements View.OnClickListener {
	
	private View _view;
	private int _examId;
	private String _category;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_reinforcement_welcome_fragment, container, false);
		_examId = getActivity().getIntent().getExtras().getInt("exam");
		_category = getActivity().getIntent().getExtras().getString("category");
		
		((RobotoRegularTextView) _view.findViewById(R.id.reinforcementCategoryText)).setText(_category);
		((Button) _view.findViewById(R.id.startReinforcementButton)).setOnClickListener(this);
		
		return _view;
	}

	@Override
	public void onClick(View v) {
		// The fragment is its own click listener, and only the start button is wired to it, so
		// every click launches the session.
		Intent reinforcementActivity = new Intent(getActivity(), ReinforcementActivity.class);
		reinforcementActivity.putExtra("category", _category);
		reinforcementActivity.putExtra("exam", _examId);
		startActivity(reinforcementActivity);
		// The same animation is used for both the entering and exiting activity.
		getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	}
}
