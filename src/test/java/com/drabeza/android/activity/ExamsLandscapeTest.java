/*
 * Robolectric tests of the exam screens under landscape tablet qualifiers, reusing ExamsTest's
 * static helpers and its per-test setUp. ContentServer is started once for the whole class and
 * stopped after it. The tests drive the list's filter spinners and detail dialog, the question
 * list beside the question pager, rows recycled by the question adapter, and a stored past result
 * opened beside the results list that leads into reinforcement.
 */
package com.drabeza.android.activity;

import static com.drabeza.android.activity.ExamsTest.answer;
import static com.drabeza.android.activity.ExamsTest.db;
import static com.drabeza.android.activity.ExamsTest.idle;
import static com.drabeza.android.activity.ExamsTest.openList;
import static com.drabeza.android.activity.ExamsTest.questionsPager;
import static com.drabeza.android.activity.ExamsTest.rows;
import static com.drabeza.android.activity.ExamsTest.start;
import static com.drabeza.android.activity.ExamsTest.started;
import static com.drabeza.android.activity.ExamsTest.store;
import static com.drabeza.android.activity.ExamsTest.text;
import static com.drabeza.android.activity.ExamsTest.yearList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.drabeza.android.adapter.ExamsQuestionsAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.fragment.ExamResultFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.ContentServer;

