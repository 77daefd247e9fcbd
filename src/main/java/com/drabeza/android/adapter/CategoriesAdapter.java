/*
 * Binds a list of Category objects to list rows, choosing one of two row layouts per item.
 * Subscribed users, as judged by Utils.isUserSubscribed with the SKU read from resources, get a
 * progress view whose values come from DBHelper and are written back into the Category. Other
 * users get a teacher and content-count view. In landscape layouts the adapter also keeps one
 * highlighted row: getView calls selectItem or deselectItem for each row it binds, and the fields
 * _viewIndex and _selectedView record the highlighted position and view. Row sub-views are cached
 * in a ViewHolder stored as the row's tag.
 */
package com.drabeza.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoBoldTextView;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.ArrayList;

public class CategoriesAdapter extends ArrayAdapter<Category> {

	/**
	 * Static SDK instance obtained from HermesSDKFactory when the class loads, so every adapter
	 * instance shares the same one.
	 */
	public static IHermesSDK  		hermesSDK = HermesSDKFactory.getHermesSDK();
	/**
	 * Subscription SKU read once from the hermesSKU string resource; every subscription check in
	 * this adapter passes it to Utils.isUserSubscribed.
	 */
	private String					 sku;
	
	private Activity	  			 _activity;
	/**
	 * Same list object given to the superclass; getView, getCount and getItem read it by position,
	 * and getView also writes database progress back into its items.
	 */
	private ArrayList<Category> 	_items = null;
	private LayoutInflater		  _inflater;
	/**
	 * Position of the highlighted row in landscape mode, or -1 when nothing is selected; set by
	 * selectItem and reset to -1 only by deselectAllItems.
	 */
	private int 					_viewIndex = -1;
	/**
	 * The row view last highlighted by selectItem for the selected index. deselectAllItems styles
	 * this view back to normal but does not clear it.
	 */
	private View 					_selectedView = null;

    /**
     * Holds a row's sub-views so a recycled row skips findViewById. getView never fills
     * arrowRight; selectItem and the deselect methods look it up and store it each time they style
     * a row.
     */
    private static class ViewHolder {
        public RobotoLightTextView name;
        public RobotoLightTextView teacherName;
        public RobotoLightTextView videos;
        public RobotoLightTextView ebooks;
        public ImageView image;
        public RobotoLightTextView exercises;
        public LinearLayout info;
        public ProgressBar progress;
        public RelativeLayout complete;
        public RobotoBoldTextView congrats;
        public ImageView medal;
        public RobotoRegularTextView subtitle;
        public ImageView arrowRight;
    }

	/**
	 * Keeps the activity for resources and the inflater, and reads the SKU once, so the activity
	 * must provide the hermesSKU string.
	 */
	public CategoriesAdapter(Activity activity, ArrayList<Category> items) {
		super(activity, R.layout.layout_list_item_category, items);
		
		this._activity = activity;
		this._items = items;
		this._inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sku = activity.getString(R.string.hermesSKU);
	}
	
	/**
	 * Sets up the same state as the two-argument constructor.
	 */
	public CategoriesAdapter(Activity activity, ArrayList<Category> items, Fragment currentFragment) {
		super(activity, R.layout.layout_list_item_category, items);
		
		this._activity = activity;
		this._items = items;
		this._inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sku = activity.getString(R.string.hermesSKU);
	}

