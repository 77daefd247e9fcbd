/*
 * Shows exams grouped by year as pages of a ToggleViewPager with a title indicator, a search
 * action and a filter action. onCreateView copies the year-to-exams table from ExamsListActivity
 * and turns its keys into mTabs, sorted newest first. It then binds ExamListsPagerAdapter, which
 * builds one ExamListTabFragment per year, or a single page holding every year in landscape.
 * updateContent replaces the table and tabs, refreshes the pager and forwards the data to the
 * listener that was registered last. Collapsing search relaunches ExamsListActivity with a clear
 * flag, and the filter item lays a FilterFragment over the content.
 */
package com.drabeza.android.fragment;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.drabeza.android.activity.ExamsListActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.ExamInfo;
import com.drabeza.android.interfaces.IExamList;
import com.drabeza.android.interfaces.IExamListListener;
import com.drabeza.android.widget.ToggleViewPager;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ExamListFragment extends Fragment implements IExamListListener,IExamList{
	private static final String TAG = "ExamListFragment";
	private ToggleViewPager mPager;
	private ExamListsPagerAdapter mAdapter;
	/**
	 * Maps an exam year to that year's exams; it starts empty so the key loop still works when the
	 * activity supplies no table.
	 */
	private Hashtable<Integer, ArrayList<ExamInfo>> mExams = new Hashtable<Integer, ArrayList<ExamInfo>>();
	/**
	 * Years in page order, so page i shows the year in mTabs.get(i).
	 */
	private List<Integer> mTabs;
	private SearchView _searchView;
	private View _view;
	/**
	 * Set true in onCreateView; until then updateContent ignores new data.
	 */
	private boolean _hasConnection = false;
	/**
	 * Holds only the most recently registered listener, which getItem replaces each time it
	 * creates a page.
	 */
	private IExamListListener examListListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_view = inflater.inflate(R.layout.layout_tabbed_view, container, false);
		_hasConnection = true;
		getActivity().supportInvalidateOptionsMenu();
		// Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		this.setHasOptionsMenu(true);

		if (((ExamsListActivity)getActivity()).getExamsArray() != null)
			mExams = ((ExamsListActivity)getActivity()).getExamsArray();
		mTabs = new ArrayList<Integer>();

		// Hashtable key order is not defined, which is why the years are sorted next.
		Enumeration<Integer> enumeration = mExams.keys();
		while (enumeration.hasMoreElements()) {
			mTabs.add(enumeration.nextElement());
		}

		mTabs = sortStringArray(mTabs);

		mAdapter = new ExamListsPagerAdapter(getActivity().getSupportFragmentManager());

		mPager = (ToggleViewPager) _view.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		TitlePageIndicator indicator = (TitlePageIndicator) _view
				.findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		
		// The adapter offers at most one page in landscape, so the indicator is hidden and swiping
		// is turned off.
		if (getResources().getBoolean(R.bool.landscape)) {
			indicator.setVisibility(View.GONE);
			mPager.setSwipeableState(false);
		}

		return _view;
	}

	/**
	 * Sorts the list in place with the largest year first and returns it, for example [2012, 2014,
	 * 2013] becomes [2014, 2013, 2012]; null or empty input returns a new empty list.
	 */
	private List<Integer> sortStringArray(
			List<Integer> array) {
		if (array != null && array.size() > 0) {
			// newest year first
			Collections.sort(array, new Comparator<Integer>() {
				@Override
				public int compare(Integer year1, Integer year2) {
					return year2 - year1;
				}
			});
		} else {
			array = new ArrayList<Integer>();
		}
		return array;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_exams_actions, menu);
		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		
		_searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		_searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		
		_searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				Log.i(TAG, "CLOSED SEARCH");
				return true;
			}
		});

		// The expand and collapse listener is installed only when SDK_INT is greater than 13.
		if (Build.VERSION.SDK_INT > 13) {
			MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() { 
		        @Override 
		        public boolean onMenuItemActionExpand(MenuItem item) { 
		        	return true;
		        } 
		 
		        @Override 
		        public boolean onMenuItemActionCollapse(MenuItem item) {
		        	// Collapsing the search relaunches ExamsListActivity with ACTION_SEARCH and
		        	// clear=true, so the list is rebuilt with the search cleared.
		        	_searchView.clearFocus();
		        	Intent intent = new Intent(getActivity(), ExamsListActivity.class);
		        	intent.setAction(Intent.ACTION_SEARCH);
		        	intent.putExtra("clear", true);
		        	startActivity(intent);
		        	getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
		        	return true;
		        } 
		    });
		}
		
		_searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// The first text change returns false and only flips this flag; every later change is
			// logged and returns true. For example, changes "a" then "ab" give false, then log
			// "ab" and return true.
			boolean _first = true;
			
			@Override
			public boolean onQueryTextSubmit(String newText) {
				if(searchItem != null) Log.i("onQueryTextSubmit", searchItem.toString());
				// Returning false lets SearchView run its default submit, which sends the search
				// intent described by the searchable info set above.
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				boolean retorno = false;
				if (_first)
					_first = !_first;
				else {
					Log.i(TAG, newText);
					retorno = true;
				}

				return retorno;
			}
		});
		Log.i(TAG, "submit button:" + Boolean.toString(_searchView.isSubmitButtonEnabled()));

		super.onCreateOptionsMenu(menu, inflater);
	}
	
	public boolean onOptionsItemSelected (MenuItem item){
		// The filter hides the action bar and adds a FilterFragment over android.R.id.content; the
		// transaction is not added to the back stack.
		if (item.getItemId() == R.id.action_bar_action_filter){
			FragmentManager fManager = getActivity().getSupportFragmentManager();
			FilterFragment filterFrgmt = new FilterFragment();
			((ActionBarActivity)getActivity()).getSupportActionBar().hide();
			FragmentTransaction ftran = fManager.beginTransaction();
			ftran.add(android.R.id.content, filterFrgmt);
			ftran.commit();
		}		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		
		super.onStart();
	}


	@Override
	public void updateContent(Hashtable<Integer, ArrayList<ExamInfo>> hashTable) {
		// Null tables are ignored, and so is any table that arrives before onCreateView has set
		// the connection flag.
		if (hashTable != null && _hasConnection) {
			mExams = hashTable;
			mTabs.clear();
			Enumeration<Integer> enumeration = mExams.keys();
			while (enumeration.hasMoreElements()) {
				mTabs.add(enumeration.nextElement());
			}
			
			// The return value is assigned because sortStringArray returns a new list when the
			// list is empty.
			mTabs = sortStringArray(mTabs);
			// getItemPosition returns POSITION_NONE, so this call recreates every page from the
			// new mTabs.
			mAdapter.notifyDataSetChanged();
			if(examListListener!=null)
				examListListener.updateContent(mExams);
		}
	}
	
	 private class ExamListsPagerAdapter extends FragmentStatePagerAdapter {
	        public ExamListsPagerAdapter(FragmentManager fm) {
	            super(fm);
	        }

	        public Fragment getItem(int pos) {
	        	ExamListTabFragment examListTabFrag = new ExamListTabFragment();
	        	// Each new page becomes the forwarding listener, so updates reach only the page
	        	// created last.
	        	registerListener(examListTabFrag);
	        	Bundle examsArrayBundle = new Bundle();
	        	
	        	// in landscape a single page shows every year
	        	if(getResources().getBoolean(R.bool.landscape)){
	        		// Every year as text in mTabs order, for example [2014, 2013] becomes {"2014",
	        		// "2013"}.
	        		String[] mTabsStringArray = new String[mTabs.size()];
	        		for (int i = 0; i < mTabs.size(); i ++)
	        			mTabsStringArray[i] = String.valueOf(mTabs.get(i));
	        		examsArrayBundle.putStringArray("examlist_examyear", mTabsStringArray);
	        	}
	        	else
	        		examsArrayBundle.putStringArray("examlist_examyear", new String[]{String.valueOf(mTabs.get(pos))});
				
	        	examListTabFrag.setArguments(examsArrayBundle);
	        	
	            return examListTabFrag;
	        }

	        @Override
	        public int getItemPosition(Object object) {
	            // POSITION_NONE makes notifyDataSetChanged drop and rebuild all pages, not just
	            // reuse them.
	            return POSITION_NONE;
	        }

	        @Override
	        public int getCount() {
	            // Landscape gives 1 page when any year exists and 0 when none does; portrait gives
	            // one page per year, for example 3 years give 3 pages.
	            return getResources().getBoolean(R.bool.landscape) ? Math.min(mTabs.size(), 1) : mTabs.size();
	        }

	        @Override
	        public CharSequence getPageTitle(int pos) {
	            // The title is the year; in landscape only position 0 exists, so the title is the
	            // newest year.
	            return String.valueOf(mTabs.get(pos));
	        }
	    }
	 
	 
	@Override
	public void registerListener(IExamListListener listener) {
		// Overwrites any earlier listener; only one is kept.
		this.examListListener = listener;		
	}
}
