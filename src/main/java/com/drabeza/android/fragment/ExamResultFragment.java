/*
 * Builds a three-page exam result screen, a summary, per-subject scores and an answer sheet, each
 * a child fragment in a ViewPager with a title indicator. Every page reads the finished exam's
 * questions from the hosting QuestionsFragmentActivity and counts a question right when its chosen
 * answer id equals its correct answer id. The summary page groups questions by main category and
 * subcategory into a flat list, and its subcategory rows launch a reinforcement screen. Two static
 * fields are shared across the nested classes: _activity, set in onCreateView, is used by the
 * click listener, and questionList, set by the summary page, is read by its list adapter when rows
 * are drawn.
 */
package com.drabeza.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeza.android.activity.QuestionsFragmentActivity;
import com.drabeza.android.activity.ReinforcementActivity;
import com.drabeza.android.activity.ReinforcementWelcomeActivity;
import com.drabeza.android.adapter.AnswerResultAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Exam;
import com.drabeza.android.data.Question;
import com.drabeza.android.data.QuestionCategory;
import com.drabeza.android.widget.ProgressWheel;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

public class ExamResultFragment extends Fragment {

	private View _view;
	private ExamResultOverviewFragment _overViewFragment;
	private GabaritoFragment _answersFragment;
	private CategoryFragment _categoryFragment;
	/**
	 * Static so the static nested listener can reach it. It is assigned in onCreateView before any
	 * page exists, and the listener casts it to QuestionsFragmentActivity to read the exam id.
	 */
	protected static FragmentActivity _activity;
	/**
	 * Filled by ExamResultOverviewFragment and read by ExamCategoryAdapter.getView to decide
	 * whether a subcategory was answered. The summary page must therefore run its onCreateView
	 * before rows are drawn, and it does, because it sets the adapter only after this assignment.
	 */
	private static ArrayList<Question> questionList;

