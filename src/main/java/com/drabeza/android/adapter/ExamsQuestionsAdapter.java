/*
 * Shows a list of exam questions, one row each, with a zero-padded number, the question text with
 * its HTML stripped, and the letter of the chosen answer. getView fills each row from the list
 * passed to the constructor. When the landscape boolean resource is true, getView also paints each
 * row as highlighted or plain through selectItem and deselectItem. _viewIndex and _selectedView
 * record the highlighted position and the row view that shows it. Until something is selected,
 * getView highlights position 0.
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
import com.drabeza.android.data.Answer;
import com.drabeza.android.data.Question;
import com.drabeza.android.widget.RobotoLightTextView;

import java.util.ArrayList;

public class ExamsQuestionsAdapter extends ArrayAdapter<Question>{

	private LayoutInflater _inflater;
	private ArrayList<Question> _items = null;
	private Context _context;
	
	/**
	 * Position of the highlighted row, or -1 before selectItem has first run. While it is -1,
	 * getView treats position 0 as the selected row.
	 */
	private int _viewIndex = -1;
	/**
	 * Row view that selectItem last highlighted; it is the view reverted when a different position
	 * gets selected. Rows are recycled, so by then this view may show another position.
	 */
	private View _selectedView = null;
	
	public ExamsQuestionsAdapter(Context context, ArrayList<Question> items) {
		super(context, R.layout.layout_exam_question_list_item, items);
		_context = context;
		_items = items;
		// Fetched once and reused for every new row that getView inflates.
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Stored as the tag of each inflated row, so a recycled row reaches its text views without a
	 * fresh lookup.
	 */
	private static class ViewHolder {
		public RobotoLightTextView questionNumber;
		public RobotoLightTextView questionText;
		public RobotoLightTextView questionAnswer;
	}


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder;

		// A null convertView means there is no recycled row to reuse. The row is inflated against
		// the parent with attachToRoot false, because the list attaches it itself.
		if (v == null) {
			v = _inflater.inflate(R.layout.layout_exam_question_list_item, parent, false);

			// Notice that we are caching our views in the ViewHolder
			holder = new ViewHolder();
			holder.questionNumber  = (RobotoLightTextView) v.findViewById(R.id.questionNumber);
			holder.questionAnswer = (RobotoLightTextView) v.findViewById(R.id.questionAnswer);
			holder.questionText = (RobotoLightTextView) v.findViewById(R.id.questionText);
			
			v.setTag(holder);

		} else {
			// we're just going to have to cast the object we got back into our ViewHolder class
			holder = (ViewHolder) v.getTag();
		}
		
		// Positions are 0-based and the shown numbers 1-based, padded to two digits: position 4
		// shows "05" and position 11 shows "12".
		if ((position + 1) < 10)
			holder.questionNumber.setText("0" + String.valueOf(position + 1));
		else
			holder.questionNumber.setText(String.valueOf(position + 1));
		
		
		
		// Converted to plain text only so its first character can be tested.
		String questionText = Html.fromHtml(_items.get(position).getQuestion()).toString();
		
		// A leading non-letter is dropped, and all newlines and tabs are removed: "\tQual..."
		// becomes "Qual...". Text that starts with a letter keeps the styled Spanned from
		// fromHtml.
		if (!Character.isLetter(questionText.charAt(0))){
			holder.questionText.setText(Html.fromHtml(_items.get(position).getQuestion()).toString().substring(1).replace("\n", "").replace("\t", ""));
		}
		else{
			holder.questionText.setText(Html.fromHtml(_items.get(position).getQuestion()));
		}

		// The chosen value is an answer id, so the matching Answer is found by id and its order is
		// shown as a letter.
		if (_items.get(position).getChoosenAnswer() != Question.NOT_ANSWERED){
			
			for (Answer a : _items.get(position).getAnswers()){
				if ( _items.get(position).getChoosenAnswer() == a.getId()){
					// The order is an offset from 'A': order 0 shows "A" and order 2 shows "C".
					holder.questionAnswer.setText(String.valueOf((char)(a.getOrder() + 'A')));
					break;
				}
			}
			holder.questionAnswer.setVisibility(View.VISIBLE);
		}
		else {
			// GONE rather than INVISIBLE, so an unanswered row leaves no empty space.
			holder.questionAnswer.setVisibility(View.GONE);
		}
		
		// Every row that getView returns is repainted here, since a recycled view may still carry
		// the highlight of the position it showed before.
		if (_context.getResources().getBoolean(R.bool.landscape)) {
			if (_viewIndex == position || (_viewIndex == -1 && position == 0)){
				selectItem(v, position);
			}
			else {
				deselectItem(v);
			}
		}
		
		
		return v;
	}
	

	@Override
	public int getCount() {
		// Counts the list given to the constructor, so entries added to that list appear after
		// notifyDataSetChanged.
		return _items.size();
	}

	@Override
	public Question getItem(int pos) {
		return _items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}


	/**
	 * Does nothing unless landscape is true. It has three cases. With nothing selected, it
	 * highlights the view and records it. With a different position, it reverts the stored view to
	 * its selector look and highlights the new one. With the same position, it highlights the view
	 * again and keeps the index.
	 */
	public void selectItem(View view, int position) {
		if (_context.getResources().getBoolean(R.bool.landscape)) {
			
			if (_viewIndex == -1){
				
				// The view must carry the ViewHolder tag set in getView, or this cast fails. The
				// holder's fields are looked up again from the view.
				ViewHolder holder = (ViewHolder) view.getTag();

				holder.questionNumber  = (RobotoLightTextView) view.findViewById(R.id.questionNumber);
				holder.questionText = (RobotoLightTextView) view.findViewById(R.id.questionText);
				holder.questionAnswer = (RobotoLightTextView) view.findViewById(R.id.questionAnswer);
				
				// White text, the selected arrow and the button2_color background together make up
				// the highlighted look.
				holder.questionNumber.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				holder.questionText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				holder.questionAnswer.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				
				((ImageView)view.findViewById(R.id.newsArrow)).setImageResource(R.drawable.right_arrow_selected);
				((LinearLayout)view.findViewById(R.id.listBackground)).setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
				
				_viewIndex = position;
				_selectedView = view;
			} else if (_viewIndex != position) {
				View oldView = _selectedView;
				ViewHolder holder;

				if (oldView != null) {
	
					holder = (ViewHolder) oldView.getTag();
	
					holder.questionNumber  = (RobotoLightTextView) oldView.findViewById(R.id.questionNumber);
					holder.questionText = (RobotoLightTextView) oldView.findViewById(R.id.questionText);
					holder.questionAnswer = (RobotoLightTextView) oldView.findViewById(R.id.questionAnswer);
					
					// Colour state lists and the selector background are restored, instead of
					// fixed colours, so pressed and focused states work again on the row.
					holder.questionNumber.setTextColor(_context.getResources().getColorStateList(R.drawable.news_title_selector));
					holder.questionText.setTextColor(_context.getResources().getColorStateList(R.drawable.news_description_selector));
					holder.questionAnswer.setTextColor(_context.getResources().getColorStateList(R.drawable.questions_list_answer_selector));
					
					((ImageView)oldView.findViewById(R.id.newsArrow)).setImageResource(R.drawable.news_item_arrow_selector);
					((LinearLayout)oldView.findViewById(R.id.listBackground)).setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.news_item_selector));
				}
				
				if (view != null) {
					holder = (ViewHolder) view.getTag();
	
					holder.questionNumber  = (RobotoLightTextView) view.findViewById(R.id.questionNumber);
					holder.questionText = (RobotoLightTextView) view.findViewById(R.id.questionText);
					holder.questionAnswer = (RobotoLightTextView) view.findViewById(R.id.questionAnswer);
					
					holder.questionNumber.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					holder.questionText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					holder.questionAnswer.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					
					((ImageView)view.findViewById(R.id.newsArrow)).setImageResource(R.drawable.right_arrow_selected);
					((LinearLayout)view.findViewById(R.id.listBackground)).setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
				}
				
				_viewIndex = position;
				_selectedView = view;
			} else if (_viewIndex == position) {
				ViewHolder holder;

				if (view != null) {
	
					holder = (ViewHolder) view.getTag();
	
					holder.questionNumber  = (RobotoLightTextView) view.findViewById(R.id.questionNumber);
					holder.questionText = (RobotoLightTextView) view.findViewById(R.id.questionText);
					holder.questionAnswer = (RobotoLightTextView) view.findViewById(R.id.questionAnswer);
					
					holder.questionNumber.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					holder.questionText.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					holder.questionAnswer.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
					
					((ImageView)view.findViewById(R.id.newsArrow)).setImageResource(R.drawable.right_arrow_selected);
					((LinearLayout)view.findViewById(R.id.listBackground)).setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
				}
				// The index stays the same. Only the stored view is replaced, because getView can
				// pass a different recycled view for the same position.
				_selectedView = view;
			}
		}
	}
	
	/**
	 * Restores the plain look of a row and ignores a null view. It leaves _viewIndex and
	 * _selectedView unchanged, so the caller decides whether the selection moved.
	 */
	public void deselectItem(View oldView) {
		
		ViewHolder holder;
		
		if (oldView != null) {

			holder = (ViewHolder) oldView.getTag();

			holder.questionNumber  = (RobotoLightTextView) oldView.findViewById(R.id.questionNumber);
			holder.questionText = (RobotoLightTextView) oldView.findViewById(R.id.questionText);
			holder.questionAnswer = (RobotoLightTextView) oldView.findViewById(R.id.questionAnswer);
			
			holder.questionNumber.setTextColor(_context.getResources().getColorStateList(R.drawable.news_title_selector));
			holder.questionText.setTextColor(_context.getResources().getColorStateList(R.drawable.news_description_selector));
			holder.questionAnswer.setTextColor(_context.getResources().getColorStateList(R.drawable.questions_list_answer_selector));
			
			((ImageView)oldView.findViewById(R.id.newsArrow)).setImageResource(R.drawable.news_item_arrow_selector);
			((LinearLayout)oldView.findViewById(R.id.listBackground)).setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.news_item_selector));
		}
	}

}
