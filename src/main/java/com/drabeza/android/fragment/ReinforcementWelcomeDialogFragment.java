/*
 * Reads the exam id and category from the host activity's intent extras, shows the category in the
 * welcome layout and closes itself when the start button is tapped. The host intent must carry
 * extras, since getExtras() is dereferenced directly.
 */
package com.drabeza.android.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drabeza.android.concursos.R;
import com.drabeza.android.widget.RobotoRegularTextView;

public class ReinforcementWelcomeDialogFragment extends DialogFragment {
	
	private View _view;
	private int _examId;
	private String _category;
	private Button _startReinforcementButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_reinforcement_welcome_fragment, container, false);
		_examId = getActivity().getIntent().getExtras().getInt("exam");
		_category = getActivity().getIntent().getExtras().getString("category");
		_startReinforcementButton = (Button) _view.findViewById(R.id.startReinforcementButton);
		
		((RobotoRegularTextView) _view.findViewById(R.id.reinforcementCategoryText)).setText(_category);
		
		
		_startReinforcementButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Starting only dismisses this dialog; the activity underneath continues the flow.
				ReinforcementWelcomeDialogFragment.this.dismiss();
			}
		});
		
		return _view;
	}
}
