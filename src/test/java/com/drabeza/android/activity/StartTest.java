/*
 * Robolectric tests that start the app's activities one after another, click their buttons and
 * list rows, and build each next activity from the Intent the previous one started. Results are
 * read from three places: the class names of started Intents, the default SharedPreferences (state
 * filter, interests, agenda days and time), and the alarms held by the shadow AlarmManager. The
 * pages activity shows its screens in a ViewPager, so a test moves to a page and idles the main
 * looper before it clicks anything on that page.
 */
package com.drabeza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.drabeza.android.concursos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The start: launcher, first run with its pages, and the way to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Robolectric's shadow queues every Intent an activity starts, and this call takes the oldest
	 * one off that queue. Successive calls on the same activity therefore see successive starts,
	 * and null comes back once none is left.
	 */
	private static Intent next(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void firstStartWalksThroughTheFirstRunToTheMainScreen() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		Intent intent = next(splash);
		// With nothing stored yet, the splash screen opens the first-run welcome; the same launch
		// at the end of this test goes elsewhere.
		assertEquals(FirstRunActivity.class.getName(), intent.getComponent().getClassName());

		FirstRunActivity welcome = Robolectric.buildActivity(FirstRunActivity.class, intent).setup().get();
		((Button) welcome.findViewById(R.id.btn_startApp)).performClick();
		intent = next(welcome);
		assertEquals(FirstRunNextScreensActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<FirstRunNextScreensActivity> controller =
				Robolectric.buildActivity(FirstRunNextScreensActivity.class, intent).setup();
		FirstRunNextScreensActivity pages = controller.get();
		ViewPager pager = (ViewPager) pages.findViewById(R.id.viewPager1Run);
		Button nextButton = (Button) pages.findViewById(R.id.btn_nextFirstScreen);

		// Row 24 of the state list and row 3 of the interest list are the picks whose stored
		// values are checked further down as "[São Paulo]" and "[Fiscal]".
		pick(pages, R.id.firstRunStatelistView, 24);
		nextButton.performClick();
		// The page change runs through the main looper, so idling lets the pager reach the
		// interests page before its list is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		pick(pages, R.id.interestslistView, 3);
		nextButton.performClick();
		// Two clicks pass the third page without changing it and land on index 3, the last page,
		// where the button shows the finish text.
		nextButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(pages.getString(R.string.finish), nextButton.getText().toString());

		nextButton.performClick();
		intent = next(pages);
		assertEquals(CategoriesActivity.class.getName(), intent.getComponent().getClassName());
		// The finish click both starts the main screen and closes the pages activity.
		assertTrue(pages.isFinishing());
		CategoriesActivity main = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
		assertFalse(main.isFinishing());

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("[São Paulo]", preferences.getString("StateFilter", ""));
		assertEquals("[Fiscal]", preferences.getString("Interest", ""));

		// leaving the pages schedules the default study days, Monday to Friday
		controller.pause().stop();
		assertEquals(5, shadowOf(alarmManager()).getScheduledAlarms().size());

		// A second launch after the walk-through goes straight to the main screen, which shows
		// that the finished first run was recorded.
		SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(CategoriesActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void cancelSkipsTheFirstRun() {
		FirstRunActivity welcome = Robolectric.setupActivity(FirstRunActivity.class);
		((Button) welcome.findViewById(R.id.btn_cancelApp)).performClick();
		// Cancel reaches the main screen without visiting the pages, and the welcome activity
		// closes itself.
		assertEquals(CategoriesActivity.class.getName(), next(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void agendaPageCancelsTheAlarmOfADayTakenOff() {
		FirstRunNextScreensActivity pages = Robolectric.setupActivity(FirstRunNextScreensActivity.class);
		((ViewPager) pages.findViewById(R.id.viewPager1Run)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		((Button) pages.findViewById(R.id.firstRunseg)).performClick();
		((Button) pages.findViewById(R.id.firstRundom)).performClick();

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
		// After the two clicks the stored day list has lost Monday and gained Sunday, and a single
		// alarm is held, whose PendingIntent carries request code 1.
		assertEquals(1, alarms.size());
		assertEquals(1, shadowOf(alarms.get(0).operation).getRequestCode());
		String days = PreferenceManager.getDefaultSharedPreferences(pages).getString("AgendaDays", "");
		assertEquals("Todo Dom, Ter, Qua, Qui, Sex.", days);

		// a picked time is stored and re-arms the five chosen days
		pages.findViewById(R.id.firstRunTime).performClick();
		// PushAgendaTest.pickTime answers the time dialog opened by the click with 8:00, which is
		// stored zero-padded as "08:00".
		PushAgendaTest.pickTime(pages, 8, 0);
		assertEquals("08:00", PreferenceManager.getDefaultSharedPreferences(pages).getString("AgendaTime", ""));
		assertEquals(5, shadowOf(alarmManager()).getScheduledAlarms().size());
	}

	@Test
	public void leavingTheAgendaPageAfterOnlyTakingADayOffArmsTheDaysLeft() {
		ActivityController<FirstRunNextScreensActivity> controller =
				Robolectric.buildActivity(FirstRunNextScreensActivity.class).setup();
		FirstRunNextScreensActivity pages = controller.get();
		((ViewPager) pages.findViewById(R.id.viewPager1Run)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();

		((Button) pages.findViewById(R.id.firstRunseg)).performClick();
		// Leaving without a time pick still arms the days that are left: the five defaults minus
		// the one taken off.
		controller.pause().stop();
		// Tuesday to Friday
		assertEquals(4, shadowOf(alarmManager()).getScheduledAlarms().size());
	}

	@Test
	public void interestPickedAfterAllWereTakenOffIsStoredAlone() {
		ActivityController<FirstRunNextScreensActivity> controller =
				Robolectric.buildActivity(FirstRunNextScreensActivity.class).setup();
		((ViewPager) controller.get().findViewById(R.id.viewPager1Run)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Two clicks on the same row first add it and then remove it, which leaves the empty list
		// "[]" stored.
		pick(controller.get(), R.id.interestslistView, 3);
		pick(controller.get(), R.id.interestslistView, 3);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		assertEquals("[]", preferences.getString("Interest", ""));

		// The recreated activity starts from the stored empty list, so the next pick must be saved
		// as the only interest.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		pick(controller.get(), R.id.interestslistView, 3);
		assertEquals("[Fiscal]", preferences.getString("Interest", ""));
	}

	private static AlarmManager alarmManager() {
		// This comes from the application context, and its shadow lists the alarms that the
		// activities under test have set.
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	private static void pick(FirstRunNextScreensActivity pages, int listId, int position) {
		ListView list = (ListView) pages.findViewById(listId);
		// The list is measured and given a tall layout because a ListView only creates child views
		// for rows that fit, and at 4000 pixels high row 24 is among them. getChildAt takes an
		// index among those children, so the adapter position is shifted by the first visible
		// position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		int first = list.getFirstVisiblePosition();
		list.performItemClick(list.getChildAt(position - first), position, list.getItemIdAtPosition(position));
	}
}
