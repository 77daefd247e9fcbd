/*
 * Turns a menu position into navigation. An AsyncTask shows a loading dialog, then starts one of
 * the section activities or, on layouts flagged as landscape, shows a dialog fragment for
 * feedback, settings or agenda. A negative position shows a "content not available" alert with
 * close and retry buttons, and an exception during navigation shows a server-connection error
 * alert. Callers go through the PutFragmentTask method, which builds the task and picks its
 * executor; the loading dialog opens before the work and is dismissed when it ends.
 */
package com.drabeza.android.helper;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.widget.LinearLayout;

import com.drabeza.android.activity.AgendaActivity;
import com.drabeza.android.activity.CalendarActivity;
import com.drabeza.android.activity.CategoriesActivity;
import com.drabeza.android.activity.ExamsListActivity;
import com.drabeza.android.activity.ExamsResultsListActivity;
import com.drabeza.android.activity.FeedbackActivity;
import com.drabeza.android.activity.NewsActivity;
import com.drabeza.android.activity.SettingsActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.fragment.AgendaDialogFragment;
import com.drabeza.android.fragment.SettingsDialogFragment;
import com.drabeza.android.fragment.SpeakDialogFragment;

public class FragmentImplementation {

    /**
     * Entry point used by callers: it builds the task with the activity constructor, so
     * _currentActivity is set for the transitions, dialog fragments and alerts used later, and
     * starts it at once.
     */
    @SuppressLint("NewApi")
	public void PutFragmentTask(Context context, int position, ActionBarActivity currentActivity, boolean keepOnStack){
    	
    	PutFragmentTask PutFragmentTask = new PutFragmentTask(context, position, currentActivity, keepOnStack);
    	// Above API level 11 the task runs on the shared thread pool, so it does not queue behind
    	// other AsyncTasks on the default executor; older levels use plain execute().
    	if(Build.VERSION.SDK_INT > 11) {
    		PutFragmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
        	PutFragmentTask.execute();
        }
    }
    
    /**
     * Carries one navigation request from the UI thread into doInBackground and back to
     * onPostExecute. The fields are set once in a constructor and only read afterwards.
     */
    public class PutFragmentTask extends AsyncTask<Void, Void, Void> {
    	

    	private Context 							_context;
    	private int 								_position;
    	/**
    	 * Created in the constructor with the caller's context; onPreExecute fills and shows it,
    	 * and onPostExecute dismisses it.
    	 */
    	private Dialog 								_loadingDialog;
    	private ActionBarActivity 					_currentActivity;
    	private boolean 							_keepOnStack = false;
    	/**
    	 * Compared with 0 by the retry button of the "not available" alert; both constructors set
    	 * it to 4.
    	 */
    	private int 								_fragmentTask;

    	    	
    	//Constructor
    	public PutFragmentTask(Context context, int position, Fragment currentFragment, boolean keepOnStack){
    		super();
    		this._context = context;
    		this._position = position;
    		this._keepOnStack = keepOnStack;
    		this._loadingDialog = new Dialog(context);
    		this._fragmentTask = 4;
    	}
    	
    	    	
    	//Constructor
    	public PutFragmentTask(Context context, int position, ActionBarActivity currentActivity, boolean keepOnStack){
    		super();
    		this._context = context;
    		this._position = position;
    		this._keepOnStack = keepOnStack;
    		this._currentActivity = currentActivity;
    		this._loadingDialog = new Dialog(context);
    		this._fragmentTask = 4;
    		
    		// Before any navigation, asks the system to kill background processes for these
    		// package names; this takes effect when the task is built, not when it runs.
    		ActivityManager mgr = (ActivityManager)_currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			mgr.killBackgroundProcesses("com.drabeza.pdflibrary");
			mgr.killBackgroundProcesses("com.drabeza.pdflibrary.helper");
			mgr.killBackgroundProcesses("com.radee.pdf");
			mgr.killBackgroundProcesses("com.radee.reader");
			mgr.killBackgroundProcesses("com.radee.util");
    	}
    	
