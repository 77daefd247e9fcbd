/*
 * Collects a feedback form (two rating radio groups, an email and a comment) and submits it
 * through the Hermes SDK. The send button runs tryToSendFeedback, which shows a toast about
 * missing input, asks through FeedbackDialogFragment for an email, or calls sendFeedBack. The SDK
 * callbacks close the progress dialog through dismissDialogWithMessage, which opens the review
 * prompt or shows a toast and goes back. The sent flag links the two send paths: once a send
 * succeeds or the progress dialog is cancelled, leaving the screen in onStop no longer sends the
 * form again in the background.
 */
package com.drabeza.android.feedback_controller_android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabeza.android.feedback_controller_android.util.ValidationUtils;
import com.drabeza.android.feedback_lib.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.listener.EventListener;

/**
 * Tela de feedback
 */
public class FeedbackFragment extends Fragment implements
		FeedbackDialogFragment.FeedbackDialogListener,
		FeedbackDialogReviewFragment.FeedbackDialogReviewListener{

	private EditText email;
	private EditText comments;
	private Activity activity;
	private RelativeLayout mainLayout;
	private RadioGroup radioGroupAbout;
	private RadioGroup radioGroupRecommend;
	private IHermesSDK hermesSDK;
	private Button sendFeedBack;
	/**
	 * Set after a successful send or after the user cancels the progress dialog;
	 * sendFeedbackInBackground checks it so the same form is not submitted twice.
	 */
	private boolean sent = false;

	public FeedbackFragment(){
		hermesSDK = HermesSDKFactory.getHermesSDK();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, including the sent flag, across configuration changes such as a
		// rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.feedback_fragment, null);
		mainLayout = (RelativeLayout) view.findViewById(R.layout.feedback_fragment);
		radioGroupAbout = (RadioGroup) view.findViewById(R.id.feedback_about_group);
		radioGroupRecommend = (RadioGroup) view.findViewById(R.id.feedback_recommend_group);
		email = (EditText) view.findViewById(R.id.feedback_email);
		comments = (EditText) view.findViewById(R.id.feedback_comment);
		sendFeedBack = (Button) view.findViewById(R.id.feedback_send_button);
		sendFeedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tryToSendFeedback();				
			} 
			
		});
		return view;
	}

	@Override
	public void onStart(){
		if(this.activity instanceof ActionBarActivity){
			ActionBar bar = ((ActionBarActivity)(ActionBarActivity.class.cast(this.activity))).getSupportActionBar();
			bar.setTitle(R.string.feedback_action_bar_title);
		}
		super.onStart();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	/**
	 * Metodo que compara se o email foi preenchido e se eh valido
	 * 
	 * @param email
	 * @return
	 */
	private boolean validateEmailFeedback(String email) {
		boolean resp = false;
		// An empty email counts as invalid; any other text is judged by
		// ValidationUtils.validateEmail.
		if ("".equals(email)) {		
			resp = false;
		} else if (new ValidationUtils().validateEmail(email)) {
			resp = true;
		}
		return resp;
	}

	/**
	 * Metodo que valida se deve ou nao abrir a popUp para aviso de falta de
	 * dados
	 */
	private void tryToSendFeedback() {

		if (!hasValidField()) {
			Toast.makeText(
					activity,
					R.string.feedback_both_missing,
					Toast.LENGTH_LONG).show();
		} else {
			// Comment empty or email valid leads to the rating checks; a comment with an invalid
			// email leads to the email dialog. Example: comment "x" with email "" gives false,
			// false, false, so the dialog opens.
			if (("".equals(comments.getText().toString())
					|| (comments == null)
					|| validateEmailFeedback(email.getText().toString()) || (email == null))) {
				// getIdx gives 0 for a group with nothing checked, so both ratings are required
				// before sendFeedBack runs on this path.
				if ((this.getIdx(radioGroupAbout) == 0)
						&& (this.getIdx(radioGroupRecommend) == 0)) {

					Toast.makeText(
							activity,
							R.string.feedback_both_missing,
							Toast.LENGTH_LONG).show();

				} else
					if (this.getIdx(radioGroupAbout) == 0) {
					Toast.makeText(
							activity,
							R.string.feedback_about_missing,
							Toast.LENGTH_LONG).show();

				} else if (this.getIdx(radioGroupRecommend) == 0) {
					Toast.makeText(
							activity,
							R.string.feedback_recommend_missing,
							Toast.LENGTH_LONG).show();

				} else {
					sendFeedBack();
				}

			} else {
				// Request code 1 routes the dialog's buttons to onDialogPositiveClick, which
				// focuses the email field, or onDialogNegativeClick, which sends anyway without
				// the rating checks above.
				FeedbackDialogFragment fragment = new FeedbackDialogFragment();
				fragment.setTargetFragment(this, 1);
				FragmentManager fragementManager = getFragmentManager();
				fragment.show(fragementManager, "dialog");
			}
		}
	}

	public boolean hasValidField() {
		// True when at least one input is usable: either rating chosen, a valid email or a
		// non-empty comment.
		return this.getIdx(radioGroupAbout) != 0
				|| this.getIdx(radioGroupRecommend) != 0
				|| validateEmailFeedback(email.getText().toString())
				|| !"".equals(comments.getText().toString());
	}

	/**
	 * Metodo que ativa a chamada de envio do Feedback
	 */
	private void sendFeedBack() {
		final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(final DialogInterface dialog) {
				sent = true;
				dismissDialogWithMessage((ProgressDialog) dialog, R.string.feedback_sent_message);
			}

		};
		// The dialog is indeterminate and cancelable; cancelling it counts as sent and goes
		// through dismissDialogWithMessage like a success, even if the SDK has not answered yet.
		final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "Enviando...", true, true, cancelListener);
		if (activity != null) {
			// Ratings go to the SDK as 1-based indexes; each callback below dismisses only if the
			// dialog is still showing, so a dialog the user already cancelled is not handled
			// twice.
			hermesSDK.feedback(
					activity,
					this.getIdx(radioGroupAbout),
					this.getIdx(radioGroupRecommend),
					comments.getText().toString(),
					email.getText().toString(),
					null,
					new EventListener(){
						private static final long serialVersionUID = 1L;

						@Override
						public void handleSuccess() {
							sent=true;
							if (progressDialog.isShowing()) {
								dismissDialogWithMessage(progressDialog, R.string.feedback_sent_message);
							}
						}

						@Override
						public int handleTry() {
							// A retry and an error are both reported as a failed send; sent stays
							// false, so leaving the screen later triggers the background send.
							if (progressDialog.isShowing()) {
								dismissDialogWithMessage(progressDialog, R.string.feedback_error_sent_message);
							}
							return 0;
						}

						@Override
						public void handleError() {
							if (progressDialog.isShowing()) {
								dismissDialogWithMessage(progressDialog, R.string.feedback_error_sent_message);
							}
						}

					});
		} else {
			Toast.makeText(activity,
					R.string.feedback_error_sent_message,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * chama a engine para salvar o feedback em background sem progress dialog
	 */
	public void sendFeedbackInBackground()
	{
		// The feedback is sent without a dialog only if something was filled and no foreground
		// send succeeded. The flag stays set, so a later stop does not send it again.
		if (this.hasValidField() && !sent) {
			hermesSDK.feedback(
					activity,
					this.getIdx(radioGroupAbout),
					this.getIdx(radioGroupRecommend),
					comments.getText().toString(),
					email.getText().toString(),
					null);
		}
	}	
	private void dismissDialogWithMessage(final ProgressDialog dialog, final int messageId) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// A high rating opens the review prompt after a sent feedback, not after an error. The
		// message is then shown only if the user declines the review.
		if (this.sendToRating() && messageId == R.string.feedback_sent_message) {
			// Request code 2 routes the review dialog's answers to onDialogReviewClick and
			// onDialogNotReviewClick.
			FeedbackDialogReviewFragment fragment = new FeedbackDialogReviewFragment();
			fragment.setTargetFragment(this, 2);
			FragmentManager fragmentManager = getFragmentManager();
			fragment.show(fragmentManager, "dialogReview");

		} else {
			finishTransaction(messageId);
		}
	}

	private void finishTransaction(final int messageId) {
		// Does nothing once the fragment has no activity or is detached; the toast and back press
		// are posted to the UI thread, so this works from whichever thread calls it.
		if (activity != null && !isDetached()) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity,
							messageId, Toast.LENGTH_LONG).show();
					// Going back removes or finishes this screen and triggers onStop; after an
					// error sent is still false, so onStop resends the form in the background.
					activity.onBackPressed();
				}
			});
		}
	}

	private boolean sendToRating() {
		// Both ratings are 1-based, so 5 + 4 = 9 opens the review prompt while 4 + 4 = 8 does not;
		// an unanswered group adds 0.
		boolean sendToRating = this.getIdx(radioGroupAbout) + this.getIdx(radioGroupRecommend) >= 9;

		return sendToRating;
	}

	private int getIdx(final RadioGroup group) {
		int idx = 0;
		int id = group.getCheckedRadioButtonId();
		View radiobtn = group.findViewById(id);
		// With nothing checked the id is -1, no view is found and indexOfChild gives -1, so the
		// result is 0; the first button gives 1, the third gives 3.
		idx = group.indexOfChild(radiobtn);

		return idx + 1;

	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// User touched the dialog's positive button
		dialog.getDialog().cancel();
		email.requestFocus();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		//User touched the dialog's negative button
		sendFeedBack();
	}

	@Override
	public void onDialogReviewClick(DialogFragment dialog) {
		try {
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ this.activity.getString(R.string.play_store_package_id))));
		} catch (ActivityNotFoundException e) {
			// No store app is installed; completion is still broadcast below.
		}
		// Unlike declining, this shows no toast and does not go back; it only broadcasts
		// completion.
		this.activity.sendBroadcast(new Intent("com.drabeza.android.feedback_controller_android.FEEDBACK_COMPLETED"));							

	}

	@Override
	public void onDialogNotReviewClick(DialogFragment dialog) {
		dialog.getDialog().cancel();
		// Declining the review still reports the feedback as sent and leaves the screen.
		finishTransaction(R.string.feedback_sent_message);
	}

	/**
	 * Metodo que envia o feedback ao finalizar
	 */
	@Override
	public void onStop() {
		// Leaving the screen submits whatever was filled in, unless it was already sent. A stop
		// that only rotates the screen or switches apps sends nothing.
		super.onStop();
		if (this.activity.isFinishing() || isRemoving())
			this.sendFeedbackInBackground();
	}
}
