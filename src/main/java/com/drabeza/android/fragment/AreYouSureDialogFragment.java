package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AreYouSureDialogFragment extends DialogFragment
{
	int _msg, _positive, _negative;
	
	private DialogInterface.OnClickListener _listener;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Rebuilt by the system after a rotation or a restart, it has neither its texts nor its
		// listener, so it closes instead of showing.
		if (_listener == null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
		// The negative button has no listener and only dismisses the dialog.
		builder.setMessage(_msg).setPositiveButton(_positive, _listener).setNegativeButton(_negative, null);
		return builder.create();
	}
	
	/**
	 * Argument order is negative, positive, message. Call this before show(), because
	 * onCreateDialog reads these fields.
	 */
	public void setDialogText(int negativeText, int positiveText, int messageText, DialogInterface.OnClickListener listener)
	{
		_msg = messageText; _positive = positiveText; _negative = negativeText;
		_listener = listener;
	}
}
