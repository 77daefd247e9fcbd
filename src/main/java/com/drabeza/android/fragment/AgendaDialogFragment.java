/*
 * Lets the user pick weekdays and a time of day for a weekly reminder, and schedules one repeating
 * AlarmManager broadcast to DrabezaReceiver for each chosen day. onCreateView wires seven day
 * buttons whose tag ("n" for off, anything else for on) drives a shared selected list of button
 * labels. Each click redraws the summary from buildString, writes "AgendaTime" and "AgendaDays" to
 * the default SharedPreferences, and schedules or cancels that day through setAgendaAlarm. Tapping
 * the time text opens TimePickerFragment, whose result reaches mTimeSetListener, which saves the
 * time and reschedules each selected day; onDismiss reschedules them once more. readDays restores
 * the buttons from the saved days and needs the buttons, bColor and selected set first, while
 * setAgendaAlarm parses the "HH:mm" text of the time view.
 */
package com.drabeza.android.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.concursos.R;
import com.drabeza.android.helper.DrabezaReceiver;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The day buttons, the summary view, bColor and selected are static, so every instance shares
 * them, and the static readDays and buildString work on whatever the latest onCreateView assigned.
 */
public class AgendaDialogFragment extends DialogFragment {

	/**
	 * Root of the inflated layout; the day buttons and the time view are looked up inside it, and
	 * onCreateView returns it.
	 */
	private View _view;

	/**
	 * Set by registerListener and null until then.
	 */
	private AgendaFragmentListener _listener;
	/**
	 * Summary line showing buildString's text, such as "Toda Seg, Ter."; readDays sets it to ""
	 * when no day is selected.
	 */
	private static RobotoLightTextView resultingDays;
	/**
	 * Buttons for Sunday to Saturday in that order. Each button's label is what goes into
	 * selected, and its tag records its state: "n" for off, "s" once a tap turns it on. The click
	 * and touch listeners treat a null tag like on.
	 */
	private static Button dom, seg, ter, qua, qui, sex, sab;
	/**
	 * Light grey text colour for days that are off; onCreateView sets it before readDays uses it.
	 */
	private static int bColor;
	/**
	 * Shows the reminder time as "HH:mm", or as getRealTime's "HH:00". setAgendaAlarm splits this
	 * text at the colon, so the text must keep that shape. It is assigned near the end of
	 * onCreateView, after readDays has run.
	 */
	private RobotoLightTextView time;
	/**
	 * Labels of the days that are on, taken from the button texts. buildString ignores the order
	 * and any duplicates, since it only checks whether each label is present.
	 */
	private static ArrayList<String> selected;
	/**
	 * Becomes true after the first call to setAgendaAlarm on this instance.
	 */
	private boolean alarmSet = false;
	/**
	 * Holds the broadcast built by the latest setAgendaAlarm call and is overwritten on each call.
	 */
	private PendingIntent pendingIntent;

	public AgendaDialogFragment() {
	}

