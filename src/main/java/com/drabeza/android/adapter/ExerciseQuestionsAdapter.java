/*
 * Shows a list of exercise questions, one row each, with a zero-padded number and the question
 * text with its HTML stripped. An answered row also shows a check or wrong bullet, depending on
 * whether the chosen answer id equals the correct answer id. In landscape, getView highlights one
 * row through selectItem and paints the others through deselectItem. The highlighted position
 * lives in a static field, while the highlighted view is kept per instance. A plain row gets
 * question_answered_background_color if its question is answered, or the selector drawable
 * otherwise.
 */
package com.drabeza.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.widget.RobotoLightTextView;

import java.util.ArrayList;

public class ExerciseQuestionsAdapter extends ArrayAdapter<ExerciseQuestion>{

	private LayoutInflater _inflater;
	private ArrayList<ExerciseQuestion> _items = null;
	private Context _context;
	
	/**
	 * The index is static, so the selected position is shared by every instance of this adapter.
	 * A newly created adapter starts again from no selection, since the position another list
	 * left may not exist in this one.
	 */
	private static int _oldViewIndex = -1;
	/**
	 * Row view that selectItem last highlighted. getView clears it when that view is recycled for
	 * a position that is not selected.
	 */
	private View _oldSelectedView = null;
	
	public ExerciseQuestionsAdapter(Context context, ArrayList<ExerciseQuestion> items) {
		super(context, R.layout.layout_exam_question_list_item, items);
		_context = context;
		_items = items;
		_oldViewIndex = -1;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * The cached background layout lets the highlight and the answered state be painted without a
	 * lookup on each bind.
	 */
	private static class ViewHolder {
		public RobotoLightTextView questionNumber;
		public RobotoLightTextView questionText;
		public ImageView questionAnswer;
		public LinearLayout listBackground;
	}


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder;

		if (v == null) {
			v = _inflater.inflate(R.layout.layout_exercise_question_list_item, parent, false);

			// Notice that we are caching our views in the ViewHolder
			holder = new ViewHolder();
			holder.questionNumber  = (RobotoLightTextView) v.findViewById(R.id.questionNumber);
			holder.questionAnswer = (ImageView) v.findViewById(R.id.questionAnswer);
			holder.questionText = (RobotoLightTextView) v.findViewById(R.id.questionText);
			holder.listBackground = (LinearLayout) v.findViewById(R.id.listBackground);
			
			v.setTag(holder);

		} else {
			// we're just going to have to cast the object we got back into our ViewHolder class
			holder = (ViewHolder) v.getTag();
		}
		
		// Zero-padded, 1-based numbering: position 0 shows "01" and position 9 shows "10".
		if ((position + 1) < 10)
			holder.questionNumber.setText("0" + String.valueOf(position + 1));
		else
			holder.questionNumber.setText(String.valueOf(position + 1));
		
		
		
		String questionText = Html.fromHtml(_items.get(position).getQuestion()).toString();
		
		// A leading non-letter is dropped, and all newlines and tabs are removed: "\nQual..."
		// becomes "Qual...". Text that starts with a letter keeps the styled Spanned.
		if (!Character.isLetter(questionText.charAt(0))){
			holder.questionText.setText(Html.fromHtml(_items.get(position).getQuestion()).toString().substring(1).replace("\n", "").replace("\t", ""));
		}
		else{
			holder.questionText.setText(Html.fromHtml(_items.get(position).getQuestion()));
		}

		// Chosen and correct answers are compared with equals, not ==. A match shows the check
		// bullet, and any other chosen answer shows the wrong bullet.
		if (!_items.get(position).getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)){
			
			if ( _items.get(position).getChoosenAnswer().equals(_items.get(position).getCorrectAnswerId())){
				holder.questionAnswer.setImageResource(R.drawable.bullet_melhore_desempenho_check);
			}
			else{
				holder.questionAnswer.setImageResource(R.drawable.bullet_melhore_desempenho_wrong);
			}
			
			holder.questionAnswer.setVisibility(View.VISIBLE);
		}
		else {
			holder.questionAnswer.setVisibility(View.GONE);
		}
		
