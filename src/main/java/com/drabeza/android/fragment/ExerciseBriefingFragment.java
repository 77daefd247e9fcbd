/*
 * Shows the briefing screen for a subject's exercises. It reads the subject name and id from the
 * host activity's launch intent, shows the name and logs an analytics event. When the start button
 * is tapped, it opens ExercisesListActivity for that subject id.
 */
package com.drabeza.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.ExercisesListActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.HashMap;

public class ExerciseBriefingFragment extends Fragment {

	private Button _startButton;
	private RobotoRegularTextView _exercisesOf;
	/**
	 * Subject id from the launch intent; it stays null when the intent has no extras and is then
	 * passed on as null.
	 */
	private String _exerciseId;
	private View _view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_view = inflater.inflate(R.layout.layout_exercisesbriefing_fragment, container, false);

		_exercisesOf = (RobotoRegularTextView)_view.findViewById(R.id.exercisesOf);
		_startButton = (Button)_view.findViewById(R.id.startButton);

		Bundle extras = getActivity().getIntent().getExtras();

		if(extras != null) {
			String categoryName = extras.getString("subjectName");
			_exercisesOf.setText(getString(R.string.exercisesOf)+" "+categoryName);
			_exerciseId = getActivity().getIntent().getStringExtra("subjectId");
			HashMap<String, String> flurryHash = new HashMap<String, String>();
			flurryHash.put("nome_disciplina", categoryName);
			// The event name joins two string resources with an underscore and carries the subject
			// name as a parameter; it is logged as a timed event because the last argument is
			// true.
			FlurryAgent.logEvent(getString(R.string.flurry_home_exercises)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), flurryHash, true);
		}

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.exercises);

		_startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent exercisesIntent = new Intent(getActivity(), ExercisesListActivity.class);
				exercisesIntent.putExtra("subjectId", _exerciseId);
				startActivity(exercisesIntent);
				// The same animation is used for both the entering and the leaving screen.
				getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
			}
		});

		return _view;
	}	
}
