/*
 * Robolectric tests that drive CategoriesActivity through its real lifecycle and check what it
 * shows and which screens it asks to start. Each test builds the activity, drains the main looper
 * with idle, then reads list rows, the action bar title, shadow-recorded intents and dialogs.
 * setUp and tearDown clear state that lives beyond one test: the DBHelper singleton,
 * StandInHermesSDK and the static banner timer of CategoriesFragment. The helpers idle and
 * waitForStarted have no access modifier, so they are visible to the whole package. The other
 * helpers make list rows exist, read them, and wait for screens that are started asynchronously.
 */
package com.drabeza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.DrabezaCalendar;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.fragment.CategoriesFragment;
import com.drabeza.hermes.sdk.impl.StandInHermesSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The main screen: the categories seeded from assets/categories.json, the banner of enrollments
 * closing soon, the confirm-on-exit, the side menu, and the landscape two-pane layout.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Application context set in setUp, used to reach DBHelper without going through an activity.
	 */
	private Context app;

	/**
	 * Runs before every test. It must clear the static state before any activity is built, because
	 * the activity reads the database and the banner as soon as setup() runs.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the app's single database helper outlives one test
		ReflectionHelpers.setStaticField(DBHelper.class, "INSTANCE", null);
		// Resets StandInHermesSDK's static state, so nothing one test records is seen by the next.
		StandInHermesSDK.reset();
		// a banner timer left running by an earlier test would tick into this one
		ReflectionHelpers.callStaticMethod(CategoriesFragment.class, "stopTimer");
	}

	/**
	 * Mirrors the stopTimer call in setUp. Together they keep a timer from ticking on either side
	 * of a test.
	 */
	@After
	public void tearDown() {
		// the banner's timer is static and would go on ticking into the next test
		ReflectionHelpers.callStaticMethod(CategoriesFragment.class, "stopTimer");
	}

	/**
	 * Runs every task already queued on the main looper. Tests call it after setup() or a click so
	 * that posted work, such as adapter fills and dialog dismissals, has landed before they
	 * assert.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the activity has started another one (background tasks). */
	static Intent waitForStarted(android.app.Activity activity) throws InterruptedException {
		// Polls at most 500 times with a 10 ms sleep each, so it gives up after roughly five
		// seconds plus idling time. The sleep gives work on other threads time to post its result,
		// and the next idle then runs it.
		for (int i = 0; i < 500; i++) {
			idle();
			// getNextStartedActivity removes the intent from the shadow's queue, so each started
			// screen is returned only once.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(10);
		}
		// Null means nothing was started within the polling window. Callers either assertNotNull
		// or dereference the result directly.
		return null;
	}

	/**
	 * Under Robolectric nothing lays out the list, so populateItems is needed to create the row
	 * views. Without it, getChildAt would return null.
	 */
	private static ListView categories(CategoriesActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.categoriesList);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * The row index counts header views too. When the banner header is present, index 0 is the
	 * banner and the first category is at index 1.
	 */
	private static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.categoryName)).getText().toString();
	}

	@Test
	public void mainScreenListsTheSeededCategoriesAndOpensTheLessonsOfOne() {
		// setup() runs create, start, postCreate, resume and visible, so the list is bound before
		// the first idle.
		CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		idle();
		ListView list = categories(activity);

		// Three rows and no header view: no calendar entry was stored, so no banner is added.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(0, list.getHeaderViewsCount());
		assertEquals("Português", name(list, 0));
		assertEquals("Matemática", name(list, 1));
		assertEquals("Direito Constitucional", name(list, 2));
		View row = list.getChildAt(1);
		assertEquals("Carlos Mendes", ((TextView) row.findViewById(R.id.teacherName)).getText().toString());
		// The count and its label are split by a newline inside one TextView.
		assertEquals("4 \nVídeos", ((TextView) row.findViewById(R.id.videos)).getText().toString());
		// seeded once into the database, which later starts read
		assertEquals(3, DBHelper.getInstance(app).getListOfCategories().size());
		assertEquals("Estudos", activity.getSupportActionBar().getTitle().toString());

		// Position 1 and id 1 select the second category. The intent below carries that category's
		// fields.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent lessons = shadowOf(activity).getNextStartedActivity();
		assertEquals(LessonsActivity.class.getName(), lessons.getComponent().getClassName());
		// Both the lesson file name and subjectId carry the category id 2.
		assertEquals("lessons_2.json", lessons.getStringExtra("lesson"));
		assertEquals("2", lessons.getStringExtra("subjectId"));
		assertEquals("Matemática", lessons.getStringExtra("subjectName"));
		assertEquals("Carlos Mendes", lessons.getStringExtra("teacherName"));
		// The started screen is also told how many exercises to ask for: 10.
		assertEquals(10, lessons.getIntExtra("numberExercisesToDo", -1));
	}

	@Test
	@Config(qualifiers = "w470dp-h320dp-land")
	public void aPhoneInLandscapeKeepsThePhoneScreens() {
		CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		idle();
		assertTrue(!activity.getResources().getBoolean(R.bool.landscape));
		assertNull(activity.findViewById(R.id.lesson_list));
		ListView list = categories(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(LessonsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerShowsAnEnrollmentClosingWithinAWeekAndBackAsksBeforeLeaving() {
		// Dates are relative to today, so whatever day the test runs, one entry is 3 days away
		// (inside a week) and the other 20 days away (outside).
		Calendar in3Days = Calendar.getInstance();
		in3Days.add(Calendar.DAY_OF_MONTH, 3);
		// Formatted as yyyy-MM-dd in Locale.US so the stored digits do not depend on the default
		// locale.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in3Days.getTime());
		// Entry 77 is the one expected in the banner. Its salary and position are checked below.
		DBHelper.getInstance(app).addMyCalendar(new DrabezaCalendar("77", "R$ 8.500,00", "", "DF", date, "40",
				"Analista Judiciário", "Cespe", "TRF", "false", 0));
		Calendar in20Days = Calendar.getInstance();
		in20Days.add(Calendar.DAY_OF_MONTH, 20);
		// Entry 78 lies beyond the week. The single header and 77's fields below show it is left
		// out of the banner.
		DBHelper.getInstance(app).addMyCalendar(new DrabezaCalendar("78", "R$ 3.000,00", "", "SP",
				new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in20Days.getTime()), "10", "Técnico", "FCC", "TRT",
				"false", 0));

		// Both entries are stored before the activity is built, so the banner can be added when
		// the list is first set up.
		CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		idle();
		ListView list = categories(activity);
		// The banner is a list header view, so it shifts the category rows down by one.
		assertEquals(1, list.getHeaderViewsCount());
		View banner = list.getChildAt(0);
		assertEquals("R$ 8.500,00", ((TextView) banner.findViewById(R.id.bannerSalary)).getText().toString());
		assertEquals("Analista Judiciário", ((TextView) banner.findViewById(R.id.bannerPosition)).getText().toString());
		assertEquals("Faltam", ((TextView) banner.findViewById(R.id.bannerLeft)).getText().toString());
		// Only the " dias" suffix is checked, because the remaining count depends on the time of
		// day the test runs.
		assertTrue(((TextView) banner.findViewById(R.id.bannerData)).getText().toString().endsWith(" dias"));
		// the category rows come after the banner
		assertEquals("Português", name(list, 1));

		// the banner opens that calendar entry
		banner.findViewById(R.id.calendarView).performClick();
		// The banner's click passes the calendar entry's id in the cachedCalendarId extra.
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
		assertEquals("77", calendar.getStringExtra("cachedCalendarId"));

		// Back does not finish the activity directly. It shows a confirmation dialog.
		activity.onBackPressed();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Deseja sair do aplicativo?", shadowOf(confirm).getMessage().toString());
		// The negative button dismisses the dialog, and the activity stays open.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Checked after idle, so any work posted by the button has already run.
		assertTrue(!activity.isFinishing());
		activity.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button on a second prompt finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sideMenuListsItsEightEntriesAndOpensTheExams() throws Exception {
		CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		idle();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		shadowOf(drawer).populateItems();
		// Eight entries. Index 1 is Simulados and index 7 is Agenda.
		assertEquals(8, drawer.getAdapter().getCount());
		assertEquals("Simulados", ((TextView) drawer.getChildAt(1).findViewById(R.id.menuTitle)).getText().toString());
		assertEquals("Agenda", ((TextView) drawer.getChildAt(7).findViewById(R.id.menuTitle)).getText().toString());

		// The exam list is not started synchronously with the click, so waitForStarted polls for
		// it. The action bar title also switches to the chosen entry.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		Intent exams = waitForStarted(activity);
		assertNotNull(exams);
		assertEquals(ExamsListActivity.class.getName(), exams.getComponent().getClassName());
		assertEquals("Simulados", activity.getSupportActionBar().getTitle().toString());

		// Position 4 opens NewsActivity, which is again waited for.
		drawer.performItemClick(drawer.getChildAt(4), 4, 4);
		assertEquals(NewsActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
	}

	@Test
	public void aRecycledSideMenuRowLosesTheHighlightOfTheSelectedEntry() {
		CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		idle();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// the main screen's entry (Estudos, 0) is the highlighted one
		View row = drawer.getAdapter().getView(0, null, drawer);
		// The highlight marker shows on the entry of the current screen.
		assertEquals(View.VISIBLE, row.findViewById(R.id.menuSelected).getVisibility());

		// the same row reused for Simulados looks like any other entry
		View reused = drawer.getAdapter().getView(1, row, drawer);
		// getView is given row 0's view as convertView, which is how the list recycles rows.
		assertEquals("Simulados", ((TextView) reused.findViewById(R.id.menuTitle)).getText().toString());
		// Background, marker and text colour are each reset on rebind. If the adapter skipped any
		// one of them, the reused row would keep row 0's highlight.
		assertEquals(Color.parseColor("#FFFFFF"), ((ColorDrawable) reused.findViewById(R.id.background).getBackground()).getColor());
		assertEquals(View.GONE, reused.findViewById(R.id.menuSelected).getVisibility());
		assertEquals(Color.parseColor("#555555"), ((TextView) reused.findViewById(R.id.menuTitle)).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeShowsTheLessonsOfTheFirstCategoryBesideTheListAndMenuDialogs() throws Exception {
		// A 1024dp landscape screen gets the two-pane layout, with the lessons fragment beside the
		// category list.
		CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
		// the first category is selected once the fragment's listener is registered
		Fragment lessons = activity.getSupportFragmentManager().findFragmentById(R.id.lesson_list);
		ListView lessonsList = null;
		// The lessons pane fills asynchronously. The loop waits until its adapter has more than
		// two items, or gives up after 500 rounds.
		for (int i = 0; i < 500; i++) {
			idle();
			lessonsList = (ListView) lessons.getView().findViewById(R.id.lessonsList);
			if (lessonsList.getAdapter() != null && lessonsList.getAdapter().getCount() > 2) {
				break;
			}
			Thread.sleep(10);
		}
		// No activity was started: the first category opened in the pane, not in a new screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The calendar fragment is part of this layout but stays hidden.
		assertEquals(View.GONE,
				activity.getSupportFragmentManager().findFragmentById(R.id.calendar_fragment).getView().getVisibility());
		// the presentation is the header; the three lessons go two a row
		TextView teacher = (TextView) lessons.getView().findViewById(R.id.specName);
		// The pane's header shows the first category's teacher.
		assertEquals("Ana Paula Ribeiro", teacher.getText().toString());

		// another category goes to the same pane
		ListView list = categories(activity);
		// Clicking the third category reuses the same pane. The teacher text changes in place and
		// no screen is started.
		list.performItemClick(list.getChildAt(2), 2, 2);
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Helena Duarte", teacher.getText().toString());

		// in landscape the settings entry opens as a dialog over the main screen
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Passing a null view works here because only position 6, the settings entry, is used.
		drawer.performItemClick(null, 6, 6);
		Fragment settings = null;
		// Polls until the settings dialog fragment is registered under its tag, for at most 500
		// rounds.
		for (int i = 0; i < 500 && settings == null; i++) {
			idle();
			settings = activity.getSupportFragmentManager().findFragmentByTag("fragment_settings");
			Thread.sleep(10);
		}
		assertNotNull(settings);
		// The settings entry opened as a dialog, so no activity was started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
