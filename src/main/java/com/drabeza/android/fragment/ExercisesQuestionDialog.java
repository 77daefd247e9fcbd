/*
 * Shows one exercise question read-only in a dialog with no title bar and a transparent
 * background. The question is looked up by the EXTRA_INDEX argument in the question list of the
 * hosting activity. The question number and HTML text come first, then one row per answer,
 * lettered A, B, C and so on, with the stored chosen answer highlighted. The single button only
 * dismisses the dialog.
 */
package com.drabeza.android.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.drabeza.android.activity.ExerciseGabaritoActivity;
import com.drabeza.android.activity.ExercisesListActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExerciseAnswer;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.utility.URLImageParser;
import com.drabeza.android.widget.RobotoLightTextView;

public class ExercisesQuestionDialog extends DialogFragment{
	
	private ExerciseQuestion _question;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = super.onCreateDialog(savedInstance);
		// The title feature is removed here, before any content is set, so the dialog frame is
		// created without a title bar.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_question_dialog_fragment, container);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A color of 0 is fully transparent, so only the inflated layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		int index = getArguments().getInt(EXTRA_INDEX);
		try{
			// If the host is not an ExercisesListActivity, the cast throws and the catch reads the
			// same index from ExerciseGabaritoActivity instead. With any other host, or an index
			// out of range there, the exception escapes.
			_question = (ExerciseQuestion) ((ExercisesListActivity) getActivity()).getExerciseQuestions().get(index);
		}catch (Exception e) {
			_question = (ExerciseQuestion) ((ExerciseGabaritoActivity) getActivity()).getExerciseQuestions().get(index);
		}
		
		// Configura pergunta
		final RobotoLightTextView questionView = (RobotoLightTextView) view.findViewById(R.id.question2);
		URLImageParser questionParser = new URLImageParser(questionView, getActivity());
		// The number shown is 1-based and zero-padded to two digits, so index 4 gives a bold "05.
		// " before the question HTML. The parser loads inline images into questionView.
		Spanned questionSpan = Html.fromHtml("<b>" + String.format("%02d", index + 1) + ". </b>" + _question.getQuestion(), questionParser, null);
		questionView.setText(questionSpan);
		
		// Mapeamento de alternativas
		LinearLayout answersLayout = (LinearLayout) view.findViewById(R.id.answers);
		int idx = 0;
		String current = _question.getChoosenAnswer();
		for (ExerciseAnswer ans : _question.getAnswers()) {
			View v = inflater.inflate(R.layout.layout_exam_questions_item, container, false);
			// Each row carries its answer id as a tag. The check below compares that same id with
			// the chosen answer, and TextUtils.equals treats two nulls as equal.
			v.setTag(ans.getId());
			RobotoLightTextView exerciseQuestionImageText = (RobotoLightTextView) v.findViewById(R.id.examQuestionLetterImage);
			// 65 is the character code of 'A', so rows are lettered in order: idx 2 gives "C".
			exerciseQuestionImageText.setText("" + (char) (idx + 65));
			if(TextUtils.equals(ans.getId(), current)){
				exerciseQuestionImageText.setTextColor(getResources().getColor(android.R.color.white));
				exerciseQuestionImageText.setBackgroundResource(R.drawable.bullet_alternativa_simulado);
			}
			RobotoLightTextView exerciseQuestionText = (RobotoLightTextView) v.findViewById(R.id.examQuestionText);
			URLImageParser answerParser = new URLImageParser(exerciseQuestionText, getActivity());
			Spanned htmlSpan = Html.fromHtml(ans.getText(), answerParser, null);
			exerciseQuestionText.setText(htmlSpan);
			// idx is advanced after each use, so each row is inserted right after the previous one
			// and its letter matches its position.
			answersLayout.addView(v, idx++);
		}
		
		View viewBtn = view.findViewById(R.id.button);
		viewBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				ExercisesQuestionDialog.this.dismiss();
			}
		});
		
		return view;
	}
	
	public static final String EXTRA_INDEX = "extra.index";
}