	/**
	 * Inflates the layout and sets up the window. It seeds selected with Monday to Friday and lets
	 * readDays correct that from the saved days before any listener is attached. It then wires the
	 * seven day buttons and the time view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the DialogFragment adds the returned view to its dialog
		// itself.
		_view = inflater.inflate(R.layout.layout_agenda_fragment, container,
				false);

		// Logs app usage
		FlurryAgent.logEvent(getString(R.string.flurry_agenda)
				+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), true);

		// removes the title bar of the dialog window
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// sets the background of the dialog window
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		resultingDays = (RobotoLightTextView) _view
				.findViewById(R.id.resultingDays);
		dom = (Button) _view.findViewById(R.id.dom);
		seg = (Button) _view.findViewById(R.id.seg);
		ter = (Button) _view.findViewById(R.id.ter);
		qua = (Button) _view.findViewById(R.id.qua);
		qui = (Button) _view.findViewById(R.id.qui);
		sex = (Button) _view.findViewById(R.id.sexta);
		sab = (Button) _view.findViewById(R.id.sab);

		// Read once here; readDays and the branches that turn a day off use it for the label
		// colour.
		bColor = getResources().getColor(R.color.lightgrey);

		// A new list on every onCreateView. The five weekday labels are the fallback when nothing
		// has been saved, because readDays then compares against buildString of this list.
		selected = new ArrayList<String>();
		selected.add((String) seg.getText());
		selected.add((String) ter.getText());
		selected.add((String) qua.getText());
		selected.add((String) qui.getText());
		selected.add((String) sex.getText());

		// With nothing saved, the time starts at the current hour with zero minutes, for example
		// "14:00" at 14:37.
		String savedTime = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getString("AgendaTime", getRealTime());

		// Must run after the buttons, bColor and selected are set. It turns off the weekdays
		// missing from the saved text and adds a saved Sunday or Saturday.
		readDays(getActivity());

		/*
		 * SUNDAY
		 */
		dom.setOnClickListener(new View.OnClickListener() {
			// Toggles Sunday. A tag of "n" turns the day on; any other tag, null included, turns
			// it off. Either way the summary and both preferences are rewritten afterwards, so the
			// stored "AgendaDays" text matches selected after each click.
			@Override
			public void onClick(View v) {

				// adds the string to "selected" array and creates the title
				if (dom.getTag() != null) {
					if (dom.getTag().equals("n")) {
						selected.add((String) dom.getText());
						dom.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						dom.setTag("s");
						dom.setTextColor(getActivity().getResources()
								.getColor(
										R.color.agenda_selected_day_text_color));

						// Day code 1 is Calendar.SUNDAY. The codes 1 to 7 used by the seven
						// buttons follow Calendar.DAY_OF_WEEK, which setAgendaAlarm compares with
						// today.
						setAgendaAlarm(getActivity(), 1, false);

						// FLURRY EVENT LOGGER
						HashMap<String, String> hash = new HashMap<String, String>();
						// Records the tapped button's label under "selected_day"; only days being
						// turned on are logged.
						hash.put("selected_day", ((Button) v).getText()
								.toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day)
								+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);

					} else {
						// Removes the first entry equal to the label, and the stop flag cancels
						// the pending broadcast with request code 1.
						selected.remove((String) dom.getText());
						dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						dom.setTag("n");
						dom.setTextColor(bColor);

						setAgendaAlarm(getActivity(), 1, true);

					}
				} else {
					// A button with no tag counts as on, so the first tap turns it off and gives
					// it the "n" tag.
					selected.remove((String) dom.getText());
					dom.setTag("n");
					dom.setTextColor(bColor);
					dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);

					setAgendaAlarm(getActivity(), 1, true);

				}
				// Built from the whole list, not just this day. The same text is then stored as
				// "AgendaDays", which readDays later searches for " Dom" and the other day names.
				resultingDays.setText(buildString(selected));
				// sets the saved time
				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit()
						.putString("AgendaTime", time.getText().toString())
						.commit();
				// sets the saved days
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.edit().putString("AgendaDays", buildString(selected))
						.commit();
			}
		});

		// Only redraws the background: highlighted on press, and back to what the tag says on
		// release or cancel. On release it runs before the click handler, so the background the
		// click handler sets is the one the user ends up seeing.
		dom.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Pressed look, whatever the day's current state.
				case MotionEvent.ACTION_DOWN:
					dom.setBackgroundResource(R.drawable.bullet_agenda_hl);
					break;
				// A cancelled gesture produces no click, so the day keeps its old state and
				// background.
				case MotionEvent.ACTION_CANCEL:
					if (dom.getTag() != null) {
						if (dom.getTag().equals("n")) {
							dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							dom.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						// A null tag counts as on here too, matching the click handler.
						dom.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (dom.getTag() != null) {
						if (dom.getTag().equals("n")) {
							dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							dom.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						dom.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				}

				// Returning false leaves the event unconsumed, so the button still does its normal
				// handling and its click listener fires.
				return false;
			}
		});

		/*
		 * MONDAY
		 */
		seg.setOnTouchListener(new OnTouchListener() {

			// Same background handling as Sunday's touch listener, applied to Monday's button.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					seg.setBackgroundResource(R.drawable.bullet_agenda_hl);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (seg.getTag() != null) {
						if (seg.getTag().equals("n")) {
							seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							seg.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						seg.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (seg.getTag() != null) {
						if (seg.getTag().equals("n")) {
							seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							seg.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						seg.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				}

				return false;
			}
		});

		// Monday toggle, the same flow as Sunday's with day code 2 (Calendar.MONDAY).
		seg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// adds the string to "selected" array and creates the title
				if (seg.getTag() != null) {
					if (seg.getTag().equals("n")) {
						selected.add((String) seg.getText());
						seg.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						seg.setTag("s");
						seg.setTextColor(getActivity().getResources()
								.getColor(
										R.color.agenda_selected_day_text_color));

						setAgendaAlarm(getActivity(), 2, false);

						// FLURRY EVENT LOGGER
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText()
								.toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day)
								+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);

					} else {
						selected.remove((String) seg.getText());
						seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						seg.setTag("n");
						// Local colour from the same resource as the static bColor, used only for
						// this label.
						int bColor = getResources().getColor(
								R.color.lightgrey);
						seg.setTextColor(bColor);

						setAgendaAlarm(getActivity(), 2, true);

					}
				} else {
					selected.remove((String) seg.getText());
					seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					seg.setTag("n");
					seg.setTextColor(bColor);

					setAgendaAlarm(getActivity(), 2, true);

				}
				resultingDays.setText(buildString(selected));
				// sets the saved time
				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit()
						.putString("AgendaTime", time.getText().toString())
						.commit();
				// sets the saved days
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.edit().putString("AgendaDays", buildString(selected))
						.commit();
			}
		});

		/*
		 * TUESDAY
		 */
		ter.setOnClickListener(new View.OnClickListener() {
			// Tuesday toggle, the same flow as Sunday's with day code 3.
			@Override
			public void onClick(View v) {

				// adds the string to "selected" array and creates the title
				if (ter.getTag() != null) {
					if (ter.getTag().equals("n")) {
						selected.add((String) ter.getText());
						ter.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						ter.setTag("s");
						ter.setTextColor(getActivity().getResources()
								.getColor(
										R.color.agenda_selected_day_text_color));

						setAgendaAlarm(getActivity(), 3, false);

						// FLURRY EVENT LOGGER
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText()
								.toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day)
								+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);

					} else {
						selected.remove((String) ter.getText());
						ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						ter.setTag("n");
						int bColor = getResources().getColor(
								R.color.lightgrey);
						ter.setTextColor(bColor);

						setAgendaAlarm(getActivity(), 3, true);

					}
				} else {
					selected.remove((String) ter.getText());
					ter.setTag("n");
					ter.setTextColor(bColor);
					ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);

					setAgendaAlarm(getActivity(), 3, true);

				}
				resultingDays.setText(buildString(selected));
				// sets the saved time
				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit()
						.putString("AgendaTime", time.getText().toString())
						.commit();
				// sets the saved days
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.edit().putString("AgendaDays", buildString(selected))
						.commit();
			}
		});

		// Tuesday's pressed and released backgrounds, following the same rules as Sunday's.
		ter.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ter.setBackgroundResource(R.drawable.bullet_agenda_hl);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (ter.getTag() != null) {
						if (ter.getTag().equals("n")) {
							ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							ter.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						ter.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (ter.getTag() != null) {
						if (ter.getTag().equals("n")) {
							ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							ter.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						ter.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				}

				return false;
			}
		});

		/*
		 * WEDNESDAY
		 */
		qua.setOnClickListener(new View.OnClickListener() {
			// Wednesday toggle, day code 4.
			@Override
			public void onClick(View v) {

				// adds the string to "selected" array and creates the title
				if (qua.getTag() != null) {
					if (qua.getTag().equals("n")) {
						selected.add((String) qua.getText());
						qua.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						qua.setTag("s");
						qua.setTextColor(getActivity().getResources()
								.getColor(
										R.color.agenda_selected_day_text_color));

						setAgendaAlarm(getActivity(), 4, false);

						// FLURRY EVENT LOGGER
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText()
								.toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day)
								+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);

					} else {
						selected.remove((String) qua.getText());
						qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						qua.setTag("n");
						int bColor = getResources().getColor(
								R.color.lightgrey);
						qua.setTextColor(bColor);

						setAgendaAlarm(getActivity(), 4, true);

					}
				} else {
					selected.remove((String) qua.getText());
					qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					qua.setTag("n");
					qua.setTextColor(bColor);

					setAgendaAlarm(getActivity(), 4, true);

				}
				resultingDays.setText(buildString(selected));
				// sets the saved time
				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit()
						.putString("AgendaTime", time.getText().toString())
						.commit();
				// sets the saved days
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.edit().putString("AgendaDays", buildString(selected))
						.commit();
			}
		});

		// Wednesday's touch feedback, following the same rules as Sunday's.
		qua.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					qua.setBackgroundResource(R.drawable.bullet_agenda_hl);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (qua.getTag() != null) {
						if (qua.getTag().equals("n")) {
							qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							qua.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						qua.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (qua.getTag() != null) {
						if (qua.getTag().equals("n")) {
							qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							qua.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						qua.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				}

				return false;
			}
		});
		/*
		 * THURSDAY
		 */
		qui.setOnClickListener(new View.OnClickListener() {
			// Thursday toggle, day code 5.
			@Override
			public void onClick(View view) {

				// adds the string to "selected" array and creates the title
				if (qui.getTag() != null) {
					if (qui.getTag().equals("n")) {
						selected.add((String) qui.getText());
						qui.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						qui.setTag("s");
						qui.setTextColor(getActivity().getResources()
								.getColor(
										R.color.agenda_selected_day_text_color));

						setAgendaAlarm(getActivity(), 5, false);

						// FLURRY EVENT LOGGER
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) view).getText()
								.toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day)
								+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);

					} else {
						selected.remove((String) qui.getText());
						qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						qui.setTag("n");
						int bColor = getResources().getColor(
								R.color.lightgrey);
						qui.setTextColor(bColor);

						setAgendaAlarm(getActivity(), 5, true);

					}
				} else {
					selected.remove((String) qui.getText());
					qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					qui.setTag("n");
					qui.setTextColor(bColor);

					setAgendaAlarm(getActivity(), 5, true);

				}
				resultingDays.setText(buildString(selected));
				// sets the saved time
				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit()
						.putString("AgendaTime", time.getText().toString())
						.commit();
				// sets the saved days
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.edit().putString("AgendaDays", buildString(selected))
						.commit();
			}
		});

		// Thursday's touch feedback.
		qui.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					qui.setBackgroundResource(R.drawable.bullet_agenda_hl);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (qui.getTag() != null) {
						if (qui.getTag().equals("n")) {
							qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							qui.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						qui.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (qui.getTag() != null) {
						if (qui.getTag().equals("n")) {
							qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							qui.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						qui.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				}

				return false;
			}
		});

		/*
		 * FRIDAY
		 */
		sex.setOnClickListener(new View.OnClickListener() {
			// Friday toggle, day code 6.
			@Override
			public void onClick(View view) {

				// adds the string to "selected" array and creates the title
				if (sex.getTag() != null) {
					if (sex.getTag().equals("n")) {
						selected.add((String) sex.getText());
						sex.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						sex.setTag("s");
						sex.setTextColor(getActivity().getResources()
								.getColor(
										R.color.agenda_selected_day_text_color));

						setAgendaAlarm(getActivity(), 6, false);

						// FLURRY EVENT LOGGER
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) view).getText()
								.toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day)
								+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);

					} else {
						selected.remove(sex.getText());
						sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						sex.setTag("n");
						int bColor = getResources().getColor(
								R.color.lightgrey);
						sex.setTextColor(bColor);

						setAgendaAlarm(getActivity(), 6, true);

					}
				} else {
					selected.remove((String) sex.getText());
					sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					sex.setTag("n");
					sex.setTextColor(bColor);

					setAgendaAlarm(getActivity(), 6, true);

				}
				resultingDays.setText(buildString(selected));
				// sets the saved time
				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit()
						.putString("AgendaTime", time.getText().toString())
						.commit();
				// sets the saved days
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.edit().putString("AgendaDays", buildString(selected))
						.commit();
			}
		});

		// Friday's touch feedback.
		sex.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sex.setBackgroundResource(R.drawable.bullet_agenda_hl);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (sex.getTag() != null) {
						if (sex.getTag().equals("n")) {
							sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							sex.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						sex.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (sex.getTag() != null) {
						if (sex.getTag().equals("n")) {
							sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							sex.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						sex.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				}

				return false;
			}
		});
		/*
		 * SATURDAY
		 */
		sab.setOnClickListener(new View.OnClickListener() {
			// Saturday toggle, day code 7 (Calendar.SATURDAY). Saturday is not in the default
			// list, so it is on only when a click or a saved " Sáb" puts it there.
			@Override
			public void onClick(View v) {

				// adds the string to "selected" array and creates the title
				if (sab.getTag() != null) {
					if (sab.getTag().equals("n")) {
						selected.add((String) sab.getText());
						sab.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						sab.setTag("s");
						sab.setTextColor(getActivity().getResources()
								.getColor(
										R.color.agenda_selected_day_text_color));

						setAgendaAlarm(getActivity(), 7, false);

						// FLURRY EVENT LOGGER
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText()
								.toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day)
								+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);

					} else {
						selected.remove((String) sab.getText());
						sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						sab.setTag("n");
						sab.setTextColor(bColor);

						setAgendaAlarm(getActivity(), 7, true);

					}
				} else {
					selected.remove((String) sab.getText());
					sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					sab.setTag("n");
					sab.setTextColor(bColor);

					setAgendaAlarm(getActivity(), 7, true);

				}
				resultingDays.setText(buildString(selected));
				// sets the saved time
				PreferenceManager
						.getDefaultSharedPreferences(getActivity())
						.edit()
						.putString("AgendaTime", time.getText().toString())
						.commit();
				// sets the saved days
				PreferenceManager.getDefaultSharedPreferences(getActivity())
						.edit().putString("AgendaDays", buildString(selected))
						.commit();
			}
		});

		// Saturday's touch feedback.
		sab.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sab.setBackgroundResource(R.drawable.bullet_agenda_hl);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (sab.getTag() != null) {
						if (sab.getTag().equals("n")) {
							sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							sab.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						sab.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (sab.getTag() != null) {
						if (sab.getTag().equals("n")) {
							sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						} else {
							sab.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						}
					} else {
						sab.setBackgroundResource(R.drawable.bullet_agenda_ativo);
					}
					break;
				}

				return false;
			}
		});

		/*
		 * Clock Picker
		 */
		time = (RobotoLightTextView) _view.findViewById(R.id.time);
		// Assigned only here, after readDays. The day listeners and setAgendaAlarm read it only
		// when a click or callback happens, by which time it is set.
		time.setText(savedTime);

		// Opens the time picker as a separate dialog; the chosen time comes back through
		// mTimeSetListener.
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				TimePickerFragment dialogFragment = new TimePickerFragment();
				// Passed directly for the first show. After the fragment manager recreates the
				// picker this field is empty, and onCreateDialog recovers the listener through the
				// target fragment set next.
				dialogFragment.listener = mTimeSetListener;
				// Lets a recreated picker find this fragment again; request code 0 is not read
				// anywhere in this class.
				dialogFragment.setTargetFragment(AgendaDialogFragment.this, 0);
				dialogFragment.show(fm, "time_picker");
			}
		});

		return _view;

	}

	/**
	 * Starts the Flurry session that onStop ends.
	 */
	@Override
	public void onStart() {
		super.onStart();

		try {
			// Loads the AsyncTask class and runs its static initialisation on this thread, which
			// is the main thread in onStart; a failure only prints a stack trace.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Paired with onEndSession in onStop, so each start of the dialog opens one session.
		FlurryAgent.onStartSession(getActivity(),
				getString(R.string.flurry_key));

	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	/**
	 * @return String current hour in "HH:00" format
	 */
	public static String getRealTime() {
		// The "00" is literal text in the pattern, so the minutes are always zero: at 14:37 this
		// gives "14:00" in 24-hour form, which setAgendaAlarm parses like any saved time.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:00");
		String currentDateAndTime = sdf.format(new Date());
		return currentDateAndTime;
	}

	/**
	 * @param value
	 * @return the value as a string, with a leading zero if below 10
	 */
	public static String addZero(int value) {
		String result;
		// 7 becomes "07" and 12 stays "12", so hours and minutes keep two digits in the "HH:mm"
		// text.
		if (value < 10)
			result = "0" + value;
		else
			result = "" + value;

		return result;
	}

	/**
	 * Static with a public no-argument constructor, as the fragment manager needs to recreate it;
	 * the time view hands it mTimeSetListener before showing it.
	 */
	public static class TimePickerFragment extends DialogFragment {

		/**
		 * Set by the time view before show, or recovered from the target fragment in
		 * onCreateDialog after recreation.
		 */
		private TimePickerDialog.OnTimeSetListener listener;

		public TimePickerFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current time as the default values for the picker
			final Calendar c = Calendar.getInstance();
			// The picker opens at the current clock time, not at the saved "AgendaTime"; the true
			// argument below selects 24-hour mode.
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);

			// After recreation the listener comes from the target agenda fragment
			if (listener == null && getTargetFragment() instanceof AgendaDialogFragment)
				listener = ((AgendaDialogFragment) getTargetFragment()).mTimeSetListener;

			// Create a new instance of TimePickerDialog and return it
			return new TimePickerDialog(getActivity(), listener, hour, minute,
					true);
		}
	};

	/**
	 * Runs when the user confirms a time; a chosen 9:05 becomes "09:05". It writes the text view
	 * first, because setAgendaAlarm reads the time from that view, then saves the time and
	 * reschedules each selected day at it.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// FLURRY EVENT LOGGER
			HashMap<String, String> hash = new HashMap<String, String>();
			// Formatted with Utils.addZero for logging, while the view and the preference use this
			// class's addZero.
			hash.put("selected_time", Utils.addZero(hourOfDay) + ":" + Utils.addZero(minute));
			FlurryAgent.logEvent(getString(R.string.flurry_selected_time)
					+ "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);

			time.setText(addZero(hourOfDay) + ":" + addZero(minute));
			PreferenceManager
					.getDefaultSharedPreferences(getActivity()).edit()
					.putString("AgendaTime", addZero(hourOfDay) + ":" + addZero(minute))
					.commit();

			// Each entry is compared with upper-case labels from "DOM" to the Saturday label and
			// mapped to day codes 1 to 7. An entry equal to none of them schedules nothing.
			if (!selected.isEmpty()) {
				Iterator<String> it = selected.iterator();
				while (it.hasNext()) {
					String s = it.next();
					if (s.equals("DOM"))
						setAgendaAlarm(getActivity(), 1, false);
					if (s.equals("SEG"))
						setAgendaAlarm(getActivity(), 2, false);
					if (s.equals("TER"))
						setAgendaAlarm(getActivity(), 3, false);
					if (s.equals("QUA"))
						setAgendaAlarm(getActivity(), 4, false);
					if (s.equals("QUI"))
						setAgendaAlarm(getActivity(), 5, false);
					if (s.equals("SEX"))
						setAgendaAlarm(getActivity(), 6, false);
					if (s.equals("S\u00c1B"))
						setAgendaAlarm(getActivity(), 7, false);
				}
			}

		}
	};

	/**
	 * Restores button state from the saved "AgendaDays" text. It removes the missing days from
	 * selected and turns their buttons off, and adds a saved Dom or Sáb, which the default list
	 * lacks. Needs the static buttons, selected and resultingDays from onCreateView.
	 */
	public static void readDays(Context context) {

		// Each check rereads "AgendaDays". When nothing is saved, the fallback is buildString of
		// selected at that moment. With the Monday-to-Friday seed, Sunday goes off, each weekday
		// finds itself and stays on, and Saturday goes off. The searched names start with a space,
		// which buildString writes before every day, and the match is case-sensitive.
		if (!(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"AgendaDays", buildString(selected)).contains(" Dom"))) {
			selected.remove((String) dom.getText());
			dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			dom.setTag("n");
			dom.setTextColor(bColor);
		} else {
			// Sunday and Saturday are added here because the default list lacks them; the button's
			// tag and look are left as they are.
			selected.add((String) dom.getText());
		}
		// Weekdays need only the removal branch, since onCreateView already put them in selected.
		if (!(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"AgendaDays", buildString(selected)).contains(" Seg"))) {
			selected.remove((String) seg.getText());
			seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			seg.setTag("n");
			seg.setTextColor(bColor);
		}
		if (!(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"AgendaDays", buildString(selected)).contains(" Ter"))) {
			selected.remove((String) ter.getText());
			ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			ter.setTag("n");
			ter.setTextColor(bColor);
		}
		if (!(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"AgendaDays", buildString(selected)).contains(" Qua"))) {
			selected.remove((String) qua.getText());
			qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			qua.setTag("n");
			qua.setTextColor(bColor);
		}
		if (!(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"AgendaDays", buildString(selected)).contains(" Qui"))) {
			selected.remove((String) qui.getText());
			qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			qui.setTag("n");
			qui.setTextColor(bColor);
		}
		if (!(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"AgendaDays", buildString(selected)).contains(" Sex"))) {
			selected.remove((String) sex.getText());
			sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			sex.setTag("n");
			sex.setTextColor(bColor);
		}
		if (!(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"AgendaDays", buildString(selected)).contains(" S\u00e1b"))) {
			selected.remove((String) sab.getText());
			sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			sab.setTag("n");
			sab.setTextColor(bColor);
		} else {
			selected.add((String) sab.getText());
		}
		// An empty list shows no summary text.
		if (selected.size() == 0) {
			resultingDays.setText("");
		} else {
			resultingDays.setText(buildString(selected));
		}

	}

	/**
	 * @param selected
	 *            - Pass an array to be analysed
	 * @return String - returns a string containing all the strings in the array
	 */
	public static String buildString(ArrayList<String> selected) {

		// Appends " Name," for each day whose button label is in selected, in Sunday-to-Saturday
		// order whatever the list's order, so the result does not depend on click order.
		String result = "";

		if (selected.contains(dom.getText().toString())) {
			result = result.concat(" Dom,");
		}
		if (selected.contains(seg.getText().toString())) {
			result = result.concat(" Seg,");
		}
		if (selected.contains(ter.getText().toString())) {
			result = result.concat(" Ter,");
		}
		if (selected.contains(qua.getText().toString())) {
			result = result.concat(" Qua,");
		}
		if (selected.contains(qui.getText().toString())) {
			result = result.concat(" Qui,");
		}
		if (selected.contains(sex.getText().toString())) {
			result = result.concat(" Sex,");
		}
		if (selected.contains(sab.getText().toString())) {
			result = result.concat(" S\u00e1b,");
		}

		// No selected day gives "", with no prefix or full stop.
		if (result.equals(""))
			return "";
		else {
			// Drops the trailing comma, so " Seg, Qua," becomes " Seg, Qua". The leading space
			// then separates the prefix, giving "Toda Seg, Qua.".
			result = result.substring(0, result.length() - 1);

			String prefix = "Toda";
			if (result.startsWith(" Dom") || result.startsWith(" S\u00e1b"))
				prefix = "Todo";

			result = prefix + result + ".";
		}

		return result;
	}

	/**
	 * Finds the next moment on weekday dayCode (1 Sunday to 7 Saturday, as in
	 * Calendar.DAY_OF_WEEK) at the time shown in the time view. It then either cancels that day's
	 * broadcast or registers it as an RTC alarm repeating every seven days. RTC uses wall-clock
	 * time and does not wake the device. Using dayCode as the request code keeps the seven days'
	 * alarms apart, so scheduling a day again replaces only its own alarm. Without a colon in the
	 * time text, the parsing throws StringIndexOutOfBoundsException.
	 */
	public void setAgendaAlarm(Context context, int dayCode, boolean stop) {
		Calendar cal = Calendar.getInstance();

		// c only finds the target date; cal, which still carries the current time, then takes that
		// date plus the chosen hour and minute.
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_WEEK);
		// When dayCode is today, the date starts as today; a time already past moves it a week ahead below.
		if (today != dayCode) {
			// Both distances are counted to Saturday, and their difference mod 7 is the number of
			// days ahead. Today Thursday (5) with target Monday (2) gives 2 - 5 + 7 = 4, so Monday
			// is four days on; today Saturday (7) with target Sunday (1) gives (0 - 6 + 7) % 7 =
			// 1.
			int todayToSat = 7 - today;
			int satToDay = 7 - dayCode;
			int daysUntil = ((todayToSat - satToDay + 7) % 7);
			c.add(Calendar.DAY_OF_YEAR, +(daysUntil));
		}
		Date targetDate = c.getTime();
		// The target date is written out as "yyyy-MM-dd" text and cut at fixed positions (year
		// 0-4, month 5-7, day from 8) to copy it into cal.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String newDate = sdf.format(targetDate);
		int year = Integer.parseInt(newDate.substring(0, 4));
		int month = Integer.parseInt(newDate.substring(5, 7)) - 1; // 0-11 so
																	// 1 less
		int day = Integer.parseInt(newDate.substring(8, newDate.length()));

		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_MONTH, day);

		// The hour is the text before the colon and the minute the text after it: "07:30" gives 7
		// and 30, and "14:00" from getRealTime gives 14 and 0.
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.getText()
				.toString().substring(0, time.getText().toString().indexOf(":"))));
		cal.set(Calendar.MINUTE,
				Integer.parseInt(time
						.getText()
						.toString()
						.substring(time.getText().toString().indexOf(":") + 1,
								time.getText().toString().length())));
		cal.set(Calendar.SECOND, 0);
		// Only a same-day target can be at or before now, since any other day lies at least one
		// day ahead. For example, on a Monday at 10:00 a Monday 07:30 reminder moves to the next
		// Monday.
		if (cal.getTimeInMillis() <= System.currentTimeMillis())
			cal.add(Calendar.DAY_OF_YEAR, 7);

		Date cDate = cal.getTime();
		// This "yyyy-MM-dd HH:mm" text goes into the broadcast as the "agendaTime" extra and into
		// the log lines.
		String nextTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cDate);

		AlarmManager alarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);

		// The intent is the same for every day, so PendingIntent tells the days apart only by the
		// request code. FLAG_UPDATE_CURRENT puts this call's "agendaTime" extra into an existing
		// matching PendingIntent.
		Intent myIntent = new Intent(context, DrabezaReceiver.class);
		myIntent.putExtra("agendaTime", nextTime);
		// the day code is the request code, so each day has its own alarm
		pendingIntent = PendingIntent.getBroadcast(context, dayCode,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Cancelling asks again for the same request code and intent, which yields this day's
		// PendingIntent, so only this day's broadcast is cancelled; no new alarm is set on this
		// path.
		if (stop) {
			// cancels the pending intent of this day
			PendingIntent.getBroadcast(context, dayCode,
					myIntent, PendingIntent.FLAG_UPDATE_CURRENT).cancel();
			Log.i("AgendaActivity", "Alarme de " + dayCode + "a feira, dia "
					+ nextTime + " cancelado");
		} else {
			Log.i("AgendaActivity", "Alarme agendado para " + dayCode
					+ "a feira, dia " + nextTime);
		}

		// repeats every week
		if (!stop)
			alarmManager.setRepeating(AlarmManager.RTC,
				cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7,
				pendingIntent);

		if (!alarmSet)
			alarmSet = true;

	}

	/**
	 * Replaces any earlier listener; only the latest one is kept.
	 */
	public void registerListener(AgendaFragmentListener listener) {
		_listener = listener;
	}

	public interface AgendaFragmentListener {

	}

	/**
	 * When the dialog closes, every selected day is scheduled again at the time in the view, using
	 * the same label-to-code mapping as mTimeSetListener.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!selected.isEmpty()) {
			Iterator<String> it = selected.iterator();
			while (it.hasNext()) {
				String s = it.next();
				if (s.equals("DOM"))
					setAgendaAlarm(getActivity(), 1, false);
				if (s.equals("SEG"))
					setAgendaAlarm(getActivity(), 2, false);
				if (s.equals("TER"))
					setAgendaAlarm(getActivity(), 3, false);
				if (s.equals("QUA"))
					setAgendaAlarm(getActivity(), 4, false);
				if (s.equals("QUI"))
					setAgendaAlarm(getActivity(), 5, false);
				if (s.equals("SEX"))
					setAgendaAlarm(getActivity(), 6, false);
				if (s.equals("S\u00c1B"))
					setAgendaAlarm(getActivity(), 7, false);
			}
		}
	}

}
