/*
 * Shows the user's per-category results as a list of score bars, read from the hosting
 * ExamsResultsListActivity's getSortedQuestions. When that list is null or empty, it shows an
 * empty-state layout instead, whose button opens ExamsListActivity. In landscape the list gets a
 * centered caption header and wide side padding. Rows come from a nested adapter that turns each
 * category's right and total counts into an integer percent.
 */
package com.drabeza.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.drabeza.android.activity.ExamsListActivity;
import com.drabeza.android.activity.ExamsResultsListActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.QuestionCategory;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.ArrayList;
import java.util.Comparator;

public class ExamsCategoriesFragment extends Fragment {

	private ArrayList<QuestionCategory> _questionsCategories;
	private ExamsResultsListActivity _activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View noExamsView;
		_activity = (ExamsResultsListActivity) getActivity();
		_questionsCategories = ((ExamsResultsListActivity) getActivity()).getSortedQuestions();
		// noExamsView holds whichever view is returned: the list in this branch, or the
		// empty-state layout in the other.
		if (_questionsCategories != null && !_questionsCategories.isEmpty()) {
			ListView view = new ListView(getActivity());
			noExamsView = view;
			view.setDividerHeight(0);
			view.setVerticalScrollBarEnabled(false);
			// landscape is a boolean resource, so the header follows the device configuration. The
			// header is added before setAdapter, as older platform versions require.
			if(getResources().getBoolean(R.bool.landscape)){
				RobotoRegularTextView infoTextView = new RobotoRegularTextView(getActivity());
				infoTextView.setText(R.string.averageExams);
				infoTextView.setTextColor(getResources().getColor(R.color.darkergrey));
				infoTextView.setGravity(Gravity.CENTER);
				infoTextView.setTextSize(20);
				infoTextView.setHeight(80);
				view.setPadding(100, 0, 100, 0);
				view.addHeaderView(infoTextView);
			}
			view.setAdapter(new CategoryArrayAdapter(_activity,R.layout.layout_exam_categories_item, _questionsCategories));

		}else{
			noExamsView = inflater.inflate(R.layout.layout_noexame_fragment, container, false);
			noExamsView.findViewById(R.id.startExamBtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), ExamsListActivity.class));
					// Uses the same transition animation for both the entering and the leaving
					// activity instead of the default.
					getActivity().overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);
				}
			});
		}
		return noExamsView;
	}



	/**
	 * Draws each category row as a name, a bar and a percent label. Every QuestionCategory needs a
	 * count above zero, since count is the divisor for the percent.
	 */
	public static class CategoryArrayAdapter extends ArrayAdapter<QuestionCategory> {

		private int _resource;
		private ArrayList<QuestionCategory> _pairs;
		private Context _context;

		public CategoryArrayAdapter(Context context, int resource, ArrayList<QuestionCategory> asList) {
			super(context, resource, asList);
			_resource = resource;
			_pairs = asList;
			_context = context;
		}

		private class ViewRefHolder {
			RobotoLightTextView text;
			public ProgressBar progress;
			public RobotoRegularTextView progressValue;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewRefHolder viewRefHolder;
			// Holder reuse: views are looked up once per inflated row and kept in its tag.
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
				convertView = inflater.inflate(_resource, parent, false);
				viewRefHolder = new ViewRefHolder();
				viewRefHolder.text = (RobotoLightTextView) convertView.findViewById(R.id.examCategoryText);
				viewRefHolder.progress = (ProgressBar) convertView.findViewById(R.id.examCategoryProgress);
				viewRefHolder.progressValue = (RobotoRegularTextView) convertView.findViewById(R.id.progress_value);
				convertView.setTag(viewRefHolder);

			} else {
				viewRefHolder = (ViewRefHolder) convertView.getTag();
			}

			QuestionCategory c = _pairs.get(position);
			// Integer percent rounded down: for example, 5 right of 8 gives 62. The bar is then
			// set to that fraction of its maximum.
			int percent = (c.right * 100) / c.count;
			viewRefHolder.text.setText(c.name);
			viewRefHolder.progress.setProgress((int) (viewRefHolder.progress.getMax() * (percent * 0.01)));
			viewRefHolder.progressValue.setText(String.format("%d%%", percent));

			return convertView;
		}
	}

	/**
	 * Case-insensitive. A null name sorts before any other name and equals only another null,
	 * instead of throwing.
	 */
	public static class MyComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			if (lhs != null && rhs != null) {
				return lhs.compareToIgnoreCase(rhs);
			} else if (lhs == rhs) {
				return 0;
			} else {
				return lhs == null ? -1 : 1;
			}
		}
	}
}
