/*
 * Dialog that introduces an exercise session for a subject: it shows the subject name, logs an
 * analytics event with Flurry and closes when the start button is tapped. The subject name comes
 * from the activity's intent extras, or from the fragment arguments when the intent has none.
 */
package com.drabeza.android.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.concursos.R;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.HashMap;

public class ExerciseBriefingDialogFragment extends DialogFragment {
    
	private View _view;
    private RobotoRegularTextView _exercisesOf;
    private Button _startButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
      
        // The title feature has to be requested before the dialog's content is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        _view = inflater.inflate(R.layout.layout_exercisesbriefing_fragment, container, false);
        _exercisesOf = (RobotoRegularTextView) _view.findViewById(R.id.exercisesOf);
        _startButton = (Button) _view.findViewById(R.id.startButton);
        // getting intent data
        Intent intent = getActivity().getIntent();
 
        // Get the extras (if there are any)
        Bundle extras = intent.getExtras();
        
        // The arguments are used only when the intent has no extras at all; if the intent has
        // extras without the key, the arguments are not checked.
        if (extras == null)
        	extras = getArguments();
        
        // With no extras and no arguments, the label keeps its layout text and no event is logged.
        if (extras != null) {
        	String categoryName = extras.getString("subjectName");
            _exercisesOf.setText(getString(R.string.exercisesOf) + " " + categoryName);
            
            HashMap<String, String> flurryHash = new HashMap<String, String>();
            flurryHash.put("nome_disciplina", categoryName);
            // The event name is the exercises event string joined to the app name with an
            // underscore, carries the subject as a parameter, and is logged as timed because of
            // the true flag.
            FlurryAgent.logEvent(getString(R.string.flurry_home_exercises) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), flurryHash, true);
        }
        _startButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Closing the dialog is the only thing the start button does.
				dismiss();
					
			}
		});
        
        return _view;
    }
    
}
