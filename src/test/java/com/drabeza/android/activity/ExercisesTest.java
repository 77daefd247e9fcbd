/*
 * Robolectric tests of a subject's exercises: the briefing, the question pager, marking each
 * answer, the category's progress and the answer sheet, which is its own screen on phones and an
 * inline panel in the w1024dp landscape configuration. setUp resets the DBHelper singleton and
 * ExercisesListActivity's static question list and cleaned flag. It builds the categories screen
 * so the categories are seeded, stops CategoriesFragment's timer and switches AsyncTasks to an
 * inline executor. It then records the first category's id, name and question count, which the
 * intents, page labels and progress figures below depend on. question(i) reads the activity's
 * static list, so assertions see the list of the screen opened last.
 */
package com.drabeza.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.data.ExerciseQuestion;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.fragment.CategoriesFragment;
import com.drabeza.android.helper.JsonWork;
import com.drabeza.android.widget.CustomScrollView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Exercises of a subject, opened as the lessons screen opens them: briefing, answering (each answer
 * marked at once and counted in the category's progress), the answer sheet and clearing it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

	/**
	 * The first seeded category's id, sent as the subjectId extra and used for the progress
	 * lookups.
	 */
	private String subjectId;
	private String subjectName;
	/**
	 * The first category's question count, parsed from its numberQuestions string; it is the pager
	 * size and the "mm" of every page label.
	 */
	private int questions;

	@Before
	public void setUp() throws Exception {
		// one database per test: the helper is a process-wide singleton
		ReflectionHelpers.setStaticField(DBHelper.class, "INSTANCE", null);
		// These static fields outlive a single test, so they are reset along with the singleton.
		ExercisesListActivity._exerciseQuestionsList = new ArrayList<ExerciseQuestion>();
		ExercisesListActivity.cleaned = false;

		// a user comes from the main screen, which seeds the categories; the first one is used here
		Robolectric.buildActivity(CategoriesActivity.class).setup();
		idle();
		// Calls CategoriesFragment's static stopTimer through reflection before the tests start
		// driving the looper.
		ReflectionHelpers.callStaticMethod(CategoriesFragment.class, "stopTimer");
		// from here on background tasks run at once, their results on the next idle
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Category category = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getListOfCategories().get(0);
		subjectId = category.getId();
		subjectName = category.getName();
		// numberQuestions is a string, so parseInt throws if a category's count is not numeric.
		questions = Integer.parseInt(category.getNumberQuestions());
	}

	// ---- the three jobs ----

	@Test
	public void briefingThenList() {
		// On a phone, the first open from the lessons screen shows the briefing before the list.
		Intent intent = exercisesButton(lessons());
		assertEquals(ExercisesBriefingActivity.class.getName(), intent.getComponent().getClassName());
		ExercisesBriefingActivity briefing = Robolectric.buildActivity(ExercisesBriefingActivity.class, intent).setup().get();
		assertEquals(briefing.getString(R.string.exercisesOf) + " " + subjectName, text(briefing, R.id.exercisesOf));
		briefing.findViewById(R.id.startButton).performClick();
		intent = shadowOf(briefing).getNextStartedActivity();
		assertEquals(ExercisesListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(subjectId, intent.getStringExtra("subjectId"));

		ExercisesListActivity list = open(intent).get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.exercisesPager);
		assertEquals(questions, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(String.format("01 de %02d", questions), text(page(list, 1), R.id.positioning));
		assertTrue(text(page(list, 1), R.id.examQuestionText).startsWith("01. "));
		// The first answer row of question 1 is lettered A.
		assertEquals("A", letter(page(list, 1), 0).getText().toString());
	}

	@Test
	public void rightAndWrongAnswersAreMarkedAndMoveTheProgress() {
		ExercisesListActivity list = open(listIntent()).get();
		answerFirstTwo(list);

		View first = page(list, 1);
		String right = question(0).getCorrectAnswerId();
		assertEquals(R.drawable.bullet_alternativa_correta, background(letterFor(first, right)));
		View second = page(list, 2);
		// A wrong choice gets the wrong bullet, and the right answer of that question gets the
		// empty right-answer bullet.
		assertEquals(R.drawable.bullet_alternativa_errada, background(letterFor(second, wrongAnswer(question(1)))));
		assertEquals(R.drawable.bullet_alternativa_correta_vazia, background(letterFor(second, question(1).getCorrectAnswerId())));

		// a question is answered once: the other choices no longer take clicks
		answerView(first, wrongAnswer(question(0))).performClick();
		assertEquals(right, question(0).getChoosenAnswer());

		Category category = category();
		// Progress is answered × 10 / questions: with 20 questions, two answers give 2 × 10 / 20 =
		// 1.0.
		assertEquals(2 * 10f / questions, category.getProgress(), 0.001f);
		assertEquals(questions - 2, category.getExercisesToDo());
	}

	@Test
	public void answerSheetShowsTheAnswersAndClearingRollsTheProgressBack() {
		ActivityController<ExercisesListActivity> controller = open(listIntent());
		ExercisesListActivity list = controller.get();
		answerFirstTwo(list);

		shadowOf(list).clickMenuItem(R.id.action_bar_action_gabarito);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ExerciseGabaritoActivity.class.getName(), intent.getComponent().getClassName());
		// The list is paused and stopped as it would be under the sheet, so restart() below plays
		// the return to it.
		controller.pause().stop();
		ExerciseGabaritoActivity sheet = Robolectric.buildActivity(ExerciseGabaritoActivity.class, intent).setup().get();
		idle();
		// The count is the number followed straight by the resource text; after erasing, the same
		// field reads "0 acertos".
		assertEquals("1" + sheet.getString(R.string.rightQuestions), text(sheet, R.id.right_count));
		assertEquals("1" + sheet.getString(R.string.errors), text(sheet, R.id.wrong_count));
		GridView grid = (GridView) sheet.findViewById(R.id.exercisesGabaritoGridview);
		assertSheetRow(grid.getChildAt(0), R.drawable.bullet_gabarito_correta, letterOf(question(0), question(0).getCorrectAnswerId()));
		assertSheetRow(grid.getChildAt(1), R.drawable.bullet_gabarito_errada, letterOf(question(1), wrongAnswer(question(1))));
		// The third question is unanswered, so its row has the empty circle and no letter.
		assertSheetRow(grid.getChildAt(2), R.drawable.bullet_gabarito_vazia, "");

		shadowOf(sheet).clickMenuItem(R.id.gabarito_erase_answers);
		confirm();
		assertEquals("0 acertos", text(sheet, R.id.right_count));
		assertEquals("0 erros", text(sheet, R.id.wrong_count));
		assertSheetRow(grid.getChildAt(0), R.drawable.bullet_gabarito_vazia, "");
		Category category = category();
		assertEquals(0f, category.getProgress(), 0.001f);
		assertEquals(questions, category.getExercisesToDo());

		// back on the questions: the pages are rebuilt unanswered, from the first
		sheet.finish();
		// Restarting the paused list after the erase rebuilds its pages with no answers, back at
		// the first.
		controller.restart().start().resume();
		idle();
		ViewPager pager = (ViewPager) list.findViewById(R.id.exercisesPager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.bullet_alternativa_vazia, background(letter(page(list, 1), 0)));
		answerView(page(list, 1), question(0).getCorrectAnswerId()).performClick();
		// A single right answer after the reset gives 1 × 10 / questions.
		assertEquals(10f / questions, category().getProgress(), 0.001f);
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeListMarksAnswersAndTheInlineSheetClears() {
		ExercisesListActivity list = open(listIntent()).get();
		ListView rows = (ListView) list.findViewById(R.id.exam_questions_list);
		assertEquals(questions, rows.getAdapter().getCount());
		answerFirstTwo(list);
		idle();
		// Answered rows in the landscape list show a check or cross image; an unanswered row hides
		// it.
		assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.questionAnswer).getVisibility());
		assertEquals(R.drawable.bullet_melhore_desempenho_check, shadowOf(((android.widget.ImageView) row(rows, 0).findViewById(R.id.questionAnswer)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.bullet_melhore_desempenho_wrong, shadowOf(((android.widget.ImageView) row(rows, 1).findViewById(R.id.questionAnswer)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, row(rows, 2).findViewById(R.id.questionAnswer).getVisibility());

		// the answer sheet opens beside the questions, not as another screen
		View sheet = list.findViewById(R.id.gabarito_view);
		shadowOf(list).clickMenuItem(R.id.action_bar_action_gabarito);
		// In landscape the sheet is a panel in the same screen, so no activity is started.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(View.VISIBLE, sheet.getVisibility());
		// A count of one uses the singular "acerto" and "erro".
		assertEquals("1 acerto", text(sheet, R.id.right_count));
		assertEquals("1 erro", text(sheet, R.id.wrong_count));

		list.findViewById(R.id.gabarito_erase_answers).performClick();
		confirm();
		// Confirming the erase hides the panel, resets the category and returns the pager to the
		// first question.
		assertEquals(View.GONE, sheet.getVisibility());
		assertEquals(0f, category().getProgress(), 0.001f);
		assertEquals(questions, category().getExercisesToDo());
		idle();
		assertEquals(View.GONE, row(rows, 0).findViewById(R.id.questionAnswer).getVisibility());
		assertEquals(0, ((ViewPager) list.findViewById(R.id.exercisesPager)).getCurrentItem());
	}

	// ---- the rules these rest on ----

	@Test
	public void onPhonesTheBriefingComesOnTheFirstFiveOpensThenTheListStraightAway() {
		LessonsActivity lessons = lessons();
		// Every call taps the button on the same lessons screen, and each tap counts as one open:
		// opens 1 to 5 show the briefing, opens 6 and 7 go straight to the list.
		for (int open = 1; open <= 7; open++)
			assertEquals("open " + open, (open <= 5 ? ExercisesBriefingActivity.class : ExercisesListActivity.class).getName(),
					exercisesButton(lessons).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void onTabletsTheLessonsScreenOpensTheListAtOnce() {
		assertEquals(ExercisesListActivity.class.getName(), exercisesButton(lessons()).getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void onTabletsTheBriefingDialogComesOnEverySecondOpenUpToTheTwelfth() {
		for (int open = 1; open <= 14; open++) {
			ExercisesListActivity list = open(lessonsIntent(ExercisesListActivity.class)).get();
			DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_briefing");
			// Opens 2, 4, 6, 8, 10 and 12 show the briefing dialog; opens 13 and 14 do not.
			assertEquals("open " + open, open % 2 == 0 && open <= 12, dialog != null);
			if (dialog != null) {
				TextView exercisesOf = (TextView) dialog.getView().findViewById(R.id.exercisesOf);
				assertEquals(list.getString(R.string.exercisesOf) + " " + subjectName, exercisesOf.getText().toString());
				// The dialog's start button removes the "fragment_briefing" fragment once the
				// looper idles.
				dialog.getView().findViewById(R.id.startButton).performClick();
				idle();
				assertNull(list.getSupportFragmentManager().findFragmentByTag("fragment_briefing"));
			}
		}
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeListAndPagerFollowEachOther() {
		ExercisesListActivity list = open(listIntent()).get();
		ListView rows = (ListView) list.findViewById(R.id.exam_questions_list);
		ViewPager pager = (ViewPager) list.findViewById(R.id.exercisesPager);
		// A tap on a list row moves the pager to that question and highlights the row with
		// button2_color.
		shadowOf(rows).performItemClick(2);
		assertEquals(2, pager.getCurrentItem());
		idle();
		assertEquals(list.getResources().getColor(R.color.button2_color), backgroundColor(row(rows, 2)));
		// The next button on page 3 moves the pager to index 3, and the list's highlight follows.
		page(list, 3).findViewById(R.id.button_next).performClick();
		idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(list.getResources().getColor(R.color.button2_color), backgroundColor(row(rows, 3)));

		// a question picked on the inline answer sheet
		list.showGabarito();
		// Picking a question on the inline sheet closes the panel and selects that question in
		// both the pager and the list.
		shadowOf((GridView) list.findViewById(R.id.exercisesGabaritoGridview)).performItemClick(1);
		idle();
		assertEquals(View.GONE, list.findViewById(R.id.gabarito_view).getVisibility());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(list.getResources().getColor(R.color.button2_color), backgroundColor(row(rows, 1)));

		// opened again, the list marks the question the pager shows, not the row picked before
		ExercisesListActivity again = open(listIntent()).get();
		ListView againRows = (ListView) again.findViewById(R.id.exam_questions_list);
		assertEquals(0, ((ViewPager) again.findViewById(R.id.exercisesPager)).getCurrentItem());
		assertEquals(again.getResources().getColor(R.color.button2_color), backgroundColor(row(againRows, 0)));
		assertFalse("row 2 keeps the plain selector",
				row(againRows, 1).findViewById(R.id.listBackground).getBackground() instanceof android.graphics.drawable.ColorDrawable);
	}

	@Test
	public void thePagerButtonsStepWithinTheQuestions() {
		ExercisesListActivity list = open(listIntent()).get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.exercisesPager);
		// Previous on the first page leaves the pager at 0.
		page(list, 1).findViewById(R.id.button_previous).performClick();
		assertEquals(0, pager.getCurrentItem());
		page(list, 1).findViewById(R.id.button_next).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(questions - 1);
		idle();
		// Next on the last page leaves the pager on the last index.
		page(list, questions).findViewById(R.id.button_next).performClick();
		assertEquals(questions - 1, pager.getCurrentItem());
	}

	@Test
	public void answeringTheLastQuestionOffersTheAnswerSheet() {
		ExercisesListActivity list = open(listIntent()).get();
		ViewPager pager = (ViewPager) list.findViewById(R.id.exercisesPager);
		pager.setCurrentItem(questions - 1);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The last question's answer asks about the answer sheet; confirming opens the sheet
		// screen on a phone.
		answerView(page(list, questions), question(questions - 1).getCorrectAnswerId()).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.exercise_did_you_answer), shadowOf(dialog).getMessage().toString());
		confirm();
		assertEquals(ExerciseGabaritoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void onTabletsTheLastAnswerOpensTheAnswerSheetInline() {
		ExercisesListActivity list = open(listIntent()).get();
		((ViewPager) list.findViewById(R.id.exercisesPager)).setCurrentItem(questions - 1);
		idle();
		// On a tablet, confirming opens the inline panel instead, already counting the one right
		// answer.
		answerView(page(list, questions), question(questions - 1).getCorrectAnswerId()).performClick();
		confirm();
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(View.VISIBLE, list.findViewById(R.id.gabarito_view).getVisibility());
		assertEquals("1 acerto", text(list.findViewById(R.id.gabarito_view), R.id.right_count));
	}

	@Test
	public void leavingStoresTheAnswersAndReopeningResumesAtTheFirstUnanswered() {
		ExercisesListActivity list = open(listIntent()).get();
		answerFirstTwo(list);
		// Back stores the answers, and the category is left unfinished while questions remain.
		list.onBackPressed();
		assertEquals("false", category().getExercisesFinished());

		// Emptying the static list makes the reopened screen read the stored answers back from the
		// database.
		ExercisesListActivity._exerciseQuestionsList = new ArrayList<ExerciseQuestion>();
		list = open(listIntent()).get();
		// The first unanswered question is index 2, so the pager opens there.
		assertEquals(2, ((ViewPager) list.findViewById(R.id.exercisesPager)).getCurrentItem());
		assertEquals(question(0).getCorrectAnswerId(), question(0).getChoosenAnswer());
		assertEquals(wrongAnswer(question(1)), question(1).getChoosenAnswer());
		assertEquals(ExerciseQuestion.NOT_ANSWERED, question(2).getChoosenAnswer());
		assertEquals(R.drawable.bullet_alternativa_errada, background(letterFor(page(list, 2), wrongAnswer(question(1)))));

		// every question answered: the category's exercises are done
		for (int i = 2; i < questions; i++)
			question(i).setChoosenAnswer(question(i).getCorrectAnswerId());
		list.onBackPressed();
		assertEquals("true", category().getExercisesFinished());
	}

	@Test
	public void pickingAQuestionOnTheAnswerSheetOpensIt() {
		ActivityController<ExercisesListActivity> controller = open(listIntent());
		controller.pause().stop();
		// The sheet is built with no intent and reads the questions of the list still open beneath
		// it.
		ExerciseGabaritoActivity sheet = Robolectric.buildActivity(ExerciseGabaritoActivity.class).setup().get();
		idle();
		GridView grid = (GridView) sheet.findViewById(R.id.exercisesGabaritoGridview);
		// A tap on row 3 closes the sheet, and the restarted list shows question index 3.
		shadowOf(grid).performItemClick(3);
		assertTrue(sheet.isFinishing());
		controller.restart().start().resume();
		idle();
		assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.exercisesPager)).getCurrentItem());
	}

	@Test
	public void theQuestionsAreSeededFromTheAssetsWithUniqueIdsAndCountedByTheirCategory() {
		JsonArray categories = new JsonParser().parse(JsonWork.assetsJsonToString(RuntimeEnvironment.getApplication(), "categories.json"))
				.getAsJsonObject().get("categories").getAsJsonArray();
		Set<String> ids = new HashSet<String>();
		int all = 0;
		for (JsonElement element : categories) {
			JsonObject category = element.getAsJsonObject();
			JsonArray items = new JsonParser().parse(JsonWork.assetsJsonToString(RuntimeEnvironment.getApplication(), "questions_" + category.get("id").getAsString() + ".json"))
					.getAsJsonObject().get("questions").getAsJsonArray();
			// Each category's numberQuestions must equal the count in its questions file.
			assertEquals(category.get("numberQuestions").getAsInt(), items.size());
			for (JsonElement item : items) {
				ids.add(item.getAsJsonObject().get("id").getAsString());
				JsonObject options = item.getAsJsonObject().get("options").getAsJsonObject();
				// Every question's correctAnswer must be one of its option keys.
				assertTrue(options.has(item.getAsJsonObject().get("correctAnswer").getAsString()));
				all++;
			}
		}
		// Ids are collected in a set across all files, so any id used twice makes the set smaller
		// than the count.
		assertEquals(all, ids.size());

		// loading once fills the exercise tables; the next load reads them in the same order
		ExercisesListActivity list = open(listIntent()).get();
		ArrayList<ExerciseQuestion> seeded = list.getExerciseQuestions();
		ArrayList<ExerciseQuestion> stored = DBHelper.getInstance(list).getExerciseQuestions(subjectId);
		assertEquals(questions, stored.size());
		// Comparing ids in order checks that the seeded rows are stored in the order the assets
		// give them, each with all its answers.
		for (int i = 0; i < questions; i++) {
			assertEquals(seeded.get(i).getId(), stored.get(i).getId());
			assertEquals(seeded.get(i).getAnswers().size(), DBHelper.getInstance(list).getExerciseAnswers(stored.get(i).getId()).size());
		}
	}

	@Test
	public void aTapOnTheQuestionScrollViewReachesItsClickListenerButADragDoesNot() {
		CustomScrollView scroll = new CustomScrollView(RuntimeEnvironment.getApplication());
		final int[] clicks = { 0 };
		scroll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		long down = SystemClock.uptimeMillis();
		scroll.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A release one pixel from the press counts as a tap and reaches the click listener once.
		scroll.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 11, 10, 0));
		assertEquals(1, clicks[0]);
		scroll.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A 190 px move between press and release counts as a drag, so the click count stays at
		// one.
		scroll.onTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 10, 200, 0));
		scroll.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 200, 0));
		assertEquals(1, clicks[0]);
	}

	// ---- plumbing ----

	private LessonsActivity lessons() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonsActivity.class);
		// The lesson extra names the subject's lessons asset, "lessons_<id>.json".
		intent.putExtra("lesson", "lessons_" + subjectId + ".json");
		intent.putExtra("subjectName", subjectName);
		intent.putExtra("subjectId", subjectId);
		LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class, intent).setup().get();
		idle();
		return lessons;
	}

	/** Taps the exercises button under the lessons and gives the screen it opens. */
	private static Intent exercisesButton(LessonsActivity lessons) {
		ListView list = (ListView) lessons.findViewById(R.id.lessonsList);
		// Selecting the last item and populating the items makes the row with the exercises button
		// a laid-out child.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(list).populateItems();
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.exercisesButton).performClick();
		// The intent is popped from the queue, so each call sees only the screen its own tap
		// started.
		return shadowOf(lessons).getNextStartedActivity();
	}

	private Intent lessonsIntent(Class<?> screen) {
		// what LessonsFragment's exercises button sends
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("subjectName", subjectName).putExtra("subjectId", subjectId);
	}

	private Intent listIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), ExercisesListActivity.class).putExtra("subjectId", subjectId);
	}

	private static ActivityController<ExercisesListActivity> open(Intent intent) {
		// idle() lets the question load that setup starts deliver before the screen is returned.
		ActivityController<ExercisesListActivity> controller = Robolectric.buildActivity(ExercisesListActivity.class, intent).setup();
		idle();
		return controller;
	}

	private static void idle() {
		// A single 500 ms step of the main looper, longer than ExamsTest's steps, before
		// assertions read the pages.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	private void answerFirstTwo(ExercisesListActivity list) {
		answerView(page(list, 1), question(0).getCorrectAnswerId()).performClick();
		// The idle after next brings page 2 into the pager's children before it is looked up.
		page(list, 1).findViewById(R.id.button_next).performClick();
		idle();
		answerView(page(list, 2), wrongAnswer(question(1))).performClick();
	}

	private static void confirm() {
		// Clicks the positive button of the latest alert, then idles so its action has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private Category category() {
		return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getMyCategory(subjectId);
	}

	private static ExerciseQuestion question(int index) {
		// Reads the static list the open screen filled, so it reflects the screen opened last.
		return ExercisesListActivity._exerciseQuestionsList.get(index);
	}

	private static String wrongAnswer(ExerciseQuestion question) {
		// The loop has no bound: it returns the first answer whose id differs from the right one
		// and needs at least one such answer.
		for (int i = 0; ; i++)
			if (!question.getAnswers().get(i).getId().equals(question.getCorrectAnswerId()))
				return question.getAnswers().get(i).getId();
	}

	private static String letterOf(ExerciseQuestion question, String answerId) {
		// Letters follow the answer positions: index 2 gives 'C', and an id that is not found
		// gives null.
		for (int i = 0; i < question.getAnswers().size(); i++)
			if (question.getAnswers().get(i).getId().equals(answerId))
				return String.valueOf((char) ('A' + i));
		return null;
	}

	/** The pager page showing question n (1-based), found by its "nn de mm" label. */
	private View page(ExercisesListActivity list, int n) {
		ViewGroup pager = (ViewGroup) list.findViewById(R.id.exercisesPager);
		// questions is used as the total, so with 12 questions page 3's label is "03 de 12".
		String label = String.format("%02d de %02d", n, questions);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (label.equals(text(pager.getChildAt(i), R.id.positioning)))
				return pager.getChildAt(i);
		throw new AssertionError("no page " + label);
	}

	private static View answerView(View page, String answerId) {
		View answer = page.findViewById(R.id.answers).findViewWithTag(answerId);
		// The answer id is the assert message, so a missing row names the id it looked for.
		assertNotNull(answerId, answer);
		return answer;
	}

	private static TextView letterFor(View page, String answerId) {
		return (TextView) answerView(page, answerId).findViewById(R.id.examQuestionLetterImage);
	}

	private static TextView letter(View page, int index) {
		return (TextView) ((ViewGroup) page.findViewById(R.id.answers)).getChildAt(index).findViewById(R.id.examQuestionLetterImage);
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The row a ListView shows now for an adapter position. */
	private static View row(ListView rows, int position) {
		// Child views are indexed from the first visible position, so a row scrolled out of view
		// gives null.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static int backgroundColor(View row) {
		// The cast fails when the background is a selector rather than a ColorDrawable, which is
		// why the reopen check above uses instanceof.
		return ((android.graphics.drawable.ColorDrawable) row.findViewById(R.id.listBackground).getBackground()).getColor();
	}

	private static void assertSheetRow(View row, int circle, String letter) {
		assertEquals(circle, shadowOf(((android.widget.ImageView) row.findViewById(R.id.circle)).getDrawable()).getCreatedFromResId());
		assertEquals(letter, text(row, R.id.answer));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		// Unlike the Activity overload, a missing id gives null instead of an exception, so page()
		// can pass over pages without a label.
		View found = view.findViewById(id);
		return found == null ? null : ((TextView) found).getText().toString();
	}
}
