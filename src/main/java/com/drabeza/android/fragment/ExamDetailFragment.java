/*
 * Shows one exam's details as a page of an activity and lets the user start, restart or resume it.
 * onCreateView takes the exam id only from the host activity's intent, loads the exam and its
 * joined names from the exams database into _examInfo, and fills or hides each label and value
 * pair. The expertise row is handled only when the landscape resource flag is false. onClick
 * checks the network and then uses any attempt stored in DBHelper to choose between resetting,
 * asking the user or starting at once. startExam opens ExamActivity and leaves this fragment in
 * place.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ExamDetailFragment extends
		Fragment implements View.OnClickListener{
	/**
	 * Filled by setExam or by the query in onCreateView; onClick and startExam both read it.
	 */
	private ExamInfo _examInfo;
	private View _view;

	public void setExam(ExamInfo examInfo) {
		_examInfo = examInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_view = inflater.inflate(
				R.layout.layout_exam_detail_fragment, container, false);

		// The id comes only from the activity intent, and a missing key gives 0; when no active
		// exam matches, _examInfo keeps the value given through setExam.
		int id = getActivity().getIntent().getExtras()
				.getInt("examid");
		
		ExamsDBHelper mDbHelper = new ExamsDBHelper(getActivity());
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		// Left joins keep the exam row even when a linked name is missing, leaving that column
		// null; only active exams match.
		Cursor cursor = db
				.rawQuery(
						"SELECT exam.id as id, exam.exam_year as year, phase, type, number_questions, level, position.name as position, category_view.name as category, area.name as area, expertise.name as expertise, organizer.name as organizer, category_view.id as categoryId FROM exam LEFT JOIN position ON position.id = exam.position_id "
								+ "LEFT JOIN category_view ON category_view.id = exam.category_id "
								+ "LEFT JOIN area ON area.id = exam.area_id LEFT JOIN expertise ON expertise.id = exam.expertise_id "
								+ "LEFT JOIN organizer ON organizer.id = exam.organizer_id "
								+ "WHERE exam.active = 1 AND exam.id = ?",
						new String[] { Integer.toString(id) });

		// Columns are read by index in select order, for example 7 is the category name, 10 the
		// organizer and 4 the question count.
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

		// The cursor and database are closed before any view work, because every later read uses
		// _examInfo.
		cursor.close();
		db.close();

		// Each text field is shown only when it is non-null and does not contain the text "null";
		// otherwise the value and its heading are both hidden.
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

		// The organizer is written to category_value, and its heading is the bank view.
		if (_examInfo.getOrganizer() != null
				&& !_examInfo.getOrganizer().contains("null"))
			((RobotoLightTextView) _view.findViewById(R.id.category_value))
					.setText(_examInfo.getOrganizer());
		else {
			_view.findViewById(R.id.category_value).setVisibility(View.GONE);
			_view.findViewById(R.id.bank).setVisibility(View.GONE);
		}

		if (_examInfo.getLevel() != null
				&& !_examInfo.getLevel().contains("null"))
			((RobotoLightTextView) _view.findViewById(R.id.level_value))
					.setText(_examInfo.getLevel());
		else {
			_view.findViewById(R.id.level_value).setVisibility(View.GONE);
			_view.findViewById(R.id.level).setVisibility(View.GONE);
		}
		
		// In landscape the expertise views are left exactly as the layout defines them.
		if (!getResources().getBoolean(R.bool.landscape)) {
			if (_examInfo.getExpertise() != null
					&& !_examInfo.getExpertise().contains("null"))
				((RobotoLightTextView) _view.findViewById(R.id.expertise_value))
						.setText(_examInfo.getExpertise());
			else {
				_view.findViewById(R.id.expertise_value).setVisibility(View.GONE);
				_view.findViewById(R.id.expertise).setVisibility(View.GONE);
			}
		}

		// A missing category hides organization_value together with the examOrganization heading.
		if (_examInfo.getCategory() != null
				&& !_examInfo.getCategory().contains("null"))
			((RobotoLightTextView) _view
					.findViewById(R.id.organization_value)).setText(_examInfo
					.getCategory());
		else {
			_view.findViewById(R.id.organization_value).setVisibility(
					View.GONE);
			_view.findViewById(R.id.examOrganization).setVisibility(
					View.GONE);
		}

		// A count of 0 is treated as unknown and hides both question-count views.
		if (_examInfo.getQuestionsNumber() != 0)
			((RobotoLightTextView) _view.findViewById(R.id.number_questions_value))
					.setText(String.valueOf(_examInfo.getQuestionsNumber()));
		else {
			_view.findViewById(R.id.number_questions_value).setVisibility(
					View.GONE);
			_view.findViewById(R.id.number_questions).setVisibility(
					View.GONE);
		}
		
		((Button)_view.findViewById(R.id.button)).setOnClickListener(this);
		
		return _view;
	}

	@Override
	public void onClick(View v) {
		// Without a network, nothing is started and the alert only offers FECHAR.
		if (!Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format("%s\n%s", getResources().getString(R.string.noNetwork),getResources().getString(R.string.noNetwork2)))
                    .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        } else {
        	final DBHelper dbHelper = DBHelper.getInstance(getActivity());
    		// A stored attempt for this id decides whether the exam is reset or whether the user
    		// is asked first.
    		if (dbHelper.getExam(_examInfo.getId()) != null) {
    			if (dbHelper.getExam(_examInfo.getId()).getIsFinished()) {
    				// A finished attempt is removed and its questions are written back as
    				// NOT_ANSWERED before a fresh start.
    				dbHelper.deleteExam(_examInfo.getId());
        			ArrayList<Question> questionsArray = dbHelper.getQuestions(String.valueOf(_examInfo.getId()));
        			for (Question question : questionsArray) {
        			    question.setChoosenAnswer(Question.NOT_ANSWERED);
        			}
        			dbHelper.addExamQuestions(questionsArray);
        			startExam();
    			} else {
    				// NOVO resets the unfinished attempt like a finished one, and CONTINUAR
    				// resumes it unchanged.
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
    			startExam();
    		}
        }
	}

	/**
	 * The type flag, id and position are sent under keys that ExamActivity must read back. Nothing
	 * is dismissed, so the host activity stays beneath ExamActivity.
	 */
	private void startExam() {
		Intent examActivityIntent = new Intent(getActivity(), ExamActivity.class);
		examActivityIntent.putExtra("com.drabeza.android.extra_exam_type", _examInfo.isRightWrongType());
		examActivityIntent.putExtra("com.drabeza.android.extra_exam_id", _examInfo.getId());
		examActivityIntent.putExtra("com.drabeza.android.extra_exam_position", _examInfo.getPosition());
		startActivity(examActivityIntent);
		getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
	}
}
