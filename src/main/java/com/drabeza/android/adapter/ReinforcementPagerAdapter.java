/*
 * Lists questions as rows showing a sequence number, the question text converted from HTML, and a
 * right or wrong icon once an answer has been chosen. Rows are inflated once and reused through a
 * tag-held holder. Every value is set again on each bind, including hiding the icon for unanswered
 * questions, so recycled rows drop old icons.
 */
package com.drabeza.android.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Question;
import com.drabeza.android.widget.RobotoLightTextView;

import java.util.List;

public class ReinforcementPagerAdapter extends ArrayAdapter<Question> {

	private List<Question> _questions;

	private Context _context;
	private LayoutInflater _inflater;
	private int _resource;

	public ReinforcementPagerAdapter(Context context, int resource, List<Question> questions) {
		super(context, resource, questions);
		_context = context;
		_resource = resource;
		_questions = questions;

		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View item = convertView;
		if (item == null) {
			item = _inflater.inflate(R.layout.layout_exercise_question_list_item, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.questionNumber = (RobotoLightTextView) item.findViewById(R.id.questionNumber);
			viewHolder.questionAnswer = (ImageView) item.findViewById(R.id.questionAnswer);
			viewHolder.questionText = (RobotoLightTextView) item.findViewById(R.id.questionText);

			item.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) item.getTag();

		// Positions are zero-based, so position 0 shows "01", position 8 shows "09" and position 9
		// shows "10".
		if (position + 1 < 10) {
			holder.questionNumber.setText("0" + String.valueOf(position + 1));
		} else {
			holder.questionNumber.setText(String.valueOf(position + 1));
		}

		String question = Html.fromHtml(_questions.get(position).getQuestion()).toString();

		// When the converted text starts with a non-letter, that first character is dropped and
		// newlines and tabs are removed, which leaves plain text without HTML styling. Otherwise
		// the text is shown with the styling parsed from its HTML.
		if (!Character.isLetter(question.charAt(0))) {
			holder.questionText.setText(Html.fromHtml(_questions.get(position).getQuestion()).toString().substring(1).replace("\n", "").replace("\t", ""));
		} else {
			holder.questionText.setText(Html.fromHtml(_questions.get(position).getQuestion()));
		}

		// An answer counts as right when the chosen answer equals the question's correct answer
		// id.
		if (_questions.get(position).getChoosenAnswer() != Question.NOT_ANSWERED) {
			if (_questions.get(position).getChoosenAnswer() == _questions.get(position).getCorrectAnswerId()) {
				holder.questionAnswer.setImageResource(R.drawable.bullet_melhore_desempenho_check);
			} else {
				holder.questionAnswer.setImageResource(R.drawable.bullet_melhore_desempenho_wrong);
			}
			holder.questionAnswer.setVisibility(View.VISIBLE);
		} else {
			holder.questionAnswer.setVisibility(View.GONE);
		}

		return item;
	}

	@Override
	public int getCount() {
		return _questions.size();
	}

	@Override
	public Question getItem(int pos) {
		return _questions.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void selectItem(View selectedView, int viewIndex) {

	}

	private static class ViewHolder {
		public RobotoLightTextView questionNumber;
		public RobotoLightTextView questionText;
		public ImageView questionAnswer;
	}

}
