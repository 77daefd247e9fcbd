/*
 * Tests the settings screen and the feedback form, each as a portrait activity and as a landscape
 * dialog fragment. Settings tests seed preferences, offline files or a past exam, click through
 * the screen and the pickers it opens, then check stored preferences, files, the database and
 * toasts. Feedback tests fill the form's radio groups and text fields, press send and inspect what
 * StandInHermesSDK recorded, the prompts shown and the screen started afterwards. setUp clears the
 * DBHelper singleton and StandInHermesSDK so counts start from zero in every test.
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
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.feedback_controller_android.util.ValidationUtils;
import com.drabeza.android.fragment.SettingsDialogFragment;
import com.drabeza.android.fragment.SpeakDialogFragment;
import com.drabeza.android.helper.FilesControl;
import com.drabeza.hermes.sdk.impl.StandInHermesSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The settings screen (portrait activity, landscape dialog) and the feedback form (portrait
 * activity, landscape dialog), sent through the billing SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackTest {

	/**
	 * Runs before every test, so the sent-feedback list and the database start out empty.
	 */
	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(DBHelper.class, "INSTANCE", null);
		StandInHermesSDK.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a TextView's text under the given root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Nothing lays the list out under Robolectric, so it is measured and laid out at a fixed 480
	 * by 4000 size, tall enough for its rows to exist. The row view and the adapter's id for the
	 * position are then passed to the click.
	 */
	private static void clickItem(View root, int position) {
		ListView list = (ListView) root.findViewById(R.id.preferencesListView);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/**
	 * Presses a button on the most recent AlertDialog, then idles so the button's work completes.
	 */
	private static void clickDialogButton(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	@Test
	public void settingsStoreChoicesAndEraseRemovesDownloadedLessons() throws Exception {
		// Two saved lessons are recorded in preferences and two one-byte files are written to the
		// offline directory. Erase should clear both.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
				org.robolectric.RuntimeEnvironment.getApplication());
		preferences.edit().putInt("SAVED_LESSONS", 2).commit();
		FilesControl files = new FilesControl(org.robolectric.RuntimeEnvironment.getApplication(),
				FilesControl.Mode.INTERNAL, FilesControl.DataCacheDir.OFFLINE_FILES);
		for (String name : new String[] { "101pdf", "102vid" }) {
			FileOutputStream out = new FileOutputStream(files.createNewEmptyFileOnDir(name));
			out.write(1);
			out.close();
		}

		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		// The download summary shows the preference's count of 2.
		assertEquals("2 aulas baixadas", text(root, R.id.downloadState));
		assertEquals(activity.getString(R.string.noPreference), text(root, R.id.stateButtonList));
		assertEquals(activity.getString(R.string.unsigned), text(root, R.id.signatureState));

		((CompoundButton) activity.findViewById(R.id.notifyNews)).performClick();
		// The switch's click stores notifyNews as false.
		assertFalse(preferences.getBoolean("notifyNews", true));

		// Opens the state picker as a fragment tagged state_fragment.
		activity.findViewById(R.id.statePreferencesLayout).performClick();
		idle();
		Fragment states = activity.getSupportFragmentManager().findFragmentByTag("state_fragment");
		clickItem(states.getView(), 1);
		// Picking row 1 stores the choice as a bracketed list and updates the summary in the
		// settings fragment.
		assertEquals("[Alagoas]", preferences.getString("StateFilter", ""));
		assertEquals("Alagoas", text(activity.findViewById(R.id.settings_fragment), R.id.stateButtonList));
		// Back closes the state picker before the next step.
		activity.onBackPressed();
		idle();

		activity.findViewById(R.id.eraseLessonText).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Confirming deletes the files, resets the counter to 0 and changes the summary text.
		assertEquals(0, files.getAllFiles().length);
		assertEquals(0, preferences.getInt("SAVED_LESSONS", -1));
		assertEquals(activity.getString(R.string.noLessons), text(root, R.id.downloadState));
		activity.findViewById(R.id.eraseLessonText).performClick();
		// A second erase with nothing saved shows a toast instead of asking again.
		assertEquals(activity.getString(R.string.noLessonsWarning), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.faq).performClick();
		Intent faq = shadowOf(activity).getNextStartedActivity();
		// FAQ opens WebViewActivity with the support page address in the webview extra.
		assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
		assertTrue(faq.getStringExtra("webview").startsWith("https://support.example/"));
	}

	@Test
	public void eraseExamsClearsThePastExams() {
		// Stores one past exam through ExamsTest's helper in the same package.
		ExamsTest.store(1, 60000, true, "Analista", 10, 7);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		activity.findViewById(R.id.eraseExamText).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Confirming the prompt leaves no exams in the database.
		assertTrue(DBHelper.getInstance(activity).getExams().isEmpty());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeSettingsDialogStoresChoices() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The settings dialog is shown over SettingsActivity, as the landscape layout uses it.
		SettingsDialogFragment settings = new SettingsDialogFragment();
		settings.show(activity.getSupportFragmentManager(), "fragment_settings");
		idle();
		View root = settings.getView();

		// The interest area picker opens as a dialog fragment with the default title.
		root.findViewById(R.id.areaPreferencesLayout).performClick();
		idle();
		DialogFragment areas = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("interest_area_dialog_fragment");
		assertEquals(activity.getString(R.string.interestAreasDefault), text(areas.getView(), R.id.preferencesDialogTitle));
		clickItem(areas.getView(), 0);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String first = activity.getResources().getStringArray(R.array.interestareas)[0];
		// The first area from the string array is stored as a one-item bracketed list and shown as
		// the summary.
		assertEquals("[" + first + "]", preferences.getString("Interest", ""));
		assertEquals(first, text(root, R.id.areaButtonList));

		CompoundButton notify = (CompoundButton) root.findViewById(R.id.notifyNews);
		// setChecked alone stores the preference. The listener reacts to the checked state, not
		// only to clicks.
		notify.setChecked(true);
		assertTrue(preferences.getBoolean("notifyNews", false));

		ExamsTest.store(1, 60000, true, "Analista", 10, 7);
		root.findViewById(R.id.eraseExamText).performClick();
		// Erasing from the dialog asks first, and the message is checked before confirming.
		assertEquals(activity.getString(R.string.wishExams), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(DBHelper.getInstance(activity).getExams().isEmpty());
	}

	/**
	 * about and recommend are 1-based child indexes. 0 leaves that group with nothing selected.
	 * Send is pressed after both texts are set, then the looper is idled.
	 */
	private static void fill(View form, int about, int recommend, String email, String comment) {
		if (about > 0) {
			((RadioGroup) form.findViewById(R.id.feedback_about_group)).getChildAt(about - 1).performClick();
		}
		if (recommend > 0) {
			((RadioGroup) form.findViewById(R.id.feedback_recommend_group)).getChildAt(recommend - 1).performClick();
		}
		((EditText) form.findViewById(R.id.feedback_email)).setText(email);
		((EditText) form.findViewById(R.id.feedback_comment)).setText(comment);
		form.findViewById(R.id.feedback_send_button).performClick();
		idle();
	}

	@Test
	public void feedbackIsSentWithItsFields() {
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
		FeedbackActivity activity = controller.get();
		// switching apps half-way through the form sends nothing yet
		((RadioGroup) activity.findViewById(R.id.feedback_about_group)).getChildAt(3).performClick();
		// A full pause, stop, restart, start and resume cycle halfway through the form sends
		// nothing.
		controller.pause().stop().restart().start().resume();
		assertTrue(StandInHermesSDK.getFeedbacks().isEmpty());
		// About choice 4 becomes the rating 4, and recommend choice 3 becomes the type 3, as the
		// assertions below show.
		fill(activity.findViewById(R.id.feedback_form), 4, 3, "ana@exemplo.com.br", "Faltam aulas de Direito");

		List<StandInHermesSDK.Feedback> sent = StandInHermesSDK.getFeedbacks();
		assertEquals(1, sent.size());
		assertEquals(4, sent.get(0).rating);
		assertEquals(3, sent.get(0).type);
		assertEquals("Faltam aulas de Direito", sent.get(0).comment);
		assertEquals("ana@exemplo.com.br", sent.get(0).email);
		assertEquals(activity.getString(R.string.feedback_sent_message), ShadowToast.getTextOfLatestToast());
		// the form closes to the main screen
		assertEquals(CategoriesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After sending, the form starts CategoriesActivity and finishes.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackCancelledWhileSendingIsSentOnceAndClosesOnce() {
		// The form is filled by hand so the progress dialog can be cancelled right after send.
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
		FeedbackActivity activity = controller.get();
		View form = activity.findViewById(R.id.feedback_form);
		((RadioGroup) form.findViewById(R.id.feedback_about_group)).getChildAt(3).performClick();
		((RadioGroup) form.findViewById(R.id.feedback_recommend_group)).getChildAt(2).performClick();
		((EditText) form.findViewById(R.id.feedback_email)).setText("ana@exemplo.com.br");
		((EditText) form.findViewById(R.id.feedback_comment)).setText("Faltam aulas de Direito");
		form.findViewById(R.id.feedback_send_button).performClick();
		// the user cancels "Enviando..." before the answer comes
		ShadowDialog.getLatestDialog().cancel();
		// Idle lets the send's result arrive after the cancel.
		idle();
		// Stopping after the answer must not send or close the screen a second time.
		controller.pause().stop();

		// Sent exactly once, despite the cancel.
		assertEquals(1, StandInHermesSDK.getFeedbacks().size());
		assertEquals(CategoriesActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A second started activity would mean the screen was closed by two paths.
		assertNull("the screen closes once", shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackIsRefusedWithoutItsRatings() {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View form = activity.findViewById(R.id.feedback_form);
		// With neither rating chosen, the same toast appears whether or not an email is given.
		fill(form, 0, 0, "", "");
		assertEquals(activity.getString(R.string.feedback_both_missing), ShadowToast.getTextOfLatestToast());
		fill(form, 0, 0, "ana@exemplo.com.br", "");
		assertEquals(activity.getString(R.string.feedback_both_missing), ShadowToast.getTextOfLatestToast());
		// With only the about rating chosen, the toast names just the recommend rating.
		fill(form, 2, 0, "ana@exemplo.com.br", "");
		assertEquals(activity.getString(R.string.feedback_recommend_missing), ShadowToast.getTextOfLatestToast());
		assertTrue(StandInHermesSDK.getFeedbacks().isEmpty());
	}

	@Test
	public void commentWithoutEmailAsksForItAndHighRatingsAskForAReview() {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View form = activity.findViewById(R.id.feedback_form);
		// An email without a domain, together with a comment, opens a prompt tagged dialog, and
		// nothing is sent yet.
		fill(form, 5, 4, "ana@", "Ótimo");
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertTrue(StandInHermesSDK.getFeedbacks().isEmpty());

		// "send anyway"
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		// The negative button sends the form as it is.
		assertEquals(1, StandInHermesSDK.getFeedbacks().size());
		assertEquals("Ótimo", StandInHermesSDK.getFeedbacks().get(0).comment);

		// 5 + 4 >= 9: the store review is offered
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialogReview"));
		// The positive button starts an ACTION_VIEW intent for the app's store page.
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + activity.getString(R.string.play_store_package_id),
				store.getData().toString());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeFeedbackDialogSendsTheForm() {
		// SettingsActivity hosts the feedback dialog fragment.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		SpeakDialogFragment speak = new SpeakDialogFragment();
		speak.show(activity.getSupportFragmentManager(), "feedback_fragment");
		idle();

		// In this dialog, a comment without an email opens the email prompt even though both
		// ratings are unset.
		fill(speak.getView(), 0, 0, "", "Bom");
		// a comment without an e-mail: "add the e-mail" keeps the form open
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(StandInHermesSDK.getFeedbacks().isEmpty());
		// Choosing to add the email keeps the form open and sends nothing.
		assertTrue(speak.getDialog().isShowing());

		// With both ratings and a valid email, the form is sent, a toast confirms it and the
		// fragment is removed.
		fill(speak.getView(), 3, 2, "joao@exemplo.com", "Bom");
		assertEquals(1, StandInHermesSDK.getFeedbacks().size());
		assertEquals("joao@exemplo.com", StandInHermesSDK.getFeedbacks().get(0).email);
		assertEquals(activity.getString(R.string.feedback_sent_message), ShadowToast.getTextOfLatestToast());
		assertFalse(speak.isAdded());
	}

	@Test
	public void emailValidation() {
		// The cases show that validateEmail needs a non-empty name, exactly one @ and a dot in the
		// domain, and rejects spaces and empty input. It accepts dots and a plus in the name and
		// several domain levels.
		ValidationUtils validation = new ValidationUtils();
		assertTrue(validation.validateEmail("ana@exemplo.com"));
		assertTrue(validation.validateEmail("ana.silva+concursos@mail.exemplo.com.br"));
		assertFalse(validation.validateEmail("ana@exemplo"));
		assertFalse(validation.validateEmail("ana exemplo.com"));
		assertFalse(validation.validateEmail("ana@@exemplo.com"));
		assertFalse(validation.validateEmail("@exemplo.com"));
		assertFalse(validation.validateEmail(""));
	}
}
