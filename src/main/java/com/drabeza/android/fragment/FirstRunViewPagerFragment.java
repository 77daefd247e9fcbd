/*
 * Runs one page of a first-run flow, picked by the "layout" argument: a finish page that logs an
 * event, a state list, an interest list, or an agenda page with seven day buttons and a time
 * field. List taps toggle a check drawable on the row and save the whole selection to shared
 * preferences in List.toString form, which onCreateView parses back on the next page. Agenda taps
 * update the static selected list, redraw the summary text and schedule or cancel a weekly
 * AlarmManager broadcast to DrabezaReceiver per weekday through setAgendaAlarm. The day buttons
 * and selected are static, so the static readDays and buildString need an agenda page to have been
 * created first. onStop ends the Flurry session, may schedule the agenda alarms, and initializes
 * the Hermes SDK with the saved states and interests. TimePickerFragment reports a picked time to
 * mTimeSetListener, which saves it and reschedules.
 */
package com.drabeza.android.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.adapter.FirstRunListAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.helper.DrabezaReceiver;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.InitObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FirstRunViewPagerFragment extends Fragment {

	ListView interestsList;
	ListView stateList;
	private String[] interests;
	private String[] states;
	ArrayAdapter<String> interestsAdapter;
	ArrayAdapter<String> stateAdapter;
	private TextView time;
	/**
	 * Layout resource id read from the "layout" argument; it selects which branch of onCreateView
	 * builds the page and, in onStop, whether agenda alarms are scheduled.
	 */
	int resourceView;
	/**
	 * Per-instance flag, turned true by the first non-cancelling setAgendaAlarm call; once true,
	 * onStop skips its own scheduling loop, so alarms set by taps or by the time picker are left
	 * as they are.
	 */
	private boolean alarmSet = false;
	/**
	 * Holds the broadcast built by the latest setAgendaAlarm call; its request code is that call's
	 * dayCode.
	 */
	private PendingIntent pendingIntent;
	/**
	 * Fetched when the fragment is constructed and initialized in onStop with the saved states and
	 * interests.
	 */
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	// AGENDA fields
	
	private static RobotoLightTextView resultingDays;
	/**
	 * Reassigned by each agenda page created, so the static readDays and buildString see the
	 * newest page's buttons. Each button's tag encodes its state: "n" unselected, "s" selected,
	 * and null (never toggled) is handled as selected by both the click and the touch listeners.
	 */
	private static Button dom;
	private static Button seg;
	private static Button ter;
	private static Button qua;
	private static Button qui;
	private static Button sex;
	private static Button sab;
	/**
	 * Texts of the selected day buttons; the click handlers, readDays, buildString, onStop and the
	 * time listener all read or change this one list.
	 */
	private static ArrayList<String> selected;
	/**
	 * Set to the agenda page on creation so that a recreated TimePickerFragment can reach its
	 * mTimeSetListener.
	 */
	private static FirstRunViewPagerFragment agendaPage;
	/**
	 * Text color of an unselected day button, read once when the agenda page is built.
	 */
	private static int bColor;

	/**
	 * Shared by all pages and replaced with a fresh list from preferences on every onCreateView,
	 * whichever layout is shown.
	 */
	public static List<String> selectedInterests;
	public static List<String> selectedStates;
	
	/**
	 * Preference texts in List.toString form; onStop reads them again because taps on the list
	 * pages change them after creation.
	 */
	private String selectedStatesString;
	private String selectedInterestsString;

	
	View _view;

	/**
	 * Every page first reloads the state and interest selections; only then does the layout id
	 * choose between the finish event, the state list, the interest list or the agenda.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// The bundle must hold the layout resource id under "layout"; it is inflated without
		// further checks.
		final Bundle args = getArguments();

		resourceView = args.getInt("layout");

		_view = inflater.inflate(resourceView, container, false);

		// Stored text looks like "[A, B]": cutting the first and last character leaves "A, B", and
		// splitting on ", " gives the entries "A" and "B". A missing value or "[]" means nothing
		// is chosen.
		selectedStatesString = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("StateFilter", "");
		selectedInterestsString = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("Interest", "");
		if (!selectedInterestsString.equals("") && !selectedInterestsString.equals("[]")) {
			// Wrapped in an ArrayList because Arrays.asList returns a fixed-size list, and the
			// item listeners add and remove entries.
			selectedInterests = new ArrayList<String>(Arrays.asList(selectedInterestsString.substring(1, selectedInterestsString.length() - 1).split(", ")));
		} else {
			selectedInterests = new ArrayList<String>();
		}

		if (!selectedStatesString.equals("") && !selectedStatesString.equals("[]")) {
			selectedStates = new ArrayList<String>(Arrays.asList(selectedStatesString.substring(1, selectedStatesString.length() - 1).split(", ")));
		} else {
			selectedStates = new ArrayList<String>();
		}
		
		// Reaching the final page counts as finishing the first run; the event name is suffixed
		// with the app name from the pdf library resources.
		if (resourceView == R.layout.layout_firstrun_final_fragment){
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("close_status", "finished");
			FlurryAgent.logEvent(getString(R.string.flurry_firstrun_finish)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), hash);
		}
		
		if (resourceView == R.layout.layout_firstrun_statelist_fragment) {
			stateList = (ListView) _view.findViewById(R.id.firstRunStatelistView);
			states = getResources().getStringArray(R.array.states);

			// Each row is a LinearLayout whose first child is the TextView that the click listener
			// toggles.
			stateAdapter = new FirstRunListAdapter(getActivity(),
					R.layout.layout_firstrun_list_item, states, true);
			stateList.setAdapter(stateAdapter);

			stateList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// The selection lives in the row view itself: a drawable in the right slot
					// (index 2 of left, top, right, bottom) marks a checked row, so a row without
					// one becomes selected and gains the check.
					if (((TextView) ((LinearLayout)v).getChildAt(0)).getCompoundDrawables()[2] == null) {
						((TextView) ((LinearLayout)v).getChildAt(0))
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										getResources().getDrawable(
												R.drawable.bullet_melhore_desempenho_check),
										null);
						selectedStates.add(((TextView) ((LinearLayout)v).getChildAt(0)).getText().toString());
						// The whole list is rewritten on each tap, and commit writes
						// synchronously, so the stored "StateFilter" text matches selectedStates
						// as soon as the tap returns.
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("StateFilter", selectedStates.toString()).commit();
						
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_state", ((TextView) ((LinearLayout)v).getChildAt(0)).getText().toString());
						// Only selections are logged to Flurry; deselections are not.
						FlurryAgent.logEvent(getString(R.string.flurry_selected_state)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						((TextView) ((LinearLayout)v).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, null,
								null);
						// Removes the first entry equal to the row text, then rewrites the
						// preference from the shortened list.
						selectedStates.remove(((TextView) ((LinearLayout)v).getChildAt(0)).getText().toString());
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("StateFilter", selectedStates.toString()).commit();

						System.out.println("deselect: "+  selectedStates.toString());
								
					}
				}
			});
		} else if (resourceView == R.layout.layout_firstrun_list_fragment) {
			// Same check-drawable toggle as the state list, but the selection is saved under
			// "Interest" instead of "StateFilter".
			interests = getResources().getStringArray(R.array.interestareas);
			interestsList = (ListView) _view.findViewById(R.id.interestslistView);
			interestsAdapter = new FirstRunListAdapter(getActivity(), R.layout.layout_firstrun_list_item, interests, false);

			interestsList.setAdapter(interestsAdapter);
			interestsList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					if (((TextView) ((LinearLayout)v).getChildAt(0)).getCompoundDrawables()[2] == null) {
						((TextView) ((LinearLayout)v).getChildAt(0))
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										getResources().getDrawable(
												R.drawable.bullet_melhore_desempenho_check),
										null);
						selectedInterests.add(((TextView) ((LinearLayout)v).getChildAt(0)).getText().toString());
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("Interest", selectedInterests.toString()).commit();
						
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_interest", ((TextView) ((LinearLayout)v).getChildAt(0)).getText().toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_interest)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						((TextView) ((LinearLayout)v).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, null,
								null);
						selectedInterests.remove(((TextView) ((LinearLayout)v).getChildAt(0)).getText().toString());
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("Interest", selectedInterests.toString()).commit();
						
					}
				}
			});
		}

		
		// AGENDA
		
		else if (resourceView == R.layout.layout_firstrun_agenda_fragment) {
			
			agendaPage = this;
			resultingDays = (RobotoLightTextView) _view.findViewById(R.id.firstRunResultingDays);
			
			dom = (Button) _view.findViewById(R.id.firstRundom);
			seg = (Button) _view.findViewById(R.id.firstRunseg);
			ter = (Button) _view.findViewById(R.id.firstRunter);
			qua = (Button) _view.findViewById(R.id.firstRunqua);
			qui = (Button) _view.findViewById(R.id.firstRunqui);
			sex = (Button) _view.findViewById(R.id.firstRunsexta);
			sab = (Button) _view.findViewById(R.id.firstRunsab);
			bColor = getResources().getColor(R.color.lightgrey);
			
			// Default schedule: seg through sex start selected; dom and sab do not. readDays then
			// drops any day missing from the saved "AgendaDays" text and adds a saved dom or sab.
			// When nothing is saved, its fallback is built from these defaults, so the five days
			// stay selected.
			selected = new ArrayList<String>();
			selected.add((String) seg.getText());
			selected.add((String) ter.getText());
			selected.add((String) qua.getText());
			selected.add((String) qui.getText());
			selected.add((String) sex.getText());
			
			// With no saved time, the field shows the current hour with zero minutes, from
			// getRealTime.
			String savedTime = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("AgendaTime", getRealTime());

			// Must come after the button lookups and the default list above, because readDays
			// reads those static fields and edits selected in place.
			readDays(getActivity());
			
			time = (TextView) _view.findViewById(R.id.firstRunTime);
			time.setText(savedTime);

			time.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is handed over directly; TimePickerFragment falls back to
					// agendaPage only when a recreated dialog has lost it.
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					TimePickerFragment timePickerDialog = new TimePickerFragment();
					timePickerDialog.listener = mTimeSetListener;
					timePickerDialog.show(fm, "time_picker");
				}
			});

			// The tag decides the toggle: "n" selects the day and schedules its weekly alarm
			// (dayCode 1, Sunday), "s" deselects it and cancels the alarm. A null tag counts as
			// selected, so the first tap on a never-toggled day deselects it.
			dom.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (dom.getTag()!= null) {		                	
	                    if (dom.getTag().equals("n")) {
	                        selected.add((String) dom.getText());
	                        dom.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
	                       	dom.setTag("s");
	                       	dom.setTextColor(getActivity().getResources().getColor(R.color.agenda_selected_day_text_color));
	                       	setAgendaAlarm(getActivity(), 1, false);
	                    } else {
	                    	selected.remove((String) dom.getText());
	                    	dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                     	dom.setTag("n");
	                     	dom.setTextColor(bColor);
	                     	setAgendaAlarm(getActivity(), 1, true);
	                    }
                	} else {
	                   	selected.remove((String)dom.getText());
	                        dom.setTag("n");
	                        dom.setTextColor(bColor);
	                        dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                        setAgendaAlarm(getActivity(), 1, true);

                	}
                    // Summary and both preferences are refreshed after each tap; saving the shown
                    // time as well keeps "AgendaTime" set even when the picker was never used.
                    resultingDays.setText(buildString(selected));
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();

                }
            });
			
			// Touch feedback only: DOWN shows the highlight, and UP or CANCEL restores the
			// background from the tag. Returning false leaves the event to the button, so the
			// click listener still fires after UP and then draws the toggled background.
			dom.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
	
						dom.setBackgroundResource(R.drawable.bullet_agenda_hl);
						break;
	
					case MotionEvent.ACTION_UP:
						
						if (dom.getTag()!= null) { 
							if (dom.getTag().equals("n")) {
								dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								dom.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
								dom.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
	
					case MotionEvent.ACTION_CANCEL:
						
						if (dom.getTag()!= null) { 
							if (dom.getTag().equals("n")) {
								dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								dom.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
							dom.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
					}
					return false;
				}
			});
	
			// Same press feedback as dom, driven by seg's tag.
			seg.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
	
						seg.setBackgroundResource(R.drawable.bullet_agenda_hl);
						break;
	
					case MotionEvent.ACTION_UP:
						
						if (seg.getTag()!= null) { 
							if (seg.getTag().equals("n")) {
								seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								seg.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
								seg.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
	
					case MotionEvent.ACTION_CANCEL:
						
						if (seg.getTag()!= null) { 
							if (seg.getTag().equals("n")) {
								seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								seg.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
							seg.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
					}
					return false;
				}
			});	
			
			// Same toggle as dom for seg, with dayCode 2 (Monday).
			seg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (seg.getTag()!= null) {		                	
	                    if (seg.getTag().equals("n")) {
	                        selected.add((String) seg.getText());
	                        seg.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
	                       	seg.setTag("s");
	                       	seg.setTextColor(getActivity().getResources().getColor(R.color.agenda_selected_day_text_color));
	                       	setAgendaAlarm(getActivity(), 2, false);
	                    } else {
	                    	selected.remove((String) seg.getText());
	                    	seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                     	seg.setTag("n");
	                     	int bColor = getResources().getColor(R.color.lightgrey);
	                     	seg.setTextColor(bColor);
	                     	setAgendaAlarm(getActivity(), 2, true);
	                    }
                	} else {
	                   	selected.remove((String)seg.getText());
	                        seg.setTag("n");
	                        seg.setTextColor(bColor);
	                        seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                        setAgendaAlarm(getActivity(), 2, true);

                	}
                    resultingDays.setText(buildString(selected));
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();

                }
            });
			
			// Same toggle as dom for ter, with dayCode 3 (Tuesday).
			ter.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (ter.getTag()!= null) {		                	
                		if (ter.getTag().equals("n")) {
	                        selected.add((String) ter.getText());
	                        ter.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
	                        ter.setTag("s");
	                        ter.setTextColor(getActivity().getResources().getColor(R.color.agenda_selected_day_text_color));
	                        setAgendaAlarm(getActivity(), 3, false);
                		} else{
	                        selected.remove((String) ter.getText());
	                        ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                        ter.setTag("n");
	                        int bColor = getResources().getColor(R.color.lightgrey);
	                        ter.setTextColor(bColor);
	                      	setAgendaAlarm(getActivity(), 3, true);
	                    }
                	} else {
	                   	selected.remove((String)ter.getText());
	                    ter.setTag("n");
	                    ter.setTextColor(bColor);
	                    ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                    setAgendaAlarm(getActivity(), 3, true);

                	}
                    resultingDays.setText(buildString(selected));
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();

                }
            });
			
			// Same press feedback as dom, driven by ter's tag.
			ter.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
	
						ter.setBackgroundResource(R.drawable.bullet_agenda_hl);
						break;
	
					case MotionEvent.ACTION_UP:
						
						if (ter.getTag()!= null) { 
							if (ter.getTag().equals("n")) {
								ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								ter.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
								ter.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
	
					case MotionEvent.ACTION_CANCEL:
						
						if (ter.getTag()!= null) { 
							if (ter.getTag().equals("n")) {
								ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								ter.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
							ter.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
					}
					return false;
				}
			});	
			
			// Same toggle as dom for qua, with dayCode 4 (Wednesday).
			qua.setOnClickListener(new OnClickListener() {
		
	            @Override
	            public void onClick(View v) {
	            	if (qua.getTag()!= null) {		                	
	                	if (qua.getTag().equals("n")) {
		                    selected.add((String) qua.getText());
		                    qua.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
		                    qua.setTag("s");
		                    qua.setTextColor(getActivity().getResources().getColor(R.color.agenda_selected_day_text_color));
		                    setAgendaAlarm(getActivity(), 4, false);

	                	} else {
		                    selected.remove((String) qua.getText());
		                    qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
		                    qua.setTag("n");
		                    int bColor = getResources().getColor(R.color.lightgrey);
		                    qua.setTextColor(bColor);
		                    setAgendaAlarm(getActivity(), 4, true);

	                	}
                	} else {
	                   	selected.remove((String)qua.getText());
	                    qua.setTag("n");
	                    qua.setTextColor(bColor);
	                    qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                    setAgendaAlarm(getActivity(), 4, true);

                	}
                    resultingDays.setText(buildString(selected));
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();

	            }
	        });
			
			// Same press feedback as dom, driven by qua's tag.
			qua.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
	
						qua.setBackgroundResource(R.drawable.bullet_agenda_hl);
						break;
	
					case MotionEvent.ACTION_UP:
						
						if (qua.getTag()!= null) { 
							if (qua.getTag().equals("n")) {
								qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								qua.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
								qua.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
	
					case MotionEvent.ACTION_CANCEL:
						
						if (qua.getTag()!= null) { 
							if (qua.getTag().equals("n")) {
								qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								qua.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
							qua.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
					}
					return false;
				}
			});	
			
			// Same toggle as dom for qui, with dayCode 5 (Thursday).
			qui.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (qui.getTag()!= null) {		                	
	                    if (qui.getTag().equals("n")) {
	                        selected.add((String) qui.getText());
	                        qui.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
	                       	qui.setTag("s");
	                       	qui.setTextColor(getActivity().getResources().getColor(R.color.agenda_selected_day_text_color));
	                       	setAgendaAlarm(getActivity(), 5, false);

	                    } else {
	                    	selected.remove((String) qui.getText());
	                    	qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                     	qui.setTag("n");
	                     	int bColor = getResources().getColor(R.color.lightgrey);
	                     	qui.setTextColor(bColor);
	                     	setAgendaAlarm(getActivity(), 5, true);

	                    }
                	} else {
	                   	selected.remove((String)qui.getText());
	                        qui.setTag("n");
	                        qui.setTextColor(bColor);
	                        qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                   	setAgendaAlarm(getActivity(), 5, true);

                	}

                    resultingDays.setText(buildString(selected));
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
                }
           });
			
			// Same press feedback as dom, driven by qui's tag.
			qui.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
	
						qui.setBackgroundResource(R.drawable.bullet_agenda_hl);
						break;
	
					case MotionEvent.ACTION_UP:
						
						if (qui.getTag()!= null) { 
							if (qui.getTag().equals("n")) {
								qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								qui.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
								qui.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}	
						break;
	
	
					case MotionEvent.ACTION_CANCEL:
						
						if (qui.getTag()!= null) { 
							if (qui.getTag().equals("n")) {
								qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								qui.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
							qui.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
					}
					return false;
				}
			});	
			
			// Same toggle as dom for sex, with dayCode 6 (Friday).
			sex.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (sex.getTag()!= null) {		                	
	                    if (sex.getTag().equals("n")) {
	                        selected.add((String) sex.getText());
	                        sex.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
	                       	sex.setTag("s");
	                       	sex.setTextColor(getActivity().getResources().getColor(R.color.agenda_selected_day_text_color));
	                       	setAgendaAlarm(getActivity(), 6, false);

	                    } else {
	                    	selected.remove(sex.getText());
	                    	sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                     	sex.setTag("n");
	                     	int bColor = getResources().getColor(R.color.lightgrey);
	                     	sex.setTextColor(bColor);
	                     	setAgendaAlarm(getActivity(), 6, true);

	                    }
                	} else {
	                   	selected.remove((String)sex.getText());
	                        sex.setTag("n");
	                        sex.setTextColor(bColor);
	                        sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                   	setAgendaAlarm(getActivity(), 6, true);

                	}

                    resultingDays.setText(buildString(selected));
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
                }
           });
			
			// Same press feedback as dom, driven by sex's tag.
			sex.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
	
						sex.setBackgroundResource(R.drawable.bullet_agenda_hl);
						break;
	
					case MotionEvent.ACTION_UP:
						
						if (sex.getTag()!= null) { 
							if (sex.getTag().equals("n")) {
								sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								sex.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
								sex.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
	
					case MotionEvent.ACTION_CANCEL:
						
						if (sex.getTag()!= null) { 
							if (sex.getTag().equals("n")) {
								sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								sex.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
							sex.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}  
						break;
	
					}
					return false;
				}
			});	
			
			// Same toggle as dom for sab, with dayCode 7 (Saturday).
			sab.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (sab.getTag()!= null) {		                	
	                    if (sab.getTag().equals("n")) {
	                        selected.add((String) sab.getText());
	                        sab.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
	                       	sab.setTag("s");
	                       	sab.setTextColor(getActivity().getResources().getColor(R.color.agenda_selected_day_text_color));
	                       	setAgendaAlarm(getActivity(), 7, false);

	                    } else {
	                    	selected.remove((String) sab.getText());
	                    	sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
	                     	sab.setTag("n");
	                     	sab.setTextColor(bColor);
	                     	setAgendaAlarm(getActivity(), 7, true);

	                    }
                	} else {
	                    	selected.remove((String)sab.getText());
	                        sab.setBackgroundResource (R.drawable.bullet_agenda_inativo);
	                        sab.setTag("n");
	                        sab.setTextColor(bColor);
	                    	setAgendaAlarm(getActivity(), 7, true);

                	}

                    resultingDays.setText(buildString(selected));
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
                	PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
                }
           });
			
			// Same press feedback as dom, driven by sab's tag.
			sab.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
			
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
	
						sab.setBackgroundResource(R.drawable.bullet_agenda_hl);
						break;
	
					case MotionEvent.ACTION_UP:
						
						if (sab.getTag()!= null) { 
							if (sab.getTag().equals("n")) {
								sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								sab.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
							sab.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
	
					case MotionEvent.ACTION_CANCEL:
						
						if (sab.getTag()!= null) { 
							if (sab.getTag().equals("n")) {
								sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
							} else {
								sab.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
							}
						} else {
							sab.setBackgroundResource(R.drawable.bullet_firstrun_agenda_ativo);
						}
						break;
	
					}
	
					return false;
				}
			});	

		}

		return _view;
	}
	

	/**
	 * The pattern has a literal "00" in the minute slot, so 14:37 becomes "14:00"; HH gives
	 * 24-hour hours, which the colon-split parsing in setAgendaAlarm accepts.
	 */
	public static String getRealTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:00");
		String currentDateAndTime = sdf.format(new Date());

		return currentDateAndTime;
	}

	/**
	 * Static, so it reads the static buttons and selected of the last agenda page created; without
	 * them it throws NullPointerException. It removes the days missing from the saved text and
	 * adds a saved Dom or Sáb, which the default list lacks. Each check rebuilds its fallback from
	 * the current selected.
	 */
	public static void readDays(Context context) {


		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", 
				buildString(selected)).contains(" Dom")) {
			selected.remove((String) dom.getText());
			dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			dom.setTag("n");
			dom.setTextColor(bColor);
		} else {
			// The added Sunday keeps its null tag, which the click and touch listeners treat as
			// selected.
			selected.add((String) dom.getText());
		}

		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", 
				buildString(selected)).contains(" Seg")) {
			selected.remove((String) seg.getText());
			seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			seg.setTag("n");
			seg.setTextColor(bColor);
		}

		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", 
				buildString(selected)).contains(" Ter")) {
			selected.remove((String) ter.getText());
			ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			ter.setTag("n");
			ter.setTextColor(bColor);

		}

		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", 
				buildString(selected)).contains(" Qua")) {
			selected.remove((String) qua.getText());
			qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			qua.setTag("n");
			qua.setTextColor(bColor);

		}

		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", 
				buildString(selected)).contains(" Qui")) {



			selected.remove((String) qui.getText());

			qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);

			qui.setTag("n");
			qui.setTextColor(bColor);

		}

		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", 
				buildString(selected)).contains(" Sex")) {
			selected.remove((String) sex.getText());
			sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			sex.setTag("n");
			sex.setTextColor(bColor);

		}

		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", 
				buildString(selected)).contains(" Sáb")) {
			selected.remove((String) sab.getText());
			sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			sab.setTag("n");
			sab.setTextColor(bColor);

		} else {
			selected.add((String) sab.getText());
		}
		
		// buildString already returns "" for an empty list, so both branches show the same text.
		if (selected.size() == 0) {
			resultingDays.setText("");
		} else {
			resultingDays.setText(buildString(selected));
		}
	}
	
	/**
	 * Schedules (cancel false) or cancels (cancel true) the weekly alarm for one weekday at the
	 * time shown in the time view. dayCode doubles as the PendingIntent request code, so each
	 * weekday has its own alarm slot. The fragment must be attached, since AlarmManager comes from
	 * getActivity().
	 */
	public void setAgendaAlarm(Context context, final int dayCode, boolean cancel) {
		
		Calendar c = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
				
		// dayCode uses Calendar.DAY_OF_WEEK numbering, where 1 is SUNDAY and 7 is SATURDAY. When
		// dayCode equals today, no days are added and the alarm is set for today at the chosen
		// time, or a week later when that time has already passed, because AlarmManager fires a
		// trigger time that has already passed right away.
		int day = now.get(Calendar.DAY_OF_WEEK);
		
		// move forward to the next occurrence of the requested weekday
		if (day!=dayCode){
			if (dayCode>day){
				// Example: today Wednesday (4), dayCode 6: (6 - 4 + 7) % 7 = 2 days ahead, so
				// Friday.
				int daysUntil = (dayCode - day+7)%7;
				now.add(Calendar.DAY_OF_YEAR, (daysUntil));
			} else {
				// Reduces to dayCode - day + 7; for example, today Friday (6), dayCode 2: 7 - 6 -
				// 5 + 7 = 3 days ahead, so Monday.
				int daysUntil = 7 - day - (7 - dayCode)+7;
				now.add(Calendar.DAY_OF_YEAR, (daysUntil%7));	
			}
		}
		
		// The shifted date is printed as yyyy-MM-dd and read back by position: characters 0 to 3
		// are the year, 5 and 6 the month, 8 onward the day. The month is reduced by 1 because
		// Calendar months start at 0.
		Date date = now.getTime();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String deviceCurrentDateString = simpleDateFormat.format(date);
		
		int year = Integer.parseInt(deviceCurrentDateString.substring(0, 4));
		int month = Integer.parseInt(deviceCurrentDateString.substring(5, 7)) - 1;
		int dayOfMonth = Integer.parseInt(deviceCurrentDateString.substring(8, deviceCurrentDateString.length()));

		// c still holds the current moment, so only the fields set here change.
		c.set(Calendar.MONTH, month);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// The time text must be digits on both sides of a colon, e.g. "07:30" gives hour 7 and
		// minute 30; text without a colon or with a non-number throws.
		c.set(Calendar.HOUR_OF_DAY,
				Integer.parseInt(time.getText().toString().substring(0, time.getText().toString().indexOf(":"))));
		c.set(Calendar.MINUTE, Integer.parseInt(time.getText().toString().substring(time.getText().toString().indexOf(":") + 1, time.getText().toString().length())));
		c.set(Calendar.SECOND, 0);
		// Example: on a Monday at 18:00, dayCode 2 with time "08:00" lands on this morning, which
		// has passed, so the trigger moves to next Monday at 08:00.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DAY_OF_YEAR, 7);
		}
		date = c.getTime();
		
		// nextTime travels in the broadcast as the "agendaTime" extra and appears in the log
		// lines.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String nextTime = dateFormat.format(date);
		
		AlarmManager alarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);
		Intent myIntent = new Intent(context, DrabezaReceiver.class);
		myIntent.putExtra("agendaTime", nextTime);
		// FLAG_UPDATE_CURRENT keeps one PendingIntent per request code and replaces its extras, so
		// rescheduling a day replaces that day's earlier alarm instead of adding a second one.
		pendingIntent = PendingIntent.getBroadcast(context, dayCode,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (cancel) {
			// Built with the same request code and Intent, so it matches the day's existing
			// PendingIntent; the alarm is cancelled in AlarmManager and then the PendingIntent
			// itself is cancelled.
			PendingIntent pIntent = PendingIntent.getBroadcast(context, dayCode,
					myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pIntent);
			pIntent.cancel();
			
			Log.i("AgendaActivity", "Alarme de " + dayCode
					+ "a feira, dia "
					+ nextTime + " cancelada");
		} else {
			Log.i("AgendaActivity", "Alarme agendada para "+dayCode+"a feira, dia "+nextTime);
		}
		// RTC uses wall-clock time and does not wake the device. INTERVAL_DAY * 7 repeats the
		// alarm once a week. A cancelled day gets no new alarm.
		if (!cancel)
			alarmManager.setRepeating(AlarmManager.RTC, c.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY * 7, pendingIntent);
		
		if (!cancel && !alarmSet)
			alarmSet = true;
	}
	
	public static String buildString(ArrayList<String> array) {
	    String result = "";
	    if (array.contains(dom.getText().toString())) {
            result = result.concat(" Dom,");
	    }
	    
	    if (array.contains(seg.getText().toString())) {
            result = result.concat(" Seg,");
	    }
	    
	    if (array.contains(ter.getText().toString())) {
            result = result.concat(" Ter,");
	    }
	    
	    if (array.contains(qua.getText().toString())) {
            result = result.concat(" Qua,");
	    }
	    
	    if (array.contains(qui.getText().toString())) {
            result = result.concat(" Qui,");
	    }
	    
	    if (array.contains(sex.getText().toString())) {
            result = result.concat(" Sex,");
	    }
	    
	    if (array.contains(sab.getText().toString())) {
            result = result.concat(" Sáb,");
	    }

	    
	    // With no day selected the result is "" without prefix or period, and callers store or
	    // show it as is.
	    if (result.equals("")) {
	        return "";
	    }

	    // Drops the trailing comma that the last day name added.
	    result = result.substring(0, result.length() - 1);
	    
	    String prefix = "Toda";
	    
	    if ((result.startsWith(" Dom")) || (result.startsWith(" Sáb"))) { 
	    	prefix = "Todo";
	    }
	    	
	    	return prefix + result.concat(".");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	    try
	    {
	        // Class.forName loads and initializes AsyncTask here, on the thread running onStart; a
	        // missing class is only printed.
	        Class.forName("android.os.AsyncTask");
	    }
	    catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    }
	    
		// Opened on each onStart and closed in the matching onStop.
		FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_key));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
		
		// Only the agenda page schedules here, and only when no setAgendaAlarm call scheduled
		// anything during its life. Entries equal to the upper-case names DOM to SÁB map to
		// Calendar codes 1 to 7; other entries are skipped.
		if (resourceView == R.layout.layout_firstrun_agenda_fragment) {
			if (!alarmSet) {
				if (!selected.isEmpty()) {
					for (String day : selected) {
						if (day.equals("DOM")) {
							setAgendaAlarm(getActivity(), 1, false);
						}
						if (day.equals("SEG")) {
							setAgendaAlarm(getActivity(), 2, false);
						}
						if (day.equals("TER")) {
							setAgendaAlarm(getActivity(), 3, false);
						}
						if (day.equals("QUA")) {
							setAgendaAlarm(getActivity(), 4, false);
						}
						if (day.equals("QUI")) {
							setAgendaAlarm(getActivity(), 5, false);
						}
						if (day.equals("SEX")) {
							setAgendaAlarm(getActivity(), 6, false);
						}
						if (day.equals("SÁB")) {
							setAgendaAlarm(getActivity(), 7, false);
						}
					}
				}
			}
		}
		// Read again because list taps changed the preferences after onCreateView; the raw
		// List.toString texts are sent as "Areas" and "States".
		selectedStatesString = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("StateFilter", "");
		selectedInterestsString = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getString("Interest", "");
		HashMap<String, String> userDetailsHashMap = new HashMap<String, String>();
		userDetailsHashMap.put("Areas", selectedInterestsString);
		userDetailsHashMap.put("States", selectedStatesString);
		
		// Hermes settings come from resources; init runs on every onStop of every page, not only
		// the last one.
		InitObject initObject = new InitObject();
		initObject.setContext(getActivity());
		initObject.setHermesApplicationId(getString(R.string.hermesApplicationId));
		initObject.setSenderId(getString(R.string.hermesSenderId));
		initObject.setSandbox(getResources().getBoolean(R.bool.hermesRunSandboxed));
		initObject.setUserDetails(userDetailsHashMap);
		 
		hermesSDK.init(initObject);
		
	}

	
	/**
	 * Handles a picked time: it logs the time, shows it and saves it under "AgendaTime", then
	 * reschedules. setText must come before the loop, because setAgendaAlarm reads the hour and
	 * minute from the time view's text. Each rescheduled day replaces its existing alarm through
	 * the shared request code.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("selected_time", Utils.addZero(hourOfDay)+":"+Utils.addZero(minute));
			FlurryAgent.logEvent(getString(R.string.flurry_selected_time)+"_"+getString(com.drabeza.pdflibrary.R.string.app_name), hash);
	
			time.setText(Utils.addZero(hourOfDay)+":"+Utils.addZero(minute));
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", Utils.addZero(hourOfDay)+":"+Utils.addZero(minute)).commit();
			// resetar os alarmes
			if (!selected.isEmpty()) {
				// Same upper-case name mapping as onStop; entries that match none of the names get
				// no alarm.
				for (String day : selected) {
					if (day.equals("DOM")) {
						setAgendaAlarm(getActivity(), 1, false);
					}
					if (day.equals("SEG")) {
						setAgendaAlarm(getActivity(), 2, false);
					}
					if (day.equals("TER")) {
						setAgendaAlarm(getActivity(), 3, false);
					}
					if (day.equals("QUA")) {
						setAgendaAlarm(getActivity(), 4, false);
					}
					if (day.equals("QUI")) {
						setAgendaAlarm(getActivity(), 5, false);
					}
					if (day.equals("SEX")) {
						setAgendaAlarm(getActivity(), 6, false);
					}
					if (day.equals("SÁB")) {
						setAgendaAlarm(getActivity(), 7, false);
					}
				}
			}
		}
	};
	

	/**
	 * Seleção de hora para o Alarme da agenda. Static with a public no-argument constructor, as
	 * the fragment manager needs to recreate it; the time view hands it mTimeSetListener, to which
	 * the dialog reports the chosen time. After recreation it takes that listener from the last
	 * agenda page created.
	 */
	public static class TimePickerFragment extends DialogFragment {

		/**
		 * Set directly by the agenda page before show; a dialog recreated by the fragment manager
		 * starts with it null.
		 */
		private OnTimeSetListener listener;

		public TimePickerFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			// The picker opens at the current time, not at the saved agenda time.
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// agendaPage is the latest agenda page created, which may not be the one that opened
			// this dialog.
			if (listener == null && agendaPage != null) {
				listener = agendaPage.mTimeSetListener;
			}

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), listener, hour, minute, true);
		}

	}

}