	/**
	 * Answer-sheet page: shows right and wrong counts above a grid of every question, and tapping
	 * a cell opens that question in a dialog.
	 */
	public static class GabaritoFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.layout_exam_results_gabarito, container, false);
			QuestionsFragmentActivity questionsFragmentActivity = (QuestionsFragmentActivity) getActivity();

			ArrayList<Question> qs = questionsFragmentActivity.getQuestions();

			// An unanswered question falls in neither count, so right plus wrong can be less than
			// the number of questions.
			int right = 0;
			int wrong = 0;
			if (qs != null) {
				for (Question question : qs) {
					if (question.getCorrectAnswerId() == question.getChoosenAnswer()) {
						right++;
					} else if (question.getChoosenAnswer() != Question.NOT_ANSWERED) {
						wrong++;
					}
				}
			}

			((RobotoRegularTextView) view.findViewById(R.id.right_count)).setText(right +getString(R.string.rightQuestions));
			((RobotoRegularTextView) view.findViewById(R.id.wrong_count)).setText(wrong+getString(R.string.errors));

			if (qs != null) {

				GridView examResultGridview = (GridView) view.findViewById(R.id.gridview);
				examResultGridview.setAdapter(new AnswerResultAdapter(questionsFragmentActivity, R.layout.layout_gabarito_item, qs));
				examResultGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The grid position is the question's index in qs and is handed to the
						// dialog as extra.index.
						QuestionDialogFragment dialog = new QuestionDialogFragment();
						Bundle args = new Bundle();
						dialog.setArguments(args);
						args.putInt("extra.index", position);
						dialog.show(getActivity().getSupportFragmentManager(), "dialog");
					}
				});
			}
			return view;
		}
	}

	/**
	 * Click handler for subcategory rows. The clicked TextView's text becomes the category extra
	 * and the host's exam id becomes the exam extra. The landscape boolean resource decides the
	 * target: ReinforcementActivity directly, or otherwise ReinforcementWelcomeActivity first.
	 */
	static class ReinforcementCategoryListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if(_activity.getResources().getBoolean(R.bool.landscape)){
				Intent welcomeIntent = new Intent(_activity, ReinforcementActivity.class);
				welcomeIntent.putExtra("category", ((TextView) view).getText().toString());
				welcomeIntent.putExtra("exam", ((QuestionsFragmentActivity) _activity).getExamId());
				_activity.startActivity(welcomeIntent);
			}else{
				Intent welcomeIntent = new Intent(_activity, ReinforcementWelcomeActivity.class);
				welcomeIntent.putExtra("category", ((TextView) view).getText().toString());
				welcomeIntent.putExtra("exam", ((QuestionsFragmentActivity) _activity).getExamId());
				_activity.startActivity(welcomeIntent);
			}
		}

	}

	/**
	 * Summary page: a header with start date, elapsed time, right, wrong and blank counts, ranking
	 * position and a percent wheel, above a list of the exam's categories and subcategories.
	 */
	public static class ExamResultOverviewFragment extends Fragment {

		@SuppressLint("SimpleDateFormat")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflated without a parent because it is later added as the list's header view rather
			// than attached to the container.
			RelativeLayout reinforcementHeaderView = (RelativeLayout) inflater.inflate(R.layout.layout_exam_results_header_fragment, null);
			View resultsOverViewView = inflater.inflate(R.layout.layout_exam_results_overview_fragment, container, false);
			QuestionsFragmentActivity questionsFragmentActivity = (QuestionsFragmentActivity) getActivity();
			Exam exam = questionsFragmentActivity.getExam();
			// With no exam the page stays the bare inflated layout, with no header text or list
			// content.
			if (exam != null) {

				Date startDate = exam.getStartDate();
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

				String examStartDate = df.format(startDate);

				((RobotoRegularTextView) reinforcementHeaderView.findViewById(R.id.date_start)).setText(examStartDate);

				RelativeLayout reinforcementLayout = (RelativeLayout) resultsOverViewView.findViewById(R.id.reinforcementListLayout);

				long elapsedTime = exam.getElapsedTime();

				int right = 0;
				int wrong = 0;
				int blank = 0;

				questionList = questionsFragmentActivity.getQuestions();
				// Keyed by main category name, and CategoriesComparator keeps the keys sorted
				// while letting a null category be a key. Each value pairs that name with its
				// subcategories in first-seen order, without duplicates.
				TreeMap<String, Pair<String, ArrayList<String>>> categoriesTreeMap = new TreeMap<String, Pair<String, ArrayList<String>>>(new CategoriesComparator());
				boolean categoryCompleted = false;
				ListView examCategoriesListView = null;
				View.OnClickListener reinforcementListener = new ReinforcementCategoryListener();

				ArrayList<Boolean> isCategoryCompletedList = new ArrayList<Boolean>();
				// Tally rules: right when the chosen id equals the correct id, wrong when
				// something else was chosen, and blank when nothing was chosen and the question is
				// not canceled. A canceled unanswered question is therefore counted nowhere.
				for (Question examQuestion : questionList) {
					if (examQuestion.getCorrectAnswerId() == examQuestion.getChoosenAnswer()) {
						right++;
					} else if (examQuestion.getChoosenAnswer() != Question.NOT_ANSWERED) {
						wrong++;
					} else if (!examQuestion.isCanceled()) {
						blank++;
					}

					String categoryCategory = examQuestion.getMainCategory();
					categoryCompleted = examQuestion.isAnsweredCategory();

					String questionSubCategory;
					Pair<String, ArrayList<String>> categoryPair = categoriesTreeMap.get(categoryCategory);
					if (categoryPair == null) {
						categoryPair = new Pair<String, ArrayList<String>>(categoryCategory, new ArrayList<String>());
						categoriesTreeMap.put(categoryCategory, categoryPair);
					}

					questionSubCategory = examQuestion.getSubCategory();
					if (!categoryPair.second.contains(questionSubCategory)) {
						categoryPair.second.add(questionSubCategory);
					}

				}

				Collection<Pair<String, ArrayList<String>>> categories = categoriesTreeMap.values();
				examCategoriesListView = (ListView) reinforcementLayout.findViewById(R.id.questionsCategoriesListView);

				ArrayList<String> categoriesNamesList = new ArrayList<String>();
				ArrayList<Boolean> isCategoryList = new ArrayList<Boolean>();

				// Flattens the map into two parallel lists with one row per name. For example, A
				// with subcategories x and y, then B with z, gives names [A, x, y, B, z] and flags
				// [true, false, false, true, false]; ExamCategoryAdapter styles each row by its
				// flag.
				for (Pair<String, ArrayList<String>> pair : categories) {
					categoriesNamesList.add(pair.first);
					isCategoryList.add(true);
					for (String subCategoryName : pair.second) {
						categoriesNamesList.add(subCategoryName);
						isCategoryList.add(false);
					}
				}

				// The header is added before setAdapter, which older platform versions require for
				// header views.
				examCategoriesListView.addHeaderView(reinforcementHeaderView);
				examCategoriesListView.setAdapter(new ExamCategoryAdapter(getActivity(), R.layout.layout_reinforcement_category_item, categoriesNamesList, isCategoryList,
						isCategoryCompletedList));

				// elapsedTime is in milliseconds, and whole hours are dropped. For example, 125000
				// ms gives 125 % 60 = 5 seconds and 2 minutes, shown as "2min. 5seg."; 3725000 ms
				// also shows 2 minutes and 5 seconds.
				long seconds = (int) (elapsedTime / 1000) % 60;
				long minutes = (int) ((elapsedTime / (1000 * 60)) % 60);

				// Integer percent of right answers over all questions, canceled ones included,
				// rounded down: 2 of 3 gives 66. The list must not be empty, since its size is the
				// divisor. The wheel then gets percent * 360 / 100 degrees, so 70% becomes 252.
				int percent = (right * 100) / questionList.size();

				((RobotoLightTextView) reinforcementHeaderView.findViewById(R.id.time_number)).setText(String.format("%dmin. %dseg.", minutes, seconds));
				((RobotoLightTextView) reinforcementHeaderView.findViewById(R.id.right_number_w)).setText(String.format("%02d", right));
				((RobotoLightTextView) reinforcementHeaderView.findViewById(R.id.wrong_number)).setText(String.format("%02d", wrong));
				((RobotoLightTextView) reinforcementHeaderView.findViewById(R.id.blank_number)).setText(String.format("%02d", blank));
				((RobotoRegularTextView) reinforcementHeaderView.findViewById(R.id.examResultPosition)).setText(String.valueOf(exam.getPosition()));

				((ProgressWheel) reinforcementHeaderView.findViewById(R.id.progress_wheel)).setProgress(percent * 360 / 100);

				((RobotoLightTextView) reinforcementHeaderView.findViewById(R.id.percent)).setText(String.valueOf(percent) + "%");
			}
			return resultsOverViewView;
		}

	}

	/**
	 * Maps pager positions 0 to 2 to the summary, subjects and answer-sheet pages, in the same
	 * order as TABS; any other position falls back to the summary. getItem reads the three
	 * fragment fields, so they must be set before the pager first asks for a page.
	 */
	class ResultsPagerAdapter extends FragmentStatePagerAdapter {
		public ResultsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			switch (position) {
			case 1:
				fragment = _categoryFragment;
				break;
			case 2:
				fragment = _answersFragment;
				break;
			default:
				fragment = _overViewFragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TABS[position];
		}
	}

	/**
	 * Page titles in pager order; their count also sets the number of pages.
	 */
	private static final String[] TABS = new String[] { "RESUMO", "DISCIPLINAS", "GABARITO" };

	/**
	 * A null name sorts before any other name and equals only another null, instead of throwing,
	 * so TreeMap lookups with a null name do not fail.
	 */
	static class CategoriesComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			if (lhs != null && rhs != null) {
				return lhs.compareTo(rhs);
			} else if (lhs == rhs) {
				return 0;
			} else {
				return lhs == null ? -1 : 1;
			}
		}

	}

	/**
	 * Row adapter for the summary list. A row position indexes both the names list and the flags
	 * list given to the constructor, so those two must have equal lengths.
	 */
	public static class ExamCategoryAdapter extends ArrayAdapter<String> {

		private int _resource;
		private ArrayList<String> _categoriesCollection;
		private ArrayList<Boolean> _isCategoryList;
		private ArrayList<Boolean> _isCategoryCompletedList;
		private Context _context;

		public ExamCategoryAdapter(Context context, int resource, ArrayList<String> categoriesCollection, ArrayList<Boolean> isCategoryList, ArrayList<Boolean> isCategoryCompletedList) {
			super(context, resource, categoriesCollection);
			_resource = resource;
			_categoriesCollection = categoriesCollection;
			_isCategoryList = isCategoryList;
			_isCategoryCompletedList = isCategoryCompletedList;
			_context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewRefHolder viewRefHolder;
			// Holder reuse: a recycled row keeps its TextView in the tag, so findViewById runs
			// once per inflated row.
			if (convertView == null) {
				LayoutInflater inflater = ((Activity) _context).getLayoutInflater();
				convertView = inflater.inflate(_resource, parent, false);
				viewRefHolder = new ViewRefHolder();
				viewRefHolder.categoryText = (RobotoLightTextView) convertView.findViewById(R.id.reinforcementCategoryItemText);
				convertView.setTag(viewRefHolder);
			} else {
				viewRefHolder = (ViewRefHolder) convertView.getTag();
			}
			viewRefHolder.categoryText.setText(_categoriesCollection.get(position));

			// Main-category rows are plain titles. Drawables and the click listener are cleared
			// because a recycled view may have been a subcategory row.
			if (_isCategoryList.get(position)) {
				viewRefHolder.categoryText.setTextSize(19);
				viewRefHolder.categoryText.setTextColor(Color.BLACK);
				viewRefHolder.categoryText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				viewRefHolder.categoryText.setPadding(12, 12, 12, 12);
				viewRefHolder.categoryText.setOnClickListener(null);

			} else {
				viewRefHolder.categoryText.setTextSize(16);
				viewRefHolder.categoryText.setTextColor(getContext().getResources().getColor(R.color.darkgrey));
				viewRefHolder.categoryText.setPadding(5, 12, 12, 12);

				// The row ends with the checked bullet if any question of this subcategory has
				// isAnsweredCategory true, because the loop breaks there. Otherwise every pass
				// resets the plain bullet, so the final state is unchecked.
				for (Question examQuestion : questionList) {
					if (examQuestion.getSubCategory().equals(_categoriesCollection.get(position))) {
						if (examQuestion.isAnsweredCategory()) {
							viewRefHolder.categoryText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.bullet_melhore_desempenho_check), null,
									getContext().getResources().getDrawable(R.drawable.icn_seta_preto), null);
							break;
						}
					}
					viewRefHolder.categoryText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.bullet_melhore_desempenho), null,
							getContext().getResources().getDrawable(R.drawable.icn_seta_preto), null);
				}
				viewRefHolder.categoryText.setOnClickListener(new ReinforcementCategoryListener());
			}

			return convertView;
		}

		private class ViewRefHolder {
			RobotoLightTextView categoryText;
		}

	}
	
	/**
	 * Subjects page: one row per subcategory showing the share of its questions answered right.
	 */
	public static class CategoryFragment extends Fragment {

		ListView _progressListView;
		
	    public interface OnHeadlineSelectedListener {
	        public void onArticleSelected(int position);
	    }
	    
	    OnHeadlineSelectedListener mCallback;

		/**
		 * Fragments need a public no-argument constructor so the framework can re-create them.
		 */
		public CategoryFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			ListView categoriesProgressListView = new ListView(getActivity());
			categoriesProgressListView.setDividerHeight(0);
			
			// Keys compare case-insensitively, so subcategories differing only in case share one
			// entry named with the first spelling seen.
			TreeMap<String,QuestionCategory> map = new TreeMap<String, QuestionCategory>(new MyComparator());
			
			ArrayList<Question> qs = ((QuestionsFragmentActivity)getActivity()).getQuestions();
			if (qs != null) {
				for (Question question : qs) {
					String key = question.getSubCategory();
					QuestionCategory qCateg = map.get(key);
					if (qCateg == null) {
						qCateg = new QuestionCategory();
						qCateg.name = key;
						map.put(key, qCateg);
					}
					// Each entry is created with its first question and counted at once, so count
					// is at least 1, and CategoryArrayAdapter divides by it.
					qCateg.count++;
					if (question.getChoosenAnswer()==question.getCorrectAnswerId()) {
						qCateg.right++;
					}
				}
			}
			
			ArrayList<QuestionCategory> questionCategoryList = new ArrayList<QuestionCategory>();
			for (QuestionCategory questionCategory : map.values()) {
				questionCategoryList.add(questionCategory);
			}
			
			categoriesProgressListView.setAdapter(new CategoryArrayAdapter(getActivity(), R.layout.layout_exam_categories_item, questionCategoryList));
			return categoriesProgressListView;
		}
	}

	public static class MyComparator implements Comparator<String> {

		@Override
		public int compare(String lhs, String rhs) {
			return lhs.compareToIgnoreCase(rhs);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		_view = inflater.inflate(R.layout.layout_tabbed_view, container, false);

		final ViewPager pager = (ViewPager) _view.findViewById(R.id.pager);
		
		// Stored in the static field before any page exists, for ReinforcementCategoryListener.
		_activity = getActivity();
		pager.setAdapter(new ResultsPagerAdapter(getChildFragmentManager()));

		final TitlePageIndicator titleIndicator = (TitlePageIndicator) _view.findViewById(R.id.indicator);
		titleIndicator.setViewPager(pager);

		_answersFragment = new GabaritoFragment();
		_categoryFragment = new CategoryFragment();
		_overViewFragment = new ExamResultOverviewFragment();

		return _view;
	}

	/**
	 * Draws one subcategory row: the name, a progress bar and a label with the integer percent
	 * right.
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
			// For example, 3 right of 4 gives 75; with a bar maximum of 100 the bar is set to 75
			// and the label reads "75%".
			int percent = (c.right*100)/c.count;
			viewRefHolder.text.setText(c.name);
			viewRefHolder.progress.setProgress((int) (viewRefHolder.progress.getMax() * (percent*0.01)));
			viewRefHolder.progressValue.setText(String.format("%d%%",percent));

			return convertView;
		}
	}
}