/**
 * The landscape (tablet) paths of the exams: filter spinners beside the list and the detail as a
 * dialog, the question list beside the pager, the result beside the past results and the
 * reinforcement's welcome dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ExamsLandscapeTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Once per class here, so every test shares one running server.
		ContentServer.start();
	}

	@AfterClass
	public static void stopServer() {
		ContentServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		// ExamsTest's per-test preparation runs on a throwaway instance, so both classes begin
		// each test from the same state.
		new ExamsTest().setUp();
	}

	@Test
	public void listFiltersWithTheSpinnersAndShowsTheDetailAsADialog() {
		ExamsListActivity activity = Robolectric.buildActivity(ExamsListActivity.class).setup().get();
		idle();
		// every year on one page
		assertEquals(3, rows(yearList(activity, "2014")).size());

		Spinner bank = (Spinner) activity.findViewById(R.id.spinner_bank);
		bank.setSelection(2); // ESAF
		idle();
		List<String> esaf = rows(yearList(activity, "2013"));
		assertEquals(1, esaf.size());
		assertTrue(esaf.get(0).startsWith("Auditor-Fiscal"));
		// After the filter button the 2014 list holds its three exams again.
		activity.findViewById(R.id.filter_button).performClick();
		idle();
		ListView list = yearList(activity, "2014");
		assertEquals(3, rows(list).size());

		shadowOf(list).performItemClick(1); // Técnico Judiciário, exam 1
		idle();
		// In landscape the detail is a dialog fragment found by its tag rather than a new
		// activity.
		DialogFragment detail = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_exam_detail");
		assertEquals("Técnico Judiciário", text(detail.getView(), R.id.position_value));
		detail.getView().findViewById(R.id.button).performClick();
		idle();
		// The dialog's button starts ExamActivity for exam 1, the row clicked.
		assertEquals(1, started(activity, ExamActivity.class).getIntExtra(ExamActivity.EXTRA_EXAM_ID, 0));
	}

	@Test
	public void theQuestionListBesideThePagerFollowsIt() {
		openList();
		ExamActivity exam = start(ExamActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class)
				.putExtra(ExamActivity.EXTRA_EXAM_ID, 1).putExtra(ExamActivity.EXTRA_EXAM_POSITION, "Técnico Judiciário"));
		ViewPager pager = questionsPager(exam);
		ListView side = (ListView) exam.findViewById(R.id.exam_questions_list);
		// One side row per question, five for this exam.
		assertEquals(5, side.getAdapter().getCount());
		answer(pager, 1, 5, 1012);
		assertTrue(rows(side).get(0).startsWith("01|De acordo com o texto I"));
		// After answering, the first row ends with the chosen letter.
		assertTrue(rows(side).get(0).endsWith("|B|"));

		pager.setCurrentItem(2);
		idle();
		// ListView children are only the visible rows, so the row for position 2 is found by
		// subtracting the first visible position.
		View third = side.getChildAt(2 - side.getFirstVisiblePosition());
		int selected = exam.getResources().getColor(R.color.button2_color);
		// The current question's row is painted with button2_color.
		assertEquals(selected, ((ColorDrawable) third.findViewById(R.id.listBackground).getBackground()).getColor());

		shadowOf(side).performItemClick(4);
		idle();
		// Clicking a side row moves the pager to that question.
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void onlyOneQuestionRowStaysHighlightedWhenRowsAreRecycled() {
		openList();
		ExamActivity exam = start(ExamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra(ExamActivity.EXTRA_EXAM_ID, 1));
		ListView side = (ListView) exam.findViewById(R.id.exam_questions_list);
		ExamsQuestionsAdapter adapter = new ExamsQuestionsAdapter(exam, ExamActivity.getExamQuestionList());
		// rows bound and recycled as the list scrolls: question 1's row moves to question 4,
		// question 1 comes back on the other row
		View a = adapter.getView(0, null, side);
		View b = adapter.getView(1, null, side);
		adapter.getView(3, a, side);
		adapter.getView(0, b, side);
		View c = adapter.getView(2, null, side);
		adapter.selectItem(c, 2); // the user picks question 3
		int selected = exam.getResources().getColor(R.color.button2_color);
		int highlighted = 0;
		// Counts the rows painted with the selected color; a row that kept an earlier binding's
		// color would push the count above one.
		for (View row : new View[] { a, b, c }) {
			Drawable background = row.findViewById(R.id.listBackground).getBackground();
			// The instanceof check counts a row whose background is not a ColorDrawable as not
			// highlighted.
			if (background instanceof ColorDrawable && ((ColorDrawable) background).getColor() == selected)
				highlighted++;
		}
		assertEquals(1, highlighted);
		assertEquals(selected, ((ColorDrawable) c.findViewById(R.id.listBackground).getBackground()).getColor());
	}

	@Test
	public void aPastResultOpensBesideTheListAndLeadsToReinforcement() {
		openList();
		// Stores a past result so the results list has a row to open.
		store(1, 60000, true, "Técnico Judiciário", 5, 3);
		ExamsResultsListActivity results = start(ExamsResultsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamsResultsListActivity.class));
		results.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		ListView list = (ListView) results.findViewById(R.id.list);
		shadowOf(list).performItemClick(0);
		idle();
		// In landscape the result opens in the side frame, so no activity is started.
		assertNull(shadowOf(results).getNextStartedActivity());
		View content = results.findViewById(R.id.fragment_frame_content);
		assertTrue(results.getSupportFragmentManager().findFragmentById(R.id.fragment_frame_content) instanceof ExamResultFragment);
		assertEquals("Técnico Judiciário", text(content, R.id.examResultPosition));
		assertEquals("05", text(content, R.id.blank_number)); // the answers were never stored here

		ListView subjects = (ListView) content.findViewById(R.id.questionsCategoriesListView);
		List<String> names = rows(subjects);
		// The Crase row's position in the subject list picks which adapter row is inflated and
		// clicked.
		subjects.getAdapter().getView(names.indexOf("Crase|"), null, subjects).performClick();
		Intent reinforcementIntent = started(results, ReinforcementActivity.class);
		assertEquals("Crase", reinforcementIntent.getStringExtra("category"));
		ReinforcementActivity reinforcement = start(ReinforcementActivity.class, reinforcementIntent);
		// The reinforcement screen opens with a welcome dialog naming the category.
		DialogFragment welcome = (DialogFragment) reinforcement.getSupportFragmentManager().findFragmentByTag("reinforcement_dialog_fragment");
		assertEquals("Crase", text(welcome.getView(), R.id.reinforcementCategoryText));
		welcome.getView().findViewById(R.id.startReinforcementButton).performClick();
		idle();
		// Starting from the dialog loads one Crase question into the pager, with the question list
		// beside it.
		assertEquals(1, questionsPager(reinforcement).getAdapter().getCount());
		assertNotNull(reinforcement.findViewById(R.id.exam_questions_list));
	}
}