		// Only in landscape is every returned row repainted, so a recycled view does not keep the
		// highlight of the position it showed before.
		if (_context.getResources().getBoolean(R.bool.landscape)) {
			if (_oldViewIndex == position || (_oldViewIndex == -1 && position == 0)){
				selectItem(v, position);
			}
			else {
				// The recycled view now shows an unselected position, so the stored reference is
				// dropped. A later selectItem then will not revert a row that belongs to a
				// different question.
				if (v == _oldSelectedView)
					_oldSelectedView = null;
				// The position is passed so the plain background matches this question's answered
				// state.
				deselectItem(v, position);
			}
		}
		
		
		return v;
	}
	

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public ExerciseQuestion getItem(int pos) {
		return _items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Works like the exam adapter's selection, with these differences. The first selection needs a
	 * non-null view. The answer bullet is tinted white with a colour filter. The same-position
	 * case updates the stored view only when the view is non-null.
	 */
	public void selectItem(View view, int position) {
		if (_context.getResources().getBoolean(R.bool.landscape)) {
			
			if (_oldViewIndex == -1 && view != null){
				
				ViewHolder holder = (ViewHolder) view.getTag();

				holder.questionNumber  = (RobotoLightTextView) view.findViewById(R.id.questionNumber);
				holder.questionText = (RobotoLightTextView) view.findViewById(R.id.questionText);
				holder.questionAnswer = (ImageView) view.findViewById(R.id.questionAnswer);
				holder.listBackground = (LinearLayout) view.findViewById(R.id.listBackground);
				
				holder.questionNumber.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				holder.questionText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				// The white filter keeps the check or wrong bullet visible on the button2_color
				// background. Deselection removes it with clearColorFilter.
				holder.questionAnswer.setColorFilter(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				
				((ImageView)view.findViewById(R.id.newsArrow)).setImageResource(R.drawable.right_arrow_selected);
				holder.listBackground.setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
				
				_oldViewIndex = position;
				_oldSelectedView = view;
			} else if (_oldViewIndex != position) {
				View oldView = _oldSelectedView;
				ViewHolder holder;

				if (oldView != null) {
	
					holder = (ViewHolder) oldView.getTag();
	
					holder.questionNumber  = (RobotoLightTextView) oldView.findViewById(R.id.questionNumber);
					holder.questionText = (RobotoLightTextView) oldView.findViewById(R.id.questionText);
					holder.questionAnswer = (ImageView) oldView.findViewById(R.id.questionAnswer);
					holder.listBackground = (LinearLayout) oldView.findViewById(R.id.listBackground);
					
					holder.questionNumber.setTextColor(_context.getResources().getColorStateList(R.drawable.news_title_selector));
					holder.questionText.setTextColor(_context.getResources().getColorStateList(R.drawable.news_description_selector));
					holder.questionAnswer.clearColorFilter();
					
					((ImageView)oldView.findViewById(R.id.newsArrow)).setImageResource(R.drawable.news_item_arrow_selector);
					
					// _oldViewIndex still holds the previous position here, because it is updated
					// only after this block. If the previous question 3 was answered, its row gets
					// the answered background.
					if (!_items.get(_oldViewIndex).getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)){
						holder.listBackground.setBackgroundColor(_context.getResources().getColor(R.color.question_answered_background_color));
					}
					else{
						holder.listBackground.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.news_item_selector));
					}
				}
				
				if (view != null) {
					holder = (ViewHolder) view.getTag();
	
					holder.questionNumber  = (RobotoLightTextView) view.findViewById(R.id.questionNumber);
					holder.questionText = (RobotoLightTextView) view.findViewById(R.id.questionText);
					holder.questionAnswer = (ImageView) view.findViewById(R.id.questionAnswer);
					holder.listBackground = (LinearLayout) view.findViewById(R.id.listBackground);
					
					holder.questionNumber.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					holder.questionText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					holder.questionAnswer.setColorFilter(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					
					((ImageView)view.findViewById(R.id.newsArrow)).setImageResource(R.drawable.right_arrow_selected);
					holder.listBackground.setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
				}
				
				// The new position is recorded only after the old row is reverted, since the
				// revert reads the old index.
				_oldViewIndex = position;
				_oldSelectedView = view;
			} else if (_oldViewIndex == position) {
				ViewHolder holder;
				if (view != null) {
					holder = (ViewHolder) view.getTag();
	
					holder.questionNumber  = (RobotoLightTextView) view.findViewById(R.id.questionNumber);
					holder.questionText = (RobotoLightTextView) view.findViewById(R.id.questionText);
					holder.questionAnswer = (ImageView) view.findViewById(R.id.questionAnswer);
					holder.listBackground = (LinearLayout) view.findViewById(R.id.listBackground);
					
					holder.questionNumber.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					holder.questionText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					holder.questionAnswer.setColorFilter(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					
					((ImageView)view.findViewById(R.id.newsArrow)).setImageResource(R.drawable.right_arrow_selected);
					holder.listBackground.setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
					_oldSelectedView = view;
				}
			}
		}
	}
	
	/**
	 * The index must be a valid position in _items, because it chooses between the answered
	 * background and the selector. A null view is ignored, and the selection fields stay
	 * unchanged.
	 */
	public void deselectItem(View oldView, int index) {
		
		ViewHolder holder;
		
		if (oldView != null) {

			holder = (ViewHolder) oldView.getTag();

			holder.questionNumber  = (RobotoLightTextView) oldView.findViewById(R.id.questionNumber);
			holder.questionText = (RobotoLightTextView) oldView.findViewById(R.id.questionText);
			holder.questionAnswer = (ImageView) oldView.findViewById(R.id.questionAnswer);
			holder.listBackground = (LinearLayout) oldView.findViewById(R.id.listBackground);
			
			holder.questionNumber.setTextColor(_context.getResources().getColorStateList(R.drawable.news_title_selector));
			holder.questionText.setTextColor(_context.getResources().getColorStateList(R.drawable.news_description_selector));
			holder.questionAnswer.clearColorFilter();
			
			((ImageView)oldView.findViewById(R.id.newsArrow)).setImageResource(R.drawable.news_item_arrow_selector);
			
			if (!_items.get(index).getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)){
				holder.listBackground.setBackgroundColor(_context.getResources().getColor(R.color.question_answered_background_color));
			}
			else{
				holder.listBackground.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.news_item_selector));
			}
		}
	}

}
