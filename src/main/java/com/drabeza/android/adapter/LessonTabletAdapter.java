/*
 * Shows a flat list of lessons as rows of two lesson cards, each card with watch, read and
 * download buttons. getView maps row n to lessons 2n and 2n+1. It draws each card from the
 * lesson's string flags and from the download state saved in the database, then attaches listeners
 * that capture the lesson's list index. DownloadListener sends start, pause and stop intents to
 * DownloadService and handles the results that come back through the card's two result receivers.
 * The watch handler and ReadListener open VideoActivity or PDFReaderActivity. A first viewing of a
 * video, or a first online opening of an ebook, feeds the static calculateCourseProgress and
 * calculateNextLesson helpers, which update the lesson's category record in the database.
 */
package com.drabeza.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.VideoActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.data.Lesson;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.fragment.CarrierBillingWelcomeDialogFragment;
import com.drabeza.android.helper.DownloadManager;
import com.drabeza.android.helper.DownloadService;
import com.drabeza.android.helper.FilesControl;
import com.drabeza.android.helper.DrabezaResultReceiver;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.pdflibrary.activity.PDFReaderActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Array adapter whose count is the number of two-card rows, not the number of lessons. _items is
 * the same ArrayList object the caller passed in. The listeners change it in place (status flags,
 * progress), so the caller's list sees those changes.
 */
public class LessonTabletAdapter extends ArrayAdapter<Lesson> {
	
	/**
	 * Cards per row, used for the row-to-lesson index math in getView and getCount. The holder
	 * array and the inflated layout are built for exactly two cards, so changing this value alone
	 * would index past the holder array.
	 */
	private final int ITEMS_PER_ROW = 2;	
	private ArrayList<Lesson> _items = null;
	private FragmentActivity _activity;
	private LayoutInflater _inflater;
	private FilesControl offlineController;
	/**
	 * Border colours (the views under the buttons) and fill colours (the buttons themselves). The
	 * active pair marks a watched, read or downloaded state; the touch listeners also use it for
	 * the pressed state.
	 */
	private int inactiveViewColor;
	private int activeViewColor;
	private int activeButtonColor;
	private int inactiveButtonColor;
	/**
	 * Static field, so one value is shared by every adapter instance, and each constructor call
	 * overwrites it with its activity's application context. The watch button rendering and the
	 * video handlers use it.
	 */
	private static Context  _context;
	/**
	 * Shared download manager. getView queries it to reattach running tasks to a card's receivers,
	 * and the result handler queries it to check whether a lesson's video task is still running.
	 */
	private DownloadManager downloadManager;
	
	/**
	 * Scratch copy of the SAVED_LESSONS preference, read and incremented each time a download
	 * finishes.
	 */
	private int savedLessons;
	
	/**
	 * Subscription SKU. Each click handler reloads it from R.string.hermesSKU before its paywall
	 * check.
	 */
	private String sku;
	/**
	 * Static billing SDK shared by the watch, read and download click handlers. It starts a
	 * subscription purchase when billingWithGooglePlay is true.
	 */
	public static IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
				
