/*
 * Shows the exam results as a tabbed pager with one tab per group from the hosting activity's
 * sorted exam list, or a placeholder with a button that opens the exam list when that list is null
 * or empty. Each tab is an ExamsResultsListTabFragment that receives its group index and has the
 * pager adapter registered as its listener. When a tab reports a chosen exam, the adapter asks the
 * activity to load that exam's questions asynchronously. When the activity answers, it puts an
 * ExamResultFragment into the activity's content frame.
 */
package com.drabeza.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabeza.android.activity.ExamsListActivity;
import com.drabeza.android.activity.ExamsResultsListActivity;
import com.drabeza.android.activity.QuestionsFragmentActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Exam;
import com.drabeza.android.interfaces.IExamResultListener;
import com.drabeza.android.interfaces.IRequest;
import com.drabeza.android.interfaces.IRequestListener;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;

public class ExamsResultsListFragment extends Fragment {
	
	private ResultsListPagerAdapter _resultsListAdapter;
	/**
	 * Group title paired with that group's exams; the pager adapter reads it for the page count
	 * and titles, so it must be set before the adapter is attached.
	 */
	ArrayList<Pair<String, ArrayList<Exam> >> _examsList;
    private View _view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The tab fragments read the same list from the activity by index, so tab i here matches
		// group i there.
		_examsList = ((ExamsResultsListActivity)getActivity()).getSortedExams();
		
		// Returns early without inflating the pager, so _view and _resultsListAdapter stay unset
		// in this case.
		if(_examsList == null || _examsList.isEmpty()) {
			View view = inflater.inflate(R.layout.layout_noexame_fragment, container, false);
			
			View startExamBtn = view.findViewById(R.id.startExamBtn);
			startExamBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the exam list so the user can start a first exam.
					startActivity(new Intent(getActivity(), ExamsListActivity.class));  
					getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
				}
			});
			return view;
		}
		
		_view = inflater.inflate(R.layout.layout_tabbed_view_results, container, false);

		ViewPager examsResultsViewPager = (ViewPager) _view.findViewById(R.id.examsResultsViewPager);
		// Child fragment manager, because the tab fragments live inside this fragment.
		_resultsListAdapter = new ResultsListPagerAdapter(getChildFragmentManager());
		examsResultsViewPager.setAdapter(_resultsListAdapter);
		TitlePageIndicator titleIndicator = (TitlePageIndicator) _view.findViewById(R.id.examsResultsIndicator);
		// The indicator takes its titles from getPageTitle through the pager.
		titleIndicator.setViewPager(examsResultsViewPager);
		return _view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	class ResultsListPagerAdapter extends FragmentStatePagerAdapter implements IExamResultListener, IRequestListener {

        public ResultsListPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int i) {
        	
        	Fragment fragment = new ExamsResultsListTabFragment();
        	
    		Bundle args = new Bundle();
    		// The tab uses this index to pick its group from the activity's sorted list.
    		args.putInt(ExamsResultsListTabFragment.EXTRA, i);
			fragment.setArguments(args);
			
			((ExamsResultsListTabFragment) fragment).registerListener(this);
			
        	return fragment;
        }

		@Override
		public int getCount() {
			return _examsList.size();
		}
		
	    @Override
	    public int getItemPosition(Object object) {
	        // POSITION_NONE makes the pager drop and rebuild every page whenever the adapter is
	        // told its data changed.
	        return POSITION_NONE;
	    }
	    
	    @Override
	    public String getPageTitle(int position) {
	        // For example, a group titled "Matemática" shows as "MATEMÁTICA".
	        return _examsList.get(position).first.toUpperCase();
	    }

		@Override
		public void updateContent(int examId) {
			// The host activity must be a QuestionsFragmentActivity that also implements IRequest;
			// registering first ensures result() is called when the fetch completes.
			QuestionsFragmentActivity questionsFragmentActivity = (QuestionsFragmentActivity) getActivity();
			((IRequest)questionsFragmentActivity).registerListener(this);
			questionsFragmentActivity.asyncFetchQuestionsFromDB(examId);
		}

		@Override
		public void result(Exam exam) {
			
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			// Replaces whatever is in fragment_frame_content with a new ExamResultFragment under
			// the tag "results".
			fragmentTransaction.replace(R.id.fragment_frame_content, new ExamResultFragment(), "results");
			fragmentTransaction.commit();
		}
	}
}
