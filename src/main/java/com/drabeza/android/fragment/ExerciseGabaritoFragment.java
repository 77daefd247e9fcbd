/*
 * Shows the answer sheet of an exercise. It counts right and wrong answers over the host
 * activity's question list and lays the questions out in a grid through
 * ExercisesAnswerResultAdapter. The list comes from ExercisesListActivity, or from
 * ExerciseGabaritoActivity when the host is not the first. A grid click listener may be set before
 * or after the view exists. After onCreateView, refreshAnswers recounts the answers and redraws
 * the grid when they change.
 */
package com.drabeza.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabeza.android.activity.ExerciseGabaritoActivity;
import com.drabeza.android.activity.ExercisesListActivity;
import com.drabeza.android.adapter.ExercisesAnswerResultAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.ArrayList;

public class ExerciseGabaritoFragment extends Fragment {
	/**
	 * Starts empty and is replaced by the host activity's list when the view is created.
	 */
	private ArrayList<ExerciseQuestion> _exerciseQuestions;
	private GridView _exercisesGabaritoGridview;
	/**
	 * Kept so that a listener set before the grid exists is attached once onCreateView builds the
	 * grid.
	 */
	private AdapterView.OnItemClickListener _itemClickListener = null;
	private ExercisesAnswerResultAdapter _adapter;
	private RobotoRegularTextView _rightAnswersCount;
	private RobotoRegularTextView _wrongAnswersCount;
	

	public ExerciseGabaritoFragment() {
		_exerciseQuestions = new ArrayList<ExerciseQuestion>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.layout_exercises_gabarito,
				container, false);

		// If the host is not this activity type, the cast throws ClassCastException and the list
		// is read from ExerciseGabaritoActivity instead.
		try{
			_exerciseQuestions = ((ExercisesListActivity)getActivity()).getExerciseQuestions();
		} catch (Exception e) {
			_exerciseQuestions = ((ExerciseGabaritoActivity)getActivity()).getExerciseQuestions();
		}

		int right = 0;
		int wrong = 0;

		// A question counts as right when the chosen id equals the correct id, and as wrong when
		// the chosen id differs and is not empty; an empty choice counts as neither. For example,
		// answers that are correct, wrong and blank give 1 right and 1 wrong.
		for (ExerciseQuestion question : _exerciseQuestions) {
			if (question.getCorrectAnswerId().equals(
					question.getChoosenAnswer())) {
				right++;
			} else if (!question.getChoosenAnswer().equals("")) {
				wrong++;
			}
		}
		
		_rightAnswersCount = (RobotoRegularTextView)view.findViewById(R.id.right_count);
		_rightAnswersCount.setText(String.valueOf(right) + getResources().getString(R.string.rightQuestions));
		
		_wrongAnswersCount = (RobotoRegularTextView)view.findViewById(R.id.wrong_count);
		_wrongAnswersCount.setText(String.valueOf(wrong) + getString(R.string.errors));

		if (_exerciseQuestions != null) {
			_exercisesGabaritoGridview = (GridView) view
					.findViewById(R.id.exercisesGabaritoGridview);
			_adapter = new ExercisesAnswerResultAdapter(getActivity(),
					R.layout.layout_gabarito_item, _exerciseQuestions);

			_exercisesGabaritoGridview.setAdapter(_adapter);

			if (_itemClickListener != null)
				_exercisesGabaritoGridview
						.setOnItemClickListener(_itemClickListener);
		}

		return view;
	}

	/**
	 * If the grid already exists, the listener takes effect at once; otherwise it is stored for
	 * onCreateView to attach.
	 */
	public void setOnItemsClickListener(AdapterView.OnItemClickListener itemClickListener) {
		_itemClickListener = itemClickListener;
		if (_exercisesGabaritoGridview != null)
			_exercisesGabaritoGridview.setOnItemClickListener(_itemClickListener);
	}
	
	/**
	 * A null list is ignored. The count views must already exist, so this only works after
	 * onCreateView has run.
	 */
	public void refreshAnswers (ArrayList<ExerciseQuestion> exerciseQuestions){
		if(exerciseQuestions != null){
			_exerciseQuestions = exerciseQuestions;
			
			int right = 0;
			int wrong = 0;

			for (ExerciseQuestion question : _exerciseQuestions) {
				if (question.getCorrectAnswerId().equals(
						question.getChoosenAnswer())) {
					right++;
				} else if (!question.getChoosenAnswer().equals("")) {
					wrong++;
				}
			}
			
			// Labels use the singular word only for exactly 1: a count of 1 gives "1 acerto" and 0
			// gives "0 acertos".
			if(right == 1){
				_rightAnswersCount.setText(String.valueOf(right) + " acerto");
			} else {
				_rightAnswersCount.setText(String.valueOf(right) + " acertos");
			}

			if(wrong == 1){
				_wrongAnswersCount.setText(String.valueOf(wrong) + " erro");
			} else {
				_wrongAnswersCount.setText(String.valueOf(wrong) + " erros");
			}

			// The adapter was built in onCreateView and is asked here to redraw from its data.
			if (_adapter != null)
				_adapter.notifyDataSetChanged();
		}
	}
}