	/**
	 * Reads the four button colours, the SKU and the shared download manager once; everything else
	 * is resolved per bind. The activity is kept because dialogs, fragment transactions and
	 * transition overrides need it. The application context serves inflation, strings, activity
	 * starts and service starts.
	 */
	public LessonTabletAdapter(FragmentActivity activity, ArrayList<Lesson> items) {
		// The superclass gets the full lesson list, but getCount and getItem are overridden, so
		// the row count comes from _items and the two-per-row rule, not from ArrayAdapter.
		super(activity.getApplicationContext(), R.layout.layout_list_item_double_lesson, items);
		inactiveViewColor = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
		activeViewColor = getContext().getResources().getColor(R.color.active_btn1_border_color);
		activeButtonColor = getContext().getResources().getColor(R.color.active_btn1_color);
		inactiveButtonColor = getContext().getResources().getColor(R.color.inactive_btn1_color);
		_context = activity.getApplicationContext();
		_activity = activity;
		_items = items;
		_inflater = (LayoutInflater) activity
				.getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);	
		// Finds offline lesson files in internal storage by resource id, e.g. "42vid3" for the
		// video of lesson id 42 at list index 3. Every caller treats a null result from getFile as
		// "not stored".
		offlineController = new FilesControl(getContext(), FilesControl.Mode.INTERNAL, FilesControl.DataCacheDir.OFFLINE_FILES);
		//INICIA O SKU
		sku = _activity.getResources().getString(R.string.hermesSKU);
		downloadManager = DownloadManager.getInstance();
	}

	@Override
	public int getCount() {
		//A FUNÇÂO RETORNA O TAMANHO DA LISTA/2, O QUE SIGNIFICA QUANTAS LINHAS DEVEMOS RENDERIZAR
		return (_items.size()==0)?_items.size():((int) Math.ceil(_items.size()/2.0));
	}

	@Override
	public Lesson getItem(int pos) {
		// pos is used directly as an index into the flat lesson list, not as a row index.
		return _items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills one row. For each of its two cards it sets the title, number, lock icon, medal, button
	 * visibility and weights, and the button colours. The download listener is replaced on every
	 * bind; the watch and read listeners are replaced whenever the lesson has a video or an ebook.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A recycled row already carries its ViewHoldersContainer tag, so only a newly inflated
		// row looks up its child views.
		View view = convertView;
		
		if(view == null){
			// The row layout holds two card subtrees, left and right, with identical child ids.
			// Each holder resolves ids inside its own card, so the two cards never share views.
			view = _inflater.inflate(R.layout.layout_list_item_double_lesson, parent, false);
			
			ViewHoldersContainer container = new ViewHoldersContainer();
						
			container.items = new ViewHolder[2];
			ViewHolder leftHolder = new ViewHolder();
			ViewHolder rightHolder = new ViewHolder();
						
			View item = view.findViewById(R.id.left);		 	
			leftHolder.item = item;
			leftHolder.title = (RobotoLightTextView)item.findViewById(R.id.lessonTitle);
			leftHolder.number = (RobotoRegularTextView)item.findViewById(R.id.lessonNumber);
			leftHolder.watchText = (RobotoLightTextView)item.findViewById(R.id.watchText);
			leftHolder.readText = (RobotoLightTextView)item.findViewById(R.id.readText);
			leftHolder.downText = (RobotoLightTextView)item.findViewById(R.id.downloadText);
			leftHolder.downView = item.findViewById(R.id.downView);
			leftHolder.readView = item.findViewById(R.id.readView);
			leftHolder.watchView = item.findViewById(R.id.watchView);
			leftHolder.watchLayout = (LinearLayout)item.findViewById(R.id.watchLayout);
			leftHolder.readLayout = (LinearLayout)item.findViewById(R.id.readLayout);
			leftHolder.downLayout = (LinearLayout)item.findViewById(R.id.downLayout);
			leftHolder.lessonMedal = (ImageView)item.findViewById(R.id.lessonMedal);
			leftHolder.lessonLayout = (LinearLayout)item.findViewById(R.id.lessonLayout);
			// After this second lookup, lessonLayout refers to lessonDetailsLayout. That is the
			// view the medal branches later resize.
			leftHolder.lessonLayout = (LinearLayout)item.findViewById(R.id.lessonDetailsLayout);
			leftHolder.firstView = item.findViewById(R.id.firstView);
			// Each card owns one receiver for its video download and one for its PDF download.
			// Both are created with a Handler bound to the thread running getView.
			// DownloadListener registers itself on them at every bind.
			leftHolder.downReceiver = new DrabezaResultReceiver(new Handler());
			leftHolder.pdfReceiver = new DrabezaResultReceiver(new Handler());
			
			item = view.findViewById(R.id.right);
			
			rightHolder.item = item;
			rightHolder.title = (RobotoLightTextView)item.findViewById(R.id.lessonTitle);
			rightHolder.number = (RobotoRegularTextView)item.findViewById(R.id.lessonNumber);
			rightHolder.watchText = (RobotoLightTextView)item.findViewById(R.id.watchText);
			rightHolder.readText = (RobotoLightTextView)item.findViewById(R.id.readText);
			rightHolder.downText = (RobotoLightTextView)item.findViewById(R.id.downloadText);
			rightHolder.downView = item.findViewById(R.id.downView);
			rightHolder.readView = item.findViewById(R.id.readView);
			rightHolder.watchView = item.findViewById(R.id.watchView);
			rightHolder.watchLayout = (LinearLayout)item.findViewById(R.id.watchLayout);
			rightHolder.readLayout = (LinearLayout)item.findViewById(R.id.readLayout);
			rightHolder.downLayout = (LinearLayout)item.findViewById(R.id.downLayout);
			rightHolder.lessonMedal = (ImageView)item.findViewById(R.id.lessonMedal);
			rightHolder.lessonLayout = (LinearLayout)item.findViewById(R.id.lessonLayout);
			rightHolder.lessonLayout = (LinearLayout)item.findViewById(R.id.lessonDetailsLayout);
			rightHolder.firstView = item.findViewById(R.id.firstView);
			rightHolder.downReceiver = new DrabezaResultReceiver(new Handler());
			rightHolder.pdfReceiver = new DrabezaResultReceiver(new Handler());
			
			
			container.items[0] = leftHolder;
			container.items[1] = rightHolder;
			
			view.setTag(container);						
		}
		
		final ViewHoldersContainer viewHoldersContainer = (ViewHoldersContainer) view.getTag();
		// First lesson index of this row: row 2 covers lessons 4 and 5.
		int pairIndex = (position * ITEMS_PER_ROW);

	  for(int i = 0; i < ITEMS_PER_ROW; i++) {
		  final int j = i;
		  
		  int _position = pairIndex + j;
			// With an odd lesson count the last row has no right lesson. For 5 lessons, row 2 asks
			// for index 5, so the right card is hidden and skipped.
			if(_position >= _items.size()) {
				viewHoldersContainer.items[j].item.setVisibility(View.GONE);
				continue;
			}
			
            viewHoldersContainer.items[j].item.setVisibility(View.VISIBLE);	
            // A card hidden by an earlier short row is made visible again, and any long-click
            // handler on the card is cleared at every bind.
            viewHoldersContainer.items[j].item.setOnLongClickListener(null);
            
        //Título
            if (_items.get(_position).getTitle()!= null) {
    			// Title and number are written only when present, so a lesson with a null title
    			// keeps the text left on the recycled card by its previous lesson.
    			viewHoldersContainer.items[j].title.setText(_items.get(_position).getTitle());	
    		}
        //Número do item na lista
    		if (_items.get(_position).getPosition() != null) {
    			// Shows one less than the stored position: position 3 is labelled "AULA 2".
    			// getPosition is boxed, hence the null check before the subtraction unboxes it.
    			viewHoldersContainer.items[j].number.setText("AULA "+(_items.get(_position).getPosition() - 1));
    		}
    	//Verifica se a aula é free ou nao   			
    		if (Utils.isUserSubscribed(_activity, sku)) {
    			// The lock icon appears only for a non-subscriber on a lesson whose account type
    			// is not "free", and subscribers never see it. Every other case clears the right
    			// drawable, which also removes a lock left by recycling.
    			viewHoldersContainer.items[j].number.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
    		}else{
    			if (_items.get(_position).getAccountType().equals("free") ) {
        			viewHoldersContainer.items[j].number.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        		}
        		else
        			viewHoldersContainer.items[j].number.setCompoundDrawablesWithIntrinsicBounds(null,null,getContext().getResources().getDrawable(R.drawable.icn_lock),null);
    		}
    		
   //Verifica se a aula está dentro da lista de aulas terminadas   			
    		if (_items.get(_position).getFinished().equals("true")) {   			
    			viewHoldersContainer.items[j].lessonMedal.setVisibility(View.VISIBLE);   			
    			// A finished lesson shows its category medal, looked up by name: category "7"
    			// needs a drawable named medal_7_aula. getIdentifier returns 0 when no such
    			// drawable exists, and getDrawable then throws Resources.NotFoundException.
    			int imgResource = getContext().getResources().getIdentifier("medal_"+_items.get(_position).getCategoryId()+"_aula" , "drawable", getContext().getPackageName());    			
    			viewHoldersContainer.items[j].lessonMedal.setImageDrawable(getContext().getResources().getDrawable(imgResource));
    			// With the medal visible, the text block drops from weight 5 to 4 and gains a
    			// 10-pixel left margin, leaving room for the medal. The else branch restores
    			// weight 5.
    			TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4);
    			params.setMargins(10, 0, 0, 0);		
    			viewHoldersContainer.items[j].lessonLayout.setLayoutParams(params);
    		}else{
    			viewHoldersContainer.items[j].lessonMedal.setVisibility(View.GONE);    			
    			viewHoldersContainer.items[j].lessonLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
    		}
    		
    		
    //Verifica o link de streaming do video para determinar se terá que mostrar o botão de assistir
    		final String videoStreamUrl = _items.get(_position).getVideoStreamUrl();
    		// An empty stream URL hides the watch button and the divider, and gives read and
    		// download weight 1.5 each. The ebook block further down always sets the read and
    		// download weights again, so its values are the ones that apply.
    		if (videoStreamUrl.equals("")) {
    			viewHoldersContainer.items[j].watchLayout.setVisibility(View.GONE);
    			viewHoldersContainer.items[j].readLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1.5f));
    			viewHoldersContainer.items[j].downLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1.5f));
    			viewHoldersContainer.items[j].firstView.setVisibility(View.GONE);
    			
    		}else{
    			// With a video, the three buttons start at equal weight 1 and the divider is
    			// shown. The watch colours, click listener and touch listener are bound only in
    			// this branch.
    			viewHoldersContainer.items[j].watchLayout.setVisibility(View.VISIBLE);
    			viewHoldersContainer.items[j].watchLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1));
    			viewHoldersContainer.items[j].readLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1));
    			viewHoldersContainer.items[j].downLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1));
    			viewHoldersContainer.items[j].firstView.setVisibility(View.VISIBLE);
    		
    //Verifica se o video foi ou não assistido para poder estabelecer as cores de acordo com isso    			
	    		if (_items.get(_position).getVideoWatched().equals("false")) {
	    			// "false" shows the play icon on inactive colours. Any other flag value is
	    			// drawn as watched.
	    			viewHoldersContainer.items[j].watchText.setText(getContext().getString(R.string.watch));
	    			viewHoldersContainer.items[j].watchView.setBackgroundColor(inactiveViewColor);
	    			viewHoldersContainer.items[j].watchText.setBackgroundColor(inactiveButtonColor);
		    		viewHoldersContainer.items[j].watchText.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(R.drawable.icn_play_aula),null,null,null);	
	    		}else{
	    			viewHoldersContainer.items[j].watchText.setText(_context.getString(R.string.watched));
	    			viewHoldersContainer.items[j].watchView.setBackgroundColor(activeViewColor);
	    			viewHoldersContainer.items[j].watchText.setBackgroundColor(activeButtonColor);
		    		viewHoldersContainer.items[j].watchText.setCompoundDrawablesWithIntrinsicBounds(_context.getResources().getDrawable(R.drawable.icn_check),null,null,null);
	    		}
    //Listener para ação de click no botão de assistir
	    		viewHoldersContainer.items[j].watchText.setOnClickListener(new View.OnClickListener() {
	    			
					@Override
					public void onClick(View v) {
						// The handler reads the lesson and its flags from _items at click time,
						// not at bind time. It therefore sees flag changes made by other handlers
						// after this card was bound.
						final String videoDownloadUrl = _items.get(_position).getVideoDownloadUrl();
						
						//INICIA O SKU
						sku = _activity.getResources().getString(R.string.hermesSKU);
						
						 //VERIFICA SE O USUÁRIO ESTÁ SUBSCRITO 
						  if(!Utils.isUserSubscribed(_activity, sku) && (!_items.get(_position).getAccountType().equals("free"))){
					        	// Paywall: a non-subscriber tapping a non-free lesson goes to a
					        	// subscription purchase instead. That purchase runs through the
					        	// billing SDK when billingWithGooglePlay is true, otherwise
					        	// through the carrier-billing welcome dialog. Nothing is played in
					        	// either case.
					        	String purchaseType = "subs";
					        	String developerPayload = _activity.getResources().getString(R.string.hermesDeveloperPayload);
					        	if(_activity.getResources().getBoolean(R.bool.billingWithGooglePlay)){
					        		hermesSDK.billingPurchase(_activity,sku, purchaseType, developerPayload);
					        	}else{						         
						            FragmentManager fm = _activity.getSupportFragmentManager();
						            CarrierBillingWelcomeDialogFragment editNameDialog = new CarrierBillingWelcomeDialogFragment();
						            editNameDialog.show(fm, "fragment_billing_welcome");
					        	}
					        }else{
							// First viewing: the video is played, and every path that starts
							// playback records the lesson as watched and possibly finished.
							// Replays of a watched lesson, in the else branch, start playback but
							// never change progress.
							if (_items.get(_position).getVideoWatched().equals("false")) {
								final Intent intent = new Intent(_context, VideoActivity.class);			
				    			// NEW_TASK is needed because the activity is started from the
				    			// application context, not from an activity.
				    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
				    			//SE A INTERNET ESTÁ ATIVA X SE NÃO
				    			if (Utils.isNetworkAvailable(getContext())) {
				    				//SE O VIDEO EXISTE OFFLINE				
					    			if (offlineController.getFile(_items.get(_position).getId()+"vid"+_position) != null) {
					    				// Even online, a stored copy is preferred. The file for
					    				// lesson id + "vid" + list index (e.g. "42vid3") is passed
					    				// as the intent data, and the view is logged with origem
					    				// local.
					    				intent.setData(Uri.parse(offlineController.getFile(_items.get(_position).getId()+"vid"+_position).getAbsolutePath()));
					    				getContext().startActivity(intent);
					    				_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
					    				HashMap<String, String> fParams = new HashMap<String, String>();
						    			fParams.put("nome_aula", _items.get(_position).getTitle());
						    			fParams.put("nome_disciplina", _items.get(_position).getCategoryId());
						    			fParams.put("origem", "local");							    							    			
						    			FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), fParams, true);								    						
					    			}else{ //SENÂO TOCAR NO STREAM			
				    					// Without a stored copy, the video plays from the lesson's
				    					// download URL, and the view is logged with origem stream.
				    					intent.setData(Uri.parse(videoDownloadUrl));
					    				getContext().startActivity(intent);
					    				_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
					    				
					    				HashMap<String, String> fParams = new HashMap<String, String>();
						    			fParams.put("nome_aula", _items.get(_position).getTitle());
						    			fParams.put("nome_disciplina", _items.get(_position).getCategoryId());
						    			fParams.put("origem", "stream");							    							    			
						    			FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), fParams, true);	
				    				
				    			}
					    		// The card switches to the watched look right after startActivity
					    		// returns, without waiting for playback to end.
					    		viewHoldersContainer.items[j].watchText.setText(getContext().getString(R.string.watched));
				    			viewHoldersContainer.items[j].watchView.setBackgroundColor(activeViewColor);
				    			viewHoldersContainer.items[j].watchText.setBackgroundColor(activeButtonColor);
					    		viewHoldersContainer.items[j].watchText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check),null,null,null);
					    		// Completion rule: a lesson is finished once its video is watched
					    		// and it either has no ebook or its ebook is already read. The
					    		// read handler applies the mirror rule. Only a finishing lesson
					    		// triggers calculateNextLesson.
					    		_items.get(_position).setVideoWatched("true");
					    		if (_items.get(_position).getEbook().equals("")) {
					    			_items.get(_position).setFinished("true");
					    			viewHoldersContainer.items[j].lessonMedal.setVisibility(View.VISIBLE);
					    			// notifyDataSetChanged makes the list rebind its rows, so
					    			// getView redraws the cards from the updated flags. The direct
					    			// view changes around it style this card before that rebind.
					    			notifyDataSetChanged();
					    			viewHoldersContainer.items[j].number.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
					    			viewHoldersContainer.items[j].lessonLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));				    		
				    				// The lesson is saved before calculateNextLesson because that
				    				// method scans the lessons stored in the database, which must
				    				// already show this one as finished.
				    				DBHelper.getInstance(getContext()).saveMyLesson(_items.get(_position));
				    				calculateNextLesson(getContext(), _items.get(_position).getCategoryId());
					    		}else{
					    			 if (_items.get(_position).getEbookRead().equals("true")) {
					    				 _items.get(_position).setFinished("true");
							    		 viewHoldersContainer.items[j].lessonMedal.setVisibility(View.VISIBLE);
							    		 notifyDataSetChanged();
							    		 viewHoldersContainer.items[j].number.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
							    		 TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4);
							    		 params.setMargins(10, 0, 0, 0);
							    		 viewHoldersContainer.items[j].lessonLayout.setLayoutParams(params);				    		
				    					DBHelper.getInstance(getContext()).saveMyLesson(_items.get(_position));
				    					calculateNextLesson(getContext(), _items.get(_position).getCategoryId());
				    				}    			
					    		}
					    		
					    		// Each first viewing adds one document's weight to the category
					    		// progress whether or not the lesson finished. The lesson is then
					    		// saved again with its new flags.
					    		calculateCourseProgress(getContext(), _items.get(_position).getCategoryId(), false);
				    			DBHelper.getInstance(getContext()).saveMyLesson(_items.get(_position));
				            }else{
				            	
					    //SEM INTERNET: SE O VIDEO EXISTE OFFLINE
				            	if (offlineController.getFile(_items.get(_position).getId()+"vid"+_position) != null) {
				            		// Offline, playback is possible only from a stored file. The
				            		// same watched, finished and progress updates follow as in the
				            		// online case.
				            		intent.setData(Uri.parse(offlineController.getFile(_items.get(_position).getId()+"vid"+_position).getAbsolutePath()));
				    				getContext().startActivity(intent);
				    				_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
				    				HashMap<String, String> fParams = new HashMap<String, String>();
					    			fParams.put("nome_aula", _items.get(_position).getTitle());
					    			fParams.put("nome_disciplina", _items.get(_position).getCategoryId());
					    			fParams.put("origem", "local");							    							    			
					    			FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), fParams, true);								    						
					    			
						    		viewHoldersContainer.items[j].watchText.setText(getContext().getString(R.string.watched));
					    			viewHoldersContainer.items[j].watchView.setBackgroundColor(activeViewColor);
					    			viewHoldersContainer.items[j].watchText.setBackgroundColor(activeButtonColor);
						    		viewHoldersContainer.items[j].watchText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check),null,null,null);
						    		_items.get(_position).setVideoWatched("true");
						    		if (_items.get(_position).getEbook().equals("")) {
						    			_items.get(_position).setFinished("true");
						    			viewHoldersContainer.items[j].lessonMedal.setVisibility(View.VISIBLE);
						    			notifyDataSetChanged();
						    			viewHoldersContainer.items[j].number.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
						    			viewHoldersContainer.items[j].lessonLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4));				    		
					    				DBHelper.getInstance(getContext()).saveMyLesson(_items.get(_position));
					    				calculateNextLesson(getContext(), _items.get(_position).getCategoryId());
						    		}else{
						    			 if (_items.get(_position).getEbookRead().equals("true")) {
						    				 _items.get(_position).setFinished("true");
								    		 viewHoldersContainer.items[j].lessonMedal.setVisibility(View.VISIBLE);
								    		 notifyDataSetChanged();
								    		 viewHoldersContainer.items[j].number.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
								    		 TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 4);
								    		 params.setMargins(10, 0, 0, 0);
								    		 viewHoldersContainer.items[j].lessonLayout.setLayoutParams(params);				    		
					    					DBHelper.getInstance(getContext()).saveMyLesson(_items.get(_position));
					    					calculateNextLesson(getContext(), _items.get(_position).getCategoryId());
					    				}    			
						    		}
						    		
						    		calculateCourseProgress(getContext(), _items.get(_position).getCategoryId(), false);
					    			DBHelper.getInstance(getContext()).saveMyLesson(_items.get(_position));
				    			
				            	}else{
				            		// Offline with no stored file, nothing plays and the lesson
				            		// stays unwatched. A non-cancelable dialog whose only button
				            		// is OK says a connection is needed.
				            		AlertDialog dialog = new AlertDialog.Builder(_activity)						            	
									.setMessage(getContext().getString(R.string.networkVideo))
									.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
									    public void onClick(DialogInterface dialog, int whichButton) {
									    }
					            	}).create();								    				            	
					            	//Set dialog Cancelable FALSE
					            	dialog.setCancelable(false);	
					            	// show() comes before the lookup below because an
					            	// AlertDialog's message view exists only after the dialog has
					            	// been shown. The message text is then centred.
					            	dialog.show();									  
					            	//Centralize TextView MessageBody
					            	TextView mMsg = (TextView)dialog.findViewById(android.R.id.message);								    
					            	mMsg.setGravity(Gravity.CENTER);
				            	}
				            }	    				
							
							}else{
								     
					    		// Replay of a watched video: a stored file is tried first
					    		// regardless of connectivity, then the download URL when online.
					    		// Offline with no stored file, the same network dialog is shown.
					    		final Intent intent = new Intent(getContext(), VideoActivity.class);
					    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        				
					    		if (offlineController.getFile(_items.get(_position).getId()+"vid"+_position) != null) {
					    			intent.setData(Uri.parse(offlineController.getFile(_items.get(_position).getId()+"vid"+_position).getAbsolutePath()));
					    				getContext().startActivity(intent);
					    				_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
					    				HashMap<String, String> fParams = new HashMap<String, String>();
						    			fParams.put("nome_aula", _items.get(_position).getTitle());
						    			fParams.put("nome_disciplina", _items.get(_position).getCategoryId());
						    			fParams.put("origem", "local");							    							    			
						    			FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), fParams, true);								    						
			            	}else{	            		
			            		//VERIFICA SE A INTERNET ESTÁ ATIVA X SE NÃO
			    				if (Utils.isNetworkAvailable(getContext())) {
			    					intent.setData(Uri.parse(videoDownloadUrl));						    					
			    					getContext().startActivity(intent);
			    					_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
			    					HashMap<String, String> fParams = new HashMap<String, String>();
					    			fParams.put("nome_aula", _items.get(_position).getTitle());
					    			fParams.put("nome_disciplina", _items.get(_position).getCategoryId());
					    			fParams.put("origem", "stream");							    							    			
					    			FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), fParams, true);	
			    				} else {								    								    					
		            		
			            		AlertDialog dialog = new AlertDialog.Builder(_activity)						            	
								.setMessage(getContext().getString(R.string.networkVideo))
								.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int whichButton) {
								    }
				            	}).create();								    				            	
				            	//Set dialog Cancelable FALSE
				            	dialog.setCancelable(false);	
				            	dialog.show();									  
				            	//Centralize TextView MessageBody
				            	TextView mMsg = (TextView)dialog.findViewById(android.R.id.message);								    
				            	mMsg.setGravity(Gravity.CENTER);
				            }
		            }		            	        			
				  }
	    	  }
					
					}
				});//FIM LISTENER PARA ASSISTIR AO VIDEO							
    			
    			//Listener para ações de toque do item de assistir				
				viewHoldersContainer.items[j].watchText.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
			    		// Turns the watch border to the active colour while pressed and back to
			    		// inactive on release or cancel, even for a watched lesson. Returning
			    		// false leaves the event unconsumed, so the click listener still fires.
			    		switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: //Click
							viewHoldersContainer.items[j].watchView.setBackgroundColor(activeViewColor);
							return false;
						case MotionEvent.ACTION_UP: //Release
								viewHoldersContainer.items[j].watchView.setBackgroundColor(inactiveViewColor);
							return false;
						case MotionEvent.ACTION_CANCEL://Cancel
							viewHoldersContainer.items[j].watchView.setBackgroundColor(inactiveViewColor);
							return false;
						default:
							return false;
						}
					}
				});//FIM DA LISTENER DE TOQUE					
    		}//FIM IF IS VIDEO EMPTY*
    		
