/*
 * Shows an answer sheet of exercise questions. Each row has a 1-based number, the letter of the
 * chosen answer and a circle image marking it correct, wrong or blank. The letter comes from the
 * chosen answer's position in the question's answer list. notifyDataSetChanged swaps the list for
 * the hosting activity's current one before redrawing. getView casts the context to
 * FragmentActivity to get its inflater.
 */
package com.drabeza.android.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.android.activity.ExerciseGabaritoActivity;
import com.drabeza.android.activity.ExercisesListActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExerciseAnswer;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.List;

public class ExercisesAnswerResultAdapter extends ArrayAdapter<ExerciseQuestion> {
	
	private int _resource;
	private List<ExerciseQuestion> _questions;
	private Context _context;
	
	public ExercisesAnswerResultAdapter(Context contex, int resource, List<ExerciseQuestion> questions) {
		super(contex, resource, questions);
		this._context = contex;
		this._resource = resource;
		this._questions = questions;
	}
	
	@Override
	public int getCount() {
		return _questions.size();
	}

	@Override
	public ExerciseQuestion getItem(int position) {
		return _questions.get(position);
	}

	
	/**
	 * Reloads the list from the host: first as ExercisesListActivity, and if that cast throws, as
	 * ExerciseGabaritoActivity. The list is replaced before the super call, so getCount and
	 * getView read the new list when the view redraws.
	 */
	@Override
	public void notifyDataSetChanged() {
		try {
			_questions = ((ExercisesListActivity)_context).getExerciseQuestions();
		}catch (Exception e) {
			_questions = ((ExerciseGabaritoActivity)_context).getExerciseQuestions();
		}
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View answerView = convertView;
		// Only newly inflated rows get MATCH_PARENT width, WRAP_CONTENT height and 8 pixels of
		// padding on each side. Recycled rows keep these settings.
		if (answerView == null) {

			LayoutInflater vi = ((FragmentActivity) _context).getLayoutInflater();

			answerView = vi.inflate(_resource, parent, false);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			answerView.setLayoutParams(params);
			answerView.setPadding(8, 8, 8, 8);
		} 
		
		ExerciseQuestion question = _questions.get(position);

		RobotoLightTextView number = (RobotoLightTextView) answerView
				.findViewById(R.id.number);
		// Not zero-padded here: position 0 shows "1" and position 11 shows "12".
		number.setText(String.valueOf(position + 1));

		RobotoRegularTextView answer = (RobotoRegularTextView) answerView
				.findViewById(R.id.answer);
		ImageView circle = (ImageView) answerView.findViewById(R.id.circle);

		setExerciseQuestionItemLayout(question, answer, circle);

		return answerView;
	}

	
	private void setExerciseQuestionItemLayout(ExerciseQuestion question, TextView answer, ImageView circle) {

		char answerLetter;
		// An empty chosen answer means unanswered, which shows no letter and the empty circle.
		if (!question.getChoosenAnswer().equals("")) {
			
			// The letter is the answer's place in the list: index 1 shows "B". An index of -1,
			// where no answer id matches, shows a blank.
			int index = getIndex(question);
			if (index != -1) {
				answerLetter = (char) (index + 'A');
			} else {
				answerLetter = ' ';
			}
			
			answer.setText(answerLetter + "");
			// A correct answer shows white text on the correct circle, and a wrong one shows black
			// text on the wrong circle.
			if (question.getCorrectAnswerId().equals(question.getChoosenAnswer())) { // certa
				answer.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				circle.setImageResource(R.drawable.bullet_gabarito_correta);
			} else {
				answer.setTextColor(_context.getResources().getColor(R.color.black));
				circle.setImageResource(R.drawable.bullet_gabarito_errada);
			}
		} else {
			circle.setImageResource(R.drawable.bullet_gabarito_vazia);
			answer.setText("");
		}
	}
	
	/**
	 * Scans the answers in list order and returns the position of the first whose id equals the
	 * chosen answer, or -1 if none does.
	 */
	private static int getIndex(ExerciseQuestion question) { 
		int i=0;
		for (ExerciseAnswer a : question.getAnswers()) {
			if (question.getChoosenAnswer().equals(a.getId())) {
				return i;
			}
			i++;
		}
		return -1;
	}
}
