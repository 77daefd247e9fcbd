/*
 * Shows the options for a running exam as a list dialog. Each choice opens an
 * AreYouSureDialogFragment whose confirm button calls the matching ExamActivity method to abort,
 * finish or postpone the exam. The hosting activity must be an ExamActivity.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.drabeza.android.activity.ExamActivity;
import com.drabeza.android.concursos.R;

public class ExamOptionsDialogFragment extends DialogFragment {
    /**
     * Item positions; they must match the order of entries in R.array.exam_options_items, because
     * the tapped position is compared against them.
     */
    private static final int ABORT = 0;
    private static final int FINISH = 1;
    private static final int POSTPONE = 2;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
	    builder.setTitle(R.string.options)
	           .setItems(R.array.exam_options_items, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, final int position) {
	            	  
	            	  final AreYouSureDialogFragment frag = new AreYouSureDialogFragment();
	            	  // Cast here and captured by the confirm listeners, which run only after the
	            	  // second dialog is confirmed.
	            	  final ExamActivity act = (ExamActivity) getActivity();
	            	   switch(position){
	            		  case ABORT:
	            			  frag.setDialogText(R.string.cancel, R.string.abort, R.string.abortExam, new DialogInterface.OnClickListener() {
	           					   public void onClick(DialogInterface dialog, int which) {
	           						   act.abortExam();
	           					   }
	            			   });
	            			  break;
	            		  case FINISH:
	            			  frag.setDialogText(R.string.cancel, R.string.finish, R.string.saveExam, new DialogInterface.OnClickListener() {
        						   public void onClick(DialogInterface dialog, int which) {
        							   act.finishExam();
        						   }
        					   });
	            			  break;
	            		  case POSTPONE:

								frag.setDialogText(R.string.cancel, R.string.continuelater, R.string.postponeExam,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												act.postponeExam();
											}
										});
								break;
	            	   }
	            	   
	            		  
		            	   // The confirmation is shown on the activity's fragment manager after
		            	   // the list dialog has handled the tap.
		            	   frag.show(getActivity().getSupportFragmentManager(), "dialog");
	               }
	    });
	    // With no listener, this button only closes the dialog.
	    builder.setNegativeButton(R.string.cancel, null);
	    return builder.create();
	}
	
}
