/*
 * Shows one question of a reinforcement session as a page inside a ViewPager: the question text,
 * an optional collapsible auxiliary text, paging buttons, and one lettered row per answer. The
 * host must call setQuestion, setPager and setNumberOfQuestions before the view is created,
 * because onCreateView reads _question and _size and onClick moves _pager. Once an answer is
 * chosen, it is written into the shared Question object, and the rows are repainted to show the
 * correct and the chosen answer. Reaching the end asks the host ReinforcementActivity whether to
 * finish the session, so the fragment must be hosted by that activity.
 */
package com.drabeza.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeza.android.activity.ReinforcementActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Answer;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.data.Question;
import com.drabeza.android.interfaces.AnswerListener;
import com.drabeza.android.interfaces.IAnswer;
import com.drabeza.android.utility.NetworkUtilities;
import com.drabeza.android.utility.URLImageParser;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.ArrayList;

public class ReinforcementQuestionFragment extends Fragment implements View.OnClickListener, IAnswer {
	
	private View _view;
	private ViewPager _pager;
	private ImageButton _nextButton;
	private ImageButton _previousButton;
    private RobotoLightTextView _hint_text;
	/**
	 * One-based position shown to the user; the pager's item index is this minus one.
	 */
	private int _questionNumber;
	private int _size;

	private Question _question;
	private AnswerListener _listener;
	ArrayList<TextView> answers;
	/**
	 * Starts at -1 and is set in onCreateView to the question's stored reinforcement answer id.
	 */
	public int _current = -1;
	private LinearLayout _answersLayout;
	
	private RobotoLightTextView _hintClickableSpanText;
	/**
	 * Tracks the expand/collapse state of the auxiliary text; it starts hidden, so the first tap
	 * expands it.
	 */
	private boolean _hasHintTextHidden = true;
	
	public ReinforcementQuestionFragment () {
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.layout_exam_questions_fragment, container, false);
		
		//Auxiliary Text
		_hintClickableSpanText = (RobotoLightTextView) _view.findViewById(R.id.hint);
        _hint_text = (RobotoLightTextView) _view.findViewById(R.id.hint_text);
        // The stored choice is read back from the Question each time the view is built, so an
        // answered question redraws as answered after paging away and back.
        _current = _question.getChoosenAnswerReinforcement();
		
