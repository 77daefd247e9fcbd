/*
 * Builds a filter form with spinners for position, organization, bank and, only in landscape,
 * year. Each spinner's first entry is a placeholder label meaning "no filter". The apply button
 * maps placeholders back to null and resolves the organization's id. It passes everything to
 * ExamsListActivity.setFilterSettings and removes this fragment, while cancel only removes it.
 * Either way, onDestroy shows the activity's action bar again.
 */
package com.drabeza.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.drabeza.android.activity.ExamsListActivity;
import com.drabeza.android.adapter.FilterSpinnerAdapter;
import com.drabeza.android.concursos.R;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements View.OnClickListener {
	private Button filterButton;
	private ActionBar _actionBar;
	private Spinner _spinnerPosition;
	private Spinner _spinnerOrgan;
	private Spinner _spinnerBank;
	private Spinner _spinnerYear;
	/**
	 * Organization ids kept in step, by index, with the organization spinner entries. Index 0
	 * holds null for the placeholder, so a spinner position can be used directly as an index here.
	 */
	private ArrayList<String> organizationsIdOnly;
	
	private ExamsListActivity _activity;
	private View _view;
	private Button cancelButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_activity = (ExamsListActivity) getActivity();

		_view = inflater.inflate(R.layout.layout_filter_fragment, container,
				false);

		cancelButton = (Button) _view.findViewById(R.id.button_cancel);
		filterButton = (Button) _view.findViewById(R.id.button_apply);

		cancelButton.setOnClickListener(this);
		filterButton.setOnClickListener(this);

		_actionBar = _activity.getSupportActionBar();

		/**
		 * Instancia os Spinners.
		 */
		_spinnerPosition = (Spinner) _view.findViewById(R.id.spinner_position);
		FilterSpinnerAdapter positionAdapter;
		
		/**
		 * Position Spinner
		 */
		ArrayList<String> positions = ((ExamsListActivity) _activity)
				.getPositions();
		// The placeholder becomes item 0, which setSelection(0) picks below, so the form opens
		// with no position filter.
		positions.add(0, getString(R.string.position));
		positionAdapter = new FilterSpinnerAdapter(_activity,
				android.R.layout.simple_spinner_item, positions);
		positionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinnerPosition.setAdapter(positionAdapter);

		_spinnerPosition.setSelection(0);

		/**
		 * Organization Spinner
		 */
		
		_spinnerOrgan = (Spinner) _view.findViewById(R.id.spinner_organization);
		
		ArrayList<String> organizers = _activity.getOrganizations();
		ArrayList<String> organizersNameOnly = new ArrayList<String>();
		organizationsIdOnly = new ArrayList<String>();
		
		organizersNameOnly.add(0, getString(R.string.organization));
		organizationsIdOnly.add(0, null);
		
		for(String organization : organizers){
			// Each entry must contain " - ", otherwise lastIndexOf gives -1 and substring throws.
			// Splitting at the last occurrence turns "State Court - North - 12" into the name
			// "State Court - North" and the id "12".
			String organizerName = organization.substring(0, organization.lastIndexOf(" - "));
			String organizationId = organization.substring(organization.lastIndexOf(" - ") + 3);
			organizersNameOnly.add(organizerName);
			organizationsIdOnly.add(organizationId);
		}
		FilterSpinnerAdapter organizerAdapter = new FilterSpinnerAdapter(
				_activity, android.R.layout.simple_spinner_item, organizersNameOnly);
		organizerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinnerOrgan.setAdapter(organizerAdapter);

		_spinnerOrgan.setSelection(0);

		/**
		 * Category Spinner
		 */
		_spinnerBank = (Spinner) _view.findViewById(R.id.spinner_bank);

		ArrayList<String> categories = _activity.getCategories();

		categories.add(0, getString(R.string.bank));

		FilterSpinnerAdapter categoriesAdapter = new FilterSpinnerAdapter(
				_activity, android.R.layout.simple_spinner_item, categories);
		categoriesAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinnerBank.setAdapter(categoriesAdapter);

		_spinnerBank.setSelection(0);

		/**
		 * Year Spinner
		 */
		if (getResources().getBoolean(R.bool.landscape)) {

			_spinnerYear = (Spinner) _view.findViewById(R.id.spinner_year);

			ArrayList<String> years = _activity.getYears();

			years.add(0, getString(R.string.year));

			FilterSpinnerAdapter yearAdapter = new FilterSpinnerAdapter(
					_activity, android.R.layout.simple_spinner_item, years);
			yearAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spinnerYear.setAdapter(yearAdapter);

			_spinnerYear.setSelection(0);
		} else {
			_view.findViewById(R.id.spinner_year).setVisibility(View.GONE);
		}
		return _view;
	}

	@Override
	public void onClick(View view) {

		FragmentManager mFragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();

		// Only the apply and cancel buttons have this listener, so the cast to Button holds. Both
		// branches remove this fragment in one transaction.
		if (((Button) view).equals(filterButton)) {
			mFragmentTransaction.remove(this);

			String position = ((String) _spinnerPosition.getSelectedItem());
			// Any selection whose text equals the placeholder, ignoring case, becomes null,
			// meaning this field is not filtered.
			if (position.equalsIgnoreCase(getString(R.string.position))) {
				position = null;
			}
			
			String organization = ((String) _spinnerOrgan.getSelectedItem());
			int selectedOrganizationId = _spinnerOrgan.getSelectedItemPosition();
			if (organization.equalsIgnoreCase(getString(R.string.organization))) {
				organization = null;
			}
			
			// The spinner position indexes the parallel id list. For example, the second
			// organization parsed sits at position 2 in both lists.
			String organizationFilterId = organization == null ? null : organizationsIdOnly.get(selectedOrganizationId);
			
			String category = ((String) _spinnerBank.getSelectedItem());
			if (category.equalsIgnoreCase(getString(R.string.bank))) {
				category = null;
			}
			
			String selectedYear = _spinnerYear == null ? null : ((String) _spinnerYear.getSelectedItem());
			// With no year spinner, selectedYear is null and stays null. Otherwise only the
			// placeholder text is turned into null.
			String year = selectedYear != null && selectedYear.equalsIgnoreCase(getString(R.string.year)) ? null : selectedYear;

			// The filters are handed to the activity before the removal is committed.
			_activity.setFilterSettings(position, category, organization, year, organizationFilterId);
			mFragmentTransaction.commit();
		} else if (((Button) view).equals(cancelButton)) {
			mFragmentTransaction.remove(this);
			mFragmentTransaction.commit();
		}
	}

	@Override
	public void onDestroy() {
		// The action bar is shown again whenever the fragment is destroyed, whether the user
		// applied or cancelled.
		_actionBar.show();
		super.onDestroy();
	}
}