    	//Do the Task
    	@Override
    	protected Void doInBackground(Void... params) {
    		
    			if(isCancelled()){
    				cancel(true);
    			}
    	    	
    	    	try{
    	    		
    	    		// Always false here, so every branch below is chosen by _position alone.
    	    		boolean forcedCreation = false;
    	    		
	    	    	
	    			// Non-negative positions select a destination: 0 categories, 1 exams list, 2
	    			// exam results, 3 calendar, 4 news, 5 feedback, 6 settings, 7 agenda. Values
	    			// above 7 match no branch, and the task just ends and closes the loading
	    			// dialog.
	    			if(_position > -1){
	
            			if(!forcedCreation && _position == 0){
            				// NEW_TASK lets startActivity work from a context that may not be an
            				// activity. CLEAR_TOP reuses an existing instance of the target by
            				// clearing activities above it.
            				Intent intent = new Intent(_context, CategoriesActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            				_context.startActivity(intent);
            				// The same animation resource is passed for entering and exiting, so
            				// both sides of the switch use one transition.
            				_currentActivity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	            		}
	    				
	        			if(!forcedCreation && _position == 1){
	        				Intent intent = new Intent(_context, ExamsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        				_context.startActivity(intent);
	        				_currentActivity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	    				}
	        			
	        			if(!forcedCreation && _position == 2){
	        				Intent intent = new Intent(_context, ExamsResultsListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        				_context.startActivity(intent);
	        				_currentActivity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	    				}
	        			
	        			if(!forcedCreation && _position == 3){
	        				Intent intent = new Intent(_context, CalendarActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        				_context.startActivity(intent);
	        				_currentActivity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	    				}
	        			
	        			if(!forcedCreation && _position == 4){
	        				Intent intent = new Intent(_context, NewsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        				_context.startActivity(intent);
	        				_currentActivity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	    				}		
	        			
	        			if(!forcedCreation && _position == 5){
	        				
	        				// The boolean resource R.bool.landscape decides the form: when true,
	        				// the screen opens as a dialog fragment over the current activity;
	        				// otherwise a full activity starts. Branches 6 and 7 follow the same
	        				// rule.
	        				if (_currentActivity.getResources().getBoolean(R.bool.landscape)){
	        					
	        					FragmentManager fm = _currentActivity.getSupportFragmentManager(); 
	        					SpeakDialogFragment FeedbackDialog = new SpeakDialogFragment();
	            				// The tag "feedback_fragment" identifies this dialog in the
	            				// activity's support fragment manager.
	            				FeedbackDialog.show(fm, "feedback_fragment"); 
	        				}else{
	        					Intent intent = new Intent(_context, FeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        					_context.startActivity(intent);
	        					_currentActivity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	        				}
	        			}
	        			
	        			if(!forcedCreation && _position == 6){
	        				
	        				if (_currentActivity.getResources().getBoolean(R.bool.landscape)){
	        					FragmentManager fm = _currentActivity.getSupportFragmentManager(); 
	        					SettingsDialogFragment SettingsDialog = new SettingsDialogFragment();
	            				SettingsDialog.show(fm, "fragment_settings");
	        				}else{
	        					Intent intent = new Intent(_context, SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        					_context.startActivity(intent);
	        					_currentActivity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	        				}		
	        			}
	        			
	        			if(!forcedCreation && _position == 7){
	        				
	        				if (_currentActivity.getResources().getBoolean(R.bool.landscape)){
	        					FragmentManager fm = _currentActivity.getSupportFragmentManager(); 
	            				AgendaDialogFragment AgendaDialog = new AgendaDialogFragment();        				
	            				AgendaDialog.show(fm, "fragment_agenda");	
	        				}else{
	        					Intent intent = new Intent(_context, AgendaActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        					_context.startActivity(intent);
	        					_currentActivity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	        				}		
	        			}
	        			
	    			}else{			
	    				
	    				// The dialog is built and shown on the main thread; this method runs on a worker.
	    				_currentActivity.runOnUiThread(new Runnable() { public void run() {
	        			// Reached for a negative position: the user is told the content is not
	        			// available and may close or retry.
	        			String message = _context.getString(R.string.alertContentNotAvailable);
	        	        AlertDialog alerta;
						alerta = new AlertDialog.Builder(_context).setTitle(_context.getString(com.drabeza.pdflibrary.R.string.app_name)).setIcon(R.drawable.icn_concursos_action_bar).setMessage(message).setPositiveButton(_context.getString(R.string.close), new DialogInterface.OnClickListener(){ 
	        	        	
	        	        	public void onClick(DialogInterface dialog, int whichButton){
	        	        		
	        	    		}
	        	        })
	        	        .setNegativeButton(_context.getString(R.string.retry), new DialogInterface.OnClickListener(){
	        	        	public void onClick(DialogInterface dialog, int whichButton){
	        	        		
	        	        		// Retry starts a fresh task through the outer class with the same
	        	        		// position, activity and stack flag, but only when _fragmentTask
	        	        		// is 0.
	        	        		if(_fragmentTask == 0){
	        	        			FragmentImplementation libTask = new FragmentImplementation();
	                	    		libTask.PutFragmentTask(_context, _position, _currentActivity, _keepOnStack);
	        	        		}
	        	        	}
	        	        }).create();
	        	        
	        	        alerta.show();     
	        	        }});
	    			}
    	    	}catch(Exception e){
    	    		
    	    		// An exception from any navigation branch is printed, and the user then sees a
    	    		// single-button alert about failing to connect to the server.
    	    		e.printStackTrace();
		    		// The dialog is built and shown on the main thread; this method runs on a worker.
		    		_currentActivity.runOnUiThread(new Runnable() { public void run() {
    	    		
    	    		AlertDialog alerta = new AlertDialog.Builder(_context).setTitle(_context.getString(com.drabeza.pdflibrary.R.string.app_name)).setIcon(R.drawable.icn_concursos_action_bar).setMessage(_context.getString(R.string.errorConnectingToServer)).setPositiveButton(_context.getString(R.string.close), new DialogInterface.OnClickListener(){ 
		    	        	
		    	        	public void onClick(DialogInterface dialog, int whichButton){
		    	        		
		    	    		}
		    	        })
		    	        .create();
		    	        
		    	        alerta.show(); 
		    		}});
		    	}
    	    	
    	    	return null;
    	}
    	
    	/**
    	 * Runs on the UI thread before doInBackground. The no-title feature is requested before
    	 * setContentView, as Dialog requires. The window is set to full width and content height
    	 * with a transparent background, so only the loading layout shows.
    	 */
    	@Override
    	protected void onPreExecute() {
    		
    		//Dialog before download
    			_loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			_loadingDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
    			_loadingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			_loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    			_loadingDialog.show();
    	}	
     
    	//Result the task
    	@Override
    	protected void onPostExecute(Void result) {	
    		// If the loading dialog is no longer showing when the work ends, it was closed during
    		// the task and this is only logged. Otherwise the dialog is dismissed and cancel(true)
    		// is called.
    		if(!_loadingDialog.isShowing()){
    			System.out.println("USER CANCELLED");		
    		}else{	
    			if(_loadingDialog.isShowing()){_loadingDialog.dismiss();}
    			cancel(true);	
    		}
    	}
     
    } // Task
}
