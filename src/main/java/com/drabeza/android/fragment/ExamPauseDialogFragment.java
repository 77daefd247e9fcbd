package com.drabeza.android.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drabeza.android.concursos.R;

/**
 * Pause screen of a running exam: shows the time spent so far (argument TIME, in milliseconds)
 * and goes back to the exam when its button is tapped.
 */
public class ExamPauseDialogFragment extends DialogFragment {
	public static final String TIME = "com.drabeza.android.concursos.time";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		long elapsedTime = getArguments().getLong(TIME);

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_exam_pause, null);

		long seconds = (elapsedTime / 1000) % 60;
		long minutes = elapsedTime / (1000 * 60);
		((TextView) view.findViewById(R.id.time)).setText(String.format("%dmin. %dseg.", minutes, seconds));

		view.findViewById(R.id.button_resume).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		return dialog;
	}
}