		String auxText = _question.getAuxiliaryText();
		// With no auxiliary text, both hint views are removed from their parent, so they take no
		// space and can't be tapped.
		if (auxText != null) {
			String transformedText = NetworkUtilities.replaceNewLineForLineBreaks(auxText);
			
            // The toggle label stays visible, while the body view's visibility is driven only by
            // taps handled in onClick.
            _hintClickableSpanText.setVisibility(View.VISIBLE);
            _hintClickableSpanText.setText("Exibir Texto " + _question.getAuxiliaryTextTitle());

            _hint_text.setText(Html.fromHtml(transformedText));
            
            _hintClickableSpanText.setOnClickListener(this);
            _hint_text.setOnClickListener(this);
		} else {
            LinearLayout parent = (LinearLayout) _hintClickableSpanText.getParent();
            parent.removeView(_hintClickableSpanText);
            parent.removeView(_hint_text);
            
            _hintClickableSpanText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icn_expandir), null);
		}
		
		
		if (!_question.isCanceled()) {
		    View abortedQuestion = _view.findViewById(R.id.abortedQuestionView);
			abortedQuestion.setVisibility(View.GONE);
		}
		
		_previousButton = (ImageButton) _view.findViewById(R.id.button_previous);
		_previousButton.setOnClickListener(this);
		
		// The first question has no previous page, so its previous button gets the inactive
		// artwork. Landscape layouts draw it as a background and portrait layouts as an image.
		// Taps are still ignored by the number check in onClick.
		if (_questionNumber == 1) {
			if(getResources().getBoolean(R.bool.landscape)) {
				_previousButton.setBackgroundResource(R.drawable.icn_paginacao_inativo_esquerda);
			} else {
				_previousButton.setImageResource(R.drawable.icn_paginacao_inativo_esquerda);
			}
		}
		
		_nextButton = (ImageButton) _view.findViewById(R.id.button_next);
		_nextButton.setOnClickListener(this);
		
		RobotoRegularTextView positioningText = (RobotoRegularTextView) _view.findViewById(R.id.positioning);
		// Both numbers are zero-padded to two digits, so question 3 of 12 reads "03 de 12".
		positioningText.setText(String.format("%02d de %02d", _questionNumber, _size));
		
		// Question Image Parser
		RobotoLightTextView reinforcementQuestionText = (RobotoLightTextView) _view.findViewById(R.id.examQuestionText);
		// The parser is given the target TextView so that images referenced in the HTML can be
		// drawn into it.
		URLImageParser questionImageParser = new URLImageParser(reinforcementQuestionText, getActivity());
		// Prefixes the question HTML with its bold number, for example "07. " for question 7.
		Spanned questionSpan = Html.fromHtml("<b>" + String.format("%02d", _questionNumber) + ". </b>" + _question.getQuestion(), questionImageParser, null);
		reinforcementQuestionText.setText(questionSpan);
		
		_answersLayout = (LinearLayout) _view.findViewById(R.id.answers);
		
		AnswerClickListener answerSelectionListener = new AnswerClickListener(_answersLayout);
		
		answers = new ArrayList<TextView>();
		
		// idx is both the row's position in _answersLayout and the offset used for its letter.
		int idx = 0;
		int choosen = _question.getChoosenAnswerReinforcement();
		for (Answer ans : _question.getAnswers()) {
			View v = inflater.inflate(R.layout.layout_exam_questions_item, container, false);
			// The answer id is stored as the tag on both the row and the letter view;
			// AnswerClickListener reads the row's tag to record the choice.
			v.setTag(ans.getId());
			RobotoLightTextView examQuestionLetterImage = (RobotoLightTextView) v.findViewById(R.id.examQuestionLetterImage);
			examQuestionLetterImage.setTag(ans.getId());			
			// answers keeps the letter views in the same order as _question.getAnswers(), which
			// AnswerClickListener relies on when repainting by index.
			answers.add(examQuestionLetterImage);
			
			char alpha = 'A';
			
			// Letters come from 'A' plus the row index, so the third answer (idx 2) shows "C".
			examQuestionLetterImage.setText((char) (alpha + idx) + "");
			// Only once answered, the correct answer gets a correct bullet, filled if it was also
			// chosen and hollow otherwise, and a wrongly chosen answer gets a grey wrong bullet.
			// For example, with correct id 12 and chosen id 15, row 12 is hollow-correct, row 15
			// is wrong, and every other row is grey and empty.
			if (choosen != Question.NOT_ANSWERED && (choosen == ans.getId() || ans.getId() == _question.getCorrectAnswerId())) {
				if (ans.getId() == _question.getCorrectAnswerId()) {
					if (ans.getId() == _question.getChoosenAnswerReinforcement())
					{
						examQuestionLetterImage.setText(ExerciseQuestion.NOT_ANSWERED);
						examQuestionLetterImage.setBackgroundResource(R.drawable.bullet_alternativa_correta);
					}
					else
						examQuestionLetterImage.setBackgroundResource(R.drawable.bullet_alternativa_correta_vazia);
				} else if (choosen == ans.getId() && choosen != _question.getCorrectAnswerId()) {
					examQuestionLetterImage.setTextColor(getResources().getColor(R.color.grey));
					examQuestionLetterImage.setBackgroundResource(R.drawable.bullet_alternativa_errada);
				} 
			} else {
			    examQuestionLetterImage.setTextColor(getResources().getColor(R.color.grey));
				examQuestionLetterImage.setBackgroundResource(R.drawable.bullet_alternativa_vazia);
			}
			
			RobotoLightTextView examAnswerText = (RobotoLightTextView) v.findViewById(R.id.examAnswerText);
			URLImageParser answerImageParser = new URLImageParser(examAnswerText, getActivity());
			Spanned answerSpan = Html.fromHtml(ans.getText(), answerImageParser, null);
			examAnswerText.setText(answerSpan);
			
			// Click handlers are attached only while unanswered, so a question answered earlier
			// stays locked.
			if (choosen == Question.NOT_ANSWERED) {
				v.setOnClickListener(answerSelectionListener);
			}
			
			_answersLayout.addView(v, idx++);
		}
		
		// Asks the activity to rebuild its options menu so that this fragment's actions are added
		// once setHasOptionsMenu registers it.
		getActivity().supportInvalidateOptionsMenu();
        setHasOptionsMenu(true);
		
		return _view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.activity_exam_actions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Only the item at order 0 opens the finish confirmation; every item is reported as
		// handled by returning true.
		if (item.getOrder() == 0) {
			final ReinforcementActivity reinforcementActivity = ((ReinforcementActivity)getActivity());
			
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
	        .setTitle(getString(R.string.reinfocement_end_title))
	        .setMessage(getString(R.string.reinfocement_end_text))
	        .setPositiveButton(getString(R.string.finish), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	reinforcementActivity.finishReinforcement();
	            }
	        })
	        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            }
	        }).create();
			dialog.show();
		}
		
		return true;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View v) {
		// Converts the one-based number to pager indices: from question 3, previous goes to item 1
		// (question 2) and next goes to item 3 (question 4).
		if (v.getId() == R.id.button_previous) {
			if (_questionNumber > 1) {
				_pager.setCurrentItem(_questionNumber - 2);
			}
		} else if (v.getId() == R.id.button_next) {
			// On the last question (_questionNumber equal to _size) next does not move the pager
			// and offers to end the session instead.
			if(_questionNumber < _size) {
				_pager.setCurrentItem(_questionNumber);
			} else {
				didReachEnd();
			}
		} else if (v.getId() == R.id.hint || v.getId() == R.id.hint_text) {
			if (_hasHintTextHidden) {
				_hasHintTextHidden = false;
				// Removes any line limit so the expanded text shows in full.
				_hint_text.setMaxLines(Integer.MAX_VALUE);
				_hintClickableSpanText.setText("Esconder Texto " + _question.getAuxiliaryTextTitle());
				_hint_text.setVisibility(View.VISIBLE);
				
				_hintClickableSpanText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icn_seta_encolher), null);

			} else {
				_hasHintTextHidden = true;
				
				_hintClickableSpanText.setText("Exibir Texto " + _question.getAuxiliaryTextTitle());
				_hint_text.setVisibility(View.GONE);
				_hintClickableSpanText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icn_expandir), null);

			}
		}
	}
	
	/**
	 * Takes the display number from the question's own order; the overload below sets it
	 * explicitly.
	 */
	public void setQuestion (Question question) {
		_question = question;
		_questionNumber = _question.getOrder();
	}
	
	public void setQuestion(Question question, int questionNumber) {
		_questionNumber = questionNumber;
		_question = question;
	}
	
	public void setPager(ViewPager pager) {
		_pager = pager;
	}
	
	public void setNumberOfQuestions(int size) {
		_size = size;
	}
	
	/**
	 * Shows the finish dialog only when the host activity reports this question as the last one;
	 * otherwise reaching the end does nothing.
	 */
	protected void didReachEnd() {
		
		final ReinforcementActivity reinforcementActivity = ((ReinforcementActivity)getActivity());
		
		if(reinforcementActivity.isLastQuestion(_question)) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.reinfocement_end_title))
					.setMessage(getString(R.string.reinfocement_end_text))
			        .setPositiveButton(getString(R.string.finish), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	reinforcementActivity.finishReinforcement();
			            }
			        })
			        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	
			            }
			        }).create();
			dialog.show();
		}
	}
	/**
	 * Records the tapped answer and repaints every letter bullet with the same rules used when the
	 * view is built.
	 */
	class AnswerClickListener implements View.OnClickListener{
		public AnswerClickListener(LinearLayout answersLayout) {
		}

		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			//Do nothing if the user has answered already
			if(_question.getChoosenAnswerReinforcement() != Question.NOT_ANSWERED)
				return;
			
			// The row's tag holds the answer id set in onCreateView, so the tap becomes the stored
			// reinforcement choice.
			_question.setChoosenAnswerReinforcement((Integer)v.getTag());
			
			int i = 0;
			for (TextView answer : answers) {
				int answerId = (Integer)answer.getTag();
				// Pairs each letter view with its Answer by position, which only holds while
				// answers matches getAnswers() order.
				Answer ans = _question.getAnswers().get(i++);
				if (answerId != -1 && (_question.getChoosenAnswerReinforcement() == ans.getId() || ans.getId() == _question.getCorrectAnswerId())) {
					if (answerId == _question.getCorrectAnswerId()) {
						if (answerId == _question.getChoosenAnswerReinforcement())
						{
							answer.setText(ExerciseQuestion.NOT_ANSWERED);
							answer.setBackgroundResource(R.drawable.bullet_alternativa_correta);
						}
						else
							answer.setBackgroundResource(R.drawable.bullet_alternativa_correta_vazia);
					} else {
						answer.setTextColor(getResources().getColor(R.color.grey));
						answer.setBackgroundResource(R.drawable.bullet_alternativa_errada);
					} 
				} else {
                    answer.setTextColor(getResources().getColor(R.color.grey));
					answer.setBackgroundResource(R.drawable.bullet_alternativa_vazia);
				}
			}
			
			// Answering can complete the session, so the last question offers to finish right
			// after the answer is shown.
			didReachEnd();
		}
	}


	@Override
	public void registerListener(AnswerListener listener) {
		_listener = listener;
	}
}
