/*
 * Builds a two-button alert asking for an e-mail and reports the chosen button to the target
 * fragment. The target must be set before the dialog is created and must implement
 * FeedbackDialogListener, because onCreateDialog casts it.
 */
package com.drabeza.android.feedback_controller_android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drabeza.android.feedback_lib.R;

/**
 * Pergunta pelo e-mail quando ha comentario sem e-mail valido. A resposta vai para o
 * fragment alvo (setTargetFragment), que implementa FeedbackDialogListener.
 */
public class FeedbackDialogFragment extends DialogFragment {

	public interface FeedbackDialogListener {
		public void onDialogPositiveClick(DialogFragment dialog);

		public void onDialogNegativeClick(DialogFragment dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A target that does not implement the listener makes this cast throw ClassCastException;
		// with no target set, listener is null and tapping either button throws
		// NullPointerException.
		final FeedbackDialogListener listener = (FeedbackDialogListener) getTargetFragment();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.feedback_email_missing)
				.setPositiveButton(R.string.feedback_email_missing_add, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogPositiveClick(FeedbackDialogFragment.this);
					}
				})
				.setNegativeButton(R.string.feedback_email_missing_send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogNegativeClick(FeedbackDialogFragment.this);
					}
				});
		return builder.create();
	}
}
