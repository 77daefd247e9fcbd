/*
 * Lets the user pick weekdays and a time of day for a weekly reminder, stores both in the default
 * shared preferences under "AgendaDays" and "AgendaTime", and sets one repeating AlarmManager
 * broadcast for each chosen weekday. onCreateView starts from a Monday-to-Friday list and lets
 * readDays trim and extend it from the saved summary. It then gives each of the seven day buttons
 * a click and a touch listener, and gives the time view a click listener that opens
 * TimePickerFragment. Each toggle or time change rebuilds the summary text through buildString,
 * saves it, and arms or cancels that day's alarm through setAgendaAlarm. The buttons, the
 * selection list and the grey colour are static so the static readDays and buildString can reach
 * them, so onCreateView must run before either is called.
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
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

public class AgendaFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView and returned from it.
	 */
	private View _view;
	/**
	 * Summary label that shows buildString's output; static so readDays can update it.
	 */
	private static RobotoLightTextView resultingDays;
	/**
	 * Current selection, held as button label texts. buildString and readDays test membership by
	 * each button's text, so an entry counts only when it equals a label exactly. Removing an
	 * entry that is absent leaves the list unchanged.
	 */
	private static ArrayList<String> selected;
	/**
	 * Day buttons from Sunday (dom) through Saturday (sab), paired with Calendar constants in the
	 * click handlers. A tag of "n" means unselected and "s" means selected by a click. A null tag
	 * means readDays left the button untouched.
	 */
	private static Button dom;
	private static Button seg;
	private static Button ter;
	private static Button qua;
	private static Button qui;
	private static Button sex;
	private static Button sab;

	/**
	 * Light grey text colour for unselected days, cached in onCreateView so the static readDays
	 * can use it.
	 */
	private static int bColor;
	/**
	 * Shows the chosen time as hour:minute. setAgendaAlarm parses this text by splitting on the
	 * first colon, so the text must keep that form.
	 */
	private TextView time;

	/**
	 * Becomes true the first time this instance arms an alarm; cancelling never sets it. onStop
	 * reads it.
	 */
	private boolean alarmSet = false;
	/**
	 * Last PendingIntent built by setAgendaAlarm, for whichever day it was called with.
	 */
	private PendingIntent pendingIntent;

	/**
	 * Runs when the picker confirms a time. It logs, shows and saves the time, then calls
	 * setAgendaAlarm again for every selected day, so each day's weekly alarm is set at the new
	 * time.
	 */
	private OnTimeSetListener mTimeSetListener = new OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			HashMap<String, String> hash = new HashMap<String, String>();
			// The same hour:minute text goes to analytics, to the view and to preferences, so all
			// three agree.
			hash.put("selected_time", Utils.addZero(hourOfDay) + ":" + Utils.addZero(minute));
			FlurryAgent.logEvent(getString(R.string.flurry_selected_time) + "_"	+ getString(com.drabeza.pdflibrary.R.string.app_name), hash);
			// The view must be updated before the loop below, because setAgendaAlarm reads the
			// time from this view and not from the picker's arguments.
			time.setText(Utils.addZero(hourOfDay) + ":" + Utils.addZero(minute));

			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", Utils.addZero(hourOfDay) + ":" + Utils.addZero(minute)).commit();
			// Entries are compared with uppercase tokens such as "DOM" and "SÁB". Each match calls
			// setAgendaAlarm with that Calendar weekday and toCancel false, and an entry that
			// matches no token arms nothing.
			if (!selected.isEmpty()) {
				for (String day : selected) {
					if (day.equals("DOM"))
						setAgendaAlarm(getActivity(), Calendar.SUNDAY, false);
					if (day.equals("SEG"))
						setAgendaAlarm(getActivity(), Calendar.MONDAY, false);
					if (day.equals("TER"))
						setAgendaAlarm(getActivity(), Calendar.TUESDAY, false);
					if (day.equals("QUA"))
						setAgendaAlarm(getActivity(), Calendar.WEDNESDAY, false);
					if (day.equals("QUI"))
						setAgendaAlarm(getActivity(), Calendar.THURSDAY, false);
					if (day.equals("SEX"))
						setAgendaAlarm(getActivity(), Calendar.FRIDAY, false);
					if (day.equals("SÁB"))
						setAgendaAlarm(getActivity(), Calendar.SATURDAY, false);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		_view = inflater.inflate(R.layout.layout_agenda_fragment, container, false);
		resultingDays = (RobotoLightTextView) _view.findViewById(R.id.resultingDays);
		dom = (Button) _view.findViewById(R.id.dom);
		seg = (Button) _view.findViewById(R.id.seg);
		ter = (Button) _view.findViewById(R.id.ter);
		qua = (Button) _view.findViewById(R.id.qua);
		qui = (Button) _view.findViewById(R.id.qui);
		sex = (Button) _view.findViewById(R.id.sexta);
		sab = (Button) _view.findViewById(R.id.sab);

		// The true flag makes this a timed Flurry event.
		FlurryAgent.logEvent(getString(R.string.flurry_agenda) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), true);

		bColor = getResources().getColor(R.color.lightgrey);

		// Monday to Friday are the default selection; readDays then removes whatever the saved
		// days do not contain and adds a saved Dom or Sáb.
		selected = new ArrayList<String>();
		// Labels are read from the buttons so the list entries equal the texts that buildString
		// and the handlers compare against.
		selected.add((String) seg.getText());
		selected.add((String) ter.getText());
		selected.add((String) qua.getText());
		selected.add((String) qui.getText());
		selected.add((String) sex.getText());

		// With no saved time, the current hour on the hour from getRealTime is used. The value is
		// read here but shown only after the time view is found further down.
		String savedTime = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("AgendaTime", getRealTime());
		// Must come after the default list above. The fallback readDays uses for a missing
		// "AgendaDays" is buildString of this list, so on a first run Monday to Friday stay
		// selected while Sunday and Saturday are greyed out.
		AgendaFragment.readDays(getActivity());
		// Sunday toggle. A tag of "n" selects the day, arms its alarm and logs it, while "s" or
		// null deselects it and cancels its alarm. Both paths then refresh the summary and save
		// the time and days. The six buttons below repeat this pattern, each with its own Calendar
		// day.
		dom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dom.getTag() != null) {
					if (dom.getTag().equals("n")) {
						selected.add((String) dom.getText());
						dom.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						dom.setTag("s");
						dom.setTextColor(getActivity().getResources().getColor( R.color.agenda_selected_day_text_color));
						setAgendaAlarm(getActivity(), Calendar.SUNDAY, false);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText().toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day) + "_"	+ getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						selected.remove((String) dom.getText());
						dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						dom.setTag("n");
						dom.setTextColor(bColor);
						setAgendaAlarm(getActivity(), Calendar.SUNDAY, true);
					}
				} else {
					selected.remove((String) dom.getText());
					dom.setTag("n");
					dom.setTextColor(bColor);
					dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					setAgendaAlarm(getActivity(), Calendar.SUNDAY, true);
				}
				// The summary and the saved "AgendaDays" come from the same buildString call, so
				// readDays can later search the saved text for " Dom"-style tokens.
				resultingDays.setText(buildString(selected));
				// Saving the time here too keeps "AgendaTime" matched to the view even when the
				// picker was never used, as with the getRealTime default.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
			}
		});

		// Press feedback: ACTION_DOWN shows the highlight drawable, and ACTION_UP or ACTION_CANCEL
		// restores the drawable for the current tag, with null shown as active. Returning false
		// leaves the event unconsumed, so the click listener still fires. The other six touch
		// listeners repeat this.
		dom.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dom.setBackgroundResource(R.drawable.bullet_agenda_hl);
					break;
				// On ACTION_UP this runs before the click handler, which then replaces the
				// drawable to match the new state.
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
				case MotionEvent.ACTION_CANCEL:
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
				return false;
			}
		});

		seg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					seg.setBackgroundResource(R.drawable.bullet_agenda_hl);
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
				}
				return false;
			}
		});

		// Monday toggle; the same flow as Sunday with Calendar.MONDAY as the alarm's request code.
		seg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seg.getTag() != null) {
					if (seg.getTag().equals("n")) {
						selected.add((String) seg.getText());
						seg.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						seg.setTag("s");
						seg.setTextColor(getActivity().getResources().getColor( R.color.agenda_selected_day_text_color));
						setAgendaAlarm(getActivity(), Calendar.MONDAY, false);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText().toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day) + "_"	+ getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						selected.remove((String) seg.getText());
						seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						seg.setTag("n");
						int bColor = getResources().getColor( R.color.lightgrey);
						seg.setTextColor(bColor);
						setAgendaAlarm(getActivity(), Calendar.MONDAY, true);
					}
				} else {
					selected.remove((String) seg.getText());
					seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					seg.setTag("n");
					seg.setTextColor(bColor);
					setAgendaAlarm(getActivity(), Calendar.MONDAY, true);
				}
				resultingDays.setText(buildString(selected));
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
			}
		});

		// Tuesday toggle, using Calendar.TUESDAY.
		ter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ter.getTag() != null) {
					if (ter.getTag().equals("n")) {
						selected.add((String) ter.getText());
						ter.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						ter.setTag("s");
						ter.setTextColor(getActivity().getResources().getColor( R.color.agenda_selected_day_text_color));
						setAgendaAlarm(getActivity(), Calendar.TUESDAY, false);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText().toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day) + "_"	+ getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						selected.remove((String) ter.getText());
						ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						ter.setTag("n");
						int bColor = getResources().getColor( R.color.lightgrey);
						ter.setTextColor(bColor);
						setAgendaAlarm(getActivity(), Calendar.TUESDAY, true);
					}
				} else {
					selected.remove((String) ter.getText());
					ter.setTag("n");
					ter.setTextColor(bColor);
					ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					setAgendaAlarm(getActivity(), Calendar.TUESDAY, true);
				}
				resultingDays.setText(buildString(selected));
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
			}
		});

		ter.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ter.setBackgroundResource(R.drawable.bullet_agenda_hl);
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
				}
				return false;
			}
		});

		// Wednesday toggle, using Calendar.WEDNESDAY.
		qua.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (qua.getTag() != null) {
					if (qua.getTag().equals("n")) {
						selected.add((String) qua.getText());
						qua.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						qua.setTag("s");
						qua.setTextColor(getActivity().getResources().getColor( R.color.agenda_selected_day_text_color));
						setAgendaAlarm(getActivity(), Calendar.WEDNESDAY, false);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText().toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day) + "_"	+ getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						selected.remove((String) qua.getText());
						qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						qua.setTag("n");
						int bColor = getResources().getColor( R.color.lightgrey);
						qua.setTextColor(bColor);
						setAgendaAlarm(getActivity(), Calendar.WEDNESDAY, true);
					}
				} else {
					selected.remove((String) qua.getText());
					qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					qua.setTag("n");
					qua.setTextColor(bColor);
					setAgendaAlarm(getActivity(), Calendar.WEDNESDAY, true);
				}
				resultingDays.setText(buildString(selected));
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
			}
		});

		qua.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					qua.setBackgroundResource(R.drawable.bullet_agenda_hl);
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
				}
				return false;
			}
		});

		// Thursday toggle, using Calendar.THURSDAY.
		qui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (qui.getTag() != null) {
					if (qui.getTag().equals("n")) {
						selected.add((String) qui.getText());
						qui.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						qui.setTag("s");
						qui.setTextColor(getActivity().getResources().getColor( R.color.agenda_selected_day_text_color));
						setAgendaAlarm(getActivity(), Calendar.THURSDAY, false);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText().toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day) + "_"	+ getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						selected.remove((String) qui.getText());
						qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						qui.setTag("n");
						int bColor = getResources().getColor( R.color.lightgrey);
						qui.setTextColor(bColor);
						setAgendaAlarm(getActivity(), Calendar.THURSDAY, true);
					}
				} else {
					selected.remove((String) qui.getText());
					qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					qui.setTag("n");
					qui.setTextColor(bColor);
					setAgendaAlarm(getActivity(), Calendar.THURSDAY, true);
				}
				resultingDays.setText(buildString(selected));
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
			}
		});

		qui.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					qui.setBackgroundResource(R.drawable.bullet_agenda_hl);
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
				}
				return false;
			}
		});

		// Friday toggle, using Calendar.FRIDAY.
		sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sex.getTag() != null) {
					if (sex.getTag().equals("n")) {
						selected.add((String) sex.getText());
						sex.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						sex.setTag("s");
						sex.setTextColor(getActivity().getResources().getColor( R.color.agenda_selected_day_text_color));
						setAgendaAlarm(getActivity(), Calendar.FRIDAY, false);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText().toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day) + "_"	+ getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						selected.remove(sex.getText());
						sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						sex.setTag("n");
						int bColor = getResources().getColor( R.color.lightgrey);
						sex.setTextColor(bColor);
						setAgendaAlarm(getActivity(), Calendar.FRIDAY, true);
					}
				} else {
					selected.remove((String) sex.getText());
					sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					sex.setTag("n");
					sex.setTextColor(bColor);
					setAgendaAlarm(getActivity(), Calendar.FRIDAY, true);
				}
				resultingDays.setText(buildString(selected));
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
			}
		});

		sex.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sex.setBackgroundResource(R.drawable.bullet_agenda_hl);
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
				}
				return false;
			}
		});

		// Saturday toggle, using Calendar.SATURDAY.
		sab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sab.getTag() != null) {
					if (sab.getTag().equals("n")) {
						selected.add((String) sab.getText());
						sab.setBackgroundResource(R.drawable.bullet_agenda_ativo);
						sab.setTag("s");
						sab.setTextColor(getActivity().getResources().getColor( R.color.agenda_selected_day_text_color));
						setAgendaAlarm(getActivity(), Calendar.SATURDAY, false);
						HashMap<String, String> hash = new HashMap<String, String>();
						hash.put("selected_day", ((Button) v).getText().toString());
						FlurryAgent.logEvent(getString(R.string.flurry_selected_day) + "_"	+ getString(com.drabeza.pdflibrary.R.string.app_name), hash);
					} else {
						selected.remove((String) sab.getText());
						sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
						sab.setTag("n");
						sab.setTextColor(bColor);
						setAgendaAlarm(getActivity(), Calendar.SATURDAY, true);
					}
				} else {
					selected.remove((String) sab.getText());
					sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
					sab.setTag("n");
					sab.setTextColor(bColor);
					setAgendaAlarm(getActivity(), Calendar.SATURDAY, true);
				}
				resultingDays.setText(buildString(selected));
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaTime", time.getText().toString()).commit();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("AgendaDays", buildString(selected)).commit();
			}
		});

		sab.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sab.setBackgroundResource(R.drawable.bullet_agenda_hl);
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
				}
				return false;
			}
		});

		// Found only after the day listeners are wired. No click can reach those listeners before
		// onCreateView returns, so time is already set whenever they read it.
		time = (TextView) _view.findViewById(R.id.time);
		time.setText(savedTime);

		// Opens a new picker on each tap, wired to this fragment's mTimeSetListener.
		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				TimePickerFragment pick = new TimePickerFragment();
				// Assigned directly for the first show. A dialog recreated by the fragment manager
				// comes back through the no-argument constructor with this field null, so the
				// target fragment is set as well.
				pick.listener = mTimeSetListener;
				pick.setTargetFragment(AgendaFragment.this, 0);
				// "time_picker" is the tag the dialog is registered under in the fragment manager.
				pick.show(fm, "time_picker");
			}
		});

		return _view;
	}

	/**
	 * Static with a public no-argument constructor, as the fragment manager needs to recreate it;
	 * the time view hands it mTimeSetListener before showing it.
	 */
	public static class TimePickerFragment extends DialogFragment {
		/**
		 * Null after the fragment manager recreates the dialog; onCreateDialog then fetches it
		 * from the target fragment.
		 */
		private OnTimeSetListener listener;

		public TimePickerFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The picker opens at the device's current time, not at the saved "AgendaTime".
			final Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			if (listener == null && getTargetFragment() instanceof AgendaFragment)
				listener = ((AgendaFragment) getTargetFragment()).mTimeSetListener;
			// The final true selects the 24-hour view, matching the hour format used elsewhere in
			// this class.
			return new TimePickerDialog(getActivity(), listener, hour,
					minute, true);
		}
	}

	/**
	 * Returns the current hour with the minutes fixed at 00, so 14:37 gives "14:00". onCreateView
	 * uses it when no time is saved.
	 */
	public static String getRealTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:00");
		String currentDateAndTime = sdf.format(new Date());
		return currentDateAndTime;
	}

	/**
	 * Restores the saved day selection by removing and greying out each day whose token is absent
	 * from "AgendaDays", and adding a saved Dom or Sáb, which the default list lacks. Days it does
	 * not grey out keep a null tag, which the handlers treat as selected. Relies on the static
	 * buttons, selected and bColor having been set in onCreateView.
	 */
	public static void readDays(Context context) {
		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", AgendaFragment.buildString(selected)).contains(" Dom")) {
			selected.remove((String) dom.getText());
			dom.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			dom.setTag("n");
			dom.setTextColor(bColor);
		} else {
			// The default list has no Sunday, so a saved Sunday is added here. Its button keeps
			// the look it has in the layout, along with a null tag.
			selected.add((String) dom.getText());
		}
		// Monday through Friday are already in the default list, so these checks only remove days
		// that are missing from the saved text.
		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", AgendaFragment.buildString(selected)).contains(" Seg")) {
			selected.remove((String) seg.getText());
			seg.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			seg.setTag("n");
			seg.setTextColor(bColor);
		}
		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", AgendaFragment.buildString(selected)).contains(" Ter")) {
			selected.remove((String) ter.getText());
			ter.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			ter.setTag("n");
			ter.setTextColor(bColor);
		}
		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", AgendaFragment.buildString(selected)).contains(" Qua")) {
			selected.remove((String) qua.getText());
			qua.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			qua.setTag("n");
			qua.setTextColor(bColor);
		}
		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", AgendaFragment.buildString(selected)).contains(" Qui")) {
			selected.remove((String) qui.getText());
			qui.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			qui.setTag("n");
			qui.setTextColor(bColor);
		}
		if (!PreferenceManager.getDefaultSharedPreferences(context).getString("AgendaDays", AgendaFragment.buildString(selected)).contains(" Sex")) {
			selected.remove((String) sex.getText());
			sex.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			sex.setTag("n");
			sex.setTextColor(bColor);
		}
		if (!PreferenceManager.getDefaultSharedPreferences(context).getString( "AgendaDays", buildString(selected)).contains(" Sáb")) {
			selected.remove((String) sab.getText());
			sab.setBackgroundResource(R.drawable.bullet_agenda_inativo);
			sab.setTag("n");
			sab.setTextColor(bColor);
		} else {
			selected.add((String) sab.getText());
		}
		if (selected.size() == 0)
			resultingDays.setText("");
		else
			resultingDays.setText(AgendaFragment.buildString(selected));
	}

	/**
	 * Builds the summary by testing each button's label against the list in Sunday-to-Saturday
	 * order, so the list's order and any duplicates do not matter. For example, a list holding the
	 * Monday and Wednesday labels gives " Seg, Qua," and, after the trailing comma is cut, "Toda
	 * Seg, Qua.". No match returns "". The method reads the static buttons, so onCreateView must
	 * have run.
	 */
	public static String buildString(ArrayList<String> array) {
		String result = "";
		if (array.contains(dom.getText().toString()))
			result += " Dom,";
		if (array.contains(seg.getText().toString()))
			result += " Seg,";
		if (array.contains(ter.getText().toString()))
			result += " Ter,";
		if (array.contains(qua.getText().toString()))
			result += " Qua,";
		if (array.contains(qui.getText().toString()))
			result += " Qui,";
		if (array.contains(sex.getText().toString()))
			result += " Sex,";
		if (array.contains(sab.getText().toString()))
			result += " Sáb,";
		if (result.equals(""))
			return "";

		// Drops the trailing comma. result is non-empty here, so length - 1 is never negative.
		result = result.substring(0, result.length() - 1);

		String prefix;
		// The first listed day picks the prefix. Because days are added in Sunday-to-Saturday
		// order, " Sáb" can lead only when Saturday is the sole day.
		if (result.startsWith(" Dom") || result.startsWith(" Sáb"))
			prefix = "Todo";
		else
			prefix = "Toda";

		result = prefix + result + ".";
		return result;
	}

	/**
	 * Schedules a weekly broadcast to DrabezaReceiver on the next occurrence of day (a
	 * Calendar.DAY_OF_WEEK value) at the time in the time view, seconds zeroed. Needs onCreateView
	 * to have run, since it reads the time view and getActivity().
	 */
	public void setAgendaAlarm(Context context, int day, boolean toCancel) {

		// calendar receives the final alarm time, while currentDate is only moved forward to the
		// target weekday.
		Calendar calendar = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		
		
		int dayOfWeek = currentDate.get(Calendar.DAY_OF_WEEK);
		// When day is today, the date is kept; a time that has already passed today is moved one
		// week ahead below.
		if (dayOfWeek != day) {
			// Simplifies to (day - dayOfWeek + 7) % 7, the number of days ahead to the target.
			// Example: today Wednesday (4) and day Monday (2) give (2 - 4 + 7) % 7 = 5.
			int daysUntil = (7 - dayOfWeek - (7 - day) + 7) % 7;
			currentDate.add(Calendar.DAY_OF_YEAR, daysUntil);
		}

		Date result = currentDate.getTime();
		// The target date is formatted and parsed back into year, month and day of month. These
		// are then copied onto calendar, which otherwise still holds today's date.
		String dateText = new SimpleDateFormat("yyyy-MM-dd").format(result);
		int year = Integer.parseInt(dateText.substring(0, 4));
		int month = Integer.parseInt(dateText.substring(5, 7));
		// Calendar months are zero-based, while the formatted month runs from 1.
		int calendarMonth = month - 1;
		// In "yyyy-MM-dd" the first '-' sits at index 4, so the substring starts at index 8 and
		// yields the two-digit day of the month.
		int dayOfMonth = Integer.parseInt(dateText.substring( dateText.indexOf("-") + 4, dateText.length()));
		calendar.set(Calendar.MONTH, calendarMonth);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// The hour is the text before the first colon and the minute the text after it, so "07:30"
		// gives hour 7 and minute 30. A time text with no colon makes substring throw.
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.getText().toString().substring(0, time.getText().toString().indexOf(":"))));
		calendar.set(Calendar.MINUTE, (Integer.parseInt(time.getText().toString().substring(time.getText().toString().indexOf(":") + 1, time.getText().toString().length()))));
		calendar.set(Calendar.SECOND, 0);
		// A moment that has already passed moves a week ahead. For example, a Monday 07:00 alarm
		// set on Monday at 09:00 first fires the following Monday.
		if (calendar.getTimeInMillis() < System.currentTimeMillis())
			calendar.add(Calendar.DAY_OF_YEAR, 7);
		result = calendar.getTime();

		// This text is sent as the "agendaTime" extra and appears in the log lines below.
		String dataLiberacao = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(result);
		// "alarm" is the value of Context.ALARM_SERVICE.
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService("alarm");
		
		Intent myIntent = new Intent(context, DrabezaReceiver.class);
		myIntent.putExtra("agendaTime", dataLiberacao);
		// Using the weekday as the request code gives each day its own PendingIntent.
		// FLAG_UPDATE_CURRENT reuses that day's existing PendingIntent and replaces its extras, so
		// arming a day again changes its alarm rather than adding a second one.
		pendingIntent = PendingIntent.getBroadcast(context, day, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (toCancel) {
			// Fetches the PendingIntent for the same day and request code and cancels it; this
			// branch sets no alarm afterwards.
			PendingIntent sender = PendingIntent.getBroadcast(context, day, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			sender.cancel();
			Log.i("AgendaActivity", "Alarme de " + day + "a feira, dia "+ dataLiberacao + " cancelado");
		} else {
			Log.i("AgendaActivity", "Alarme agendado para " + day + "a feira, dia " + dataLiberacao);
		}
		if (!toCancel)
			alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 1000 * 60 * 60 * 24 * 7, pendingIntent);
		if (!toCancel && !alarmSet)
			alarmSet = true;
	}

	private AgendaFragmentListener _listener;
	
	public interface AgendaFragmentListener {
		
	}
	
	public void registerListener(AgendaFragmentListener agendaFragmentListener) {
		_listener = agendaFragmentListener;
	}

	/**
	 * Schedules the selected days only when no alarm was set while this fragment instance was
	 * shown; once any call to setAgendaAlarm has armed a day, nothing is rescheduled here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Entries are matched against the same uppercase tokens as in mTimeSetListener, such as
		// "DOM"; an entry that matches none arms nothing.
		if (!alarmSet && !selected.isEmpty()) {
			for (String day : selected) {
				if (day.equals("DOM"))
					setAgendaAlarm(getActivity(), Calendar.SUNDAY, false);
				if (day.equals("SEG"))
					setAgendaAlarm(getActivity(), Calendar.MONDAY, false);
				if (day.equals("TER"))
					setAgendaAlarm(getActivity(), Calendar.TUESDAY, false);
				if (day.equals("QUA"))
					setAgendaAlarm(getActivity(), Calendar.WEDNESDAY, false);
				if (day.equals("QUI"))
					setAgendaAlarm(getActivity(), Calendar.THURSDAY, false);
				if (day.equals("SEX"))
					setAgendaAlarm(getActivity(), Calendar.FRIDAY, false);
				if (day.equals("SÁB"))
					setAgendaAlarm(getActivity(), Calendar.SATURDAY, false);
			}
		}
	}
}
