/*
 * Shows one row per exam question on an answer-sheet result list: the row's 1-based number, the
 * letter of the answer the user picked, and a bullet image for correct, wrong, annulled or blank.
 * getView inflates or reuses a row and hands the question with its text and image views to
 * setQuestionItemLayout. That method grades the question, using getIndex to turn the chosen answer
 * id into its letter.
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

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Answer;
import com.drabeza.android.data.Question;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.List;

public class AnswerResultAdapter extends ArrayAdapter<Question> {
	private int _resource;
	private List<Question> _questions;
	private Context _context;

	public AnswerResultAdapter(Context context, int resource, List<Question> items) {
		super(context, resource, items);

		_context = context;
		_resource = resource;
		_questions = items;
	}

	@Override
	public int getCount() {
		return _questions.size();
	}

	@Override
	public Question getItem(int position) {
		return _questions.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (convertView == null) {
			// The context given to the constructor must be a FragmentActivity, or this cast throws
			// ClassCastException the first time a row is inflated.
			LayoutInflater inflater = ((FragmentActivity) _context).getLayoutInflater();
			v = inflater.inflate(_resource, parent, false);
			// Only newly inflated rows get these layout params and the 8-pixel padding; recycled
			// rows already carry them.
			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			v.setPadding(8, 8, 8, 8);
		}

		Question q = _questions.get(position);
		RobotoLightTextView number = ((RobotoLightTextView) v.findViewById(R.id.number));
		// Rows are numbered from one, so position 0 shows "1".
		number.setText(String.valueOf(position + 1));

		RobotoRegularTextView answer = ((RobotoRegularTextView) v.findViewById(R.id.answer));
		ImageView circle = (ImageView) v.findViewById(R.id.circle);

		setQuestionItemLayout(q, answer, circle);
		return v;
	}

	private void setQuestionItemLayout(Question question, TextView tv, ImageView circle) {
		// -1 means the question was left unanswered
		if (question.getChoosenAnswer() != Question.NOT_ANSWERED) {
			int index = getIndex(question);
			// Index 0 becomes 'A' (65), so index 2 shows 'C'. When the chosen id matches none of
			// the answers, a blank is shown in place of a letter.
			char c = (index != -1) ? (char) (index + 65) : ' ';
			tv.setText(c + "");

			// Grading compares answer ids, not the position getIndex found. A match gets white
			// text on the correct bullet; anything else gets black text on the wrong bullet.
			if (question.getCorrectAnswerId() == question.getChoosenAnswer()) {
				tv.setTextColor(_context.getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				circle.setImageResource(R.drawable.bullet_gabarito_correta);
			} else {
				tv.setTextColor(_context.getResources().getColor(R.color.black));
				circle.setImageResource(R.drawable.bullet_gabarito_errada);
			}

		} else {
			// An unanswered question shows no letter. Its bullet tells an annulled question apart
			// from one simply left blank.
			if (question.isCanceled()) {
				circle.setImageResource(R.drawable.bullet_gabarito_anulada);
				tv.setText("");
			} else {
				circle.setImageResource(R.drawable.bullet_gabarito_vazia);
				tv.setText("");
			}
		}
	}

	/**
	 * Returns the position of the chosen answer id within the question's answers, or -1 when no id
	 * matches.
	 */
	private static int getIndex(Question q) {
		int i = 0;
		boolean match = false;
		for (Answer a : q.getAnswers()) {
			if (a.getId() == q.getChoosenAnswer()) {
				match = true;
				break;
			}
			i++;
		}
		return match ? i : -1;
	}
}
