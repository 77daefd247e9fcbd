/*
 * Runs the later first-run screens as a four-page ViewPager with a circle indicator and next and
 * previous buttons. The pages are child fragments supplied by ScreenSlidePagerAdapter, each
 * showing a different layout. The next button turns into "finish" on the last page. Pressing it
 * there starts the main activity and closes this one. Pressing previous on the first page goes
 * back to FirstRunActivity.
 */
package com.drabeza.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.drabeza.android.activity.FirstRunActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.utility.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class FirstRunNextFragment extends Fragment {

	ViewPager firstRunViewPager;
	PagerAdapter firstRunPagerAdapter;
	View v;

	public FirstRunNextFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/*
		 * Inflate view
		 */
		v = inflater.inflate(R.layout.layout_firstrun_nextscreens_fragment,
				container, false);

		/*
		 * Start ViewPager
		 */
		firstRunViewPager = (ViewPager) v
				.findViewById(R.id.viewPager1Run);

		// The pages are managed by this fragment's child FragmentManager.
		firstRunPagerAdapter = new ScreenSlidePagerAdapter(
				getChildFragmentManager());

		firstRunViewPager.setAdapter(firstRunPagerAdapter);

		final CirclePageIndicator indicator = (CirclePageIndicator) v
				.findViewById(R.id.firstRunIndicator);

		// The indicator follows the pager's pages, and onPageSelected below also sets its current
		// item explicitly.
		indicator.setViewPager(firstRunViewPager);

		final Button next = (Button) v.findViewById(R.id.btn_nextFirstScreen);

		Button prev = (Button) v.findViewById(R.id.btn_previousFirstScreen);

		firstRunViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 3 is the last index of the four pages built in ScreenSlidePagerAdapter. Adding
				// or removing a page means changing this number and the one in the next button's
				// handler.
				if (position == 3) {
					next.setText(getResources().getString(R.string.finish));
				} else {
					next.setText(getResources().getString(
							R.string.secondScreen_btn_next));
				}

				indicator.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the last page the main activity, chosen by Utils, is started with CLEAR_TOP
				// and this activity is finished, ending the first-run flow. Elsewhere the pager
				// moves one page forward.
				if (firstRunViewPager.getCurrentItem() == 3) {
					Intent mainIntent = new Intent(getActivity(), Utils.getMainActivity(getActivity()));
					// CLEAR_TOP removes any activities above an existing instance of the target in
					// the task.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
			    	getActivity().finish();
				} else {
					firstRunViewPager
							.setCurrentItem(firstRunViewPager.getCurrentItem() + 1);
				}
			}
		});

		prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// On the first page, previous starts FirstRunActivity with the same transition and
				// finishes this activity. The decrement below runs in every case.
				if (firstRunViewPager.getCurrentItem() == 0) {
					Intent intent = new Intent(getActivity(),
							FirstRunActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
			    	getActivity().finish();
				}

				firstRunViewPager
						.setCurrentItem(firstRunViewPager.getCurrentItem() - 1);
			}
		});

		return v;
	}

	/**
	 * Creates the four pages once, in its constructor. Each page is a FirstRunViewPagerFragment
	 * told which layout to show through its "layout" argument. getItem returns these same
	 * instances by position, so the page order is the list order.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		ArrayList<Fragment> views = new ArrayList<Fragment>();

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);

			// fragments
			FirstRunViewPagerFragment stateListFragment = new FirstRunViewPagerFragment();
			Bundle stateListArgs = new Bundle();
			stateListArgs.putInt("layout",
					R.layout.layout_firstrun_statelist_fragment);
			stateListFragment.setArguments(stateListArgs);

			FirstRunViewPagerFragment preferenceListFragment = new FirstRunViewPagerFragment();
			Bundle preferenceListArgs = new Bundle();
			preferenceListArgs.putInt("layout",
					R.layout.layout_firstrun_list_fragment);
			preferenceListFragment.setArguments(preferenceListArgs);

			FirstRunViewPagerFragment agendaFragment = new FirstRunViewPagerFragment();
			Bundle agendaArgs = new Bundle();
			agendaArgs.putInt("layout",
					R.layout.layout_firstrun_agenda_fragment);
			agendaFragment.setArguments(agendaArgs);

			FirstRunViewPagerFragment finalFragment = new FirstRunViewPagerFragment();
			Bundle finalArgs = new Bundle();
			finalArgs.putInt("layout", R.layout.layout_firstrun_final_fragment);
			finalFragment.setArguments(finalArgs);

			// Adiciona todos os fragmentos na lista
			views.add(stateListFragment);
			views.add(preferenceListFragment);
			views.add(agendaFragment);
			views.add(finalFragment);
		}

		@Override
		public Fragment getItem(int pos) {
			return views.get(pos);
		}

		@Override
		public int getCount() {

			return views.size();
		}

	}
}