    /**
     * Builds a row in four steps: the shared text (name, colour, counts), then a subscriber or
     * non-subscriber layout, then the cover image, then landscape highlighting and visibility.
     * Because convertView may be a recycled row from another position, the subscriber branches set
     * the visibility of name, complete and congrats explicitly, since a row from a finished course
     * has its name hidden.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi = convertView;
        // Only a freshly inflated row gets a new holder; a recycled row already carries one in its
        // tag from an earlier call.
        if (vi == null) {
            vi = _inflater.inflate(R.layout.layout_list_item_category, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.name = (RobotoLightTextView) vi.findViewById(R.id.categoryName);
            holder.teacherName = (RobotoLightTextView) vi.findViewById(R.id.teacherName);
            holder.videos = (RobotoLightTextView) vi.findViewById(R.id.videos);
            holder.ebooks = (RobotoLightTextView) vi.findViewById(R.id.ebooks);
            holder.image = (ImageView) vi.findViewById(R.id.categoryImage);
            holder.exercises = (RobotoLightTextView) vi.findViewById(R.id.exercises);
            holder.info = (LinearLayout) vi.findViewById(R.id.categoryInfoLayout);
        	holder.progress = (ProgressBar) vi.findViewById(R.id.lessonsProgress);
        	holder.complete = (RelativeLayout) vi.findViewById(R.id.completeLayout);
        	holder.medal = (ImageView) vi.findViewById(R.id.medalIcon);
        	holder.congrats = (RobotoBoldTextView) vi.findViewById(R.id.congratsText);
        	holder.subtitle = (RobotoRegularTextView) vi.findViewById(R.id.teacherLessonText);
        	
        	vi.setTag(holder);
        }
        
        // Set the name
        ViewHolder holder = (ViewHolder) vi.getTag();
        if( _items.get(position).getName() != null ){
        	holder.name.setText( _items.get(position).getName() );
        }
        
        // Set the color
        if( _items.get(position).getColor() != null ){
        	// getColor holds a hex string without the leading '#', so for example "FF8800" becomes
        	// "#FF8800" for Color.parseColor; teacherName gets the same colour.
        	holder.name.setTextColor( Color.parseColor("#" + _items.get(position).getColor()) );
        	holder.teacherName.setTextColor( Color.parseColor("#" + _items.get(position).getColor()) );
        }
        
        // Set the number of exercises
        if( _items.get(position).getNumberQuestions() != null ){
        	// The count and its label are joined across a newline, so for example 120 sits on the
        	// first line and the categoriesExercises label on the second.
        	holder.exercises.setText( _items.get(position).getNumberQuestions() + " \n" + _activity.getString(R.string.categoriesExercises) );
        }
        
        // Set the number of ebooks
        if( _items.get(position).getNumberEbooks() != null ){
        	holder.ebooks.setText( _items.get(position).getNumberEbooks() + " \n" + _activity.getString(R.string.categoriesEbooks) );
        }
        
        // Set the number of videos
        if( _items.get(position).getNumberVideos() != null ){
        	holder.videos.setText( _items.get(position).getNumberVideos() + " \n" + _activity.getString(R.string.categoriesVideos) );
        }
        
        // Subscriber layout: the count block is hidden and the row shows progress and the next
        // lesson instead. The name is forced to light grey here, overriding the category colour
        // set above.
        if( Utils.isUserSubscribed(_activity, sku) ){
        	holder.info.setVisibility(View.GONE);
    		holder.name.setTextColor(_activity.getResources().getColor(R.color.lightgrey));
    		holder.name.setTextSize(17);
    		holder.name.setMaxLines(1);
        	
        	// Set the progress bar drawable
    		Drawable draw = _activity.getResources().getDrawable(R.drawable.progress_bar_drawable);
    		holder.progress.setProgressDrawable(draw);
        	
        	// Set the progress of the bar
        	float progress = DBHelper.getInstance(getContext()).getMyCategory(_items.get(position).getId()).getProgress();
        	Log.i("categoriesadapter", "progresso:" + _items.get(position).getProgress() + " progressoDB: " + progress);
        	
        	if( progress != -1 ){
   				holder.progress.setProgress( (int) progress );
   				// Writing the value back matters because the branch choice below reads the item's
   				// progress, not the local variable.
   				_items.get(position).setProgress( progress );
   			}
   			holder.progress.setVisibility(View.VISIBLE);
        	
        	holder.subtitle.setText( _activity.getResources().getString(R.string.nextLesson) );
        	
        	// An empty next-lesson name from the database falls back to the category's first
        	// lesson.
        	String nextLessonName = DBHelper.getInstance(getContext()).getMyCategory(_items.get(position).getId()).getNextLesson();
        	if( !nextLessonName.equals("") ){
        		holder.teacherName.setText( nextLessonName );
        	}
        	else{
        		holder.teacherName.setText( _items.get(position).getFirstLesson() );
        	}
        	
        	// Near-complete band: progress above 89.1 and up to 99.8, with exercises not finished,
        	// makes the row ask for the exercises instead of a lesson. exercisesFinished is
        	// compared as the string "false", so progress 95 with "false" lands here, while 95
        	// with "true" falls through to the ordinary next-lesson branch.
        	if( _items.get(position).getProgress() > 89.1f && _items.get(position).getProgress() <= 99.8 
        			&& _items.get(position).getExercisesFinished().equals("false") ){
        		
        		holder.subtitle.setText( _activity.getResources().getString(R.string.nextStep) );
        		holder.teacherName.setText( _activity.getResources().getString(R.string.completeExercises) );
        		
        		holder.name.setVisibility(View.VISIBLE);
            	holder.complete.setVisibility(View.GONE);
            	holder.congrats.setVisibility(View.GONE);
            	
        		holder.teacherName.setTextSize(22);
            	holder.teacherName.setGravity(Gravity.TOP|Gravity.LEFT);
            	holder.subtitle.setGravity(Gravity.LEFT);
        	}
            else if( _items.get(position).getProgress() > 99.8f ){
            	holder.complete.setVisibility(View.VISIBLE);
            	
                // Set the image
            	int medalResourceId = _activity.getResources().getIdentifier("medal_" + _items.get(position).getId() + "_aula", "drawable", _activity.getPackageName());
            	holder.medal.setImageDrawable(_activity.getResources().getDrawable(medalResourceId));
            	holder.progress.setVisibility(View.GONE);
            	holder.subtitle.setText( _activity.getResources().getString(R.string.courseComplete) );
            	holder.subtitle.setGravity(Gravity.CENTER);
            	holder.congrats.setVisibility(View.VISIBLE);
            	holder.name.setVisibility(View.GONE);
            	
            	// The name view is hidden in this state, so its text is copied into teacherName to
            	// keep the course name on screen.
            	holder.teacherName.setText( holder.name.getText() );
            	holder.teacherName.setTextSize(18);
            	holder.teacherName.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
            }
            else{
            	holder.name.setVisibility(View.VISIBLE);
            	holder.complete.setVisibility(View.GONE);
            	holder.congrats.setVisibility(View.GONE);
            	
            	holder.teacherName.setTextSize(22);
            	holder.teacherName.setGravity(Gravity.TOP|Gravity.LEFT);
            	holder.subtitle.setGravity(Gravity.LEFT);
            	holder.subtitle.setText( _activity.getResources().getString(R.string.nextLesson) );
            }
        }
        else{
        	// Non-subscriber layout: the counts and the teacher are shown, and the progress and
        	// completion views are hidden. This branch expects getColor to be set, because it is
        	// parsed here without a null check.
        	holder.info.setVisibility(View.VISIBLE);
        	holder.complete.setVisibility(View.GONE);
        	holder.progress.setVisibility(View.GONE);
        	holder.subtitle.setText( _activity.getResources().getString(R.string.teacher) );
        	holder.subtitle.setGravity(Gravity.BOTTOM|Gravity.LEFT);
        	
        	holder.name.setTextColor(Color.parseColor("#" + _items.get(position).getColor()));
        	holder.name.setTextSize(23);
    		holder.name.setMaxLines(2);
    		
    		holder.teacherName.setTextSize(22);
			holder.teacherName.setGravity(Gravity.TOP|Gravity.LEFT);
	
	        // Set the teacher name
	        if( _items.get(position).getTeacher() != null ){
	        	holder.teacherName.setText( _items.get(position).getTeacher() );
	        }
        }

        // Set the image
        if( _items.get(position).getCoverImageUrl() != null && !_items.get(position).getCoverImageUrl().equals("") ){
        	// Quotes are stripped and everything from the first dot onward is dropped to get a
        	// drawable name, so "\"algebra.png\"" becomes "algebra". The value must contain a dot,
        	// since indexOf would return -1 and substring(0, -1) throws.
        	String coverUrl = _items.get(position).getCoverImageUrl().replace("\"", "");
        	String imageName = coverUrl.substring(0, coverUrl.indexOf("."));
        	
        	// The name is resolved against this app's packaged drawables; nothing is downloaded
        	// here.
        	int resourceId = _activity.getResources().getIdentifier(imageName, "drawable", _activity.getPackageName());
            Drawable d = _activity.getResources().getDrawable(resourceId);
            holder.image.setImageDrawable(d);
        }
        
        // A row is highlighted if it is the recorded selection. When nothing is selected and no
        // view has been highlighted yet, position 0 is highlighted as the default. After
        // deselectAllItems, _selectedView is still set, so position 0 is no longer picked by
        // default.
        if( _activity.getResources().getBoolean(R.bool.landscape) ){
	        if(_viewIndex == position || (_viewIndex == -1 && position == 0 && _selectedView == null))
	        	selectItem(vi, position);
	        else
					deselectItem(vi, position);
        }
        
        // In landscape, subtitle and teacherName show only for subscribers. In portrait their
        // visibility is left as the layout or an earlier bind set it.
        if( _activity.getResources().getBoolean(R.bool.landscape) && 
        		Utils.isUserSubscribed(_activity, sku) ){
        	holder.subtitle.setVisibility(View.VISIBLE);
        	holder.teacherName.setVisibility(View.VISIBLE);
        }
        else if( _activity.getResources().getBoolean(R.bool.landscape) ){
        	holder.subtitle.setVisibility(View.GONE);
        	holder.teacherName.setVisibility(View.GONE);
        }
        
        return vi;
    }
    
    /**
     * Counts _items directly; it is the same list object the superclass holds.
     */
    @Override
	public int getCount() {
		return _items.size();
	}
	
