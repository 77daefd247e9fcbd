/*
 * Robolectric tests that take the exam screens through what a user does: the catalogue list, an
 * exam's detail, answering, the result, past results and reinforcement. The content server runs
 * once for the whole class. Before each test, the database helper singleton is cleared and
 * rebuilt, and AsyncTasks are routed through an inline executor. Each test then works through real
 * activities built from intents: the intent the previous screen started, popped by started, is the
 * one used to build the next screen. The helpers find views by the text they show and find pager
 * pages by their "nn de mm" label, calling idle() so posted results arrive before the asserts.
 */
package com.drabeza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Exam;
import com.drabeza.android.data.Question;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.dataaccess.ExamsDBHelper;
import com.drabeza.android.fragment.ExamDetailDialogFragment;
import com.drabeza.android.fragment.ExamListTabFragment;
import com.drabeza.android.fragment.ExamPauseDialogFragment;
import com.drabeza.android.fragment.ExamResultFragment;
import com.drabeza.android.fragment.QuestionDialogFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.ContentServer;

/**
 * Exams as a new user meets them from the side menu: the catalogue list (year tabs, filter, search,
 * update), detail and start, taking an exam (answer, pause, postpone, finish), its result, the past
 * results and the reinforcement of a subject. Questions come from the content-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once before the first test, so every exam load in every test finds the server
		// up; stopServer stops it after the last test.
		ContentServer.start();
	}

	@AfterClass
	public static void stopServer() {
		ContentServer.stop();
	}

	@Before
	public void setUp() throws Exception {
		// one app database per test: the helper is a process-wide singleton
		Field instance = DBHelper.class.getDeclaredField("INSTANCE");
		// setAccessible lets the reflective write reach the field whatever its visibility; setting
		// it to null makes the next getInstance build a new helper, so no test sees rows stored by
		// another.
		instance.setAccessible(true);
		instance.set(null, null);
		// AsyncTasks run in place; their results arrive when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// the main screen, where a new user starts, has opened the app database (and so made the
		// databases folder the catalogue is copied into)
		DBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	static void idle() {
		// Three rounds of 20 ms on the paused main looper: work posted while one round runs, such
		// as a dialog shown from a load's result, still runs before idle returns.
		for (int i = 0; i < 3; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The texts of an adapter's rows, as the list draws them. */
	static List<String> rows(AdapterView<?> list) {
		// Each position gets a new view from the adapter (convertView null), so rows that are
		// scrolled away or never laid out are read too.
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A row showing "1" and "B" becomes "1|B|", and a row whose letter is empty becomes
			// "4|".
			texts.add(texts(adapter.getView(i, null, list)));
		}
		return texts;
	}

	/** The non-empty texts shown under a view, each followed by "|". */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	static void collect(View view, StringBuilder sb) {
		// A view that is GONE or INVISIBLE is skipped together with its whole subtree, so hidden
		// labels never reach the text.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// TextView is tested before ViewGroup, so a Button's label is collected like any other
		// text.
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			if (text.length() > 0)
				sb.append(text).append("|");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
		}
	}

	static ListView yearList(FragmentActivity activity, String year) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Only fragments that currently have a view are searched; a year tab the pager has not
			// created, or one removed by a filter, makes the result null.
			if (f instanceof ExamListTabFragment && f.getView() != null
					&& f.getArguments().getStringArray(ExamListTabFragment.EXAM_EXTRA)[0].equals(year))
				return (ListView) f.getView().findViewById(R.id.list);
		}
		return null;
	}


	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs the create-to-resume lifecycle, and idle() then delivers any load those
		// callbacks started.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The activity the given one started last, checked for its class. */
	static Intent started(Activity from, Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so a second call on the same
		// activity gets the one started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The page of the question pager that shows question n of total. */
	static View page(ViewPager pager, int n, int total) {
		// Selecting the item and idling makes the pager attach that page; only attached children
		// are searched, so a page outside the pager's kept range is not found.
		pager.setCurrentItem(n - 1);
		idle();
		// For n = 3 and total = 5 the label is "03 de 05".
		String label = String.format("%02d de %02d", n, total);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (label.equals(((TextView) page.findViewById(R.id.positioning)).getText().toString()))
				return page;
		}
		throw new AssertionError("no page " + label);
	}

	/** Taps the answer row with the given answer id on question n. */
	static void answer(ViewPager pager, int n, int total, int answerId) {
		// findViewWithTag matches with equals, so answerId is boxed to an Integer and the row's
		// tag must be an Integer of the same value.
		page(pager, n, total).findViewById(R.id.answers).findViewWithTag(answerId).performClick();
		idle();
	}

	/** The bullet drawn behind the letter of an answer row. */
	static int letterBullet(View answers, int answerId) {
		View letter = answers.findViewWithTag(answerId).findViewById(R.id.examQuestionLetterImage);
		// getCreatedFromResId gives the drawable resource the background was loaded from, so
		// callers compare it with R.drawable constants.
		return shadowOf(letter.getBackground()).getCreatedFromResId();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Picks an item of the exam's options and confirms it. */
	static void chooseOption(ExamActivity exam, int item) {
		// The options button lives in the action bar's custom view; each step idles so the next
		// dialog is showing before it is used.
		exam.getSupportActionBar().getCustomView().findViewById(R.id.button_options).performClick();
		idle();
		// The item click and the positive button both act on the same latest alert, the options
		// list opened just above.
		shadowOf(latestAlert()).clickOnItem(item);
		idle();
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static DBHelper db() {
		return DBHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The detail screen of exam id, as the list opens it, with its start button tapped. */
	static ExamDetailActivity detail(int examId) {
		ExamDetailActivity detail = start(ExamDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamDetailActivity.class).putExtra("examid", examId));
		// R.id.button is the detail's start button; the intent it starts stays queued for
		// started().
		detail.findViewById(R.id.button).performClick();
		idle();
		return detail;
	}

	static ExamActivity startFromDetail(int examId) {
		// started pops the intent the detail's start button queued, and that intent builds the
		// exam screen.
		return start(ExamActivity.class, started(detail(examId), ExamActivity.class));
	}

	/** The catalogue copied as the list screen copies it. */
	static void openList() {
		// The exam screens read the catalogue this screen copies, so tests that open them first
		// call this helper.
		Robolectric.buildActivity(ExamsListActivity.class).setup();
		idle();
	}

	static ViewPager questionsPager(Activity activity) {
		return (ViewPager) activity.findViewById(R.id.examQuestionsPager);
	}

	static void store(int examId, long elapsed, boolean finished, String position, int questions, int right) {
		Date now = new Date();
		// Both dates are set to now, and the finished flag is stored as 1 or 0; store(2, 125000,
		// false, ...) records 125000 ms spent, which is 2 min 5 s.
		db().addExam(new Exam(examId, now, elapsed, finished ? 1 : 0, position, now, questions, right));
	}


	@Test
	public void listShowsTheCatalogueByYearAndTheFilterNarrowsIt() {
		ExamsListActivity activity = Robolectric.buildActivity(ExamsListActivity.class).setup().get();
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// With no filter, the catalogue used here has two year tabs, newest first.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("2014", pager.getAdapter().getPageTitle(0));
		assertEquals("2013", pager.getAdapter().getPageTitle(1));
		List<String> exams2014 = rows(yearList(activity, "2014"));
		assertEquals(2, exams2014.size());
		assertTrue(exams2014.get(0), exams2014.get(0).startsWith("Analista Judiciário|TRF 1ª Região|Prova objetiva, 5 questões, Área Judiciária"));
		assertTrue(exams2014.get(1), exams2014.get(1).startsWith("Técnico Judiciário|TRT 10ª Região|1ª fase, 5 questões"));

		// the filter (action bar item) narrows the list to one bank
		shadowOf(activity).clickMenuItem(R.id.action_bar_action_filter);
		idle();
		Spinner bank = (Spinner) activity.findViewById(R.id.spinner_bank);
		assertEquals("Banca", bank.getSelectedItem());
		bank.setSelection(1); // banks in name order: CESPE, ESAF, FCC
		assertEquals("CESPE", bank.getSelectedItem());
		activity.findViewById(R.id.button_apply).performClick();
		idle();
		// Applying the filter removes the filter panel, so its spinner is no longer found.
		assertNull(activity.findViewById(R.id.spinner_bank));
		// Only the 2014 Analista Judiciário exam belongs to the chosen bank, so one year tab is
		// left.
		assertEquals(1, pager.getAdapter().getCount());
		List<String> filtered = rows(yearList(activity, "2014"));
		assertEquals(1, filtered.size());
		assertTrue(filtered.get(0).startsWith("Analista Judiciário"));

		// the search box's query, with the filter cleared
		shadowOf(activity).clickMenuItem(R.id.action_bar_action_filter);
		idle();
		activity.findViewById(R.id.button_apply).performClick();
		idle();
		// Handing onNewIntent an ACTION_SEARCH intent is how a query from the search box reaches
		// the list.
		activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "Receita"));
		idle();
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("2013", pager.getAdapter().getPageTitle(0));
		assertTrue(rows(yearList(activity, "2013")).get(0).startsWith("Auditor-Fiscal|Receita Federal|"));

		// a tap on an exam opens its detail
		activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("clear", true));
		// The "clear" extra brings back the whole catalogue, so the 2014 tab exists again.
		idle();
		ListView list = yearList(activity, "2014");
		// Position 1 is the second 2014 row, the Técnico Judiciário exam, which is exam id 1.
		shadowOf(list).performItemClick(1);
		assertEquals(1, started(activity, ExamDetailActivity.class).getIntExtra("examid", 0));
	}

	@Test
	public void takingAnExamToTheEndStoresTheAnswersAndTheResultCountsThem() {
		openList();
		ExamDetailActivity detail = start(ExamDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamDetailActivity.class).putExtra("examid", 1));
		assertEquals("Técnico Judiciário", text(detail.getWindow().getDecorView(), R.id.position_value));
		assertEquals("Médio", text(detail.getWindow().getDecorView(), R.id.level_value));
		assertEquals("5", text(detail.getWindow().getDecorView(), R.id.number_questions_value));
		detail.findViewById(R.id.button).performClick();
		Intent startIntent = started(detail, ExamActivity.class);
		// The detail starts exam 1 with the exam-type extra false; the default passed here is
		// true, so an absent extra would fail.
		assertFalse(startIntent.getBooleanExtra(ExamActivity.EXTRA_EXAM_TYPE, true));
		ExamActivity exam = start(ExamActivity.class, startIntent);

		// questions from the content server, one a page
		ViewPager pager = questionsPager(exam);
		assertEquals(5, pager.getAdapter().getCount());
		View first = page(pager, 1, 5);
		assertTrue(text(first, R.id.examQuestionText).startsWith("01. De acordo com o texto I"));
		assertEquals(5, ((LinearLayout) first.findViewById(R.id.answers)).getChildCount());
		answer(pager, 1, 5, 1012); // right
		answer(pager, 2, 5, 1021); // wrong
		answer(pager, 3, 5, 1032); // right; 4 stays blank
		answer(pager, 5, 5, 1052); // right, and the last question asks to finish
		AlertDialog finish = latestAlert();
		assertTrue(finish.isShowing());
		// Question 4 was skipped, so 4 of the 5 questions count as answered.
		assertEquals("Você respondeu 4 de 5 questões. Deseja concluir o simulado?", shadowOf(finish).getMessage().toString());
		finish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Exam stored = db().getExam(1);
		assertTrue(stored.getIsFinished());
		// Questions 1, 3 and 5 were answered right, so 3 of 5 are right.
		assertEquals(3, stored.getNumberOfRightAnswers());
		assertEquals(5, stored.getTotalNumberOfQuestions());
		ArrayList<Question> answers = db().getQuestions("1");
		// The stored list is in question order, so index 1 is question 2 with its wrong choice,
		// and index 3 is the blank question 4 with -1.
		assertEquals(1021, answers.get(1).getChoosenAnswer());
		assertEquals(-1, answers.get(3).getChoosenAnswer());

		// the result: summary, subjects and answer sheet
		ExamResultActivity result = start(ExamResultActivity.class, started(exam, ExamResultActivity.class));
		View summary = result.findViewById(R.id.questionsCategoriesListView);
		assertNotNull(summary);
		// The counts are zero-padded to two digits, and 3 right out of 5 questions gives 60%.
		assertEquals("03", text(result.getWindow().getDecorView(), R.id.right_number_w));
		assertEquals("01", text(result.getWindow().getDecorView(), R.id.wrong_number));
		assertEquals("01", text(result.getWindow().getDecorView(), R.id.blank_number));
		assertEquals("60%", text(result.getWindow().getDecorView(), R.id.percent));
		ViewPager resultPager = (ViewPager) result.findViewById(R.id.pager);
		// Tab index 2 is the answer sheet.
		resultPager.setCurrentItem(2);
		idle();
		GridView sheet = (GridView) result.findViewById(R.id.gridview);
		// A blank answer adds no letter, so the blank question 4 shows only its number.
		assertEquals("[1|B|, 2|A|, 3|B|, 4|, 5|B|]", rows(sheet).toString());
		shadowOf(sheet).performItemClick(1);
		idle();
		// Tapping an answer-sheet row shows that question in a dialog fragment tagged "dialog".
		DialogFragment question = (DialogFragment) result.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(text(question.getView(), R.id.question2).startsWith("02. No texto I"));

		// the past results' general view: share of right answers by subject
		ExamsResultsListActivity results = start(ExamsResultsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamsResultsListActivity.class));
		ListView bySubject = (ListView) ((ViewGroup) results.findViewById(R.id.fragment_frame)).getChildAt(0);
		// Interpretação de texto holds questions 1 (right) and 2 (wrong), so it shows 50%.
		assertEquals("[Crase|100%|, Interpretação de texto|50%|, Lógica proposicional|100%|, Porcentagem|0%|]",
				rows(bySubject).toString());

		// coming back to the result screen (it fetches again) still shows one result
		ActivityController<ExamResultActivity> again = Robolectric.buildActivity(ExamResultActivity.class, result.getIntent()).setup();
		idle();
		again.pause().resume();
		idle();
		int shown = 0;
		for (Fragment f : again.get().getSupportFragmentManager().getFragments())
			if (f instanceof ExamResultFragment)
				shown++;
		assertEquals(1, shown);
	}

	@Test
	public void pauseShowsTheTimeSpentSoFar() {
		openList();
		store(2, 125000, false, "Auditor-Fiscal", 4, 0); // postponed after 2 min 5 s
		ExamActivity exam = start(ExamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra(ExamActivity.EXTRA_EXAM_ID, 2));
		exam.getSupportActionBar().getCustomView().findViewById(R.id.button_pause).performClick();
		idle();
		ExamPauseDialogFragment pause = (ExamPauseDialogFragment) exam.getSupportFragmentManager().findFragmentByTag("dialog");
		Dialog dialog = pause.getDialog();
		assertTrue(dialog.isShowing());
		// stored time plus this session's few seconds
		String time = text(dialog.getWindow().getDecorView(), R.id.time);
		// Stored 125 s is 2 min 5 s; the pattern accepts 5 to 19 seconds so the fake-clock time
		// spent in this session can be added.
		assertTrue(time, time.matches("2min\\. ([5-9]|1[0-9])seg\\."));
		dialog.findViewById(R.id.button_resume).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pastResultsListTheExamsAndReopenThem() {
		openList();
		store(1, 60000, true, "Técnico Judiciário", 5, 3);
		store(2, 30000, false, "Auditor-Fiscal", 4, 0);
		ExamsResultsListActivity results = start(ExamsResultsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamsResultsListActivity.class));
		// Navigation item 1 switches to the list of exams.
		results.getSupportActionBar().setSelectedNavigationItem(1); // "Por Simulado"
		idle();
		ListView list = (ListView) results.findViewById(R.id.list);
		List<String> rows = rows(list);
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals(2, rows.size());
		// The two rows may come in either order; the finished one shows 3 of 5 as 60%, so the
		// other row sits at 1 - finished.
		int finished = rows.indexOf("60%|Técnico Judiciário|Resolvido em: " + today + "|");
		assertTrue(rows.toString(), finished >= 0);
		assertEquals("Auditor-Fiscal|EM ANDAMENTO|", rows.get(1 - finished));

		shadowOf(list).performItemClick(finished);
		// A finished exam reopens its result, while an unfinished one goes back to the exam screen
		// with the from-details extra false.
		assertEquals(1, started(results, ExamResultActivity.class).getIntExtra(ExamActivity.EXTRA_EXAM_ID, 0));
		shadowOf(list).performItemClick(1 - finished);
		Intent resume = started(results, ExamActivity.class);
		assertEquals(2, resume.getIntExtra(ExamActivity.EXTRA_EXAM_ID, 0));
		assertFalse(resume.getBooleanExtra(ExamActivity.EXTRA_FROM_DETAILS, true));
	}

	@Test
	public void pastResultsAreGroupedByMonthAndYear() throws Exception {
		openList();
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
		// Two exams in March of different years and one in February of 2014 make three month
		// pages, newest first: March 2014, February 2014, March 2013.
		for (String[] e : new String[][] { { "1", "20/03/2014" }, { "2", "10/02/2014" }, { "3", "05/03/2013" } }) {
			Date done = day.parse(e[1]);
			db().addExam(new Exam(Integer.parseInt(e[0]), done, 60000, 1, "Cargo " + e[0], done, 5, 3));
		}
		ExamsResultsListActivity results = start(ExamsResultsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamsResultsListActivity.class));
		results.getSupportActionBar().setSelectedNavigationItem(1); // "Por Simulado"
		idle();
		ViewPager months = (ViewPager) results.findViewById(R.id.examsResultsViewPager);
		assertEquals(3, months.getAdapter().getCount());
		assertEquals("MARÇO", months.getAdapter().getPageTitle(0));
		assertEquals("FEVEREIRO", months.getAdapter().getPageTitle(1));
		// The month name repeats because March 2014 and March 2013 are separate pages.
		assertEquals("MARÇO", months.getAdapter().getPageTitle(2));
	}

	@Test
	public void reinforcementDrawsQuestionsOfTheChosenSubject() {
		openList();
		store(1, 60000, true, "Técnico Judiciário", 5, 0);
		ExamResultActivity result = start(ExamResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamResultActivity.class).putExtra(ExamActivity.EXTRA_EXAM_ID, 1));
		ListView subjects = (ListView) result.findViewById(R.id.questionsCategoriesListView);
		List<String> names = rows(subjects);
		// The first row is left out of the comparison; the rest are the exam's subjects in order.
		assertEquals("[Língua Portuguesa|, Interpretação de texto|, Crase|, Raciocínio Lógico|, Porcentagem|, Lógica proposicional|]",
				names.subList(1, names.size()).toString());
		// The row is taken fresh from the adapter and clicked itself, so its own click listener
		// starts the welcome screen.
		View row = subjects.getAdapter().getView(names.indexOf("Interpretação de texto|"), null, subjects);
		row.performClick();
		Intent welcomeIntent = started(result, ReinforcementWelcomeActivity.class);
		ReinforcementWelcomeActivity welcome = start(ReinforcementWelcomeActivity.class, welcomeIntent);
		assertEquals("Interpretação de texto", text(welcome.getWindow().getDecorView(), R.id.reinforcementCategoryText));
		welcome.findViewById(R.id.startReinforcementButton).performClick();
		ReinforcementActivity reinforcement = start(ReinforcementActivity.class, started(welcome, ReinforcementActivity.class));
		ViewPager pager = questionsPager(reinforcement);
		assertEquals(2, pager.getAdapter().getCount()); // the exam's two questions of that subject
		for (int i = 1; i <= 2; i++) {
			// drawn in random order: question 101 (right answer 1012) is answered wrong, 102 right
			boolean first = text(page(pager, i, 2), R.id.examQuestionText).startsWith("0" + i + ". De acordo");
			assertTrue(first || text(page(pager, i, 2), R.id.examQuestionText).contains("No texto I"));
			answer(pager, i, 2, first ? 1011 : 1023);
			View answers = page(pager, i, 2).findViewById(R.id.answers);
			assertEquals(first ? R.drawable.bullet_alternativa_errada : R.drawable.bullet_alternativa_correta,
					letterBullet(answers, first ? 1011 : 1023));
			// After a wrong choice, the right answer is still shown, with the empty right-answer
			// bullet.
			if (first)
				assertEquals(R.drawable.bullet_alternativa_correta_vazia, letterBullet(answers, 1012));
		}
		// the last answer asks to end the reinforcement
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		started(reinforcement, ExamResultActivity.class);
		// Finishing marks every question of the chosen subject as answered for that subject, and
		// no question of the others.
		for (Question q : db().getQuestions("1", "Interpretação de texto"))
			assertTrue(q.isAnsweredCategory());
		assertFalse(db().getQuestions("1", "Crase").get(0).isAnsweredCategory());
	}

	@Test
	public void rightWrongExamsOfferCertaAndErradaAndCountThem() {
		openList();
		ExamActivity exam = startFromDetail(3); // type "a"
		ViewPager pager = questionsPager(exam);
		assertEquals(5, pager.getAdapter().getCount());
		View first = page(pager, 1, 5);
		// A right/wrong exam offers just two rows, lettered A and B.
		assertEquals("A|Certa.|B|Errada.|", texts(first.findViewById(R.id.answers)));
		answer(pager, 1, 5, 0); // right: the item is true
		answer(pager, 2, 5, 0); // wrong: the item is false

		// finish from the options
		chooseOption(exam, 1); // Concluir simulado
		Exam stored = db().getExam(3);
		assertTrue(stored.getIsFinished());
		assertEquals(1, stored.getNumberOfRightAnswers());
	}

	@Test
	public void theCatalogueIsUpdatedOnlyWhenTheServerCopyIsNewer() {
		// lastModified is cut to whole seconds (1234567 ms becomes 1234000 ms), so it can equal a
		// stored last-modified value that has only second precision.
		long serverCopy = new File("stubs/data/exams.example/canalconcurso_v2/br/exams/db/exams.sqlite").lastModified() / 1000 * 1000;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("examRequestLastModified", serverCopy).commit();
		ExamsListActivity same = Robolectric.buildActivity(ExamsListActivity.class).setup().get();
		idle();
		assertNull(latestAlert());
		assertEquals(2, ((ViewPager) same.findViewById(R.id.pager)).getAdapter().getCount());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("examRequestLastModified", serverCopy - 60000).commit();
		ExamsDBHelper.DB_PATH = null; // as in a new process: the check runs before any catalogue read
		// every connection the update opens is seen on its way out
		final List<String> catalogueRequests = Collections.synchronizedList(new ArrayList<String>());
		final ProxySelector direct = ProxySelector.getDefault();
		// The selector only records the scheme of each connection to the catalogue host and still
		// returns the previous selector's choice, so requests go out as before.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				if ("exams.example".equals(uri.getHost()) && uri.getScheme().startsWith("http"))
					catalogueRequests.add(uri.getScheme());
				return direct.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		ExamsListActivity older;
		try {
			older = Robolectric.buildActivity(ExamsListActivity.class).setup().get();
			idle();
			AlertDialog update = latestAlert();
			assertEquals("Há uma nova lista de simulados. Deseja baixá-la agora?", shadowOf(update).getMessage().toString());
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		} finally {
			// The default selector is put back even if an assert fails, so later tests open their
			// connections through the previous selector.
			ProxySelector.setDefault(direct);
		}
		// the check and the new database come over TLS only
		assertEquals(Arrays.asList("https", "https"), catalogueRequests);
		ViewPager pager = (ViewPager) older.findViewById(R.id.pager);
		// The downloaded catalogue has a third year, 2015, shown first.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("2015", pager.getAdapter().getPageTitle(0));
		// After the download, the stored value matches the server copy, so the next start offers
		// no update.
		assertEquals(serverCopy, PreferenceManager.getDefaultSharedPreferences(older).getLong("examRequestLastModified", 0));
	}

	@Test
	public void anUnfinishedExamResumesWhereItWasLeft() {
		openList();
		ExamActivity exam = startFromDetail(2);
		ViewPager pager = questionsPager(exam);
		answer(pager, 1, 4, 2012); // right
		// a question's picture is fetched and given its room in the text
		TextView withPicture = (TextView) page(pager, 3, 4).findViewById(R.id.examQuestionText);
		idle();
		ImageSpan[] pictures = ((Spanned) withPicture.getText()).getSpans(0, withPicture.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		float density = exam.getResources().getDisplayMetrics().density;
		// The picture is 120 dp wide, so at density 2 it measures 240 px.
		assertEquals((int) (120 * density), pictures[0].getDrawable().getBounds().width());
		// Item 2 of the options postpones the exam and closes the screen.
		chooseOption(exam, 2); // Continuar depois
		assertTrue(exam.isFinishing());
		assertFalse(db().getExam(2).getIsFinished());

		// the detail asks: continue keeps the answers and the time
		ExamDetailActivity again = detail(2);
		// The detail sees the unfinished exam and asks; the positive button continues it.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // CONTINUAR
		idle();
		ExamActivity resumed = start(ExamActivity.class, started(again, ExamActivity.class));
		assertEquals(4, questionsPager(resumed).getAdapter().getCount());
		// The resumed screen holds its questions in a static list that still carries question 1's
		// earlier answer.
		assertEquals(2012, ExamActivity.getExamQuestionList().get(0).getChoosenAnswer());
		assertEquals(1, resumed.getNumberOfAnsweredQuestions());

		// or starts anew
		detail(2);
		// The negative button deletes the stored exam and resets every chosen answer to -1.
		latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // NOVO
		idle();
		assertNull(db().getExam(2));
		assertEquals(-1, db().getQuestions("2").get(0).getChoosenAnswer());
	}

	@Test
	public void anExamRebuiltByTheSystemOpensAgainWithoutTheQuestionItWasAsking() {
		openList();
		Intent intent = started(detail(1), ExamActivity.class);
		ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class, intent).setup();
		idle();
		// back asks whether to leave; the screen is rebuilt (a rotation) while it asks
		controller.get().onBackPressed();
		idle();
		controller.recreate();
		idle();
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));

		// the process ends while the exam is open, and the user comes back to it
		Bundle state = new Bundle();
		// The state is saved before the lifecycle runs to destroy, as when the system ends the
		// process.
		controller.saveInstanceState(state).pause().stop().destroy();
		// Clearing the static question list makes the rebuilt screen load its questions again, as
		// a new process would.
		ReflectionHelpers.setStaticField(ExamActivity.class, "questionsList", null);
		ExamActivity again = Robolectric.buildActivity(ExamActivity.class, intent).setup(state).get();
		idle();
		ViewPager pager = questionsPager(again);
		assertEquals(5, pager.getAdapter().getCount());
		assertTrue(text(page(pager, 4, 5), R.id.examQuestionText).startsWith("04. "));
	}

	@Test
	public void cancellingTheLoadOfAnotherExamStoresNothingForIt() {
		openList();
		// Exam 1 is loaded first, so the static question list holds its five questions.
		assertEquals(5, questionsPager(startFromDetail(1)).getAdapter().getCount());
		// exam 2's questions are still loading when the user cancels the wait, then postpones
		List<Runnable> loading = new ArrayList<Runnable>();
		// The collecting executor only queues each task, so exam 2's load stays pending while the
		// wait dialog shows.
		ShadowPausedAsyncTask.overrideExecutor(loading::add);
		ExamActivity exam = start(ExamActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class).putExtra(ExamActivity.EXTRA_EXAM_ID, 2));
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		wait.cancel();
		// The inline executor is restored before the queued tasks run, so any task they start runs
		// at once.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		while (!loading.isEmpty())
			loading.remove(0).run(); // the load ends after the cancel
		idle();
		chooseOption(exam, 2); // Continuar depois
		assertTrue(exam.isFinishing());
		assertNull(db().getExam(2)); // not exam 1's five questions under exam 2
	}
}
