/*
 * Shows one exam's details in an untitled dialog with a transparent background and lets the user
 * start, restart or resume that exam. onCreateView takes the exam id from the host activity's
 * intent, or else from the fragment arguments. It loads the exam row and its joined names from the
 * exams database into _examInfo, then fills or hides each label and value pair. onClick checks the
 * network and asks DBHelper whether an attempt is stored, which decides between resetting, asking
 * the user or starting at once. startExam opens ExamActivity and dismisses the dialog.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.drabeza.android.activity.ExamActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExamInfo;
import com.drabeza.android.data.Question;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.dataaccess.ExamsDBHelper;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;

import java.util.ArrayList;

public class ExamDetailDialogFragment extends
		DialogFragment implements View.OnClickListener{
	/**
	 * Set by setExam or by onCreateView from the query; when the query finds no row, the value
	 * given through setExam is what gets displayed and started.
	 */
	private ExamInfo _examInfo;
	private View _view;

	public void setExam(ExamInfo examInfo) {
		_examInfo = examInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window features have to be requested before the dialog's content is added, so this runs
		// before inflating.
		getDialog().getWindow().requestFeature(	Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		_view = inflater.inflate(
				R.layout.layout_exam_detail_fragment, container, false);

		int examId;
		// getInt returns 0 for a missing key, so an id of 0 in the intent counts as absent and the
		// arguments are used; for example, intent examid 0 with arguments examid 17 gives examId
		// 17.
		if (getActivity().getIntent().getExtras() != null
				&& getActivity().getIntent().getExtras()
						.getInt("examid") != 0)
			examId = getActivity().getIntent().getExtras()
					.getInt("examid");
		else
			examId = getArguments().getInt("examid");
		
		ExamsDBHelper mDbHelper = new ExamsDBHelper(getActivity());
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		// Left joins keep the exam row when its position, category, area, expertise or organizer
		// is missing, giving null in those columns; only rows with active = 1 match.
		Cursor cursor = db
				.rawQuery(
						"SELECT exam.id as id, exam.exam_year as year, phase, type, number_questions, level, position.name as position, category_view.name as category, area.name as area, expertise.name as expertise, organizer.name as organizer, category_view.id as categoryId FROM exam LEFT JOIN position ON position.id = exam.position_id "
								+ "LEFT JOIN category_view ON category_view.id = exam.category_id "
								+ "LEFT JOIN area ON area.id = exam.area_id LEFT JOIN expertise ON expertise.id = exam.expertise_id "
								+ "LEFT JOIN organizer ON organizer.id = exam.organizer_id "
								+ "WHERE exam.active = 1 AND exam.id = ?",
						new String[] { Integer.toString(examId) });

		// Only the first row is read, by column index in select order: 0 id, 1 year, 2 phase, 3
		// type, 4 number_questions, 5 level, 6 position, 7 category, 8 area, 9 expertise, 10
		// organizer.
		if (cursor.moveToFirst()) {
			String examCategoryId = cursor.getString(11);
			String examCategoryName = cursor.getString(7);
			_examInfo = new ExamInfo(cursor.getInt(0), cursor.getInt(1),
					cursor.getString(2), cursor.getString(3),
					cursor.getInt(4), cursor.getString(5),
					cursor.getString(6), examCategoryName,
					cursor.getString(8), cursor.getString(9),
					cursor.getString(10));
		}

		// A text field is shown only when it is non-null and does not contain "null"; otherwise
		// both the value view and its heading are hidden, so "null" or "Area null" both hide the
		// area row.
		if (_examInfo.getArea() != null
				&& !_examInfo.getArea().contains("null"))
			((RobotoLightTextView) _view.findViewById(R.id.area_value))
					.setText(_examInfo.getArea());
		else {
			_view.findViewById(R.id.area_value).setVisibility(View.GONE);
			_view.findViewById(R.id.area).setVisibility(View.GONE);
		}

		if (_examInfo.getPosition() != null
				&& !_examInfo.getPosition().contains("null"))
			((RobotoLightTextView) _view.findViewById(R.id.position_value))
					.setText(_examInfo.getPosition());
		else {
			_view.findViewById(R.id.position_value).setVisibility(View.GONE);
			_view.findViewById(R.id.position).setVisibility(View.GONE);
		}

		// The organizer name goes into category_value under the bank heading, while the category
		// name below goes into organization_value.
		if (_examInfo.getOrganizer() != null
				&& !_examInfo.getOrganizer().contains("null"))
			((RobotoLightTextView) _view.findViewById(R.id.category_value))
					.setText(_examInfo.getOrganizer());
		else {
			_view.findViewById(R.id.category_value).setVisibility(View.GONE);
			_view.findViewById(R.id.bank).setVisibility(View.GONE);
		}

		if (_examInfo.getCategory() != null
				&& !_examInfo.getCategory().contains("null"))
			((RobotoLightTextView) _view
					.findViewById(R.id.organization_value)).setText(_examInfo
					.getCategory());
		else {
			_view.findViewById(R.id.organization_value).setVisibility(
					View.GONE);
			_view.findViewById(R.id.organization).setVisibility(
					View.GONE);
		}
		
		if (_examInfo.getLevel() != null
				&& !_examInfo.getLevel().contains("null"))
			((RobotoLightTextView) _view.findViewById(R.id.level_value))
					.setText(_examInfo.getLevel());
		else {
			_view.findViewById(R.id.level_value).setVisibility(View.GONE);
			_view.findViewById(R.id.level).setVisibility(View.GONE);
		}
		
		// A question count of 0 hides the row instead of showing "0".
		if (_examInfo.getQuestionsNumber() != 0)
			((RobotoLightTextView) _view.findViewById(R.id.number_questions_value))
					.setText(String.valueOf(_examInfo.getQuestionsNumber()));
		else {
			_view.findViewById(R.id.number_questions_value).setVisibility(
					View.GONE);
			_view.findViewById(R.id.number_questions).setVisibility(
					View.GONE);
		}

		// Every value needed was copied into _examInfo above, so nothing after this reads the
		// cursor.
		db.close();
		cursor.close();
		
		((Button)_view.findViewById(R.id.button)).setOnClickListener(this);
		
		return _view;
	}

	@Override
	public void onClick(View v) {
		// With no network the exam is not started; the alert's FECHAR button only closes it.
		if (!Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format("%s\n%s", getResources().getString(R.string.noNetwork),getResources().getString(R.string.noNetwork2)))
                    .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        } else {
        	final DBHelper dbHelper = DBHelper.getInstance(getActivity());
    		// A non-null result means an attempt for this exam id is stored locally.
    		if (dbHelper.getExam(_examInfo.getId()) != null) {
    			if (dbHelper.getExam(_examInfo.getId()).getIsFinished()) {
    				// Reset path: the stored exam is deleted, its questions are read back, set to
    				// NOT_ANSWERED and written again with addExamQuestions, so the new attempt
    				// starts with no answers.
    				dbHelper.deleteExam(_examInfo.getId());
        			ArrayList<Question> questionsArray = dbHelper.getQuestions(String.valueOf(_examInfo.getId()));
        			for (Question question : questionsArray) {
        			    question.setChoosenAnswer(Question.NOT_ANSWERED);
        			}
        			dbHelper.addExamQuestions(questionsArray);
        			startExam();
    			} else {
    				// For an unfinished attempt the user chooses: NOVO resets it the same way as a
    				// finished one, and CONTINUAR starts it with the stored answers kept.
    				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		        builder.setMessage(getResources().getString(R.string.examAlreadyExists))
    		                .setNegativeButton("NOVO", new DialogInterface.OnClickListener() {
    		                    public void onClick(DialogInterface dialog, int id) {
    		        				dbHelper.deleteExam(_examInfo.getId());
    		        				ArrayList<Question> questionsArray = dbHelper.getQuestions(String.valueOf(_examInfo.getId()));
    		        				for (Question question : questionsArray) {
    		        				    question.setChoosenAnswer(Question.NOT_ANSWERED);
    		        				}
    		                    	dbHelper.addExamQuestions(questionsArray);
    		                    	startExam();
    		                    }
    		                }).setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
    	                    public void onClick(DialogInterface dialog, int id) {
    	                    	startExam();
    	                    }
    	                }).show();
    			}
    		} else {
    			// No stored attempt, so the exam starts directly.
    			startExam();
    		}
        }
	}

	/**
	 * The extras carry the answer type flag, the id and the position; their keys must match the
	 * ones ExamActivity reads. The dialog is dismissed once ExamActivity has been launched.
	 */
	private void startExam() {
		Intent examActivityIntent = new Intent(getActivity(), ExamActivity.class);
		examActivityIntent.putExtra("com.drabeza.android.extra_exam_type", _examInfo.isRightWrongType());
		examActivityIntent.putExtra("com.drabeza.android.extra_exam_id", _examInfo.getId());
		examActivityIntent.putExtra("com.drabeza.android.extra_exam_position", _examInfo.getPosition());
		startActivity(examActivityIntent);
		getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
		this.dismiss();
	}
}
