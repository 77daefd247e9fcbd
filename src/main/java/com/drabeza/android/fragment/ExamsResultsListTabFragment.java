/*
 * Lists the exams of one group inside a results tab. The group is chosen by the index in the
 * fragment arguments and read from the activity's sorted exam list. Each row shows the exam's
 * position and state. A finished exam also shows its score as text and on a progress wheel. An
 * exam still in progress shows an ellipsis and a stripe. Tapping a row in portrait opens a new
 * activity. In landscape, tapping a finished exam passes its id to the registered listener and
 * keeps that row highlighted. The adapter tracks the highlighted exam by position and by row view,
 * so the highlight survives list recycling.
 */
package com.drabeza.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drabeza.android.activity.ExamActivity;
import com.drabeza.android.activity.ExamResultActivity;
import com.drabeza.android.activity.ExamsResultsListActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Exam;
import com.drabeza.android.interfaces.IExamResult;
import com.drabeza.android.interfaces.IExamResultListener;
import com.drabeza.android.widget.ProgressWheel;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ExamsResultsListTabFragment extends Fragment implements IExamResult {

	/**
	 * Argument key for the group index; the pager adapter writes it before the fragment is shown.
	 */
	public static final String EXTRA = "EXTRA_INDEX";
    private View _view;
    /**
     * Exams of the chosen group, shared with the adapter and read again on every click.
     */
    private ArrayList<Exam> _mExamsList;
    /**
     * Set by the pager adapter through registerListener; it stays null if no listener is
     * registered.
     */
    private IExamResultListener _examResultListener = null;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//Get default layout
		_view = inflater.inflate(R.layout.layout_exam_list_tab, container, false);
		
		// getArguments() must be non-null here, so the fragment has to be created with its index
		// bundle.
		int groupIndex = getArguments().getInt(EXTRA);
		
		ExamsResultsListActivity act = (ExamsResultsListActivity) getActivity();
		
		ArrayList<Pair<String, ArrayList<Exam> >> examsList = act.getSortedExams();
		
		// The index must be within the activity's list, or get() throws.
		_mExamsList = examsList.get(groupIndex).second;

		//Instantiate our list view
		ListView resultsListview = (ListView) _view.findViewById(R.id.list); 

		//Bind our container to adapter
	    ExamResultAdapter customAdapter = new ExamResultAdapter(getActivity(), R.layout.layout_exam_result_list_item, _mExamsList);
	    resultsListview.setAdapter(customAdapter);
	    resultsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// R.bool.landscape is a resource flag, so it reflects which resource set is active
				// rather than reading the current rotation.
				if (!getResources().getBoolean(R.bool.landscape)) {
					// Portrait: a finished exam opens its result screen and an unfinished one
					// opens the exam itself, both keyed by the exam id.
					if (_mExamsList.get(position).getIsFinished()) {
						Intent examResultIntent = new Intent(getActivity(), ExamResultActivity.class);
						examResultIntent.putExtra("com.drabeza.android.extra_exam_id", _mExamsList.get(position).getId());
						startActivity(examResultIntent);
						getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
					}
					else {
						Intent examIntent = new Intent(getActivity(), ExamActivity.class);
						examIntent.putExtra("com.drabeza.android.extra_exam_id", _mExamsList.get(position).getId());
						examIntent.putExtra("com.drabeza.android.extra_from_details", false);
						startActivity(examIntent);
						getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
					}
				}
				else {
					// Landscape: an unfinished exam still opens the exam activity, while a
					// finished one is shown beside the list through the listener.
					if (!_mExamsList.get(position).getIsFinished()) {
						Intent examIntent = new Intent(getActivity(), ExamActivity.class);
						examIntent.putExtra("com.drabeza.android.extra_exam_id", _mExamsList.get(position).getId());
						examIntent.putExtra("com.drabeza.android.extra_from_details", false);
						startActivity(examIntent);
						getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);

					}
					else {
						// Without a listener, a tap on a finished exam in landscape does nothing
						// and no row is highlighted.
						if (_examResultListener != null) {
							_examResultListener.updateContent(_mExamsList.get(position).getId());
							((ExamResultAdapter)parent.getAdapter()).selectItem(view, position);
						}
					}
				}
			}
		});

		//Return the newly created view
		return _view;

	}
	
	/**
	 * Array adapter for the exam rows that also owns the landscape highlight state used by getView
	 * and the click handler.
	 */
	class ExamResultAdapter extends ArrayAdapter<Exam> {

		/**
		 * Caches each row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		private class ViewRefHolder {
			RobotoLightTextView positionText; 
			RobotoRegularTextView stateText; 
			ProgressWheel progressWheel; 
			RobotoLightTextView percentageText; 
			ImageView ellipsisImage; 
			RelativeLayout examResultBackground;
			View stripe;
		}

		private Context _context;
		private ArrayList<Exam> _examsList;
		private int _resource;
		/**
		 * Position of the highlighted exam, or -1 while none has been picked; clearHighlight
		 * leaves it set so getView can restore the highlight when that exam scrolls back into
		 * view.
		 */
		private int _viewIndex = -1;
		/**
		 * Row view that currently carries the highlight; null after clearHighlight.
		 */
		private View _selectedView = null;
		
		public ExamResultAdapter(Context context, int resource, ArrayList<Exam> examsList) {
			
			super(context, resource, examsList);
			
			_context = context;
			_examsList = examsList;
			_resource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup aParent) {
			
			View elementsView = null;
			ViewRefHolder viewRefHolder;
			
			// A new row is inflated and its holder is attached as the tag; a recycled row reuses
			// the holder it already carries.
			if (convertView == null) {	
	        	
	        	LayoutInflater inflater = ((FragmentActivity) _context).getLayoutInflater();

	        	//Define our inflated view 
	        	elementsView = inflater.inflate(_resource, aParent, false);
	        	
	        	//Define the view to hold the view references
	        	viewRefHolder = new ViewRefHolder();
	        	
	        	RobotoLightTextView positionText; 
	    		RobotoRegularTextView stateText; 
	    		ProgressWheel progressWheel; 
	    		RobotoLightTextView percentageText; 
	    		ImageView ellipsisImage; 
	    		RelativeLayout examResultBackground;
	    		View stripe;
	        	
	        	positionText = (RobotoLightTextView) elementsView.findViewById(R.id.examPosition);
	        	stateText = (RobotoRegularTextView) elementsView.findViewById(R.id.examState);
	        	progressWheel = (ProgressWheel) elementsView.findViewById(R.id.progress_wheel);
	        	percentageText = (RobotoLightTextView) elementsView.findViewById(R.id.examPercentage);
	        	ellipsisImage = (ImageView) elementsView.findViewById(R.id.ellipsisImage);
	        	examResultBackground = (RelativeLayout) elementsView.findViewById(R.id.exam_result_item_background);
	        	stripe = elementsView.findViewById(R.id.stripe);
	        	
	        	viewRefHolder.positionText = positionText;
	        	viewRefHolder.stateText = stateText;
	        	viewRefHolder.progressWheel = progressWheel;
	        	viewRefHolder.percentageText = percentageText;
	        	viewRefHolder.ellipsisImage = ellipsisImage;
	        	viewRefHolder.examResultBackground = examResultBackground;
	        	viewRefHolder.stripe = stripe;
	        	
	        	// deselectItem, selectItem and clearHighlight all read this tag back, so every row
	        	// must have one.
	        	elementsView.setTag(viewRefHolder);
			}
			else {
				elementsView = convertView;
				
				viewRefHolder = (ViewRefHolder) elementsView.getTag();

			}
			
			// A recycled row that held the highlight for another exam gets its normal look back.
			if (elementsView == _selectedView && position != _viewIndex)
				clearHighlight();
			
			// From here, every field is rewritten for the current exam, because a recycled row
			// still carries the values of its previous exam.
			Exam exam = _examsList.get(position);
			
			// A position that is null or contains the text "null" is shown as empty.
			if (exam.getPosition() != null && !exam.getPosition().contains("null"))
				viewRefHolder.positionText.setText(exam.getPosition());
			else
				viewRefHolder.positionText.setText("");
			
			// Rows for exams without a conclusion date keep the state, score and wheel of the exam
			// the row last showed.
			if (exam.getConclusionDate() != null) {
				if (exam.getIsFinished()) {
					// Formats the conclusion date as day/month/year, e.g. 5 March 2014 becomes
					// 05/03/2014.
					SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
					String dateStr = df.format(exam.getConclusionDate());
					viewRefHolder.stateText.setText("Resolvido em: " + String.format("%s", dateStr));
					
					if (_context.getResources().getBoolean(R.bool.landscape))
						viewRefHolder.stateText.setTextColor(getResources().getColorStateList(R.drawable.exam_result_item_finish_date_selector));
					else
						viewRefHolder.stateText.setTextColor(getResources().getColor(R.color.darkgrey));
					
					// Float division gives the share of right answers, e.g. 7 of 10 gives 0.7;
					// with zero questions and zero right answers the result is NaN, which the int
					// casts below turn into 0.
					float progress = (float) exam.getNumberOfRightAnswers()/exam.getTotalNumberOfQuestions();
					// Truncates rather than rounds, so 0.7 becomes 70% and 2 of 3 (0.666…) becomes
					// 66%.
					viewRefHolder.percentageText.setText(new StringBuilder().append((int)(100*progress)).append("%").toString());
					viewRefHolder.ellipsisImage.setVisibility(View.INVISIBLE);
					viewRefHolder.stripe.setVisibility(View.INVISIBLE);
					// The wheel spans 360 degrees, so 0.7 fills 252 of them.
					viewRefHolder.progressWheel.setProgress((int)(360*progress));

					// Final copy so the touch listener below can recolor this row's wheel.
					final ProgressWheel progressTempWheel = viewRefHolder.progressWheel;
					
					if (_context.getResources().getBoolean(R.bool.landscape)) {
						// In landscape, the wheel turns white while the row is pressed and returns
						// to green when the press ends or is cancelled.
						viewRefHolder.examResultBackground.setOnTouchListener(new View.OnTouchListener() {				

							@Override
							public boolean onTouch(View v, MotionEvent event) {

								switch (event.getAction()) {

							    case MotionEvent.ACTION_DOWN:
							    	progressTempWheel.setBarColor(Color.parseColor("#ffffff"));
							        break;
							    case MotionEvent.ACTION_UP:
							    	progressTempWheel.setBarColor(getResources().getColor(R.color.circle_green));
							        break;
							    case MotionEvent.ACTION_CANCEL:
							    	progressTempWheel.setBarColor(getResources().getColor(R.color.circle_green));
							        break;
								}

								// Redraws the wheel so the new bar color shows straight away.
								progressTempWheel.refreshWheel();
								// Returning false leaves the touch unconsumed, so the list still
								// handles the press and the item click.
								return false;
							}
						});
					}
				}
				else {
					// Unfinished exams show the in-progress text, the ellipsis and the stripe,
					// with an empty percentage and an empty wheel.
					RobotoRegularTextView tempStateText = viewRefHolder.stateText;
					if (_context.getResources().getBoolean(R.bool.landscape))
						tempStateText.setTextColor(getResources().getColorStateList(R.drawable.exam_result_item_state_selector));
					else
						tempStateText.setTextColor(getResources().getColor(R.color.button2_color));
					viewRefHolder.ellipsisImage.setVisibility(View.VISIBLE);
					viewRefHolder.stripe.setVisibility(View.VISIBLE);
					viewRefHolder.percentageText.setText("");
					viewRefHolder.progressWheel.setProgress(0);
					tempStateText.setText("EM ANDAMENTO");
					final ProgressWheel progressTempWheel = viewRefHolder.progressWheel;
					
					if (_context.getResources().getBoolean(R.bool.landscape)) {
					
						viewRefHolder.examResultBackground.setOnTouchListener(new View.OnTouchListener() {				

							@Override
							public boolean onTouch(View v, MotionEvent event) {

								switch (event.getAction()) {

								case MotionEvent.ACTION_DOWN:
									progressTempWheel.setBarColor(Color.WHITE);
									break;
								case MotionEvent.ACTION_UP:
									progressTempWheel.setBarColor(getResources().getColor(R.color.circle_green));
									break;
								case MotionEvent.ACTION_CANCEL:
									progressTempWheel.setBarColor(getResources().getColor(R.color.circle_green));
									break;
								}

								progressTempWheel.refreshWheel();
								return false;
							}
						});
					}
				}
			}

			// The highlighted exam keeps its look whichever row view shows it.
			if (position == _viewIndex) {
				// If the selected exam now sits in a different row view, the old row loses its
				// highlight first.
				if (elementsView != _selectedView)
					clearHighlight();
				// Because _viewIndex already equals position, selectItem takes its same-index
				// branch and simply recolors this row.
				selectItem(elementsView, position);
				_selectedView = elementsView;
			}

	        return elementsView;
		}
		
		/**
		 * Restores the normal look of the highlighted row, sets its wheel back to green and
		 * forgets the view, while keeping _viewIndex.
		 */
		private void clearHighlight() {
			if (_selectedView != null) {
				deselectItem(_selectedView);
				ViewRefHolder holder = (ViewRefHolder) _selectedView.getTag();
				holder.progressWheel.setBarColor(getResources().getColor(R.color.circle_green));
				holder.progressWheel.refreshWheel();
				// Clearing the reference stops a later call from recoloring a row that now shows
				// another exam.
				_selectedView = null;
			}
		}
		
		/**
		 * Has an effect only in landscape, with three cases: the first pick, a pick of a different
		 * exam, and a repeat pick of the same exam.
		 */
		public void selectItem(View selectedView, int viewIndex) {
			//Highlight the tapped item and restore the previously highlighted one (landscape only)
			if (_context.getResources().getBoolean(R.bool.landscape)) {

				
				// First pick (-1): there is no previous row to restore, so only the tapped row is
				// highlighted.
				if (_viewIndex == -1) {
					
					ViewRefHolder viewHolderNormal = (ViewRefHolder) selectedView.getTag();
					
					// The holder's references are fetched again from the row before recoloring.
					viewHolderNormal.positionText = (RobotoLightTextView) selectedView.findViewById(R.id.examPosition);
					viewHolderNormal.percentageText = (RobotoLightTextView) selectedView.findViewById(R.id.examPercentage);
					viewHolderNormal.stateText = (RobotoRegularTextView) selectedView.findViewById(R.id.examState);
					viewHolderNormal.progressWheel = (ProgressWheel) selectedView.findViewById(R.id.progress_wheel);
					
					viewHolderNormal.positionText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					viewHolderNormal.percentageText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					viewHolderNormal.stateText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					
					viewHolderNormal.progressWheel.setBarColor(Color.parseColor("#ffffff"));
					viewHolderNormal.progressWheel.refreshWheel();

					((ImageView)selectedView.findViewById(R.id.arrowRight)).setImageResource(R.drawable.right_arrow_selected);
					((RelativeLayout)selectedView.findViewById(R.id.exam_result_item_background)).setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
					
					// Records the pick so later taps and getView can compare against it.
					_viewIndex = viewIndex;
					_selectedView = selectedView;
				}
				else if (_viewIndex != viewIndex) {
					
					// _selectedView can be null after clearHighlight; in that case there is
					// nothing to restore.
					if (_selectedView != null) {
						ViewRefHolder viewHolderNormal = (ViewRefHolder) _selectedView.getTag();
						
						viewHolderNormal.positionText = (RobotoLightTextView) _selectedView.findViewById(R.id.examPosition);
						viewHolderNormal.percentageText = (RobotoLightTextView) _selectedView.findViewById(R.id.examPercentage);
						viewHolderNormal.stateText = (RobotoRegularTextView) _selectedView.findViewById(R.id.examState);
						
						viewHolderNormal.positionText.setTextColor(_context.getResources().getColorStateList(R.drawable.exam_result_item_position_selector));
						viewHolderNormal.percentageText.setTextColor(_context.getResources().getColorStateList(R.drawable.exam_result_item_position_selector));
						viewHolderNormal.stateText.setTextColor(_context.getResources().getColorStateList(R.drawable.exam_result_item_finish_date_selector));
						
						viewHolderNormal.progressWheel.setBarColor(getResources().getColor(R.color.circle_green));
						viewHolderNormal.progressWheel.refreshWheel();
						
						((ImageView)_selectedView.findViewById(R.id.arrowRight)).setImageResource(R.drawable.news_item_arrow_selector);
						((RelativeLayout)_selectedView.findViewById(R.id.exam_result_item_background)).setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.exam_result_item_background_selector));
					}
					
					if (selectedView != null) {
						ViewRefHolder viewHolderSelected = (ViewRefHolder) selectedView.getTag();

						viewHolderSelected.positionText = (RobotoLightTextView) selectedView.findViewById(R.id.examPosition);
						viewHolderSelected.percentageText = (RobotoLightTextView) selectedView.findViewById(R.id.examPercentage);
						viewHolderSelected.stateText = (RobotoRegularTextView) selectedView.findViewById(R.id.examState);
						
						viewHolderSelected.positionText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
						viewHolderSelected.percentageText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
						viewHolderSelected.stateText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
						
						viewHolderSelected.progressWheel.setBarColor(Color.parseColor("#ffffff"));
						viewHolderSelected.progressWheel.refreshWheel();

						((ImageView)selectedView.findViewById(R.id.arrowRight)).setImageResource(R.drawable.right_arrow_selected);
						((RelativeLayout)selectedView.findViewById(R.id.exam_result_item_background)).setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
					}
					
					
					// For example, picking position 4 after position 2 leaves _viewIndex at 4 and
					// _selectedView at the row shown for position 4.
					_viewIndex = viewIndex;
					_selectedView = selectedView;
				}
				else if (selectedView != null) {

					ViewRefHolder viewHolderSelected = (ViewRefHolder) selectedView.getTag();
					
					viewHolderSelected.positionText = (RobotoLightTextView) selectedView.findViewById(R.id.examPosition);
					viewHolderSelected.percentageText = (RobotoLightTextView) selectedView.findViewById(R.id.examPercentage);
					viewHolderSelected.stateText = (RobotoRegularTextView) selectedView.findViewById(R.id.examState);
					
					viewHolderSelected.positionText.setTextColor(Color.WHITE);
					viewHolderSelected.percentageText.setTextColor(Color.WHITE);
					viewHolderSelected.stateText.setTextColor(Color.WHITE);
					
					viewHolderSelected.progressWheel.setBarColor(Color.parseColor("#ffffff"));
					viewHolderSelected.progressWheel.refreshWheel();
					
					// Sets the bar to white a second time and redraws.
					viewHolderSelected.progressWheel.setBarColor(Color.WHITE);
					viewHolderSelected.progressWheel.refreshWheel();

					((ImageView)selectedView.findViewById(R.id.arrowRight)).setImageResource(R.drawable.right_arrow_selected);
					((RelativeLayout)selectedView.findViewById(R.id.exam_result_item_background)).setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
				}
			}
		}
		
		/**
		 * Puts back the row's selector colors, arrow and background; the wheel color is left for
		 * the caller to reset.
		 */
		public void deselectItem(View selectedView) {
			//Deselect list item received as parameter
			
			if (selectedView != null) {
				ViewRefHolder viewHolderToDeselect = (ViewRefHolder) selectedView.getTag();

				viewHolderToDeselect.positionText = (RobotoLightTextView) selectedView.findViewById(R.id.examPosition);
				viewHolderToDeselect.percentageText = (RobotoLightTextView) selectedView.findViewById(R.id.examPercentage);
				viewHolderToDeselect.stateText = (RobotoRegularTextView) selectedView.findViewById(R.id.examState);
				
				viewHolderToDeselect.positionText.setTextColor(_context.getResources().getColorStateList(R.drawable.exam_result_item_position_selector));
				viewHolderToDeselect.percentageText.setTextColor(_context.getResources().getColorStateList(R.drawable.exam_result_item_position_selector));
				viewHolderToDeselect.stateText.setTextColor(_context.getResources().getColorStateList(R.drawable.exam_result_item_finish_date_selector));
				
				((ImageView)selectedView.findViewById(R.id.arrowRight)).setImageResource(R.drawable.news_item_arrow_selector);
				((RelativeLayout)selectedView.findViewById(R.id.exam_result_item_background)).setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.exam_result_item_background_selector));
			}
		}
	}

	/**
	 * The pager adapter calls this when it creates the tab.
	 */
	@Override
	public void registerListener(IExamResultListener examResultListener) {
		_examResultListener = examResultListener;
	}
	
}
