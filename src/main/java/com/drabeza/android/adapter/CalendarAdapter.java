/*
 * Lists exam calendar entries and lets the user turn an enrollment-deadline reminder on or off for
 * each, or open the entry's announcement. getView fills a cached ViewHolder from the item and
 * colors the notify button from the stored record that DBHelper returns. onClickNotify schedules
 * or cancels an AlarmManager broadcast to DrabezaReceiver, then writes the new notified flag back
 * to the item and the database. EditalListener opens the announcement URL in a PDF reader or a web
 * view. Items carry their notified state as the strings "true" and "false", and getView rewrites
 * them from the database on every bind.
 */
package com.drabeza.android.adapter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.WebViewActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.DrabezaCalendar;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.helper.DrabezaReceiver;
import com.drabeza.android.helper.DrabezaResultReceiver;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.pdflibrary.activity.PDFReaderActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class CalendarAdapter extends ArrayAdapter<DrabezaCalendar> {
	private int _resource;

	/**
	 * Static, so every adapter instance shares it, and each new adapter overwrites it with its
	 * activity's application context.
	 */
	private static Context _context;

	/**
	 * Kept next to the application context because dialogs and overridePendingTransition need an
	 * Activity.
	 */
	private Activity _activity;

	private ArrayList<DrabezaCalendar> _items = null;

	private LayoutInflater _inflater;

	/**
	 * Holds the PendingIntent built by the most recent notify click; each click rebuilds it.
	 */
	private PendingIntent pendingIntent;

	/**
	 * Set on each notify click when the deadline is today, which stops an alarm from being
	 * scheduled.
	 */
	private boolean todayCalendar = false;

	private String _tabName;

	public CalendarAdapter(Activity activ, int resource, ArrayList<DrabezaCalendar> items, String tabName) {
		// The adapter's own context is the application context, so getContext() in this class
		// returns it rather than the activity.
		super(activ.getApplicationContext(), resource, items);

		this._resource = resource;
		_context = activ.getApplicationContext();
		this._activity = activ;
		this._items = items;
		_inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this._tabName = tabName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A newly inflated row gets its view lookups cached in a ViewHolder stored as the view's
		// tag. Recycled rows skip the lookups and read the holder back below.
		if (v == null) {
			v = _inflater.inflate(this._resource, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.flag = (LinearLayout) v.findViewById(R.id.notification_flag);
			holder.until = (RobotoLightTextView) v.findViewById(R.id.calendarUntil);
			holder.state = (RobotoLightTextView) v.findViewById(R.id.calendarLocation);
			holder.salary = (RobotoLightTextView) v.findViewById(R.id.calendarSalary);
			holder.vacancies = (RobotoLightTextView) v.findViewById(R.id.calendarVacancies);
			holder.organizer = (RobotoLightTextView) v.findViewById(R.id.calendarOrganizer);
			holder.institution = (RobotoLightTextView) v.findViewById(R.id.calendarInstitution);
			holder.position = (RobotoLightTextView) v.findViewById(R.id.calendarPosition);
			holder.notifyText = (RobotoLightTextView) v.findViewById(R.id.notifyText);
			holder.notifyView = v.findViewById(R.id.notifyView);
			holder.editalView = v.findViewById(R.id.editalView);
			holder.editalText = (RobotoLightTextView) v.findViewById(R.id.editalText);
			v.setTag(holder);
		}

		final ViewHolder viewHolder = (ViewHolder) v.getTag();

		if (_items.get(position).getPosition() != null) {
			viewHolder.position.setText(_items.get(position).getPosition());
		}
		if (_items.get(position).getState() != null) {

			viewHolder.state.setText("Local: " + _items.get(position).getState());
		}
		if (_items.get(position).getInstitution() != null) {
			viewHolder.institution.setText(_context.getString(R.string.organization) + ": "
					+ _items.get(position).getInstitution());
		}
		if (_items.get(position).getSalary() != null) {
			viewHolder.salary.setText(_items.get(position).getSalary());
		}
		if (_items.get(position).getVacancies() != null) {
			viewHolder.vacancies.setText("Número de Vagas: " + _items.get(position).getVacancies());
		}
		if (_items.get(position).getOrganizer() != null) {
			viewHolder.organizer.setText("Organizadora: " + _items.get(position).getOrganizer());
		}
		// The deadline is a "YYYY-MM-DD" string, the same form onClickNotify parses. Portrait
		// shows "DD/MM", taking the day after the last dash and the month between the two dashes;
		// landscape shows only the day.
		if (_items.get(position).getEnrollmentUntil() != null) {
			if (!getContext().getResources().getBoolean(R.bool.landscape)) {
				viewHolder.until.setText(_items.get(position)
						.getEnrollmentUntil()
						.substring(_items.get(position).getEnrollmentUntil().lastIndexOf("-") + 1)
						+ "/"
						+ _items.get(position).getEnrollmentUntil()
								.substring(_items.get(position).getEnrollmentUntil().indexOf("-") + 1,
										_items.get(position).getEnrollmentUntil().lastIndexOf("-")));
			} else {
				viewHolder.until
						.setText(_items.get(position)
								.getEnrollmentUntil()
								.substring(_items.get(position).getEnrollmentUntil().lastIndexOf("-") + 1));
			}
		}

		// getNotified must not be null here, since equals is called on it. This sets the row's
		// flag icon from the item's in-memory state; the database check below can later switch it
		// to active.
		if (_items.get(position).getNotified().equals("false")) {
			if (viewHolder.flag != null) {
				viewHolder.flag.setBackgroundResource(R.drawable.icn_notificar_inscricao_inativo);
			}
		} else {
			if (viewHolder.flag != null) {
				viewHolder.flag.setBackgroundResource(R.drawable.icn_notificar_inscricao_ativo);
			}
		}
		// Darkens the announcement button's border while it is pressed and restores it on release
		// or cancel. Returning false lets the click listener still receive the tap.
		viewHolder.editalText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int bColor = getContext().getResources().getColor(R.color.active_btn1_border_color);
					viewHolder.editalView.setBackgroundColor(bColor);
					break;
				case MotionEvent.ACTION_UP:
					bColor = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
					viewHolder.editalView.setBackgroundColor(bColor);
					break;
				case MotionEvent.ACTION_CANCEL:
					bColor = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
					viewHolder.editalView.setBackgroundColor(bColor);
					break;

				}
				return false;
			}
		});

		// A fresh listener is created on every bind, so a recycled row always opens the
		// announcement of the item it currently shows.
		EditalListener e = new EditalListener(position, viewHolder);
		viewHolder.editalText.setOnClickListener(e);

		// The stored record decides the notify button's look and overwrites the item's notified
		// flag. A list built from fresh data therefore matches the reminders already saved. With
		// no stored record the button shows as inactive and the item's flag is left unchanged.
		if (DBHelper.getInstance(getContext()).getMyCalendar(_items.get(position).getId()) != null) {
			if (DBHelper.getInstance(getContext()).getMyCalendar(_items.get(position).getId()).getNotified()
					.equals("false")) {
				viewHolder.notifyText.setText(getContext().getString(R.string.notify));

				_items.get(position).setNotified("false");
				int color = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
				int bColor = getContext().getResources().getColor(R.color.inactive_btn1_color);
				viewHolder.notifyView.setBackgroundColor(color);
				viewHolder.notifyText.setBackgroundColor(bColor);
				viewHolder.notifyText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(
						R.drawable.icn_notificar), null, null, null);
				// The negative drawable padding together with the left padding places the icon and
				// the text for the inactive style; the active style below uses -10 and 15.
				viewHolder.notifyText.setCompoundDrawablePadding(-25);
				viewHolder.notifyText.setPadding(25, 0, 0, 0);
			} else {
				viewHolder.notifyText.setText(getContext().getString(R.string.notified));

				_items.get(position).setNotified("true");
				int color = getContext().getResources().getColor(R.color.button2_color);
				int bColor = getContext().getResources().getColor(R.color.active_btn1_color);
				viewHolder.notifyView.setBackgroundColor(color);
				viewHolder.notifyText.setBackgroundColor(bColor);
				viewHolder.notifyText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(
						R.drawable.icn_check), null, null, null);
				viewHolder.notifyText.setCompoundDrawablePadding(-10);
				viewHolder.notifyText.setPadding(15, 0, 0, 0);
				if (viewHolder.flag != null) {
					viewHolder.flag.setBackgroundResource(R.drawable.icn_notificar_inscricao_ativo);
				}
			}
		} else {
			viewHolder.notifyText.setText(getContext().getString(R.string.notify));
			int color = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
			int bColor = getContext().getResources().getColor(R.color.inactive_btn1_color);
			viewHolder.notifyView.setBackgroundColor(color);
			viewHolder.notifyText.setBackgroundColor(bColor);
			viewHolder.notifyText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(
					R.drawable.icn_notificar), null, null, null);
			viewHolder.notifyText.setCompoundDrawablePadding(-25);
			viewHolder.notifyText.setPadding(25, 0, 0, 0);
		}
		viewHolder.notifyText.setOnClickListener(new onClickNotify(position, viewHolder));

		// On release or cancel the border goes back to inactive only when a stored record exists
		// and is not notified. Otherwise the pressed color stays until the click handler recolors
		// the button or the row is bound again.
		viewHolder.notifyText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					int bColor = getContext().getResources().getColor(R.color.active_btn1_border_color);
					viewHolder.notifyView.setBackgroundColor(bColor);
					break;
				case MotionEvent.ACTION_UP:
					bColor = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
					if (DBHelper.getInstance(getContext()).getMyCalendar(_items.get(position).getId()) != null) {
						if (DBHelper.getInstance(getContext()).getMyCalendar(_items.get(position).getId()).getNotified()
								.equals("false")) {
							viewHolder.notifyView.setBackgroundColor(bColor);
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					bColor = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
					if (DBHelper.getInstance(getContext()).getMyCalendar(_items.get(position).getId()) != null) {
						if (DBHelper.getInstance(getContext()).getMyCalendar(_items.get(position).getId()).getNotified()
								.equals("false")) {
							viewHolder.notifyView.setBackgroundColor(bColor);
						}
					}
					break;

				}
				return false;
			}
		});

		return v;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public DrabezaCalendar getItem(int pos) {
		return _items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Toggles the reminder for one row. When the item is not notified it schedules an alarm; when
	 * it is, it cancels the alarm. Either way it saves the new state and restyles the row.
	 */
	private class onClickNotify implements android.view.View.OnClickListener {

		private int pos;
		private ViewHolder viewHolder;

		public onClickNotify(int position, ViewHolder holder) {
			pos = position;
			viewHolder = holder;
		}

		@Override
		public void onClick(View v) {
			todayCalendar = false;

			Intent myIntent = (new Intent(getContext(), DrabezaReceiver.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The calendarId extra is added only when the adapter was given a tab name.
			myIntent.putExtra("calendarName", _items.get(pos).getPosition());
			myIntent.putExtra("calendarDate", _items.get(pos).getEnrollmentUntil());
			if (_tabName != null) {
				myIntent.putExtra("calendarId", _items.get(pos).getId());
			}
			String numbersId;
			// Only the digits of the id are kept to build the PendingIntent request code, so
			// "x12y3" gives 123. The id must hold at least one digit, and the digits must fit in
			// an int, or parseInt throws. Two ids with the same digits share one alarm slot.
			numbersId = _items.get(pos).getId().replaceAll("[^0-9]", "");

			int calendarIntId = Integer.parseInt(numbersId);
			// FLAG_UPDATE_CURRENT reuses the PendingIntent that matches this request code and
			// intent and replaces its extras. That is what lets the cancel branch below find the
			// same alarm again.
			pendingIntent = PendingIntent.getBroadcast(getContext(), calendarIntId, myIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			if (_items.get(pos).getNotified().equals("false")) {
				Calendar cal = Calendar.getInstance();
				Calendar calNow = Calendar.getInstance();

				String date = _items.get(pos).getEnrollmentUntil();

				// Parses "YYYY-MM-DD". The month is reduced by one because Calendar months start
				// at 0, and the day runs from index 8 to the end of the string.
				int year = Integer.parseInt(date.substring(0, 4));
				int month = Integer.parseInt(date.substring(5, 7)) - 1;
				int day = Integer.parseInt(date.substring(8, date.length()));

				cal.set(Calendar.MONTH, month);
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.DAY_OF_MONTH, day);
				// The deadline keeps the current time of day, so the alarm fires at the same clock
				// time as this tap.
				cal.set(Calendar.HOUR_OF_DAY, calNow.get(Calendar.HOUR_OF_DAY));
				cal.set(Calendar.MINUTE, calNow.get(Calendar.MINUTE));
				cal.set(Calendar.SECOND, calNow.get(Calendar.SECOND));

				// Both the day of the year and the year are compared.
				if (cal.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)
						&& cal.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR)) {
					// A deadline of today only gets this notice. todayCalendar stays true, so the
					// alarm block below is skipped and the item stays unnotified.
					AlertDialog dialog = new AlertDialog.Builder(_activity)
							.setMessage(getContext().getString(R.string.today))
							.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					dialog.setCancelable(false);
					dialog.show();
					todayCalendar = true;
				}
				Calendar calTomorrow = (Calendar) calNow.clone();
				calTomorrow.add(Calendar.DAY_OF_MONTH, 1);
				// For a deadline of tomorrow the date is first pushed one day later at 12 o'clock.
				// The minus-one-day step below then brings it back, so the alarm fires tomorrow at
				// noon instead of today.
				if (cal.get(Calendar.YEAR) == calTomorrow.get(Calendar.YEAR)
						&& cal.get(Calendar.DAY_OF_YEAR) == calTomorrow.get(Calendar.DAY_OF_YEAR)) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
					cal.set(Calendar.HOUR_OF_DAY, 12);
					AlertDialog dialog = new AlertDialog.Builder(_activity)
							.setMessage(getContext().getString(R.string.tomorrow))
							.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					dialog.setCancelable(false);
					dialog.show();
					// Clearing the flag here means the tomorrow case always goes on to schedule
					// the alarm.
					todayCalendar = false;
				}

				if (!todayCalendar) {
					// Any other deadline gets its alarm one day earlier. A deadline ten days away
					// fires in nine days at the current clock time. A deadline already past yields
					// a time in the past, which AlarmManager fires at once. RTC alarms do not wake
					// a sleeping device.
					cal.add(Calendar.DAY_OF_MONTH, -1);
					AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
					alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
					HashMap<String, String> extras = new HashMap<String, String>();
					extras.put("id_calendario", _items.get(pos).getId());
					// The event name is the activated-notification string, an underscore and the
					// app name, with the calendar id as its parameter.
					FlurryAgent.logEvent(
							getContext().getString(R.string.flurry_activated_notification) + '_'
									+ getContext().getString(com.drabeza.pdflibrary.R.string.app_name), extras);

					viewHolder.notifyText.setText(getContext().getString(R.string.notified));
					int color = getContext().getResources().getColor(R.color.button2_color);
					int bColor = getContext().getResources().getColor(R.color.active_btn1_color);
					viewHolder.notifyView.setBackgroundColor(color);
					viewHolder.notifyText.setBackgroundColor(bColor);
					viewHolder.notifyText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources()
							.getDrawable(R.drawable.icn_check), null, null, null);
					viewHolder.notifyText.setCompoundDrawablePadding(-10);
					viewHolder.notifyText.setPadding(15, 0, 0, 0);
					_items.get(pos).setNotified("true");

					// Updates the stored record when one exists and inserts the item otherwise, so
					// a deadline is never stored twice.
					if (DBHelper.getInstance(getContext()).getMyCalendar(_items.get(pos).getId()) != null) {
						DBHelper.getInstance(getContext()).saveMyCalendar(_items.get(pos));
					} else {
						DBHelper.getInstance(getContext()).addMyCalendar(_items.get(pos));
					}
					if (viewHolder.flag != null) {
						viewHolder.flag.setBackgroundResource(R.drawable.icn_notificar_inscricao_ativo);
					}
				}
			} else {
				// Turning the reminder off saves the item with "false" before restyling the row.
				_items.get(pos).setNotified("false");
				DBHelper.getInstance(getContext()).saveMyCalendar(_items.get(pos));
				viewHolder.notifyText.setText(getContext().getString(R.string.notify));
				int color = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
				int bColor = getContext().getResources().getColor(R.color.inactive_btn1_color);
				viewHolder.notifyView.setBackgroundColor(color);
				viewHolder.notifyText.setBackgroundColor(bColor);
				viewHolder.notifyText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(
						R.drawable.icn_notificar), null, null, null);
				viewHolder.notifyText.setCompoundDrawablePadding(-25);
				viewHolder.notifyText.setPadding(25, 0, 0, 0);
				// This rebuilds the same request code and intent used when the alarm was set, so
				// it gets the same PendingIntent. Cancelling it stops the scheduled broadcast from
				// being delivered.
				PendingIntent pending = PendingIntent.getBroadcast(_context, calendarIntId, myIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				pending.cancel();
				if (viewHolder.flag != null) {
					viewHolder.flag.setBackgroundResource(R.drawable.icn_notificar_inscricao_inativo);
				}
			}
		}
	}

	/**
	 * flag is null-checked wherever it is used, because findViewById returns null when the row
	 * layout has no notification_flag view.
	 */
	private static class ViewHolder {
		public RobotoLightTextView position;
		public RobotoLightTextView state;
		public RobotoLightTextView until;
		public RobotoLightTextView salary;
		public RobotoLightTextView vacancies;
		public RobotoLightTextView organizer;
		public RobotoLightTextView institution;
		public RobotoLightTextView notifyText;
		public View notifyView;
		public View editalView;
		public RobotoLightTextView editalText;
		public LinearLayout flag;
	}

	/**
	 * Opens the calendar item's announcement. The tap is logged as a timed analytics event
	 * carrying the calendar id.
	 */
	public class EditalListener implements View.OnClickListener, DrabezaResultReceiver.IReceiver {

		private int position;
		public DrabezaResultReceiver receiver;

		public EditalListener(int position, ViewHolder viewHolder) {
			this.position = position;
			// The receiver posts its results through a Handler on the thread that creates the
			// listener, which getView runs on.
			receiver = new DrabezaResultReceiver(new Handler());
			receiver.setReceiver(this);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
		}

		@Override
		public void onClick(View v) {
			String url = _items.get(this.position).getAnnouncement();
			HashMap<String, String> extras = new HashMap<String, String>();

			extras.put("calendar_id", _items.get(this.position).getId());

			FlurryAgent.logEvent(getContext().getResources().getString(R.string.flurry_edital), extras, true);
			if (Utils.isNetworkAvailable(_context)) {
				// Only URLs ending in ".pdf" or ".PDF" count as PDFs; any other casing goes to the
				// web view.
				if ((url.endsWith(".pdf") || url.endsWith(".PDF"))) {
					// FLAG_ACTIVITY_NEW_TASK is needed because getContext() is the application
					// context, not an Activity. The PDF path travels in the bundle under
					// "FilePath".
					Intent myIntent = (new Intent(getContext(), PDFReaderActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("FilePath", _items.get(this.position).getAnnouncement());
					myIntent.putExtras(bundle);
					getContext().startActivity(myIntent);
					_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);

				} else {
					Intent myIntent = (new Intent(getContext(), WebViewActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					myIntent.putExtra("webview", _items.get(this.position).getAnnouncement());
					getContext().startActivity(myIntent);
					_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
				}
			} else {
				// Offline, only PDF announcements show a message; tapping a non-PDF announcement
				// with no network does nothing.
				if ((url.endsWith(".pdf") || url.endsWith(".PDF"))) {
					AlertDialog dialog = new AlertDialog.Builder(_activity)
							.setMessage(getContext().getString(R.string.networkEdital))
							.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
					// The dialog cannot be dismissed with back, only with OK. Its message view
					// exists only after show(), so it is centered after that call.
					dialog.setCancelable(false);
					dialog.show();
					((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
				}
			}
		}
	}
}
