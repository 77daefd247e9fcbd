/*
 * Robolectric tests that build CalendarActivity, NewsActivity and WebViewActivity against
 * ContentServer, which is started before and stopped after each test. setUp clears static state
 * the app keeps between tests and makes AsyncTasks run inline, so calling idle() after building an
 * activity delivers the loaded data to its views. offline() removes the active network to send the
 * activities down their no-connection paths, where the calendar falls back to entries written with
 * cache(). The shown, tabs and row helpers read the calendar pager's pages and adapter so they can
 * be compared with the expected entries.
 */
package com.drabeza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.DrabezaCalendar;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.helper.AlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import stubs.server.ContentServer;

/**
 * The exam calendar (feed, cache, state filter, reminder, announcement) and the news list with
 * its web view, fed by the content-server replacement (stubs/data).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarNewsTest {

	/**
	 * The Robolectric application, used for system services, the database helper and preferences.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the app's single database helper and the calendar's shared state outlive one test
		ReflectionHelpers.setStaticField(DBHelper.class, "INSTANCE", null);
		ReflectionHelpers.setStaticField(NewsActivity.class, "newsState", null);
		// AsyncTasks run in place; their results arrive when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				// Runs the task on the calling thread at once, so the background work is done
				// before execute returns.
				command.run();
			}
		});
		// Started before any activity is built, so each activity's first fetch reaches it.
		ContentServer.start();
	}

	@After
	public void tearDown() {
		ContentServer.stop();
	}

	private static void idle() {
		// Runs everything queued on the main looper, including the AsyncTask results and any posts
		// the activity made.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void offline() {
		// With no active network info the app sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The entries the pages of the calendar pager show, each "id|state". */
	private static List<String> shown(ViewPager pager) {
		List<String> result = new ArrayList<String>();
		// Reads only the pages the pager holds as child views; by default ViewPager keeps just the
		// current page and its neighbours, so an entry on a farther page would be missed.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.calendarListview);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				DrabezaCalendar cal = (DrabezaCalendar) grid.getAdapter().getItem(j);
				result.add(cal.getId() + "|" + cal.getState());
			}
		}
		return result;
	}

	private static List<String> tabs(ViewPager pager) {
		List<String> result = new ArrayList<String>();
		// Unlike shown, titles come from the adapter, so every tab counts whether or not its page
		// has been created.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			result.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return result;
	}

	/** The row of the entry with this id on a page of the pager, laid out by its grid. */
	private static View row(ViewPager pager, String id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.calendarListview);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				if (((DrabezaCalendar) grid.getAdapter().getItem(j)).getId().equals(id)) {
					// Inflates and binds a fresh row for the entry instead of finding the one on
					// screen; the tests click its views and check the effects. Returns null when
					// no held page lists the id.
					return grid.getAdapter().getView(j, null, grid);
				}
			}
		}
		return null;
	}

	@Test
	public void calendarFeedIsListedFilteredByStateAndRemindsTheDayBefore() {
		// setup() takes the activity through create, start, resume and visible; the feed load then
		// finishes on idle().
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.calendarPager);
		// the feed's open entries by month; the one closed in 2020 is dropped
		assertEquals("[Abril, Maio, Junho]", tabs(pager).toString());
		assertTrue(shown(pager).contains("2001|SP"));
		assertTrue(shown(pager).contains("2002|DF"));
		assertFalse(shown(pager).toString().contains("2005"));
		// Listing the feed also writes its entries to the database that cache() fills for the
		// offline path.
		assertNotNull(DBHelper.getInstance(app).getMyCalendar("2001"));

		// the state filter is the action bar's list of the feed's states: [Todos os estados, DF,
		// MG, RJ, SP]
		activity.getSupportActionBar().setSelectedNavigationItem(4);
		idle();
		// April and June hold SP entries and May drops out, so the tabs are rebuilt from the
		// filtered entries.
		assertEquals("[Abril, Junho]", tabs(pager).toString());
		for (String entry : shown(pager)) {
			assertTrue(entry, entry.endsWith("|SP"));
		}

		// the reminder: an alarm the day before the enrollment ends, to DrabezaReceiver
		View row = row(pager, "2001");
		TextView notify = (TextView) row.findViewById(R.id.notifyText);
		notify.performClick();
		// The tap both relabels the row and stores the notified flag in the database.
		assertEquals("Notificado", notify.getText().toString());
		assertEquals("true", DBHelper.getInstance(app).getMyCalendar("2001").getNotified());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// getNextScheduledAlarm removes the alarm from the shadow's list as it returns it.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.getTriggerAtMs());
		// The expected year, month and day are one day before the feed's enrollment end for entry
		// 2001.
		assertEquals(2030, when.get(Calendar.YEAR));
		assertEquals(Calendar.APRIL, when.get(Calendar.MONTH));
		assertEquals(9, when.get(Calendar.DAY_OF_MONTH));

		// when it goes off, the receiver starts AlarmService, which posts the deadline notice
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		new com.drabeza.android.helper.DrabezaReceiver().onReceive(app, broadcast);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		// The service is created and its onStart called directly with the started intent; the
		// notice it posts is read back under id 1.
		Robolectric.buildService(AlarmService.class, service).create().get().onStart(service, 1);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertTrue(shadowOf(notification).getContentText().toString().endsWith("Técnico do Seguro Social"));
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		// The content intent is a back stack of activities; the last one is what opens on tap, the
		// calendar aimed at entry 2001.
		Intent opens = stack[stack.length - 1];
		assertEquals(CalendarActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("2001", opens.getStringExtra("calendarId"));

		// a second tap turns it off and cancels the alarm's intent
		notify.performClick();
		assertEquals("false", DBHelper.getInstance(app).getMyCalendar("2001").getNotified());
		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, so null shows the
		// broadcast, whose request code 2001 matches the entry id, was cancelled.
		assertNull(PendingIntent.getBroadcast(app, 2001, broadcast, PendingIntent.FLAG_NO_CREATE));
	}

	@Test
	public void announcementOpensThePdfReaderOrTheWebView() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.calendarPager);

		// An entry whose announcement is a PDF link opens the PDF reader with the link as
		// FilePath; one with an HTML page opens WebViewActivity with the link as the webview
		// extra.
		row(pager, "2001").findViewById(R.id.editalText).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.drabeza.pdflibrary.activity.PDFReaderActivity", intent.getComponent().getClassName());
		assertEquals("http://apps.vendor.example/concursos/ebooks/apostila.pdf", intent.getStringExtra("FilePath"));

		row(pager, "2002").findViewById(R.id.editalText).performClick();
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://apps.vendor.example/canalconcurso_v2/br/editais/2002.html", intent.getStringExtra("webview"));
	}

	/**
	 * Writes an entry straight to the database with fixed values; only the id, the state and the
	 * closing date, as yyyy-MM-dd, vary between calls.
	 */
	private static void cache(Context context, String id, String state, String until) {
		DBHelper.getInstance(context).addMyCalendar(new DrabezaCalendar(id, "R$ 4.000,00",
				"http://apps.vendor.example/canalconcurso_v2/br/editais/" + id + ".html", state, until, "10",
				"Cargo " + id, "Banca", "Órgão", "false", 0));
	}

	@Test
	public void offlineTheCalendarComesFromTheCacheOrTellsThereIsNoConnection() {
		offline();
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		// With nothing cached and no network the pager never appears; calendar_list is shown
		// instead.
		assertNull(activity.findViewById(R.id.calendarPager));
		assertNotNull(activity.findViewById(R.id.calendar_list));

		cache(app, "3001", "BA", "2030-07-01");
		cache(app, "3002", "PE", "2030-08-15");
		// A fresh activity is built after caching, since the first one has already chosen its
		// no-connection layout.
		activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.calendarPager);
		assertEquals("[Julho, Agosto]", tabs(pager).toString());
		assertTrue(shown(pager).contains("3001|BA"));

		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		idle();
		// News, unlike the calendar, shows no list while offline.
		assertNull(news.findViewById(R.id.newsList));
	}

	@Test
	public void aReminderForTheSameDayNextYearSchedulesAnAlarm() {
		offline();
		Calendar now = Calendar.getInstance();
		Calendar deadline = (Calendar) now.clone();
		deadline.add(Calendar.YEAR, 1);
		// The year is added first and then the day of the year reset to today's, so the deadline
		// is this day next year.
		deadline.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR));
		cache(app, "3004", "BA", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(deadline.getTime()));
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.calendarPager);

		TextView notify = (TextView) row(pager, "3004").findViewById(R.id.notifyText);
		notify.performClick();
		assertEquals("Notificado", notify.getText().toString());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// peek leaves the alarm scheduled; assertNotNull shows a deadline about a year away still
		// gets one.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(alarm);
		// the day before the deadline, a year from now
		deadline.add(Calendar.DAY_OF_MONTH, -1);
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(deadline.get(Calendar.YEAR), when.get(Calendar.YEAR));
		assertEquals(deadline.get(Calendar.DAY_OF_YEAR), when.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void theSameMonthOfTwoYearsGivesEachYearItsOwnTab() {
		offline();
		cache(app, "3001", "BA", "2030-07-01");
		cache(app, "3005", "PE", "2031-07-15");
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.calendarPager);
		// Both tabs are titled by month alone, in date order.
		assertEquals("[Julho, Julho]", tabs(pager).toString());
		// each tab lists only the entry of its year
		assertEquals("[3001|BA, 3005|PE]", shown(pager).toString());

		// opened for an entry, the pager shows the tab of that entry's year
		Intent open = new Intent(app, CalendarActivity.class).putExtra("calendarId", "3001");
		activity = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
		idle();
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.calendarPager)).getCurrentItem());
		open = new Intent(app, CalendarActivity.class).putExtra("calendarId", "3005");
		activity = Robolectric.buildActivity(CalendarActivity.class, open).setup().get();
		idle();
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.calendarPager)).getCurrentItem());
	}

	/**
	 * The w1024dp-h768dp-land qualifiers load the landscape resources, where the state filter is a
	 * list beside the pages, opened by the filter menu item.
	 */
	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeCalendarFiltersByTheStateListBesideThePages() {
		offline();
		// with nothing cached the no-connection page shows, and the filter action still works
		CalendarActivity empty = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		// Passes only if the click on the empty activity throws nothing; no assertion follows.
		shadowOf(empty).clickMenuItem(R.id.action_bar_action_filter);

		cache(app, "3001", "BA", "2030-07-01");
		cache(app, "3002", "PE", "2030-08-15");
		cache(app, "3003", "BA", "2030-09-20");
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		ListView filters = (ListView) activity.findViewById(R.id.filters);
		// Hidden until the filter menu item shows it.
		assertEquals(View.GONE, filters.getVisibility());
		shadowOf(activity).clickMenuItem(R.id.action_bar_action_filter);
		assertEquals(View.VISIBLE, filters.getVisibility());
		assertEquals("Todos os estados", filters.getAdapter().getItem(0));
		// Item 0 is the all-states choice; the states follow, BA first for these entries.
		assertEquals("BA", filters.getAdapter().getItem(1));

		shadowOf(filters).performItemClick(1);
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.calendarPager);
		// August's PE entry drops out, leaving the two BA months.
		assertEquals("[Julho, Setembro]", tabs(pager).toString());
		for (String entry : shown(pager)) {
			assertTrue(entry, entry.endsWith("|BA"));
		}
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeCalendarFromTheFeedFiltersByTheStateListToo() {
		CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		idle();
		ListView filters = (ListView) activity.findViewById(R.id.filters);
		shadowOf(activity).clickMenuItem(R.id.action_bar_action_filter);
		assertEquals(View.VISIBLE, filters.getVisibility());
		// With the feed's states index 4 is SP, as in the portrait filter, and choosing it leaves
		// April and June.
		assertEquals("SP", filters.getAdapter().getItem(4));
		shadowOf(filters).performItemClick(4);
		idle();
		assertEquals("[Abril, Junho]", tabs((ViewPager) activity.findViewById(R.id.calendarPager)).toString());
	}

	@Test
	public void newsAreListedNewestFirstAndAnItemOpensInTheWebView() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.newsList);
		// The server's stub data has four news items.
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Tribunal Regional do Trabalho divulga gabarito preliminar",
				((TextView) first.findViewById(R.id.newsTitle)).getText().toString());
		assertEquals("SÁBADO, 23 DE MARÇO, 2030", ((TextView) first.findViewById(R.id.publishDate)).getText().toString());

		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		// Item 2 is news 102, since the list runs newest first from 104 down to 101.
		String url = "http://apps.example/canalconcurso_homolog_v2/br/htmls/news/102.html";
		assertEquals(url, intent.getStringExtra("webview"));

		// The same intent built into WebViewActivity must load that URL into its web view.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void clickingANewsItemAlreadyReadKeepsTheUnreadCount() throws Exception {
		// 101 and 102 read, 103 and 104 not: two unread
		HashMap<String, Boolean> state = new HashMap<String, Boolean>();
		state.put("101", true);
		state.put("102", true);
		state.put("103", false);
		state.put("104", false);
		// Serializes the map to newsState in the app's private data directory, where the test
		// expects NewsActivity to find the read flags; the unread count of two stored below
		// matches them.
		ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(app.getDir("data", Context.MODE_PRIVATE), "newsState")));
		out.writeObject(state);
		out.close();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("NewsCount", "2").commit();

		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(R.id.newsList);
		// newest first, so row 2 is 102
		shadowOf(list).performItemClick(2);
		// 102 was already read, so opening it must not lower the count.
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("NewsCount", null));
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeNewsOpenInThePaneBesideTheList() {
		NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		idle();
		WebView pane = (WebView) activity.findViewById(R.id.webview);
		String base = "http://apps.example/canalconcurso_homolog_v2/br/htmls/news/";
		// the newest item opens by itself
		assertEquals(base + "104.html", shadowOf(pane).getLastLoadedUrl());

		ListView list = (ListView) activity.findViewById(R.id.newsList);
		shadowOf(list).performItemClick(3);
		// Row 3 is the oldest item, 101; it loads into the pane and no activity is started.
		assertEquals(base + "101.html", shadowOf(pane).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
