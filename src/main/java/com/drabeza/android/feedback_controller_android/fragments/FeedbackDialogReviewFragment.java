/*
 * Builds a two-button alert inviting a store review and reports the choice to the target fragment:
 * the positive button calls onDialogReviewClick and the negative one calls onDialogNotReviewClick.
 * The target must be set before the dialog is created and must implement
 * FeedbackDialogReviewListener.
 */
package com.drabeza.android.feedback_controller_android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drabeza.android.feedback_lib.R;

/**
 * Convida quem deu notas altas a avaliar o aplicativo na loja. A resposta vai para o
 * fragment alvo (setTargetFragment), que implementa FeedbackDialogReviewListener.
 */
public class FeedbackDialogReviewFragment extends DialogFragment {

	public interface FeedbackDialogReviewListener {
		public void onDialogReviewClick(DialogFragment dialog);

		public void onDialogNotReviewClick(DialogFragment dialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A target that does not implement the listener makes this cast throw ClassCastException;
		// with no target set, listener is null and a button tap throws NullPointerException.
		final FeedbackDialogReviewListener listener = (FeedbackDialogReviewListener) getTargetFragment();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.feedback_review_message)
				.setPositiveButton(R.string.feedback_review_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogReviewClick(FeedbackDialogReviewFragment.this);
					}
				})
				.setNegativeButton(R.string.feedback_review_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						listener.onDialogNotReviewClick(FeedbackDialogReviewFragment.this);
					}
				});
		return builder.create();
	}
}
