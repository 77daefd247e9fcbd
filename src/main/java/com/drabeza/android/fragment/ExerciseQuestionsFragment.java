/*
 * Shows one multiple-choice question as a page of a ViewPager, lets the user pick a single answer
 * and then marks the right and wrong alternatives. The host calls setQuestion, setPager and
 * setNumberOfQuestions, and may pass a subjectId argument, before onCreateView builds the question
 * text and one row per answer. A tap on a row goes to AnswerClickListener. It stores the choice on
 * the shared ExerciseQuestion, recolours and locks every row, notifies the registered
 * ExerciseAnswerListener and lets didReachEnd offer the answer sheet. Taps on the page, its scroll
 * view, its answers area, an answer row or the navigation buttons hide the host
 * ExercisesListActivity's answer-sheet view, so the host must be that activity.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabeza.android.activity.ExercisesListActivity;
import com.drabeza.android.adapter.LessonAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExerciseAnswer;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.interfaces.ExerciseAnswerListener;
import com.drabeza.android.interfaces.IExerciseAnswer;
import com.drabeza.android.utility.URLImageParser;
import com.drabeza.android.widget.CustomScrollView;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExerciseQuestionsFragment extends Fragment implements
View.OnClickListener, IExerciseAnswer {

	/**
	 * Id of the answer currently highlighted. It starts empty and is loaded from the question's
	 * chosen answer when the view is built.
	 */
	public String _currentAnswer = "";
	private ExerciseQuestion _exerciseQuestion;
	private ViewPager _exercisesViewPager;
	/**
	 * One-based position of this question; the pager's page index is one lower, so question 1 is
	 * page 0.
	 */
	private int _questionNumber;
	private int _totalQuestionsSize;
	private ImageButton _previousButton;
	private ImageButton _nextButton;
	private ExerciseAnswerListener _listener;
	/**
	 * Row views of the alternatives in sorted display order, each tagged with its answer id;
	 * AnswerClickListener walks them to recolour and lock every row.
	 */
	private ArrayList<View> _answerViews;
	private LinearLayout rootLayout;
	public CustomScrollView customScrollView;
	private RelativeLayout relativeAnswersLayout;
	public String _subjectId;
	private View _view;

	public ExerciseQuestionsFragment() {
		_answerViews = new ArrayList<View>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_view = inflater.inflate(R.layout.layout_exam_questions_fragment, container, false);

		// Restoring the stored choice makes a rebuilt page show the earlier selection highlighted.
		if (_exerciseQuestion != null)
			_currentAnswer = _exerciseQuestion.getChoosenAnswer();

		rootLayout = (LinearLayout) _view.findViewById(R.id.rootExamLayout);
		relativeAnswersLayout = (RelativeLayout) _view.findViewById(R.id.relativeAnswersLayout);
		customScrollView = (CustomScrollView) _view.findViewById(R.id.examsScrollView);

		if (this.getArguments() != null)
			_subjectId = getArguments().getString("subjectId");


		_view.findViewById(R.id.abortedQuestionView).setVisibility(View.GONE);
		_previousButton = (ImageButton) _view.findViewById(R.id.button_previous);
		_previousButton.setOnClickListener(this);
		// On the first question the previous arrow gets a different drawable, set as the
		// background in landscape and as the image otherwise.
		if (_questionNumber == 1) {
			if (getResources().getBoolean(R.bool.landscape))
				_previousButton.setBackgroundResource(R.drawable.icn_paginacao_inativo_esquerda);
			else
				_previousButton.setImageResource(R.drawable.icn_paginacao_inativo_esquerda);
		}

		// Below, the position is shown with two-digit numbers; for example, question 3 of 12 reads
		// "03 de 12".
		_nextButton = (ImageButton) _view.findViewById(R.id.button_next);
		_nextButton.setOnClickListener(this);

		((RobotoRegularTextView) _view.findViewById(R.id.positioning))
		.setText(String.format("%02d de %02d", _questionNumber,
				_totalQuestionsSize));

		RobotoLightTextView examQuestionText = (RobotoLightTextView) _view.findViewById(R.id.examQuestionText);
		// The HTML question is prefixed by its bold two-digit number, e.g. "<b>03. </b>", and
		// image tags in it are resolved through URLImageParser for the same text view.
		URLImageParser questionImageParser = new URLImageParser(examQuestionText, getActivity());
		Spanned questionSpan = Html.fromHtml("<b>"
				+ String.format("%02d", _questionNumber) + ". </b>"
				+ _exerciseQuestion.getQuestion(), questionImageParser, null);
		examQuestionText.setText(questionSpan);

		LinearLayout answersLayout = (LinearLayout) _view.findViewById(R.id.answers);

		AnswerClickListener answerSelectionListener = new AnswerClickListener(answersLayout);

		// Alternatives are sorted by id, in place on the shared question, so that the letters
		// assigned below follow id order on every rebuild.
		Collections.sort(_exerciseQuestion.getAnswers(),
				new Comparator<ExerciseAnswer>() {
			public int compare(ExerciseAnswer answer1,
					ExerciseAnswer answer2) {
				return answer1.getId().compareTo(answer2.getId());
			}
		});

		int idx = 0;
		for (ExerciseAnswer answer : _exerciseQuestion.getAnswers()) {
			View examQuestionView = inflater.inflate(R.layout.layout_exam_questions_item, container, false);
			// The answer id becomes the row's tag; the click listener and getChildAt find rows by
			// it.
			examQuestionView.setTag(answer.getId());

			RobotoLightTextView exerciseQuestionLetterImage = (RobotoLightTextView) examQuestionView.findViewById(R.id.examQuestionLetterImage);
			// Letters come from the row position, not from the id: index 0 gives 'A' (65) and
			// index 1 gives 'B'.
			exerciseQuestionLetterImage.setText(""+ (char) (idx + 65));

			// The current answer is highlighted first; if the question is already answered, the
			// branches below may replace this look.
			if (answer.getId().equals(_currentAnswer)) {
				exerciseQuestionLetterImage.setTextColor(getResources().getColor(com.drabeza.pdflibrary.R.color.white));
				exerciseQuestionLetterImage.setBackgroundResource(R.drawable.bullet_alternativa_simulado);
			}

			// An answered question is marked the same way as right after a click. The chosen
			// correct answer gets the correct bullet, the correct answer that was not chosen gets
			// the hollow correct bullet in grey, and a chosen wrong answer gets the wrong bullet
			// in grey. All other rows keep their look.
			if (!_exerciseQuestion.getChoosenAnswer().equals(ExerciseQuestion.NOT_ANSWERED)) {
				String answerLetter = answer.getId();

				if (_exerciseQuestion.getCorrectAnswerId().equals(answerLetter)
						&& _exerciseQuestion.getChoosenAnswer().equals(answerLetter)) {
					exerciseQuestionLetterImage.setText(ExerciseQuestion.NOT_ANSWERED);
					exerciseQuestionLetterImage.setBackgroundResource(R.drawable.bullet_alternativa_correta);
				} else if (!_exerciseQuestion.getChoosenAnswer().equals(answerLetter)
						&& _exerciseQuestion.getCorrectAnswerId().equals(answerLetter)) {
					exerciseQuestionLetterImage.setTextColor(getResources().getColor(R.color.grey));
					exerciseQuestionLetterImage.setBackgroundResource(R.drawable.bullet_alternativa_correta_vazia);
				} else if (_exerciseQuestion.getChoosenAnswer().equals(answerLetter)
						&& !_exerciseQuestion.getCorrectAnswerId().equals(answerLetter)) {
					exerciseQuestionLetterImage.setTextColor(getResources().getColor(R.color.grey));
					exerciseQuestionLetterImage.setBackgroundResource(R.drawable.bullet_alternativa_errada);
				}
			}

			RobotoLightTextView answerTextView = (RobotoLightTextView) examQuestionView.findViewById(R.id.examAnswerText);
			URLImageParser parser = new URLImageParser(answerTextView, getActivity());
			Spanned htmlSpan = Html.fromHtml(answer.getText(), parser, null);
			answerTextView.setText(htmlSpan);

			// Rows accept taps only while no answer is stored, so an answered question stays
			// read-only.
			if (_exerciseQuestion.getChoosenAnswer().equals(""))
				examQuestionView.setOnClickListener(answerSelectionListener);

			// idx both places the row in the layout and advances the letter for the next answer.
			answersLayout.addView(examQuestionView, idx++);
			_answerViews.add(examQuestionView);
		}

		// Taps outside the answers only hide the host's answer-sheet view, and only when that view
		// exists.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((ExercisesListActivity) getActivity()).getGabaritoView() != null)
					((ExercisesListActivity)getActivity()).getGabaritoView().setVisibility(View.GONE);
			}
		});

		customScrollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGabarito(v);
			}
		});

		relativeAnswersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideGabarito(v);
			}
		});

		// The options menu is rebuilt and this fragment adds its items to it;
		// onOptionsItemSelected handles them.
		getActivity().supportInvalidateOptionsMenu();
		setHasOptionsMenu(true);

		return _view;
	}

	/**
	 * Handles a tap on an answer row. One instance is shared by all rows of the page and finds
	 * rows in the given layout by their tag.
	 */
	class AnswerClickListener implements View.OnClickListener {

		private LinearLayout _linearLayout;

		public AnswerClickListener(LinearLayout linearLayout) {
			_linearLayout = linearLayout;
		}

		@SuppressLint("CutPasteId")
		@Override
		public void onClick(View v) {
			// Any earlier selection is reset to the empty grey bullet before the new one is
			// highlighted.
			if (!_currentAnswer.equals(ExerciseQuestion.NOT_ANSWERED)) {
				RobotoLightTextView prev = (RobotoLightTextView) getChildAt(_linearLayout, _currentAnswer).findViewById(R.id.examQuestionLetterImage);
				prev.setBackgroundResource(R.drawable.bullet_alternativa_vazia);
				prev.setTextColor(getResources().getColor(R.color.grey));
			}

			// The tapped row's tag is the new answer id. It is saved on the shared question, and
			// then the course progress for _subjectId is recalculated.
			_currentAnswer = (String) v.getTag();
			RobotoLightTextView currentExerciseAnswerText = (RobotoLightTextView) getChildAt(_linearLayout, _currentAnswer).findViewById(R.id.examQuestionLetterImage);
			currentExerciseAnswerText.setTextColor(getResources().getColor(com.drabeza.pdflibrary.R.color.white));
			currentExerciseAnswerText.setBackgroundResource(R.drawable.bullet_alternativa_simulado);

			_exerciseQuestion.setChoosenAnswer(_currentAnswer);
			LessonAdapter.calculateCourseProgress(getActivity(), _subjectId, true);

			// The rows get the same marking as when the page is built, and then every row's
			// listener is removed so the choice cannot be changed.
			for (View answer : _answerViews) {
				String answerLetter = (String) answer.getTag();

				if (_exerciseQuestion.getCorrectAnswerId().equals(answerLetter)
						&& _exerciseQuestion.getChoosenAnswer().equals(answerLetter)) {
					RobotoLightTextView correctExerciseAnswer = (RobotoLightTextView) answer.findViewById(R.id.examQuestionLetterImage);
					correctExerciseAnswer.setText(ExerciseQuestion.NOT_ANSWERED);
					correctExerciseAnswer.setBackgroundResource(R.drawable.bullet_alternativa_correta);
				} else if (!_exerciseQuestion.getChoosenAnswer().equals(answerLetter)
						&& _exerciseQuestion.getCorrectAnswerId().equals(answerLetter)) {
					RobotoLightTextView correctExerciseAnswer = (RobotoLightTextView) answer.findViewById(R.id.examQuestionLetterImage);
					correctExerciseAnswer.setTextColor(getResources().getColor(R.color.grey));
					correctExerciseAnswer.setBackgroundResource(R.drawable.bullet_alternativa_correta_vazia);
				} else if (_exerciseQuestion.getChoosenAnswer().equals(answerLetter)
						&& !_exerciseQuestion.getCorrectAnswerId().equals(answerLetter)) {
					RobotoLightTextView wrongAnswer = (RobotoLightTextView) answer.findViewById(R.id.examQuestionLetterImage);
					wrongAnswer.setTextColor(getResources().getColor(R.color.grey));
					wrongAnswer.setBackgroundResource(R.drawable.bullet_alternativa_errada);
				}
				answer.setOnClickListener(null);
			}

			if (_listener != null)
				_listener.updateQuestion(_exerciseQuestion);

			// didReachEnd runs between the two listener updates and shows a dialog only when the
			// host reports that this is the last question.
			didReachEnd();

			if (_listener != null)
				_listener.updateQuestion(_exerciseQuestion);

			if(((ExercisesListActivity) getActivity()).getGabaritoView() != null)
				((ExercisesListActivity)getActivity()).getGabaritoView().setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the menu item with order 0 is handled, by opening the exam options dialog; other
		// items return false so that other handlers can take them.
		if (item.getOrder() == 0) {
			ExamOptionsDialogFragment newFragment = new ExamOptionsDialogFragment();
			newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		// Pager indexes are zero-based, so from question 3, previous goes to page 1 (question 2)
		// and next goes to page 3 (question 4). The first and last questions ignore a move past
		// the ends.
		if (view.getId() == R.id.button_previous) {
			if (_questionNumber > 1)
				_exercisesViewPager.setCurrentItem(_questionNumber - 2);
		} else if (view.getId() == R.id.button_next) {
			if (_questionNumber < _totalQuestionsSize)
				_exercisesViewPager.setCurrentItem(_questionNumber);
		}

		if (((ExercisesListActivity) getActivity()).getGabaritoView() != null)
			((ExercisesListActivity) getActivity()).getGabaritoView().setVisibility(View.GONE);
	}

	/**
	 * Must be called before the view is created, because onCreateView reads the question text and
	 * answers from the question.
	 */
	public void setQuestion(ExerciseQuestion question, int questionNumber) {
		_questionNumber = questionNumber;
		_exerciseQuestion = question;
	}

	public void setPager(ViewPager pager) {
		_exercisesViewPager = pager;
	}

	/**
	 * Total count used for the position label and to stop the next button at the last page.
	 */
	public void setNumberOfQuestions(int size) {
		_totalQuestionsSize = size;
	}

	// Returns the child tagged with id, or the last child if none matches
	private static View getChildAt(final LinearLayout l, final String id) {
		// The tags are the answer ids set when the rows were built; an empty layout gives null.
		int count = l.getChildCount();
		View view = null;

		for (int i = 0; i < count; i++) {
			view = l.getChildAt(i);
			if (((String) view.getTag()).equals(id))
				break;
		}
		return view;
	}

	protected void didReachEnd() {
		// The host must be ExercisesListActivity, which decides whether this question is the last
		// one.
		final ExercisesListActivity exercisesActivity = (ExercisesListActivity) getActivity();

		if (exercisesActivity.isLastQuestion(_exerciseQuestion)) {
			String finishedMessage = exercisesActivity.getResources().getString(R.string.exercise_did_you_answer);
			// The positive button opens the answer sheet through the host; the negative button
			// only closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.congrats))
			.setMessage(finishedMessage)
			.setPositiveButton(getString(R.string.see_answers_ex),
					new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int whichButton) {
					exercisesActivity.showGabarito();
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog, int whichButton) {
					// Do nothing
				}
			}).create();
			dialog.show();
		}
	}

	@Override
	public void registerListener(ExerciseAnswerListener listener) {
		// Only one listener is kept; a later registration replaces the earlier one.
		_listener = listener;
	}

	/**
	 * Hides the host's answer-sheet view if it exists; the tapped view passed in is not used.
	 */
	public void hideGabarito(View v) {
		if(((ExercisesListActivity) getActivity()).getGabaritoView() != null) {
			((ExercisesListActivity)getActivity()).getGabaritoView().setVisibility(View.GONE);
		}
	}
}
