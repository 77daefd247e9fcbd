/*
 * Tests for push messages and the study agenda's weekly alarms. push() broadcasts a message intent
 * to the app's own package, checks that the receiver started GcmIntentService, then builds that
 * service and calls its onHandleIntent by reflection, so the notification is posted synchronously
 * and read back as id 0. The agenda tests build AgendaActivity or AgendaDialogFragment, toggle
 * weekday buttons and pick times, then read the scheduled alarms and check whether a
 * DrabezaReceiver PendingIntent still exists for a given weekday. AgendaTime and AgendaDays are
 * written with commit() before the screen is built, because the screen shows the stored values
 * when it opens.
 */
package com.drabeza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.TextView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.fragment.AgendaDialogFragment;
import com.drabeza.android.gcm.GcmIntentService;
import com.drabeza.android.helper.AlarmService;
import com.drabeza.android.helper.DrabezaReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.List;

/**
 * Push messages (GcmBroadcastReceiver, GcmIntentService) and the study agenda with its weekly
 * alarms, which DrabezaReceiver and AlarmService turn into notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAgendaTest {

	/**
	 * Application context for broadcasts, preferences and system services.
	 */
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Drains the main looper, delivering queued broadcasts and posted work before the test reads
	 * the result.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a push as the GCM client delivers it and runs the service the receiver starts. */
	private Notification push(String message, String schema) {
		// setPackage limits delivery to this app's receivers.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		push.putExtra("message", message);
		push.putExtra("schema", schema);
		push.putExtra("id", "77");
		// sendBroadcast only queues the intent. The idle that follows delivers it to the receiver.
		app.sendBroadcast(push);
		idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// create() does not process the intent. onHandleIntent is therefore called by reflection,
		// synchronously on the test thread.
		GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, started));
		// Reads notification id 0. This returns null when nothing was posted, which the silencing
		// check relies on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/**
	 * The intent saved in the content PendingIntent is what tapping the notification would open.
	 */
	private static Intent opens(Notification notification) {
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void pushWithANewsLinkPostsANotificationThatOpensNews() {
		// Both extras are sent percent-encoded. The first assertion shows the message decoded in
		// the notification text.
		Notification notification = push("Saiu%20o%20edital%20do%20INSS", "canalconcurso%3A%2F%2Fnews");
		assertEquals("Saiu o edital do INSS", shadowOf(notification).getContentText().toString());
		assertEquals(NewsActivity.class.getName(), opens(notification).getComponent().getClassName());
	}

	@Test
	public void pushLinksToOneNewsItemToAnUnknownScreenOrIsSilencedByTheSetting() {
		// A link to one news item opens WebViewActivity, with a page address built from the item
		// id 104.
		Notification notification = push("Leia", "canalconcurso://news/104");
		Intent intent = opens(notification);
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://apps.example/canalconcurso_homolog_v2/br/htmls/news/104.html", intent.getStringExtra("webview"));

		// a link naming no screen of the app opens the launcher screen
		notification = push("Novidades", "canalconcurso://promo");
		// An unrecognised link falls back to SplashActivity.
		assertEquals(SplashActivity.class.getName(), opens(notification).getComponent().getClassName());

		// with news notifications off in the settings nothing is posted
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Earlier notifications are cancelled first. Otherwise id 0 would still hold one, and the
		// null check could not show that nothing new was posted.
		manager.cancelAll();
		// commit() writes synchronously, so the service sees notifyNews false on the very next
		// push.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifyNews", false).commit();
		assertNull(push("Silêncio", "canalconcurso://news"));
	}

	@Test
	public void pushWithoutALinkPostsANotificationThatOpensTheLauncherScreen() {
		// With no schema extra at all, the notification opens SplashActivity.
		Notification notification = push("Bons%20estudos", null);
		assertEquals("Bons estudos", shadowOf(notification).getContentText().toString());
		assertEquals(SplashActivity.class.getName(), opens(notification).getComponent().getClassName());
	}

	/**
	 * Every alarm the app set through AlarmManager, as recorded by the shadow.
	 */
	private static List<ShadowAlarmManager.ScheduledAlarm> alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * The weekday of the trigger time in the default time zone, as a Calendar constant such as
	 * SUNDAY = 1.
	 */
	private static int weekday(ShadowAlarmManager.ScheduledAlarm alarm) {
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.getTriggerAtMs());
		return when.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this checks
	 * registration without creating one. The tests look each day up by its Calendar weekday
	 * constant, for example MONDAY = 2, as the request code.
	 */
	private static boolean hasAlarm(Context context, int requestCode) {
		return PendingIntent.getBroadcast(context, requestCode, new Intent(context, DrabezaReceiver.class),
				PendingIntent.FLAG_NO_CREATE) != null;
	}

	@Test
	public void agendaDaysSetWeeklyAlarmsWhoseBroadcastPostsTheStudyNotification() {
		// Stored before the activity is built, so the alarm set below fires at 07:30.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AgendaTime", "07:30").commit();
		AgendaActivity activity = Robolectric.buildActivity(AgendaActivity.class).setup().get();
		TextView days = (TextView) activity.findViewById(R.id.resultingDays);
		// With no AgendaDays stored, the screen shows Monday to Friday.
		assertEquals("Toda Seg, Ter, Qua, Qui, Sex.", days.getText().toString());

		// Sunday on: a weekly alarm on Sunday at 07:30
		((Button) activity.findViewById(R.id.dom)).performClick();
		assertEquals("Todo Dom, Seg, Ter, Qua, Qui, Sex.", days.getText().toString());
		assertEquals("Todo Dom, Seg, Ter, Qua, Qui, Sex.",
				PreferenceManager.getDefaultSharedPreferences(app).getString("AgendaDays", ""));
		// A single toggle schedules only that day's alarm, not the five defaults, which is why
		// exactly one alarm exists.
		ShadowAlarmManager.ScheduledAlarm sunday = alarms(activity).get(0);
		assertEquals(1, alarms(activity).size());
		assertEquals(Calendar.SUNDAY, weekday(sunday));
		// The alarm repeats every 7 days.
		assertEquals(AlarmManager.INTERVAL_DAY * 7, sunday.getIntervalMs());

		// Monday off: its alarm is cancelled and not set again
		((Button) activity.findViewById(R.id.seg)).performClick();
		assertEquals("Todo Dom, Ter, Qua, Qui, Sex.", days.getText().toString());
		// Still one alarm: turning Monday off cancels its PendingIntent and adds nothing.
		assertEquals(1, alarms(activity).size());
		assertTrue(!hasAlarm(activity, Calendar.MONDAY));

		// the alarm's broadcast reaches DrabezaReceiver, which starts AlarmService: "time to study"
		app.sendBroadcast(shadowOf(sunday.operation).getSavedIntent());
		idle();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		// Only create() runs automatically, so onStart is called directly with startId 1. The
		// notification is then read as id 1.
		Robolectric.buildService(AlarmService.class, service).create().get().onStart(service, 1);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals(app.getString(R.string.timeToStudy), shadowOf(notification).getContentText().toString());
		// The content intent holds a stack of intents. The last one is the screen shown on tap.
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(CategoriesActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
	}

	@Test
	public void leavingTheAgendaAfterOnlyTakingADayOffArmsTheDaysLeft() {
		ActivityController<AgendaActivity> controller = Robolectric.buildActivity(AgendaActivity.class).setup();
		((Button) controller.get().findViewById(R.id.seg)).performClick();
		// Leaving the screen arms the days still chosen. The five defaults minus Monday leave the
		// four days below.
		controller.pause().stop();
		// Tuesday to Friday
		assertEquals(4, alarms(app).size());
		assertTrue(!hasAlarm(app, Calendar.MONDAY));
	}

	/** Sets the open time picker to this time and presses its OK. */
	static void pickTime(FragmentActivity activity, int hour, int minute) {
		// Lets the time picker dialog fragment finish showing before it is looked up by its tag.
		idle();
		TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("time_picker")).getDialog();
		// updateTime only moves the picker. The OK button is what delivers the time to the screen.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void pickedStudyTimeIsStoredAndArmsTheChosenDaysAtIt() {
		AgendaActivity activity = Robolectric.buildActivity(AgendaActivity.class).setup().get();
		// Tapping the time opens the picker under the time_picker tag.
		activity.findViewById(R.id.time).performClick();
		pickTime(activity, 6, 45);
		assertEquals("06:45", ((TextView) activity.findViewById(R.id.time)).getText().toString());
		assertEquals("06:45", PreferenceManager.getDefaultSharedPreferences(app).getString("AgendaTime", ""));
		// Monday to Friday, each weekly at 06:45
		assertEquals(5, alarms(activity).size());
		Calendar when = Calendar.getInstance();
		// Reads the hour and minute in local time from the first alarm.
		when.setTimeInMillis(alarms(activity).get(0).getTriggerAtMs());
		assertEquals(6, when.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, when.get(Calendar.MINUTE));
	}

	@Test
	public void studyTimeAlreadyPastTodayArmsTodayNextWeek() {
		// every day chosen, so today's too
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("AgendaDays", "Todo Dom, Seg, Ter, Qua, Qui, Sex, Sáb.").commit();
		// All seven days are chosen before creation, so today is among them.
		AgendaActivity activity = Robolectric.buildActivity(AgendaActivity.class).setup().get();
		// One minute before now, so today's slot at that time has already passed.
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.MINUTE, -1);
		// Captured after the earlier time is computed, so a trigger set for today would not be
		// later than now.
		long now = System.currentTimeMillis();
		activity.findViewById(R.id.time).performClick();
		pickTime(activity, earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
		Calendar weekAhead = Calendar.getInstance();
		weekAhead.add(Calendar.DAY_OF_YEAR, 7);
		// Seven alarms, each in the range from now (exclusive) to a week ahead (inclusive).
		// Today's passed slot is moved to next week rather than scheduled in the past.
		assertEquals(7, alarms(activity).size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(activity)) {
			assertTrue(alarm.getTriggerAtMs() > now);
			assertTrue(alarm.getTriggerAtMs() <= weekAhead.getTimeInMillis());
		}
	}

	@Test
	public void timePickedAfterTheScreenIsRecreatedIsStored() {
		ActivityController<AgendaActivity> controller = Robolectric.buildActivity(AgendaActivity.class).setup();
		controller.get().findViewById(R.id.time).performClick();
		idle();
		// recreate() destroys and rebuilds the activity while the picker is open. The restored
		// picker must report to the new instance, which controller.get() returns.
		controller.recreate();
		pickTime(controller.get(), 9, 10);
		assertEquals("09:10", PreferenceManager.getDefaultSharedPreferences(app).getString("AgendaTime", ""));
		// The new activity's time field shows the picked time, not only the preference.
		assertEquals("09:10", ((TextView) controller.get().findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void savedWeekendDaysAreRestoredAndKeptByTheNextToggle() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("AgendaTime", "07:30").putString("AgendaDays", "Todo Dom, Ter, Qui, Sex, Sáb.").commit();
		// The saved days, including Saturday and Sunday, are shown as stored when the screen
		// opens.
		AgendaActivity activity = Robolectric.buildActivity(AgendaActivity.class).setup().get();
		assertEquals("Todo Dom, Ter, Qui, Sex, Sáb.", ((TextView) activity.findViewById(R.id.resultingDays)).getText().toString());

		((Button) activity.findViewById(R.id.ter)).performClick();
		// Turning Tuesday off keeps both weekend days in the stored text.
		assertEquals("Todo Dom, Qui, Sex, Sáb.", PreferenceManager.getDefaultSharedPreferences(app).getString("AgendaDays", ""));
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeAgendaDialogArmsTheChosenDaysWhenClosed() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("AgendaTime", "20:00").putString("AgendaDays", "Toda Ter, Qui, Sáb.").commit();
		AgendaActivity activity = Robolectric.buildActivity(AgendaActivity.class).setup().get();
		// The agenda dialog is shown over AgendaActivity here, as the landscape screen would show
		// it.
		AgendaDialogFragment dialog = new AgendaDialogFragment();
		dialog.show(activity.getSupportFragmentManager(), "fragment_agenda");
		idle();
		// The dialog's own view holds the day buttons and days text, read from the stored
		// preferences.
		TextView days = (TextView) dialog.getView().findViewById(R.id.resultingDays);
		assertEquals("Toda Ter, Qui, Sáb.", days.getText().toString());

		((Button) dialog.getView().findViewById(R.id.ter)).performClick();
		// Turning a day off cancels its alarm immediately, before the dialog closes.
		assertTrue(!hasAlarm(activity, Calendar.TUESDAY));
		dialog.dismiss();
		idle();
		// closing re-arms the days still chosen: Thursday and Saturday
		assertEquals(2, alarms(activity).size());
		// Tuesday stays unarmed. Only the days still chosen are set again.
		assertTrue(hasAlarm(activity, Calendar.THURSDAY) && hasAlarm(activity, Calendar.SATURDAY));
		// The stored text keeps the Toda prefix and lists the days left.
		assertEquals("Toda Qui, Sáb.", PreferenceManager.getDefaultSharedPreferences(app).getString("AgendaDays", ""));

		// opened again, its time picker stores the picked time
		dialog = new AgendaDialogFragment();
		dialog.show(activity.getSupportFragmentManager(), "fragment_agenda");
		idle();
		// The time_picker fragment is registered with the activity's fragment manager even when it
		// is opened from the dialog, which is where pickTime looks for it.
		dialog.getView().findViewById(R.id.time).performClick();
		pickTime(activity, 21, 15);
		assertEquals("21:15", PreferenceManager.getDefaultSharedPreferences(app).getString("AgendaTime", ""));
	}
}
