/*
 * Shows a two-button alert for download actions and routes the taps to a shared
 * CancelDialogController. newInstance stores the message, button labels and DialogType number in
 * the fragment arguments and sets the static controller; onAttach falls back to the host activity
 * if none is set, and onDetach drops the controller only when it is that activity. onCreateDialog
 * reads the arguments back, maps the neutral button to one controller call per type, and lets the
 * negative button report "continue" only for CANCEL_DOWNLOAD.
 */
package com.drabeza.android.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DownloadDialogFragment extends DialogFragment {

	public final static String BUNDLE_MESSAGE = "bundle_message";
	public final static String BUNDLE_CANCEL_BTN = "bundle_cancel_btn";
	public final static String BUNDLE_OK_BTN = "bundle_ok_btn";
	public final static String BUNDLE_FRAG_TYPE = "frag_type";
	/**
	 * Static, so one controller serves every instance: each newInstance call replaces it for
	 * dialogs already showing.
	 */
	private static CancelDialogController controller;
	
	private String message, btn_cancel, btn_ok;
	private int type;
	
	public interface CancelDialogController{
		void onCancelDownload();
		void onContinueDownload();
		void deleteDownload();
		void deleteAllDownloads();
        void onFacebookGenericError();
	}
	
	public enum DialogType{
		CANCEL_DOWNLOAD(0),
		DELETE_DOWNLOAD(1),
		DELETE_ALL_DOWNLOADS(2),
        FB_GENERIC_ERROR(3);

		private int type;
		
		public int getType() {
			return type;
		}

		/**
		 * Changes the number for this constant across the whole process, which also changes how
		 * int types already stored in arguments are matched in onCreateDialog.
		 */
		public void setType(int type) {
			this.type = type;
		}

		private DialogType(int type){
			this.type = type;
		}
	}
	

	public static DownloadDialogFragment newInstance(CancelDialogController controller, String message, 
			String cancel_btn, String ok_btn, DialogType type) {
		DownloadDialogFragment f = new DownloadDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_MESSAGE, message);
		bundle.putString(BUNDLE_CANCEL_BTN, cancel_btn);
		bundle.putString(BUNDLE_OK_BTN, ok_btn);
		// The enum goes into the Bundle as its int number; onCreateDialog compares that number
		// against getType() again.
		bundle.putInt(BUNDLE_FRAG_TYPE, type.getType());
		f.setArguments(bundle);
		
		DownloadDialogFragment.controller = controller;
		
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (controller == null && activity instanceof CancelDialogController) {
			controller = (CancelDialogController) activity;
		}
	}

	@Override
	public void onDetach() {
		// A controller passed through newInstance that is not the host activity survives detach.
		if (controller == getActivity()) {
			controller = null;
		}
		super.onDetach();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog() is available here because DialogFragment creates the dialog before the view;
		// blocking outside touches still lets Back cancel, since the builder is cancelable.
		getDialog().setCanceledOnTouchOutside(false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = null;
		// Honeycomb and later get the Holo light theme; older versions use the default
		// constructor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(getActivity(),
					AlertDialog.THEME_HOLO_LIGHT);
		} else {
			builder = new AlertDialog.Builder(getActivity());

		}
		
		Bundle bundle = this.getArguments();
		// Without arguments the fields keep their current values; on a fresh instance type is then
		// 0, which matches CANCEL_DOWNLOAD.
		if(bundle != null){
			message = bundle.getString(BUNDLE_MESSAGE);
			btn_cancel = bundle.getString(BUNDLE_CANCEL_BTN);
			btn_ok = bundle.getString(BUNDLE_OK_BTN);
			type = bundle.getInt(BUNDLE_FRAG_TYPE);
		}
		builder.setCancelable(true);
		builder.setMessage(message)
		.setNeutralButton(btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if(controller != null){
                            // Example: type 2 calls deleteAllDownloads; a number outside 0 to 3
                            // calls nothing and the dialog is only dismissed.
                            if(type == DialogType.CANCEL_DOWNLOAD.getType()){
                                controller.onCancelDownload();
                            }else if(type == DialogType.DELETE_DOWNLOAD.getType()){
                                controller.deleteDownload();
                            }else if(type == DialogType.DELETE_ALL_DOWNLOADS.getType()){
                                controller.deleteAllDownloads();
                            }else if(type == DialogType.FB_GENERIC_ERROR.getType()){
                                controller.onFacebookGenericError();
                            }
						}
						dialog.dismiss();
					}
				})
		.setNegativeButton(btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						if(controller != null){
							// For the other types the negative button just cancels the dialog.
							if(type == DialogType.CANCEL_DOWNLOAD.getType()){
								controller.onContinueDownload();
							}
						}
						dialog.cancel();
					}
				});
		
		return builder.create();
	}

}
