/*
 * Robolectric tests of the subscription screens in SettingsActivity and its dialog fragments. Each
 * test opens the screen, types into or taps its views, and idles the main looper so AsyncTask
 * results and fragment transactions land. It then checks toasts, alert messages, fragments found
 * by tag, the signature label and Utils.isUserSubscribed. StandInHermesSDK keeps the paid flag and
 * a record of purchase requests as static state, so setUp and tearDown reset it. The carrier
 * lookup goes over HTTP to ContentServer, which typeNumber starts and tearDown stops.
 */
package com.drabeza.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeza.android.activity.SettingsActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.utility.Utils;
import com.drabeza.hermes.sdk.impl.StandInHermesSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executor;

import stubs.server.ContentServer;

/**
 * Subscribing: the carrier flow (number check, carrier lookup, the SDK's answer), the PIN
 * confirmation, and the Google Play path of the settings screen. The billing stand-in answers
 * unpaid unless a test sets it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * This is the subscription product id checked throughout; the Google Play purchase request and
	 * the stored "sign_package" value both carry it.
	 */
	private static final String SKU = "concursos_monthly";

	/** The settings screen as built with Google Play billing (R.bool.billingWithGooglePlay true). */
	public static class GooglePlaySettingsActivity extends SettingsActivity {
		/**
		 * The override is built on the first getResources call and reused after that, so every
		 * lookup during the activity's life goes through it.
		 */
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources base = super.getResources();
				// The copy shares the base assets, display metrics and configuration, so every
				// resource resolves as before except the one boolean.
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public boolean getBoolean(int id) {
						// Only R.bool.billingWithGooglePlay is forced to true; any other id still
						// answers from the real resources.
						return id == R.bool.billingWithGooglePlay || super.getBoolean(id);
					}
				};
			}
			return resources;
		}
	}

	@Before
	public void setUp() {
		// Without this reset, the static paid flag and purchase record would carry over from an
		// earlier test.
		StandInHermesSDK.reset();
		// AsyncTasks run in place; their results arrive when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	@After
	public void tearDown() {
		ContentServer.stop();
		// typeNumber may have started ContentServer, and stopping it here ends each test with no
		// server running; the second reset clears any setPaid the test made.
		StandInHermesSDK.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private static CarrierBillingWelcomeDialogFragment openWelcome(SettingsActivity activity) {
		activity.findViewById(R.id.signText).performClick();
		// The sign tap adds the welcome dialog through a fragment transaction that runs only when
		// the looper idles. Without the idle, the lookup by tag would return null.
		idle();
		return (CarrierBillingWelcomeDialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("fragment_billing_welcome");
	}

	/** Types the number and taps "try free": the carrier lookup goes to the content-server stand-in. */
	private static void typeNumber(Fragment dialog, String ddd, String number) throws Exception {
		// The server is started on every call, since one test may type several numbers.
		ContentServer.start();
		View view = dialog.getView();
		((EditText) view.findViewById(R.id.dddEditText)).setText(ddd);
		((EditText) view.findViewById(R.id.cellNumberEditText)).setText(number);
		view.findViewById(R.id.tryFreeButton).performClick();
		// The lookup's AsyncTask runs in place during the click, but its result is delivered
		// through the main looper, so this idle is what makes the toast or the next dialog appear.
		idle();
	}

	private static String latestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// This reads the message of the most recent alert and throws NullPointerException if no
		// alert has been shown.
		return shadowOf(alert).getMessage().toString();
	}

	@Test
	public void carrierSubscriptionUnpaidFailsAndLessonsStayLocked() throws Exception {
		SettingsActivity activity = settings();
		CarrierBillingWelcomeDialogFragment welcome = openWelcome(activity);
		assertNotNull(welcome);

		typeNumber(welcome, "11", "991234567");

		assertEquals(activity.getString(R.string.billingFailureMessage), ShadowToast.getTextOfLatestToast());
		// The stored phone is the prefix 55, then the area code, then the number: "55" + "11" +
		// "991234567" gives "5511991234567".
		assertEquals("5511991234567", PreferenceManager.getDefaultSharedPreferences(activity).getString("phone", null));
		// No success dialog is added when the SDK answers unpaid.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("success_fragment"));
		assertFalse(Utils.isUserSubscribed(activity, SKU));
		assertEquals(activity.getString(R.string.unsigned),
				((TextView) activity.findViewById(R.id.signatureState)).getText().toString());
	}

	@Test
	public void carrierSubscriptionPaidByTheTestShowsSuccessAndUnlocks() throws Exception {
		// Paying is set before the screen opens, so the billing call made after the lookup already
		// succeeds.
		StandInHermesSDK.setPaid(SKU);
		SettingsActivity activity = settings();
		typeNumber(openWelcome(activity), "11", "991234567");

		Fragment success = activity.getSupportFragmentManager().findFragmentByTag("success_fragment");
		assertNotNull(success);
		assertEquals(activity.getString(R.string.youSigned, activity.getString(R.string.app_billing_name)),
				((TextView) success.getView().findViewById(R.id.signSuccessText)).getText().toString());
		assertTrue(Utils.isUserSubscribed(activity, SKU));
		assertEquals(activity.getString(R.string.signed),
				((TextView) activity.findViewById(R.id.signatureState)).getText().toString());

		// Continue closes the success dialog and the welcome dialog under it
		success.getView().findViewById(R.id.continueButton).performClick();
		idle();
		// The idle lets the pending fragment removals commit before the tag lookup.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_billing_welcome"));
	}

	@Test
	public void welcomeRefusesIncompleteNumbersAndOtherCarriers() throws Exception {
		SettingsActivity activity = settings();
		CarrierBillingWelcomeDialogFragment welcome = openWelcome(activity);

		typeNumber(welcome, "", "991234567");
		// Each refusal here is shown as an alert: an empty area code counts as incomplete, a
		// one-digit area code as a bad prefix, and a four-digit number as a bad number.
		assertEquals(activity.getString(R.string.incompleteInfo), latestAlert());
		typeNumber(welcome, "1", "991234567");
		assertEquals(activity.getString(R.string.badPrefix), latestAlert());
		typeNumber(welcome, "11", "9912");
		assertEquals(activity.getString(R.string.badMsisdn), latestAlert());
		// None of the three bad numbers produced a toast, which is the channel that the lookup's
		// answers use.
		assertNull(ShadowToast.getTextOfLatestToast());

		// a number of another carrier (1 in the lookup table) is not billed
		typeNumber(welcome, "11", "971234567");
		// The other-carrier result comes as a toast, and no subscription is recorded.
		assertEquals(activity.getString(R.string.notClaroMsisdn), ShadowToast.getTextOfLatestToast());
		assertFalse(Utils.isUserSubscribed(activity, SKU));
	}

	@Test
	public void pinConfirmationChecksTheCodeWithTheCarrier() {
		SettingsActivity activity = settings();
		// The confirm dialog is shown directly, so the phone that the carrier flow would store is
		// put in place first.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("phone", "5511991234567").commit();
		CarrierBillingConfirmDialogFragment confirm = new CarrierBillingConfirmDialogFragment();
		confirm.show(activity.getSupportFragmentManager(), "fragment_billing_confirm");
		idle();
		View view = confirm.getView();

		view.findViewById(R.id.confirmButton).performClick();
		// With the code field empty, the check answers at once with an alert and needs no looper
		// idle.
		assertEquals(activity.getString(R.string.codeNotInserted), latestAlert());

		((EditText) view.findViewById(R.id.smsCodeInsertEditText)).setText("4321");
		view.findViewById(R.id.confirmButton).performClick();
		idle();
		// While the SDK is unpaid, the code "4321" is rejected with a toast and no success dialog
		// appears.
		assertEquals(activity.getString(R.string.invalidPincode), ShadowToast.getTextOfLatestToast());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_billing_success"));
		assertFalse(Utils.isUserSubscribed(activity, SKU));

		StandInHermesSDK.setPaid(SKU);
		// After setPaid, the same code is accepted: the success dialog opens and the product id is
		// stored under "sign_package".
		view.findViewById(R.id.confirmButton).performClick();
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_billing_success"));
		assertEquals(SKU, PreferenceManager.getDefaultSharedPreferences(activity).getString("sign_package", null));
		assertTrue(Utils.isUserSubscribed(activity, SKU));
	}

	@Test
	public void carrierRestoreWithoutSubscriptionSaysNothingToRestore() {
		SettingsActivity activity = settings();
		// no number stored yet: nothing to restore with
		activity.findViewById(R.id.restoreText).performClick();
		// Without a stored phone, restore answers at once with a toast.
		assertEquals(activity.getString(R.string.noValidSignature), ShadowToast.getTextOfLatestToast());

		// Clearing the toast record means the later null check shows that this restore produced no
		// toast at all.
		ShadowToast.reset();
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("phone", "5511991234567").commit();
		activity.findViewById(R.id.restoreText).performClick();
		idle();
		// the SDK's "there is no subscription to restore" ends silently
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("success_fragment"));

		// Once paid, the same restore opens the success dialog.
		StandInHermesSDK.setPaid(SKU);
		activity.findViewById(R.id.restoreText).performClick();
		idle();
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("success_fragment"));
	}

	@Test
	public void googlePlayPurchaseAndRestoreStayUnpaidUntilTheTestPays() throws Exception {
		GooglePlaySettingsActivity activity = Robolectric.buildActivity(GooglePlaySettingsActivity.class).setup().get();
		TextView state = (TextView) activity.findViewById(R.id.signatureState);
		assertEquals(activity.getString(R.string.unsigned), state.getText().toString());

		activity.findViewById(R.id.signText).performClick();
		// The purchase request is recorded as a pair of product id and type, with "subs" as the
		// type for a subscription.
		assertEquals(1, StandInHermesSDK.getPurchases().size());
		assertEquals(SKU, StandInHermesSDK.getPurchases().get(0)[0]);
		assertEquals("subs", StandInHermesSDK.getPurchases().get(0)[1]);

		// Google Play's answer to request 1001: the screen shows it, the check still asks the store
		SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.settings_fragment);
		// The fragment is reached by its layout id, and its result handler is called directly with
		// RESULT_OK and an empty Intent, as if the store screen had returned.
		settings.onActivityResult(SettingsFragment.GOOGLE_PLAY_REQUEST_CODE, Activity.RESULT_OK, new Intent());
		assertEquals(activity.getString(R.string.signed), state.getText().toString());
		assertFalse(Utils.isUserSubscribed(activity, SKU));

		activity.findViewById(R.id.restoreText).performClick();
		idle();
		// A restore while unpaid sets the label back to unsigned and shows the no-valid-signature
		// toast.
		assertEquals(activity.getString(R.string.unsigned), state.getText().toString());
		assertEquals(activity.getString(R.string.noValidSignature), ShadowToast.getTextOfLatestToast());

		StandInHermesSDK.setPaid(SKU);
		activity.findViewById(R.id.restoreText).performClick();
		idle();
		assertEquals(activity.getString(R.string.signed), state.getText().toString());
		// Once the SDK reports the product paid, restore sets the label, shows the restored
		// message and makes the subscription check pass.
		assertEquals("Assinatura restaurada!", ShadowToast.getTextOfLatestToast());
		assertTrue(Utils.isUserSubscribed(activity, SKU));
	}

	/**
	 * Runs under a 1024 by 768 dp landscape configuration; SettingsDialogFragment is shown by hand
	 * over SettingsActivity, and its own sign text starts the carrier flow.
	 */
	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeSettingsDialogStartsTheCarrierFlow() throws Exception {
		SettingsActivity activity = settings();
		SettingsDialogFragment dialog = new SettingsDialogFragment();
		dialog.show(activity.getSupportFragmentManager(), "fragment_settings");
		idle();
		dialog.getView().findViewById(R.id.signText).performClick();
		idle();
		Fragment welcome = activity.getSupportFragmentManager().findFragmentByTag("fragment_billing_welcome");
		// setPaid comes after the welcome dialog opens and before the number is typed, which is
		// the step whose billing call must succeed.
		StandInHermesSDK.setPaid(SKU);
		// Area code 21 goes through the same flow as 11.
		typeNumber(welcome, "21", "991234567");

		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("success_fragment"));
		// The label checked is the one inside the dialog, so the dialog's own view is refreshed
		// after subscribing.
		assertEquals(activity.getString(R.string.signed),
				((TextView) dialog.getView().findViewById(R.id.signatureState)).getText().toString());
		assertTrue(Utils.isUserSubscribed(activity, SKU));
	}
}