	@Override
	public Category getItem(int pos) {
		return _items.get(pos);
	}

	/**
	 * Ids are positions, so they change when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
    
    /**
     * Only in landscape, highlights row v (white text, selected arrow, button2_color background)
     * and records it. There are three cases. With no selection yet, it just highlights v. With a
     * different index, it first restores the old _selectedView to normal styling, then highlights
     * v. With the same index, it re-highlights v and updates _selectedView, leaving _viewIndex as
     * it is.
     */
    public void selectItem(View v, int index){
    	if(  _activity.getResources().getBoolean(R.bool.landscape) ){
    		if( _viewIndex == -1 ){
                // v must be a row from getView, whose tag is a ViewHolder. Storing each looked-up
                // view also fills arrowRight, which getView leaves empty.
                ViewHolder holderNormal = (ViewHolder) v.getTag();
                holderNormal.name = (RobotoLightTextView) v.findViewById(R.id.categoryName);
                holderNormal.videos = (RobotoLightTextView) v.findViewById(R.id.videos);
                holderNormal.ebooks = (RobotoLightTextView) v.findViewById(R.id.ebooks);
                holderNormal.exercises = (RobotoLightTextView) v.findViewById(R.id.exercises);
                holderNormal.arrowRight = (ImageView) v.findViewById(R.id.arrowRight);
        		
        		// The name turns white only for subscribers; for others it keeps its current
        		// colour.
        		if( Utils.isUserSubscribed(_activity, sku) ){
        			holderNormal.name.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
        		}
        			
        		holderNormal.videos.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
        		holderNormal.ebooks.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
        		holderNormal.exercises.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
        		holderNormal.arrowRight.setImageDrawable(_activity.getResources().getDrawable(R.drawable.right_arrow_selected));
        		
        		RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.listBackground);
        		int newColor = _activity.getResources().getColor(R.color.button2_color);
        		mainLayout.setBackgroundColor(newColor);

        		_viewIndex = index;
        		_selectedView = v;
    		}
    		else if( _viewIndex != index ){
    			if( _selectedView != null ){
                    ViewHolder holderNormal = (ViewHolder) _selectedView.getTag();
                    holderNormal.name = (RobotoLightTextView) _selectedView.findViewById(R.id.categoryName);
                    holderNormal.videos = (RobotoLightTextView) _selectedView.findViewById(R.id.videos);
                    holderNormal.ebooks = (RobotoLightTextView) _selectedView.findViewById(R.id.ebooks);
                    holderNormal.exercises = (RobotoLightTextView) _selectedView.findViewById(R.id.exercises);
                    holderNormal.arrowRight = (ImageView) _selectedView.findViewById(R.id.arrowRight);
                    
            		if( Utils.isUserSubscribed(_activity, sku) ){
	            		// Restoring uses the colour of the previously selected position, so
	            		// _viewIndex must still be a valid index into _items when the selection
	            		// changes.
	            		if( _items.get(_viewIndex).getColor() != null ){
	                    	holderNormal.name.setTextColor(Color.parseColor("#" + _items.get(_viewIndex).getColor()));
	                    }
            		}
            		else{
            			holderNormal.name.setTextColor( _activity.getResources().getColorStateList(R.drawable.category_text_selector) );
            		}
                		
            		holderNormal.videos.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
        			holderNormal.ebooks.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
            		holderNormal.exercises.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
            		holderNormal.arrowRight.setImageDrawable(_activity.getResources().getDrawable(R.drawable.news_item_arrow_selector));
            		
            		RelativeLayout mainLayout = (RelativeLayout) _selectedView.findViewById(R.id.listBackground);
            		mainLayout.setBackgroundDrawable( _activity.getResources().getDrawable(R.drawable.news_item_selector) );
    			}
    			// A null v only clears the old highlight, but index and v are still recorded
    			// below.
    			if( v != null ){
                    ViewHolder holderSelected = (ViewHolder) v.getTag();
                    holderSelected.name = (RobotoLightTextView) v.findViewById(R.id.categoryName);
                    holderSelected.videos = (RobotoLightTextView) v.findViewById(R.id.videos);
                    holderSelected.ebooks = (RobotoLightTextView) v.findViewById(R.id.ebooks);
                    holderSelected.exercises = (RobotoLightTextView) v.findViewById(R.id.exercises);
                    holderSelected.arrowRight = (ImageView) v.findViewById(R.id.arrowRight);
                    
            		if( Utils.isUserSubscribed(_activity, sku) ){
            			holderSelected.name.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
            		}
                    holderSelected.videos.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
        			holderSelected.ebooks.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
            		holderSelected.exercises.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
            		holderSelected.arrowRight.setImageDrawable(_activity.getResources().getDrawable(R.drawable.right_arrow_selected));
            		
            		RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.listBackground);
            		mainLayout.setBackgroundColor(_activity.getResources().getColor(R.color.button2_color));
    			}
    			
        		_viewIndex = index;
        		_selectedView = v;
    		}
    		else{
    			// The same position was selected again, for example when scrolling rebinds the
    			// selected position into a different recycled view; only the view reference is
    			// updated.
    			if( v != null ){
                    ViewHolder holderSelected = (ViewHolder) v.getTag();
                    holderSelected.name = (RobotoLightTextView) v.findViewById(R.id.categoryName);
                    holderSelected.videos = (RobotoLightTextView) v.findViewById(R.id.videos);
                    holderSelected.ebooks = (RobotoLightTextView) v.findViewById(R.id.ebooks);
                    holderSelected.exercises = (RobotoLightTextView) v.findViewById(R.id.exercises);
                    holderSelected.arrowRight = (ImageView) v.findViewById(R.id.arrowRight);
                    
            		if( Utils.isUserSubscribed(_activity, sku) ){
            			holderSelected.name.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
            		}
                    holderSelected.videos.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
        			holderSelected.ebooks.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
            		holderSelected.exercises.setTextColor(_activity.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
            		holderSelected.arrowRight.setImageDrawable(_activity.getResources().getDrawable(R.drawable.right_arrow_selected));
            		
            		RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.listBackground);
            		mainLayout.setBackgroundColor(_activity.getResources().getColor(R.color.button2_color));
            		_selectedView = v;
    			}
    		}
    	}
    }
    
    /**
     * Gives row v the normal styling for the item at index: the category colour for subscribers or
     * the selector colours for others, plus the selector arrow and selector background. It leaves
     * _viewIndex and _selectedView alone, so getView can call it on every unselected row while
     * scrolling.
     */
    public void deselectItem(View v, int index){
		if( v != null ){
            ViewHolder holderToDeselect = (ViewHolder) v.getTag();
            holderToDeselect.name = (RobotoLightTextView) v.findViewById(R.id.categoryName);
            holderToDeselect.videos = (RobotoLightTextView) v.findViewById(R.id.videos);
            holderToDeselect.ebooks = (RobotoLightTextView) v.findViewById(R.id.ebooks);
            holderToDeselect.exercises = (RobotoLightTextView) v.findViewById(R.id.exercises);
            holderToDeselect.arrowRight = (ImageView) v.findViewById(R.id.arrowRight);
            
    		if( Utils.isUserSubscribed(_activity, sku) ){
        		if( _items.get(index).getColor() != null ){
                	holderToDeselect.name.setTextColor(Color.parseColor("#" + _items.get(index).getColor()));
                }
    		}
    		else{
    			holderToDeselect.name.setTextColor( _activity.getResources().getColorStateList(R.drawable.category_text_selector) );
    		}
    			
    		holderToDeselect.videos.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
			holderToDeselect.ebooks.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
    		holderToDeselect.exercises.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
    		holderToDeselect.arrowRight.setImageDrawable(_activity.getResources().getDrawable(R.drawable.news_item_arrow_selector));
    		
    		RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.listBackground);
    		mainLayout.setBackgroundDrawable( _activity.getResources().getDrawable(R.drawable.news_item_selector) );
		}
    }
    
    /**
     * Restores the highlighted view's counts, arrow and background, and sets _viewIndex to -1. The
     * name colour is left as it is, and _selectedView stays set, so the next selectItem call takes
     * the no-selection path and records a fresh view.
     */
    public void deselectAllItems(){
		if( _selectedView != null ){
            ViewHolder holderToDeselect = (ViewHolder) _selectedView.getTag();
            holderToDeselect.name = (RobotoLightTextView) _selectedView.findViewById(R.id.categoryName);
            holderToDeselect.videos = (RobotoLightTextView) _selectedView.findViewById(R.id.videos);
            holderToDeselect.ebooks = (RobotoLightTextView) _selectedView.findViewById(R.id.ebooks);
            holderToDeselect.exercises = (RobotoLightTextView) _selectedView.findViewById(R.id.exercises);
            holderToDeselect.arrowRight = (ImageView) _selectedView.findViewById(R.id.arrowRight);

    		holderToDeselect.videos.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
			holderToDeselect.ebooks.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
    		holderToDeselect.exercises.setTextColor(_activity.getResources().getColorStateList(R.drawable.category_text_selector));
    		holderToDeselect.arrowRight.setImageDrawable(_activity.getResources().getDrawable(R.drawable.news_item_arrow_selector));
    		
    		RelativeLayout mainLayout = (RelativeLayout) _selectedView.findViewById(R.id.listBackground);
    		mainLayout.setBackgroundDrawable( _activity.getResources().getDrawable(R.drawable.news_item_selector) );
		}
		_viewIndex = -1;
    }
}
