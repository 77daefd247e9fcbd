/*
 * Shows a feedback form with two rating radio groups, an email field and a comment box, and
 * submits it through the feedback SDK. The send button validates the fields, may ask through
 * FeedbackDialogFragment about sending comments without a valid email, and then posts the feedback
 * behind a cancellable progress dialog. When the send succeeds with a combined rating of 9 or
 * more, a review prompt is offered before the dialog closes; otherwise a toast reports the result.
 * The callbacks of both child dialogs come back through the listener interfaces this class
 * implements, and each open and close is logged as an analytics event and session.
 */
package com.drabeza.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.concursos.R;
import com.drabeza.android.feedback_controller_android.fragments.FeedbackDialogFragment;
import com.drabeza.android.feedback_controller_android.fragments.FeedbackDialogReviewFragment;
import com.drabeza.android.feedback_controller_android.util.ValidationUtils;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.listener.EventListener;

public class SpeakDialogFragment extends DialogFragment implements FeedbackDialogFragment.FeedbackDialogListener,  FeedbackDialogReviewFragment.FeedbackDialogReviewListener{
	
	private RadioGroup radioGroupAbout;
	private RadioGroup radioGroupRecommend;
	private EditText email;
	private EditText comments;
	private Button sendFeedBack;
	/**
	 * Set by a successful interactive send so sendFeedbackInBackground does not submit the same
	 * feedback again.
	 */
	private boolean sent = false;
	private Activity activity;
	
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps sent and the form references across configuration changes;
		// onAttach refreshes activity each time.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		
		// The title feature must be requested before the content view is added, which happens
		// after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		View view = inflater.inflate(R.layout.feedback_fragment, null);
		FlurryAgent.logEvent(getString(R.string.flurry_feedback)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), true);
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
	public void onStart() {	
		super.onStart();
		
		// Only hosts with a support action bar get the feedback title.
		if (activity instanceof ActionBarActivity){
			((ActionBarActivity) ActionBarActivity.class.cast(activity))
				.getSupportActionBar().setTitle(R.string.feedback_action_bar_title);
		}
		
		try {
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_key));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private boolean validateEmailFeedback(String emailFeedback) {
		return !("".equals(emailFeedback)) && new ValidationUtils().validateEmail(emailFeedback);
	}
	
	private void tryToSendFeedback() {
		// The form is rejected only when all four inputs are empty. Comments with an empty or
		// invalid email open a confirmation dialog that can refocus email or send anyway.
		// Otherwise both rating groups must be checked: comments with a valid email but no rating
		// show the matching missing-rating toast.
		if (hasValidField()) {
			if (!"".equals(comments.getText().toString()) && comments != null && !validateEmailFeedback(email.getText().toString()) && email != null) {
				FeedbackDialogFragment dialog = new FeedbackDialogFragment();
				dialog.setTargetFragment(this, 1);
				FragmentManager fragmentManager = getFragmentManager();
				dialog.show(fragmentManager, "dialog");
			} else {
				if (getIdx(radioGroupAbout) == 0 && getIdx(radioGroupRecommend) == 0  ) {
					Toast.makeText(activity, R.string.feedback_both_missing, Toast.LENGTH_LONG).show();
				} else if (getIdx(radioGroupAbout) == 0) {
					Toast.makeText(activity, R.string.feedback_about_missing, Toast.LENGTH_LONG).show();
				} else if (getIdx(radioGroupRecommend) == 0) {
					Toast.makeText(activity, R.string.feedback_recommend_missing, Toast.LENGTH_LONG).show();
				} else {
					sendFeedBack();
				}
			}

		} else {
			Toast.makeText(activity, R.string.feedback_both_missing, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false only when both rating groups are unchecked, the email fails validation and the
	 * comment is empty; any single filled input makes it true.
	 */
	public boolean hasValidField() {
		return
			!(getIdx(radioGroupAbout) == 0 && 
			getIdx(radioGroupRecommend) == 0  &&
			!validateEmailFeedback(email.getText()
					.toString()) && "".equals(comments.getText()
					.toString()));
	}

	private void sendFeedBack() {
		// Cancelling the progress dialog goes straight to the success path with a null dialog, so
		// the form closes without waiting for the SDK.
		final ProgressDialog progressDialog = ProgressDialog.show(activity, null, "Enviando...", true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialogWithMessage(null, R.string.feedback_sent_message);
            }
        });
		
		if (activity != null){
			hermesSDK.feedback(activity, getIdx(radioGroupAbout), getIdx(radioGroupRecommend), 
					comments.getText().toString(), email.getText().toString(), null, new EventListener() {
	                    private static final long serialVersionUID = 1L;


	                    @Override
	                    public void handleSuccess() {
	                        sent = true;
	                        dismissDialogWithMessage(progressDialog, R.string.feedback_sent_message);
	                    }
	                    
	                    @Override
	                    public int handleTry() {
	                        dismissDialogWithMessage(progressDialog, R.string.feedback_error_sent_message);
	                        
	                        return 0;
	                    }
	                    @Override
	                    public void handleError() {
	                        dismissDialogWithMessage(progressDialog, R.string.feedback_error_sent_message);
	                        
	                    }
	                });
		} else {			
			Toast.makeText(activity, R.string.feedback_error_sent_message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Submits without a result listener when the form has content and no interactive send
	 * succeeded, then clears sent in every case so a later edit can be sent again.
	 */
	public void sendFeedbackInBackground(){
		if (hasValidField() && !sent) {
			hermesSDK.feedback(activity, getIdx(radioGroupAbout), getIdx(radioGroupRecommend), 
					comments.getText().toString(), email.getText().toString(), null);
		}
		sent = false;
	}
	
	private void dismissDialogWithMessage(final ProgressDialog progressDialog, final int message) {
        // A progress dialog that is no longer showing, because it was cancelled or already
        // dismissed, ends the call here, so each send shows at most one outcome.
        if(progressDialog != null) {
            if (!progressDialog.isShowing()) {
                return;
            }
            progressDialog.dismiss();
        }
        
        // Only a success message with a high enough rating leads to the review prompt; every other
        // outcome toasts and closes.
        if (sendToRating() && message == R.string.feedback_sent_message) {
			FeedbackDialogReviewFragment dialog = new FeedbackDialogReviewFragment();
			dialog.setTargetFragment(this, 2);
			FragmentManager fragmentManager = getFragmentManager();
			dialog.show(fragmentManager, "dialogReview");
        } else {
        	finishTransaction(message);
        }
    }
	
	private void finishTransaction(final int message) {
		// Toast and dismissal run on the UI thread, whatever thread the SDK callback used, and are
		// skipped once the fragment is detached.
		if (activity != null && !isDetached()){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();	
					getDialog().dismiss();
				}
			});
		}
	}

	private boolean sendToRating() {
		// Uses the 1-based scores from getIdx, so choosing the 5th "about" option and the 4th
		// "recommend" option gives 5 + 4 = 9 and qualifies.
		return getIdx(radioGroupAbout) + getIdx(radioGroupRecommend) >= 9;
	}

	// 1-based index of the checked button, 0 when none is checked
	private int getIdx(RadioGroup radioGroup) {
		int radioButtonID = radioGroup.getCheckedRadioButtonId();
		View radioButton = radioGroup.findViewById(radioButtonID);
		int idx = radioGroup.indexOfChild(radioButton);
		return idx + 1;
	}
	
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// Positive on the confirmation closes it and moves the user to the email field to add an
		// address; negative sends as-is.
		dialog.getDialog().cancel();
		email.requestFocus();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		sendFeedBack();
	}
	@Override
	public void onDialogReviewClick(DialogFragment dialog) {
		try {
			// Opens the app's store page; devices with no handler for the market scheme throw
			// ActivityNotFoundException, which is caught, and the completion broadcast is still
			// sent.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getString(R.string.play_store_package_id))));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		activity.sendBroadcast(new Intent("com.drabeza.android.feedback_controller_android.FEEDBACK_COMPLETED"));
	}

	@Override
	public void onDialogNotReviewClick(DialogFragment dialog) {
		// Declining the review still closes the form with the success message.
		dialog.getDialog().cancel();
		finishTransaction(R.string.feedback_sent_message);
	}
}
