/*
 * Shows one question with its answers, read-only, in a titleless dialog with the chosen answer
 * highlighted. The question comes from the host QuestionsFragmentActivity's list at the
 * EXTRA_INDEX argument. Question and answer HTML is rendered with images through URLImageParser,
 * and the button only closes the dialog.
 */
package com.drabeza.android.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.drabeza.android.activity.QuestionsFragmentActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Answer;
import com.drabeza.android.data.Question;
import com.drabeza.android.utility.URLImageParser;
import com.drabeza.android.widget.RobotoLightTextView;

public class QuestionDialogFragment extends DialogFragment{

	/**
	 * Argument key for the zero-based question index; it must be set before the dialog is shown.
	 */
	public static final String EXTRA_INDEX = "extra.index";
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// A title feature can only be requested before content is added, so it is done here when
		// the dialog is created.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			        
        View view = inflater.inflate(R.layout.layout_question_dialog_fragment, container);
        
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        
        int index = getArguments().getInt(EXTRA_INDEX);
        
        // The host must be a QuestionsFragmentActivity and the index must be inside its question
        // list.
        final Question question = ((QuestionsFragmentActivity)getActivity()).getQuestions().get(index);
        
        RobotoLightTextView questionView = (RobotoLightTextView)view.findViewById(R.id.question2);
		URLImageParser questionParser = new URLImageParser(questionView,
				getActivity());
		// Prefixes a bold two-digit, one-based number: index 4 gives "05. ".
		Spanned questionSpan = Html.fromHtml("<b>"+String.format("%02d", index+1)+". </b>"
				+ question.getQuestion(), questionParser, null);
		questionView.setText(questionSpan);
        
		LinearLayout answersLayout = (LinearLayout)view.findViewById(R.id.answers);
		
		int idx = 0;
		// Compared against each answer's id to find the row to highlight.
		int current = question.getChoosenAnswer();
		
		for(Answer answer : question.getAnswers()){
			
			// Inflated without attaching, then inserted into answersLayout at position idx.
			View v = inflater.inflate(R.layout.layout_exam_questions_item, container, false);
			v.setTag(answer.getId());
			
			RobotoLightTextView choice = (RobotoLightTextView)v.findViewById(R.id.examQuestionLetterImage);
			// Letters follow row order from ASCII 'A': idx 0 gives "A" and idx 2 gives "C".
			choice.setText(""+(char)(idx+65));
			
			// The chosen answer's letter gets white text on the bullet background.
			if(answer.getId() == current){
				choice.setTextColor(getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				choice.setBackgroundResource(R.drawable.bullet_alternativa_simulado);
			}
			
			RobotoLightTextView examQuestionText = (RobotoLightTextView)v.findViewById(R.id.examAnswerText);
			URLImageParser p = new URLImageParser(examQuestionText, getActivity());
			Spanned htmlSpan = Html.fromHtml(answer.getText(), p, null);
			examQuestionText.setText(htmlSpan);
			
			answersLayout.addView(v, idx++);
			
		}
		
		// The button only closes the dialog; no answer can be changed here.
		view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		return view;
	}	
}
