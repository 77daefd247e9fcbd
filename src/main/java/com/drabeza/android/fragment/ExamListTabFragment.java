/*
 * Lists the exams for a set of years passed in the fragment arguments, gathering them from the
 * hosting ExamsListActivity's per-year table when the view is created. Tapping a row opens that
 * exam's detail, passing its id under "examid": as a dialog fragment when the landscape flag
 * resource is set, and as a separate activity otherwise. As an IExamListListener it can later be
 * handed a fresh per-year table, and it refills the same list from it for the years it was given.
 */
package com.drabeza.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabeza.android.activity.ExamDetailActivity;
import com.drabeza.android.activity.ExamsListActivity;
import com.drabeza.android.adapter.ExamsAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExamInfo;
import com.drabeza.android.interfaces.IExamListListener;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExamListTabFragment extends Fragment implements IExamListListener {

	private View _view;
	/**
	 * Argument key for the String array of years; each entry must parse as an integer, because
	 * Integer.valueOf turns it into the table key.
	 */
	public static final String EXAM_EXTRA = "examlist_examyear";
	private ListView mListview;
    /**
     * One list shared by the adapter, the click handler and updateContent; the shown code only
     * clears and refills it in place.
     */
    private ArrayList<ExamInfo> mExams = new ArrayList<ExamInfo>();
    private ExamsAdapter mExamsAdapter;
    private String[] mExamYears;
    
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		_view = inflater.inflate(R.layout.layout_exam_list_tab, container, false);
		// Same object as mExams, so the click handler sees any later refill done by updateContent.
		final ArrayList<ExamInfo> tmpExams = mExams;
		
		mExamYears = this.getArguments().getStringArray(EXAM_EXTRA);
		
		ExamsListActivity examsActivity = (ExamsListActivity) this.getActivity();
		for (String year : mExamYears) {
			// A year missing from the table adds nothing: for years {"2012","2013"} with only 2013
			// present, only the 2013 exams are listed, in argument order.
			ArrayList<ExamInfo> exams = examsActivity.getExamsArray().get(Integer.valueOf(year));
			if (exams == null) {
				exams = new ArrayList<ExamInfo>();
			}
			mExams.addAll(exams);
		}
		
    	mExamsAdapter = new ExamsAdapter(getActivity(), R.layout.layout_exam_list_item, mExams);
        mListview = (ListView) _view.findViewById(R.id.list);
        mListview.setAdapter(mExamsAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        		if (getResources().getBoolean(R.bool.landscape)) {
        			FragmentManager fragmentmanager = getActivity().getSupportFragmentManager();
        			ExamDetailDialogFragment frag = new ExamDetailDialogFragment();
        			Bundle b = new Bundle();
        			// pos indexes the shared list, which matches the adapter's rows because both
        			// were built from it.
        			b.putInt("examid", tmpExams.get(pos).getId());
        			frag.setArguments(b);
        			frag.show(fragmentmanager, "fragment_exam_detail");
        			
        		} else {
	        		Intent examDetailIntent = new Intent(getActivity(), ExamDetailActivity.class);
	        		examDetailIntent.putExtra("examid", tmpExams.get(pos).getId());
	        		startActivity(examDetailIntent);
	        		getActivity().overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);
        		}
        	}
        });
		
		return _view;
    }
	
	@Override
	public void updateContent(Hashtable<Integer, ArrayList<ExamInfo>> exams) {
		// A null table leaves the current list untouched.
		if (exams != null) {
			mExams.clear();
			mExamsAdapter.clear();
			
			for (String year : mExamYears) {
				ArrayList<ExamInfo> newExams = exams.get(Integer.valueOf(year));
				if (newExams == null) {
					newExams = new ArrayList<ExamInfo>();
				}
				mExams.addAll(newExams);
			}
			
			mExamsAdapter.notifyDataSetChanged();
		}
	}
	
}