//Verifica se a o link externo para o ebook está vazio para poder ou não exibir o botão de ler
    		if(_items.get(_position).getEbook().equals("")){
	    		// No ebook: the read button is hidden with weight 0, watch and download split the
	    		// row at 1.5 each, and the divider is hidden.
	    		viewHoldersContainer.items[j].readLayout.setVisibility(View.GONE);
	    		viewHoldersContainer.items[j].readLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,0));
	    		viewHoldersContainer.items[j].watchLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1.5f));
    			viewHoldersContainer.items[j].downLayout.setLayoutParams(new TableLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,1.5f));
    			viewHoldersContainer.items[j].firstView.setVisibility(View.GONE);
    		}else{//SE O EBOOK NÂO ESTIVER VAZIO
    			viewHoldersContainer.items[j].readLayout.setVisibility(View.VISIBLE);
    			// These LinearLayout weights replace the ones set in the video block. Without a
    			// video, read and download get 1.5 each; with one, all three buttons get 1.
    			if (videoStreamUrl.equals("")){
    				viewHoldersContainer.items[j].readLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT ,1.5f));
    				viewHoldersContainer.items[j].downLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT ,1.5f));
    			}else{
    				viewHoldersContainer.items[j].readLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT ,1f));
    				viewHoldersContainer.items[j].watchLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT ,1f));
    				viewHoldersContainer.items[j].downLayout.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT ,1f));
    			}	
    			
	    //Verifica se o Ebook foi ou não visualizado, determinando assim as cores a serem exibidas pela View de acordo com isso	    		
	    		if (_items.get(_position).getEbookRead().equals("false")) {
	    			// "false" shows the ebook icon on inactive colours. Any other flag value is
	    			// drawn as read.
	    			viewHoldersContainer.items[j].readView.setBackgroundColor(inactiveViewColor);
	    			viewHoldersContainer.items[j].readText.setText(getContext().getResources().getString(R.string.read));
	    			viewHoldersContainer.items[j].readText.setBackgroundColor(inactiveButtonColor);
		    		viewHoldersContainer.items[j].readText.setCompoundDrawablesWithIntrinsicBounds(
		    				getContext().getResources().getDrawable(R.drawable.icn_ebook_aula),null,null,null);	
	    		}else {
	    			viewHoldersContainer.items[j].readView.setBackgroundColor(activeViewColor);
	    			viewHoldersContainer.items[j].readText.setText(getContext().getResources().getString(R.string.readed));
	    			viewHoldersContainer.items[j].readText.setBackgroundColor(activeButtonColor);
		    		viewHoldersContainer.items[j].readText.setCompoundDrawablesWithIntrinsicBounds(
		    				getContext().getResources().getDrawable(R.drawable.icn_check),null,null,null);
	    		}
	    		//Listener para ação de click no botão de ler
	    		viewHoldersContainer.items[j].readText.setOnClickListener(new ReadListener(_position, viewHoldersContainer.items[j]));
	    		//Listener para ações de toque do item de ler,
				viewHoldersContainer.items[j].readText.setOnTouchListener(new View.OnTouchListener() {
					
					// Unlike the watch border, the read border returns to inactive on release or
					// cancel only while the ebook is unread. A read lesson therefore keeps its
					// active border after a press. The flag is read from _items at event time.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						 
			    		switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: //Click
							viewHoldersContainer.items[j].readView.setBackgroundColor(activeViewColor);
							return false;
						case MotionEvent.ACTION_UP: //Release
							if (_items.get(_position).getEbookRead().equals("false")) {
								viewHoldersContainer.items[j].readView.setBackgroundColor(inactiveViewColor);
							}
							return false;
						case MotionEvent.ACTION_CANCEL://Cancel
							if (_items.get(_position).getEbookRead().equals("false")){
								viewHoldersContainer.items[j].readView.setBackgroundColor(inactiveViewColor);
							}
							return false;
						default:
							return false;
							
						}
						
						
					}
				});		    		
			}//FIM IF IS EBOOK EMPTY	    			    		
    		
			//Listener para ações de toque do item de baixar
				viewHoldersContainer.items[j].downText.setOnTouchListener(new View.OnTouchListener() {
	
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: //Click
							viewHoldersContainer.items[j].downView.setBackgroundColor(activeViewColor);
							return false;
						case MotionEvent.ACTION_UP: //Release
							// Release and cancel restore the inactive border for the "false",
							// "paused" and "running" states. The border stays active after a press
							// only when the download is finished ("true").
							if (_items.get(_position).getDownloaded().equals("false") || (_items.get(_position).getDownloaded().equals("paused") ||
									_items.get(_position).getDownloaded().equals("running"))) {
								viewHoldersContainer.items[j].downView.setBackgroundColor(inactiveViewColor);
							}
							return false;
						case MotionEvent.ACTION_CANCEL://Cancel
							if (_items.get(_position).getDownloaded().equals("false") || (_items.get(_position).getDownloaded().equals("paused") ||
									_items.get(_position).getDownloaded().equals("running"))) {
								viewHoldersContainer.items[j].downView.setBackgroundColor(inactiveViewColor);
							}
							return false;
						default:
							return false;
							
						}
					}
				});
				
				
				
				//Listener para ação de click no botão de baixar, iniciando o download dos arquivos da lição
				viewHoldersContainer.items[j].downText.setOnClickListener(new DownloadListener(_position, viewHoldersContainer.items[j]));									
				
				//Verifica se o download foi realizado / está em pausa / ou não iniciado
    			String isDownloaded = DBHelper.getInstance(getContext()).getMyLesson(_items.get(_position).getId()).getDownloaded();
				// The download button is drawn from the lesson saved in the database, looked up by
				// id, not from the in-memory flag that DownloadListener checks on click. The
				// stored states are "false", "true", "paused" and "running". Any other value
				// leaves the button as the card's previous lesson drew it.
				if (isDownloaded.equals("false")) {
					viewHoldersContainer.items[j].downText.setText(getContext().getString(R.string.download));
					viewHoldersContainer.items[j].downView.setBackgroundColor(inactiveViewColor);
					viewHoldersContainer.items[j].downText.setBackgroundColor(inactiveButtonColor);
					viewHoldersContainer.items[j].downText.setCompoundDrawablesWithIntrinsicBounds(
							getContext().getResources().getDrawable(R.drawable.icn_baixar_aula),null,null,null);
				}else if (isDownloaded.equals("true")) {
					viewHoldersContainer.items[j].downText.setText(getContext().getString(R.string.downloaded));
					viewHoldersContainer.items[j].downView.setBackgroundColor(activeViewColor);
					viewHoldersContainer.items[j].downText.setBackgroundColor(activeButtonColor);
					viewHoldersContainer.items[j].downText.setCompoundDrawablesWithIntrinsicBounds(
							getContext().getResources().getDrawable(R.drawable.icn_check),null,null,null);
				}else if (isDownloaded.equals("paused")) {
					viewHoldersContainer.items[j].downText.setText(getContext().getString(R.string.paused));
					viewHoldersContainer.items[j].downView.setBackgroundColor(inactiveViewColor);
					viewHoldersContainer.items[j].downText.setBackgroundColor(inactiveButtonColor);
					viewHoldersContainer.items[j].downText.setCompoundDrawablesWithIntrinsicBounds(
							getContext().getResources().getDrawable(R.drawable.icn_baixar_aula),null,null,null);
						}else if (isDownloaded.equals("running")) {										
							// A lesson stored as running may have live tasks in the shared
							// manager, keyed by the "vid" and "pdf" resource ids. setTaskReceiver
							// hands such a task this card's receiver, which the DownloadListener
							// created just above for this lesson has already registered on.
							boolean ispdfDownloading = downloadManager.isTaskRunning(_items.get(_position).getId()+"pdf"+_position);
							boolean isVideoDownloading = downloadManager.isTaskRunning(_items.get(_position).getId()+"vid"+_position);
							// When both tasks run, the video task wins. This matches the result
							// handler, which keeps the video's progress on the button while a PDF
							// of the same lesson also downloads.
							if (isVideoDownloading) {
								DownloadService.DownloadTask dTask = downloadManager.getTask(_items.get(_position).getId()+"vid"+_position);
								if (dTask != null) {
									dTask.setTaskReceiver(viewHoldersContainer.items[j].downReceiver);
									System.out.println(_position + " is downloading video - receiver " + viewHoldersContainer.items[j].downReceiver);
									viewHoldersContainer.items[j].downView.setBackgroundColor(inactiveViewColor);
									viewHoldersContainer.items[j].downText.setBackgroundColor(inactiveButtonColor);
									viewHoldersContainer.items[j].downText.setCompoundDrawablesWithIntrinsicBounds(
											getContext().getResources().getDrawable(R.drawable.icn_pause_aula),null,null,null);
									// The percentage shown is the last progress value the result
									// handler stored on the lesson.
									viewHoldersContainer.items[j].downText.setText(_items.get(_position).getProgress()+"%");	
								}
							}else if (ispdfDownloading){
								DownloadService.DownloadTask dTask = downloadManager.getTask(_items.get(_position).getId()+"pdf"+_position);
								if (dTask != null) {
									dTask.setTaskReceiver(viewHoldersContainer.items[j].pdfReceiver);
									viewHoldersContainer.items[j].downView.setBackgroundColor(inactiveViewColor);
									viewHoldersContainer.items[j].downText.setBackgroundColor(inactiveButtonColor);
									viewHoldersContainer.items[j].downText.setCompoundDrawablesWithIntrinsicBounds(
											getContext().getResources().getDrawable(R.drawable.icn_pause_aula),null,null,null);
									viewHoldersContainer.items[j].downText.setText(_items.get(_position).getProgress()+"%");									
								}
							}else{
								// Stored as running but with no live task in the manager, the card
								// is drawn as paused.
								viewHoldersContainer.items[j].downText.setText(getContext().getString(R.string.paused));
								viewHoldersContainer.items[j].downView.setBackgroundColor(inactiveViewColor);
								viewHoldersContainer.items[j].downText.setBackgroundColor(inactiveButtonColor);
								viewHoldersContainer.items[j].downText.setCompoundDrawablesWithIntrinsicBounds(
										getContext().getResources().getDrawable(R.drawable.icn_baixar_aula),null,null,null);
							}
						}				
				}//FIM DO FOR PARA OS 2 ITENS
	  // The same row view is returned, with both of its cards rebound above.
	  return view;
	}//FIM DO MÉTODO DA VIEW
	
	
	//Inner classes
	//Classe do Holder para o item de lição da lista
	private class ViewHolder {
		//Views pertencentes a legenda das lições
		public View item;
		/**
		 * Views of one card, resolved once per inflated row and reused at every rebind.
		 */
		public RobotoLightTextView title;
		public RobotoRegularTextView number;
		
		//Botão de assistir
		public RobotoLightTextView watchText;

		//Botão de ler
		public RobotoLightTextView readText;

		//Botão de baixar
		public RobotoLightTextView downText;
				
		//Views dos botões para alterar a cor e aparecer e desaparecer dinamicamente de acordo com a necessidade
		public View downView;
		/**
		 * The thin views under the buttons act as coloured borders. Their backgrounds switch
		 * between the active and inactive border colours.
		 */
		public View readView;
		public View watchView;
		public LinearLayout watchLayout;
		public LinearLayout readLayout;
		public LinearLayout downLayout;
		public LinearLayout lessonLayout;
		public ImageView lessonMedal;
		/**
		 * Per-card result receivers for video and PDF downloads. They live as long as the row
		 * view, and every DownloadListener created for the card registers itself on them.
		 */
		DrabezaResultReceiver downReceiver;
		DrabezaResultReceiver pdfReceiver;
		/**
		 * Divider that stays visible only when the lesson has both a video stream and an ebook.
		 * Either block above hides it when its content is empty.
		 */
		public View firstView;
		
				
		
	}
	
	/**
	 * Handles taps on a card's download button and the results the download service sends back.
	 * Its constructor registers itself on the card's two receivers. Progress results are filtered
	 * by comparing the list index inside the resource id with downPosition.
	 */
	public class DownloadListener implements View.OnLongClickListener,
			View.OnClickListener, DrabezaResultReceiver.IReceiver {

		private int downPosition;
		private ViewHolder viewHolder;
		public DrabezaResultReceiver downReceiver;
		public DrabezaResultReceiver pdfReceiver;

		public DownloadListener(int position, ViewHolder viewHolder) {
			this.downPosition = position;
			this.viewHolder = viewHolder;
			downReceiver = viewHolder.downReceiver;
			// Because the receivers belong to the card, a rebind registers a new listener on the
			// same two receivers. Results that arrive after the rebind are checked against this
			// listener's downPosition, not the previous lesson's.
			downReceiver.setReceiver(this);
			pdfReceiver = viewHolder.pdfReceiver;
			pdfReceiver.setReceiver(this);
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {

			// Resource ids have the form lesson id + "vid" or "pdf" + list index. The update and
			// finish branches recover the index as the text after that marker, e.g. "42pdf3" gives
			// 3.
			String sResourceId = resultData.getString("resourceId");

			// PROGRESSO DO DOWNLOAD
			if (resultCode == DownloadService.PROGRESS_UPDATE) {
				// Progress is applied only when the lesson named by the id is running and its
				// index equals downPosition. A recycled card therefore ignores progress for the
				// lesson it used to show.
				int progress = resultData.getInt("progress");
				// Any id containing "pdf" is treated as a PDF result; every other id is treated as
				// a video result.
				String type = "";
				if (sResourceId.contains("pdf")) {
					type = "pdf";
				} else {
					type = "vid";
				}
				// SE O QUE ESTÁ SENDO DOWNLOADED SE REFERE A ESTA LIÇÂO
				if (_items.get(Integer.parseInt(sResourceId
						.substring(sResourceId.indexOf(type) + 3)))
						.getDownloaded().equals("running")
						&& sResourceId.substring(
								sResourceId.indexOf(type) + 3).equals(
								downPosition + "")) {

					// QUANDO VIDEO
					if (!sResourceId.contains("pdf")
							|| !(downloadManager.isTaskRunning(sResourceId
									.replace("pdf", "vid")))) {// Se não tiver
																// pdf
																// baixando ou
																// se for pdf
																// e estiver
																// simples ele
																// passa do if,
																// do contrário
																// não atualiza
																// o texto
																// (conflito de
																// receivers,
																// mantendo o do
																// video)

						if (!viewHolder.downText.getText().toString()
								.equals(progress + "%")) {

							// The percentage is stored on the lesson so that getView can show it
							// again after a rebind. The text check above skips repeated identical
							// values.
							_items.get(
									Integer.parseInt(sResourceId
											.substring(sResourceId
													.indexOf(type) + 3)))
									.setProgress(progress);
							viewHolder.downText.setText(progress + "%");
						}
					}
				}

			} else if (resultCode == DownloadService.PROGRESS_START) {
				// On start the button shows 0%, and the list is told to rebind. That lets getView
				// attach the new task to the card's receiver.
				viewHolder.downText.setText("0%");
				notifyDataSetChanged();
			} else if (resultCode == DownloadService.PROGRESS_FINISHED) {
				// DOWNLOAD FINALIZADO
				if (sResourceId.contains("pdf")
						&& (downloadManager.isTaskRunning(sResourceId.replace(
								"pdf", "vid")))) {// Se estiver sacando pdf mas
													// tiver video na task, ele
													// ignora esta chamada aqui
													// pra n ir mudando as
													// cores etc
					System.out.println(sResourceId
							+ " finalizou com video a sacar.saiu");
					// A PDF that finishes while the same lesson's video task is still running is
					// ignored: "42pdf3" finishing while "42vid3" runs changes nothing. The
					// downloaded state and counter below are therefore not applied for the PDF
					// part in that case.
					return;
				}
				String finishedType = sResourceId.contains("pdf") ? "pdf" : "vid";
				int finishedPosition = Integer.parseInt(sResourceId.substring(sResourceId.indexOf(finishedType) + 3));
				// Only a card whose downPosition matches switches to the downloaded look. The
				// lesson at finishedPosition is marked and saved even when this card now shows
				// another lesson.
				if (finishedPosition == downPosition) {
				viewHolder.downView.setBackgroundColor(activeViewColor);
				viewHolder.downText.setBackgroundColor(activeButtonColor);
				viewHolder.downText.setText(getContext().getString(
						R.string.downloaded));
				viewHolder.downText
						.setCompoundDrawablesWithIntrinsicBounds(getContext()
								.getResources().getDrawable(
										R.drawable.icn_check), null, null, null);
				}
				_items.get(finishedPosition).setDownloaded("true");

				Log.e("Concursos", "Finished:" + finishedPosition);
				
				// Each finished download adds one to the SAVED_LESSONS counter in the default
				// shared preferences. commit writes the new value synchronously.
				savedLessons = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("SAVED_LESSONS", 0);
				PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("SAVED_LESSONS", savedLessons + 1).commit();
				
				DBHelper.getInstance(getContext()).saveMyLesson(
						_items.get(finishedPosition));
			}

			// DOWNLOAD CANCELADO
			if (resultCode == DownloadService.PROGRESS_CANCELED) {

				// Cancel restores only the button label and icon. This handler does not change the
				// lesson's stored state.
				viewHolder.downText.setText(getContext().getString(
						R.string.download));
				viewHolder.downText
						.setCompoundDrawablesWithIntrinsicBounds(getContext()
								.getResources().getDrawable(
										R.drawable.icn_baixar_aula), null,
								null, null);

			}

			// DOWNLOAD EM PAUSA
			if (resultCode == DownloadService.PROGRESS_PAUSED) {

				viewHolder.downText.setText(getContext().getString(
						R.string.paused));
				viewHolder.downText
						.setCompoundDrawablesWithIntrinsicBounds(getContext()
								.getResources().getDrawable(
										R.drawable.icn_baixar_aula), null,
								null, null);
				// A pause result moves this listener's own lesson to "paused" and saves it. This
				// is how the "running" state left by a pause request ends.
				viewHolder.downText.setOnLongClickListener(null);
				_items.get(downPosition).setDownloaded("paused");
				DBHelper.getInstance(getContext()).saveMyLesson(
						_items.get(downPosition));
			}

		}

		/**
		 * Taps drive the download state: "false" starts a download, "running" asks the service to
		 * pause, "paused" resumes, and "true" does nothing after the analytics event.
		 * Non-subscribers on non-free lessons get the purchase flow instead.
		 */
		@Override
		public void onClick(View v) {

			// INICIA O SKU
			sku = _activity.getResources().getString(R.string.hermesSKU);

			// SETA O FLURRY UTILIZADO
	    	HashMap<String, String> fParams = new HashMap<String, String>();
			fParams.put("nome_aula", _items.get(downPosition).getTitle());
			// The event is logged on every tap, before the paywall check, including taps that end
			// in a purchase prompt.
			FlurryAgent.logEvent(getContext().getString(R.string.flurry_downloaded_lesson) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), fParams);
			
	    	 //VERIFICA SE O USUÁRIO ESTÁ SUBSCRITO 
			  if(!Utils.isUserSubscribed(_activity, sku) && !_items.get(downPosition).getAccountType().equals("free")){
		        	String purchaseType = "subs";
		        	String developerPayload = _activity.getResources().getString(R.string.hermesDeveloperPayload);
		        	if(_activity.getResources().getBoolean(R.bool.billingWithGooglePlay)){
		        		hermesSDK.billingPurchase(_activity,sku, purchaseType, developerPayload);
		        	}else{						         
			            FragmentManager fm = _activity.getSupportFragmentManager();
			            CarrierBillingWelcomeDialogFragment editNameDialog = new CarrierBillingWelcomeDialogFragment();
			            editNameDialog.show(fm, "fragment_billing_welcome");
		        	}
		        }else{
			if (_items.get(downPosition).getDownloaded().equals("false")) {
				// A start needs a connection. Offline, a non-cancelable dialog is shown and the
				// state stays "false".
				if (Utils.isNetworkAvailable(getContext())) {

					// The state is set to running and saved before the service starts. A rebind,
					// which reads the database, therefore already shows the lesson as running.
					_items.get(downPosition).setDownloaded("running");
					DBHelper.getInstance(getContext()).saveMyLesson(
							_items.get(downPosition));
					String idPdf = "";
					Intent localVideoSVC = new Intent(getContext(),
							DownloadService.class);
					localVideoSVC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String resourceId = "";
					// The intent has three shapes. With no ebook it carries only the video URL
					// under a "vid" id. With an ebook but an empty video download URL, the ebook
					// URL goes as url under a "pdf" id. With both, it carries the video URL, the
					// ebook as urlPDF, a "vid" id and a pdfId. For lesson 42 at index 3 the ids
					// are "42vid3" and "42pdf3".
					if (_items.get(downPosition).getEbook().equals("")) {
						localVideoSVC.putExtra("url", _items.get(downPosition)
								.getVideoDownloadUrl());
						resourceId = _items.get(downPosition).getId() + "vid"
								+ downPosition;
					} else if (_items.get(downPosition).getVideoDownloadUrl()
							.equals("")) {
						localVideoSVC.putExtra("url", _items.get(downPosition)
								.getEbook());
						resourceId = _items.get(downPosition).getId() + "pdf"
								+ downPosition;
					} else {
						localVideoSVC.putExtra("url", _items.get(downPosition)
								.getVideoDownloadUrl());
						localVideoSVC.putExtra("urlPDF",
								_items.get(downPosition).getEbook());
						resourceId = _items.get(downPosition).getId() + "vid"
								+ downPosition;
						idPdf = _items.get(downPosition).getId() + "pdf"
								+ downPosition;
					}

					localVideoSVC.putExtra("receiver", downReceiver);
					localVideoSVC.putExtra("pdfReceiver", pdfReceiver);
					localVideoSVC.putExtra("resourceId", resourceId);

					// On a first start, pdfId is passed only if the PDF is not already stored
					// offline. The pause and resume paths pass it whenever the lesson has both
					// parts.
					if (!(idPdf.equals(""))
							&& (offlineController
									.getFile(_items.get(downPosition).getId()
											+ "pdf" + downPosition) == null)) {
						localVideoSVC.putExtra("pdfId", idPdf);
						localVideoSVC.putExtra("pdfReceiver", pdfReceiver);
					}

					localVideoSVC.setAction("action_start_download");
					getContext().startService(localVideoSVC);

					// The button switches to the pause icon on inactive colours. The label is left
					// for the progress results to fill in.
					viewHolder.downView.setBackgroundColor(inactiveViewColor);
					viewHolder.downText.setBackgroundColor(inactiveButtonColor);
					viewHolder.downText
							.setCompoundDrawablesWithIntrinsicBounds(
									getContext().getResources().getDrawable(
											R.drawable.icn_pause_aula), null,
									null, null);

				} else {
					AlertDialog dialog = new AlertDialog.Builder(_activity)
							.setMessage(
									getContext().getString(
											R.string.networkLesson))
							.setPositiveButton(
									getContext().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					// Set dialog Cancelable FALSE
					dialog.setCancelable(false);
					dialog.show();
					// Centralize TextView MessageBody
					TextView mMsg = (TextView) dialog
							.findViewById(android.R.id.message);
					mMsg.setGravity(Gravity.CENTER);

				}
			} else if (_items.get(downPosition).getDownloaded()
					.equals("running")) {
				// Pause request: it rebuilds the same url and id extras a start would send, but
				// with the pause action.
				String idPdf = "";
				Intent localVideoSVC = new Intent(getContext(),
						DownloadService.class);
				localVideoSVC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String resourceId = "";

				if (_items.get(downPosition).getEbook().equals("")) {
					localVideoSVC.putExtra("url", _items.get(downPosition)
							.getVideoDownloadUrl());
					resourceId = _items.get(downPosition).getId() + "vid"
							+ downPosition;
				} else if (_items.get(downPosition).getVideoDownloadUrl()
						.equals("")) {
					localVideoSVC.putExtra("url", _items.get(downPosition)
							.getEbook());
					resourceId = _items.get(downPosition).getId() + "pdf"
							+ downPosition;
				} else {
					localVideoSVC.putExtra("url", _items.get(downPosition)
							.getVideoDownloadUrl());
					localVideoSVC.putExtra("urlPDF",
							_items.get(downPosition).getEbook());
					resourceId = _items.get(downPosition).getId() + "vid"
							+ downPosition;
					idPdf = _items.get(downPosition).getId() + "pdf"
							+ downPosition;
				}

				if (!(idPdf.equals(""))){
					localVideoSVC.putExtra("pdfId", idPdf);
				}

				localVideoSVC.putExtra("receiver", downReceiver);
				localVideoSVC.putExtra("pdfReceiver", pdfReceiver);
				localVideoSVC.putExtra("resourceId", resourceId);

				// The pause request leaves the lesson at "running". The "paused" state comes back
				// through result code DownloadService.PROGRESS_PAUSED.
				localVideoSVC.setAction("action_pause_download");
				getContext().startService(localVideoSVC);

				// The label shows paused at once, before any result arrives from the service.
				viewHolder.downText.setText(getContext().getString(
						R.string.paused));

				viewHolder.downView.setBackgroundColor(inactiveViewColor);
				viewHolder.downText.setBackgroundColor(inactiveButtonColor);
				viewHolder.downText
						.setCompoundDrawablesWithIntrinsicBounds(getContext()
								.getResources().getDrawable(
										R.drawable.icn_baixar_aula), null,
								null, null);

			} else if (_items.get(downPosition).getDownloaded()
					.equals("paused")) {
				if (Utils.isNetworkAvailable(getContext())) {
					// Resume mirrors the start path: state back to running and saved, the same
					// intent shapes, action_start_download. Unlike a first start, pdfId is sent
					// without checking for an offline PDF.
					_items.get(downPosition).setDownloaded("running");
					DBHelper.getInstance(getContext()).saveMyLesson(
							_items.get(downPosition));

					String idPdf = "";
					Intent localVideoSVC = new Intent(getContext(),
							DownloadService.class);
					localVideoSVC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					String resourceId = "";
					if (_items.get(downPosition).getEbook().equals("")) {
						localVideoSVC.putExtra("url", _items.get(downPosition)
								.getVideoDownloadUrl());
						resourceId = _items.get(downPosition).getId() + "vid"
								+ downPosition;
					} else if (_items.get(downPosition).getVideoDownloadUrl()
							.equals("")) {
						localVideoSVC.putExtra("url", _items.get(downPosition)
								.getEbook());
						resourceId = _items.get(downPosition).getId() + "pdf"
								+ downPosition;
					} else {
						localVideoSVC.putExtra("url", _items.get(downPosition)
								.getVideoDownloadUrl());
						localVideoSVC.putExtra("urlPDF",
								_items.get(downPosition).getEbook());
						resourceId = _items.get(downPosition).getId() + "vid"
								+ downPosition;
						idPdf = _items.get(downPosition).getId() + "pdf"
								+ downPosition;
					}

					if (!(idPdf.equals(""))) {
						localVideoSVC.putExtra("pdfReceiver", pdfReceiver);
						localVideoSVC.putExtra("pdfId", idPdf);
					}

					localVideoSVC.putExtra("receiver", downReceiver);
					localVideoSVC.putExtra("resourceId", resourceId);

					localVideoSVC.setAction("action_start_download");
					getContext().startService(localVideoSVC);

					viewHolder.downText
							.setCompoundDrawablesWithIntrinsicBounds(
									getContext().getResources().getDrawable(
											R.drawable.icn_pause_aula), null,
									null, null);

				} else {

					AlertDialog dialog = new AlertDialog.Builder(_activity)
							.setMessage(
									getContext().getString(
											R.string.networkLesson))
							.setPositiveButton(
									getContext().getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					// Set dialog Cancelable FALSE
					dialog.setCancelable(false);
					dialog.show();
					// Centralize TextView MessageBody
					TextView mMsg = (TextView) dialog
							.findViewById(android.R.id.message);
					mMsg.setGravity(Gravity.CENTER);
				}
				// Ends the paused branch; the other branches also reach the end of the method.
				return;
			}
			}

		}

		/**
		 * Stops a download by sending action_stop_download with only the main url, the receiver
		 * and resourceId, with no PDF extras. It then resets the label and saves the lesson as
		 * "false". Returning false leaves the long press unconsumed.
		 */
		@Override
		public boolean onLongClick(View view) {
            
			Intent localVideoSVC = new Intent(getContext(),
					DownloadService.class);
			localVideoSVC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String resourceId = "";
			if (_items.get(downPosition).getEbook().equals("")) {
				localVideoSVC.putExtra("url", _items.get(downPosition)
						.getVideoDownloadUrl());
				resourceId = _items.get(downPosition).getId() + "vid"
						+ downPosition;
			} else if (_items.get(downPosition).getVideoDownloadUrl()
					.equals("")) {
				localVideoSVC.putExtra("url", _items.get(downPosition)
						.getEbook());
				resourceId = _items.get(downPosition).getId() + "pdf"
						+ downPosition;
			} else {
				localVideoSVC.putExtra("url", _items.get(downPosition)
						.getVideoDownloadUrl());
				resourceId = _items.get(downPosition).getId() + "vid"
						+ downPosition;
			}
			localVideoSVC.putExtra("receiver", downReceiver);
			localVideoSVC.putExtra("resourceId", resourceId);

			localVideoSVC.setAction("action_stop_download");
			getContext().startService(localVideoSVC);

			viewHolder.downText.setText(getContext().getString(
					R.string.download));

			// The state is reset locally without waiting for any result from the service.
			_items.get(downPosition).setDownloaded("false");
			DBHelper.getInstance(getContext()).saveMyLesson(
					_items.get(downPosition));

			return false;
		}

	}

	/**
	 * Opens a lesson's ebook in the PDF reader. Only the first online opening marks the ebook read
	 * and counts toward progress. Offline openings of a stored file and reopenings of a read ebook
	 * just show it.
	 */
	public class ReadListener implements View.OnClickListener {

		private int readPosition;
		private ViewHolder viewHolder;

		public ReadListener(int position, ViewHolder viewHolder) {
			this.readPosition = position;
			this.viewHolder = viewHolder;
		}

		/**
		 * Changes the list index that later clicks use. The held card does not change.
		 */
		public void setPosition(int position) {
			this.readPosition = position;
		}

		@Override
		public void onClick(View v) {

			// SETA O FLURRY UTILIZADO
	    	HashMap<String, String> fParams = new HashMap<String, String>();
			// The open-ebook event is logged on every tap, before the paywall check.
			fParams.put("nome_disciplina", _items.get(readPosition).getCategoryId());
			FlurryAgent.logEvent(getContext().getString(R.string.flurry_open_ebook) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), fParams, true);

			// INICIA O SKU
			sku = _activity.getResources().getString(R.string.hermesSKU);

			// VERIFICA SE O USUÁRIO ESTÁ SUBSCRITO
			if (!Utils.isUserSubscribed(_activity, sku)
					&& (!_items.get(readPosition).getAccountType()
							.equals("free"))) {
				String purchaseType = "subs";
				String developerPayload = _activity.getResources().getString(
						R.string.hermesDeveloperPayload);
				if (_activity.getResources().getBoolean(
						R.bool.billingWithGooglePlay)) {
					hermesSDK.billingPurchase(_activity, sku, purchaseType,
							developerPayload);
				} else {
					FragmentManager fm = _activity.getSupportFragmentManager();
					CarrierBillingWelcomeDialogFragment editNameDialog = new CarrierBillingWelcomeDialogFragment();
					editNameDialog.show(fm, "fragment_billing_welcome");
				}
			} else {
				if (_items.get(readPosition).getEbookRead().equals("false")) {
					if (Utils.isNetworkAvailable(getContext())) {
						String pdfPath = "";
						// Online, the stored PDF file is preferred. Without one, the ebook URL
						// itself is passed to the reader as FilePath.
						if (offlineController.getFile(_items.get(readPosition)
								.getId()
								+ "pdf" + readPosition) != null) {
							pdfPath = offlineController.getFile(
									_items.get(readPosition).getId() + "pdf"
											+ readPosition).getPath();
						} else {
							pdfPath = _items.get(readPosition).getEbook();
						}
						Intent intentVideo = new Intent(getContext(),
								PDFReaderActivity.class);
						intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle b = new Bundle();
						b.putString("FilePath", pdfPath);
						intentVideo.putExtras(b);
						getContext().startActivity(intentVideo);
						_activity.overridePendingTransition(
								R.anim.animation_transition,
								R.anim.animation_transition);
						// The read flag is set in memory at once. The card's read look and the
						// finishing check run one second later, after the reader has been started.
						_items.get(readPosition).setEbookRead("true");

						// The Handler is created inside a click callback, so it posts to the main
						// thread, where the delayed block may touch the card's views.
						Handler h = new Handler();
						h.postDelayed(new Runnable() {
							@Override
							public void run() {
								viewHolder.readView
										.setBackgroundColor(activeViewColor);
								viewHolder.readText.setText(getContext()
										.getResources().getString(
												R.string.readed));
								viewHolder.readText
										.setBackgroundColor(activeButtonColor);
								viewHolder.readText
										.setCompoundDrawablesWithIntrinsicBounds(
												getContext().getResources()
														.getDrawable(
																R.drawable.icn_check),
												null, null, null);
								// Mirror of the watch rule: reading finishes the lesson when it
								// has no video stream or its video is already watched. Only then
								// is the next lesson recalculated, after the finished lesson is
								// saved.
								if (_items.get(readPosition).getVideoStreamUrl().equals("")) {
									_items.get(readPosition).setFinished("true");
									viewHolder.lessonMedal.setVisibility(View.VISIBLE);
									notifyDataSetChanged();
									TableLayout.LayoutParams params = new TableLayout.LayoutParams(
											0, LayoutParams.WRAP_CONTENT, 4);
									params.setMargins(10, 0, 0, 0);
									viewHolder.lessonLayout.setLayoutParams(params);
									DBHelper.getInstance(getContext()).saveMyLesson(_items.get(readPosition));
									calculateNextLesson(getContext(), _items.get(readPosition).getCategoryId());
								} else if (_items.get(readPosition).getVideoWatched().equals("true")) {
									_items.get(readPosition).setFinished("true");
									viewHolder.lessonMedal.setVisibility(View.VISIBLE);
									notifyDataSetChanged();
									TableLayout.LayoutParams params = new TableLayout.LayoutParams(
											0, LayoutParams.WRAP_CONTENT, 4);
									params.setMargins(10, 0, 0, 0);
									viewHolder.lessonLayout
											.setLayoutParams(params);
									DBHelper.getInstance(getContext())
											.saveMyLesson(
													_items.get(readPosition));
									calculateNextLesson(getContext(),
											_items.get(readPosition).getCategoryId());
								}
							}
						}, 1000);
						// Progress and the save run immediately, before the delayed block. The
						// save inside that block stores the finished flag later.
						calculateCourseProgress(getContext(), _items.get(readPosition).getCategoryId(), false);
						DBHelper.getInstance(getContext()).saveMyLesson(
								_items.get(readPosition));
					} else {
						// Offline, only a stored PDF can be opened, and opening it this way leaves
						// the read flag and progress unchanged. Without a stored PDF, a dialog
						// says a connection is needed.
						if (offlineController.getFile(_items.get(readPosition)
								.getId()
								+ "pdf" + readPosition) == null) {
							AlertDialog dialog = new AlertDialog.Builder(
									_activity)
									.setMessage(
											getContext().getString(
													R.string.networkEbook))
									.setPositiveButton(
											getContext().getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											}).create();
							// Set dialog Cancelable FALSE
							dialog.setCancelable(false);
							dialog.show();
							// Centralize TextView MessageBody
							TextView mMsg = (TextView) dialog
									.findViewById(android.R.id.message);
							mMsg.setGravity(Gravity.CENTER);
						} else {
							Log.i("PDFPath", offlineController.getFile(
									_items.get(readPosition).getId() + "pdf"
											+ readPosition).getAbsolutePath());
							String pdfPath = offlineController.getFile(
									_items.get(readPosition).getId() + "pdf"
											+ readPosition).getPath();
							Intent intentVideo = new Intent(getContext(),
									PDFReaderActivity.class);
							intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle b = new Bundle();
							b.putString("FilePath", pdfPath);
							intentVideo.putExtras(b);
							getContext().startActivity(intentVideo);
							_activity.overridePendingTransition(
									R.anim.animation_transition,
									R.anim.animation_transition);
						}
					}
				} else {
					// Already read: the stored file or the URL is opened without checking
					// connectivity and without touching progress.
					String pdfPath = "";
					if (offlineController.getFile(_items.get(readPosition)
							.getId()
							+ "pdf" + readPosition) != null) {
						pdfPath = offlineController.getFile(
								_items.get(readPosition).getId() + "pdf"
										+ readPosition).getPath();
					} else {
						pdfPath = _items.get(readPosition).getEbook();
					}
					Intent intentVideo = new Intent(getContext(),
							PDFReaderActivity.class);
					intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle b = new Bundle();
					b.putString("FilePath", pdfPath);
					intentVideo.putExtras(b);
					getContext().startActivity(intentVideo);
					_activity.overridePendingTransition(
							R.anim.animation_transition,
							R.anim.animation_transition);
				}
			}

		}

	}//FIM DA CLASSE INTERNA DO LISTENER DO BOTÃO DE LER
	
	//Classe do Container da Holder para a lição de dois itens
	private static class ViewHoldersContainer {
		/**
		 * Always filled with two holders, left at index 0 and right at index 1, matching the row
		 * layout. The container is stored as the row view's tag.
		 */
		public ViewHolder[] items;
	}	
		
	//MÉTODO QUE ALTERA O STATUS DO PROGRESSO DOS USUÁRIOS BASEADO NAS VISUALIZAÇÕES DE CADA DISCIPLINA
	public static void calculateCourseProgress(Context context, String category, boolean isExercise){
		// Adds one item's share to the category progress and saves the category. Documents share
		// 90 points and exercises 10: with 4 ebooks and 7 videos, totalDocuments is 10 and each
		// document adds 9.0; with 20 questions, each exercise adds 0.5. The document count is one
		// less than the ebook-plus-video sum, and this method applies no cap at 100.
		Category categ = DBHelper.getInstance(context).getMyCategory(category);
		int numberExercisesToDo = categ.getExercisesToDo();			
		// These counts are stored as strings; Integer.parseInt throws NumberFormatException on
		// anything that is not a plain integer.
		int numberExercises = Integer.parseInt(categ.getNumberQuestions());
		int numberEbooks = Integer.parseInt(categ.getNumberEbooks());
		int numberVideos = Integer.parseInt(categ.getNumberVideos());
		float totalDocuments = (numberEbooks + numberVideos) - 1;
		// Float division: when totalDocuments or numberExercises is 0, the weight becomes Infinity
		// rather than throwing.
		float documentWeight = 90.0F / totalDocuments;
		float exercisesWeight = 10.0F / numberExercises;
		float categoryProgress = Float.valueOf(categ.getProgress());
		// The exercise path also lowers the category's exercises-to-do count by one.
		if(isExercise){
			categoryProgress = categoryProgress + exercisesWeight;
			numberExercisesToDo = numberExercisesToDo - 1;
			categ.setExercisesToDo(numberExercisesToDo);
		}else{
			categoryProgress = categoryProgress + documentWeight;
		}
		categ.setProgress(categoryProgress);
		DBHelper.getInstance(context).saveMyCategory(categ);
	}
	
	//ATUALIZA O CAMPO PRÓXIMA AULA DA DISCIPLINA
	public static void calculateNextLesson(Context context, String lessonCategory){
		// Sets the category's next lesson to the title of the first unfinished lesson in database
		// order, skipping the first lesson. If every remaining lesson is finished, the loop ends
		// without saving and the old next-lesson value stays.
		Category categ = DBHelper.getInstance(context).getMyCategory(lessonCategory);

		ArrayList<Lesson> catLessons = DBHelper.getInstance(context).getListOfLessons(lessonCategory);
		// The first lesson is removed from the returned list before the scan; an empty list makes
		// remove(0) throw IndexOutOfBoundsException.
		catLessons.remove(0);
		for (Lesson less : catLessons) {
			if(less.getFinished().equals("false")){
				String nextLesson = less.getTitle();
				categ.setNextLesson(nextLesson);
				DBHelper.getInstance(context).saveMyCategory(categ);
				break;
			}
		}		
	}	
	
		
}
