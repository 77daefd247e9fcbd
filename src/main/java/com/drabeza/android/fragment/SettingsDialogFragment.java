/*
 * Builds the settings screen as a dialog fragment: it shows the saved-lesson count and
 * subscription status, edits state and interest filters, deletes offline lessons or saved exams,
 * and starts subscription purchase or restore through either Google Play or carrier billing.
 * onCreateView reads the default SharedPreferences and wires one click listener per row; those
 * listeners open the nested PreferenceListDialogFragment, confirmation dialogs or billing flows.
 * Several static fields carry state between the outer fragment, the nested list dialog and
 * CarrierObserver: the selected lists, the summary text views, signatureState, sp and _fm.
 * onCreateView must therefore run before the list dialog or the observer touches them. Flurry
 * sessions open in onStart and close in onStop, and the billing service is unbound in onDestroy.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.SettingsActivity;
import com.drabeza.android.activity.WebViewActivity;
import com.drabeza.android.adapter.FirstRunListAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.helper.FilesControl;
import com.drabeza.android.helper.FilesControl.DataCacheDir;
import com.drabeza.android.helper.FilesControl.Mode;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionCompleteFlowResponse;
import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;
import com.drabeza.hermes.sdk.impl.controller.RestoreInAppBillingController;
import com.drabeza.hermes.sdk.impl.util.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Settings dialog; one resource flag, billingWithGooglePlay, picks which billing path the sign and
 * restore rows use.
 */
public class SettingsDialogFragment extends DialogFragment {

    private View _view;
    private FilesControl lessonController;
    private CompoundButton notifyNews;
    private RobotoLightTextView eraseLessons, eraseExams, downloadState;
    private RobotoLightTextView restore;
    private RobotoLightTextView sign;
    private RobotoLightTextView faq;
    /**
     * Static so that the restore task, onActivityResult and other code can set the signed or
     * unsigned label after the view exists.
     */
    public static RobotoLightTextView signatureState;
    /**
     * Filter values mirrored from the "StateFilter" preference; the nested list dialog adds and
     * removes entries here and writes the list's toString back to that key.
     */
    public static List<String> selectedStates;
    /**
     * Same role as selectedStates, for the "Interest" preference key.
     */
    public static List<String> selectedInterests;
    private LinearLayout stateLayout;
    private LinearLayout interestAreasLayout;
    static RobotoLightTextView stateListText;
    static RobotoLightTextView areasListText;
    /**
     * Default SharedPreferences, assigned in onCreateView; the carrier restore flow reads "phone"
     * from it and writes SIGNPACKAGE and EXPIRATION_DATE into it.
     */
    static SharedPreferences sp;
    /**
     * Raw stored form of the state list, as produced by List.toString, for example "[SP, RJ]".
     */
    private static String selectedStatesString;
    private static String selectedInterestsString;
    /**
     * Phone number read from preferences when a carrier restore starts; null when no "phone" entry
     * exists.
     */
    private static String phone = "";
    /**
     * One SDK instance shared by every listener here, by CarrierObserver and by the lifecycle
     * methods that init and unbind billing.
     */
    public static IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
    /**
     * Request codes matched in onActivityResult to tell a Google Play purchase result from a
     * carrier billing result.
     */
    public static final int GOOGLE_PLAY_REQUEST_CODE = 1001;
    public static final int CARRIER_BILLING_REQUEST_CODE = 1002;
    /**
     * Overwritten in onCreateView from the CARRIER_ID string resource, then passed to the complete
     * restore flow.
     */
    private static Long carrierId = 2L;
    /**
     * Preference keys written after a successful carrier restore: the SKU that was restored and
     * the subscription expiration date.
     */
    public static final String SIGNPACKAGE = "sign_package";
    public static final String EXPIRATION_DATE = "expiration_date";
    /**
     * Subscription SKU, set from the hermesSKU resource in onCreateView; used by the restore flows
     * and in the purchase log event.
     */
    private static String sku;
    private static String signPackage = sku;

    /**
     * Fragment manager captured in onCreateView so that the static CarrierObserver and the restore
     * task can show follow-up dialogs.
     */
    public static FragmentManager _fm;

    /**
     * Inflates the layout, fills each status label from preferences, and attaches every row's
     * listener; the result is the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog content is set; the transparent
        // background lets the layout's own shape show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _view = inflater.inflate(R.layout.layout_settings_fragment, container, false);

        // Passing true makes this a timed Flurry event, named by joining the settings event name
        // and the app name with "_".
        FlurryAgent.logEvent(getString(R.string.flurry_settings) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), true);

        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        notifyNews = (CompoundButton) _view.findViewById(R.id.notifyNews);
        eraseLessons = (RobotoLightTextView) _view.findViewById(R.id.eraseLessonText);
        eraseExams = (RobotoLightTextView) _view.findViewById(R.id.eraseExamText);
        restore = (RobotoLightTextView) _view.findViewById(R.id.restoreText);
        sign = (RobotoLightTextView) _view.findViewById(R.id.signText);
        faq = (RobotoLightTextView) _view.findViewById(R.id.faq);
        downloadState = (RobotoLightTextView) _view.findViewById(R.id.downloadState);
        signatureState = (RobotoLightTextView) _view.findViewById(R.id.signatureState);
        stateLayout = (LinearLayout) _view.findViewById(R.id.statePreferencesLayout);
        interestAreasLayout = (LinearLayout) _view.findViewById(R.id.areaPreferencesLayout);
        stateListText = (RobotoLightTextView) _view.findViewById(R.id.stateButtonList);
        areasListText = (RobotoLightTextView) _view.findViewById(R.id.areaButtonList);

        // Stored statically for callbacks that have no fragment reference, such as
        // CarrierObserver.update.
        _fm = getActivity().getSupportFragmentManager();

        // The resource must hold a number; a non-numeric value throws here and the view is not
        // created.
        carrierId = Long.parseLong(getString(R.string.CARRIER_ID));
        // Starts billing only on the first call, so reopening settings reuses the connection that
        // already exists.
        if (!hermesSDK.isBillingInitiated()){
            hermesSDK.billingInit (getActivity());
        }
        sku = getString(R.string.hermesSKU);

        // Shows the plural label for any nonzero count; a count of 0 leaves the layout's default
        // text in place.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SAVED_LESSONS", 0) != 0) {
            downloadState.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SAVED_LESSONS", 0) + " aulas baixadas");
        }

        // Runs after the plural check, so a count of 1 overwrites "1 aulas baixadas" with the
        // singular "1 aula baixada".
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SAVED_LESSONS", 0) == 1) {
            downloadState.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("SAVED_LESSONS", 0) + " aula baixada");
        }

        // Chooses the initial signed or unsigned label from Utils.isUserSubscribed for the
        // configured SKU; restore and purchase results can change it later.
        if (!Utils.isUserSubscribed(getActivity(), sku)){
            signatureState.setText(getString(R.string.unsigned));
        }else{
            signatureState.setText(getString(R.string.signed));
        }

        // Both filters are stored as a single string; a missing key reads as the empty string.
        selectedStatesString = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("StateFilter", "");
        selectedInterestsString = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("Interest", "");

        // Turns the toString form back into a list by dropping the first and last characters and
        // splitting on ", ". For example "[Direito, Saúde]" becomes ["Direito", "Saúde"]; both ""
        // and "[]" give an empty list.
        if (!selectedInterestsString.equals("") && !selectedInterestsString.equals("[]")) {
            selectedInterests = new ArrayList<String>(Arrays.asList(selectedInterestsString.substring(1, selectedInterestsString.length() - 1).split(", ")));
        } else {
            selectedInterests = new ArrayList<String>();
        }

        // Drops a single leading comma or space from the raw string kept for display.
        if (selectedInterestsString.startsWith(",") || selectedInterestsString.startsWith(" ")) {
            selectedInterestsString = selectedInterestsString.substring(1);
        }

        // A list holding one empty string, which "[ ]"-like input can produce, counts as no
        // preference.
        if (selectedInterests.isEmpty() || (selectedInterests.size() == 1 && selectedInterests.get(0).equals(""))) {
            areasListText.setText(getString(R.string.noPreference));
        } else {
            // Removes the brackets from the raw string for the summary, so "[Direito, Saúde]"
            // shows as "Direito, Saúde".
            areasListText.setText(selectedInterestsString.replace("[,", "").replace("[", "").replace("]", ""));
        }

        // Same parsing as the interest list: "[SP, RJ]" becomes ["SP", "RJ"], and "" or "[]" gives
        // an empty list.
        if (!selectedStatesString.equals("") && !selectedStatesString.equals("[]")) {
            selectedStates = new ArrayList<String>(Arrays.asList(selectedStatesString.substring(1, selectedStatesString.length() - 1).split(", ")));
        } else {
            selectedStates = new ArrayList<String>();
        }

        // Unlike the interest string, only a leading comma is stripped here, not a leading space.
        if (selectedStatesString.startsWith(",")) {
            selectedStatesString = selectedStatesString.substring(1);
        }

        // The summary label shows the noPreference text for an empty list or for a single empty
        // entry, and otherwise the unbracketed list.
        if (selectedStates.isEmpty() || (selectedStates.size() == 1 && selectedStates.get(0).equals(""))) {
            stateListText.setText(getString(R.string.noPreference));
        } else {
            stateListText.setText(selectedStatesString.replace("[,", "").replace("[", "").replace("]", ""));
        }

        // Opening the state picker also retitles the host's action bar and shows its up arrow; the
        // host must be an ActionBarActivity or the cast throws.
        stateLayout.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.statesDefault));
                ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                PreferenceListDialogFragment listDialogFrag = new PreferenceListDialogFragment();

                Bundle bundle = new Bundle();
                // The "isState" argument tells the list dialog whether to load the states array
                // (true) or the interest areas (false).
                bundle.putBoolean("isState", true);
                listDialogFrag.setArguments(bundle);

                FragmentManager fManager = getActivity().getSupportFragmentManager();
                listDialogFrag.show(fManager, "state_dialog_fragment");
            }
        });

        // Same flow as the state row, but passes isState false and a different fragment tag.
        interestAreasLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.interestAreasDefault));
                ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                PreferenceListDialogFragment listDialogFrag = new PreferenceListDialogFragment();

                Bundle bundle = new Bundle();
                bundle.putBoolean("isState", false);
                listDialogFrag.setArguments(bundle);

                FragmentManager fManager = getActivity().getSupportFragmentManager();
                listDialogFrag.show(fManager, "interest_area_dialog_fragment");
            }
        });

        // Points at the internal offline-files cache; the erase-lessons confirmation uses it to
        // delete all saved lessons.
        lessonController = new FilesControl(getActivity(),
                Mode.INTERNAL, DataCacheDir.OFFLINE_FILES);

        notifyNews.setTextAppearance(getActivity(), R.style.QueryThemeSwitch);

        // Each toggle logs the new state to Flurry as "Ligado" or "Desligado" and stores it under
        // NEWS_PUSH_NOTIFICATIONS_KEY_PREF.
        notifyNews.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HashMap<String, String> flurryHash = new HashMap<String, String>();
                if (isChecked) {
                    flurryHash.put("status", "Ligado");
                } else {
                    flurryHash.put("status", "Desligado");
                }

                FlurryAgent.logEvent(getString(R.string.flurry_switch_notification) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), flurryHash);

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                Editor editor = sharedPrefs.edit();
                editor.putBoolean(NEWS_PUSH_NOTIFICATIONS_KEY_PREF, isChecked);
                // commit writes synchronously, so the value is already stored when the listener
                // returns.
                editor.commit();
            }
        });

        // Erasing lessons asks first, unless the label already reads noLessons; in that case only
        // a warning toast appears.
        eraseLessons.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Compares the visible label text rather than the SAVED_LESSONS preference to
                // decide whether anything is left to delete.
                if (!downloadState.getText().toString().equals(getActivity().getString(R.string.noLessons))) {
                    AlertDialog examsDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getString(R.string.deleteLessons))
                            .setMessage(getActivity().getString(R.string.wishLessons))
                            .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Deletes the files, then resets the stored count to 0 so the
                                    // next onCreateView shows no lesson count, then updates the
                                    // label at once.
                                    lessonController.deleteAllOfflineData();
                                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("SAVED_LESSONS", 0).commit();
                                    downloadState.setText(getActivity().getString(R.string.noLessons));
                                }
                            })
                            .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .create();
                    // Not cancelable, so the user must answer yes or no.
                    examsDialog.setCancelable(false);
                    examsDialog.show();
                } else if (getActivity() != null) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noLessonsWarning), Toast.LENGTH_SHORT).show();
                }

            }

        });

        // Asks for confirmation on every tap, with no emptiness check, before clearing the user's
        // saved exams through DBHelper.
        eraseExams.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog cancelDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.deleteExams))
                        .setMessage(getActivity().getString(R.string.wishExams))
                        .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // DBHelper is reached through its shared instance for the current
                                // activity.
                                DBHelper.getInstance(getActivity()).deleteMyExams();
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create();
                cancelDialog.setCancelable(false);
                cancelDialog.show();
            }
        });

        // Restore runs one of two flows chosen by billingWithGooglePlay: an in-app billing
        // restore, or a carrier restore that depends on whether the SDK knows the user and a
        // verified number.
        restore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getResources().getBoolean(R.bool.billingWithGooglePlay)){
                    // onPreExecute starts the restore on its own thread, doInBackground only waits
                    // for it, and onPostExecute applies the outcome on the UI thread.
                    new AsyncTask<Boolean, Void, Void>() {
                        private Throwable error;
                        // volatile because the restore thread sets it and the AsyncTask worker
                        // thread polls it.
                        private volatile boolean threadFinished = false;
                        private boolean isExpired;
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // The callback delivers whether the subscription is expired plus any
                            // error; it only records them for onPostExecute to read.
                            RestoreInAppBillingController restoreInAppBilling
                                    = new RestoreInAppBillingController(getActivity(), new Callback<Boolean>() {

                                @Override
                                public void callback(Boolean result, Throwable e) {
                                    isExpired = result;
                                    error = e;
                                    threadFinished = true;
                                }
                            });

                            // A plain Thread is used so the controller's work runs apart from the
                            // AsyncTask worker that waits on it.
                            new Thread(restoreInAppBilling).start();


                        }
                        @Override
                        protected Void doInBackground(Boolean... params) {
                            // Polls a few times for the restore callback before giving up
                            try {
                                // Sleeps 3000 ms up to three times and stops early once
                                // threadFinished is set, so the wait lasts about 9 seconds at
                                // most.
                                for (int i = 0; i < 3 && !threadFinished; i++) {
                                    Thread.sleep(3000);
                                }
                            } catch (InterruptedException e) {
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // No error and not expired marks the user signed; an expired result or
                            // any error marks them unsigned and shows the noValidSignature toast.
                            if (error == null) {
                                if (!isExpired) {
                                    signatureState.setText(getString(R.string.signed));
                                    // The fragment may have been detached during the wait, so
                                    // toasts are shown only while an activity is attached.
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), "Assinatura restaurada!", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    signatureState.setText(getString(R.string.unsigned));
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noValidSignature), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                signatureState.setText(getString(R.string.unsigned));
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noValidSignature), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }.execute();
                }else{

                    // With no SDK user, the billing welcome dialog opens instead of a restore.
                    if (hermesSDK.getUser(getActivity())!=null) {
                        // A missing "phone" entry leaves phone null, which blocks the complete
                        // flow below.
                        phone = sp.getString("phone", null);

                        // A verified number lets the restore run directly in the background;
                        // without one, the SDK's complete flow is used with CarrierObserver.
                        if (hermesSDK.getUser(getActivity()).getVerifiedMsisdn() != null) {
                            System.out.println("user has a msisdn");
                            // doInBackground returns a status code for onPostExecute: 2 means
                            // restored, -2 means carrier 2 with nothing to restore, -1 means the
                            // CARRIER_ID resource could not be parsed, and any other value is the
                            // configured carrier id unchanged.
                            AsyncTask<String, Void, Long> alreadySignedFlow = new AsyncTask<String, Void, Long>() {
                                @Override
                                protected Long doInBackground(String... params) {
                                    Boolean alreadySigned = false;
                                    Long carrier = -1L;
                                    try {
                                        // Parsing is done again here inside a try, so a bad
                                        // resource value leaves carrier at -1 instead of throwing.
                                        carrier = Long.parseLong(getString(R.string.CARRIER_ID));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Only carrier id 2 takes the direct restore call; other ids
                                    // skip it and return unchanged.
                                    if (carrier != null && carrier.equals(2L)) {
                                        // Blocking call made on the worker thread; it passes no
                                        // observer, plus the phone read from preferences and the
                                        // SKU.
                                        CarrierSubscriptionCompleteFlowResponse hasMonthlySubscription = hermesSDK.restoreCarrierSubscription(getActivity(), null, phone, carrier, sku);

                                        if (hasMonthlySubscription.getResult().equals(CarrierBillingCompleteFlowResultEnum.SUCCESS)) {
                                            // On success the SKU and expiration date are saved
                                            // under SIGNPACKAGE and EXPIRATION_DATE before the
                                            // flag is set.
                                            sp.edit().putString(SIGNPACKAGE, sku).commit();
                                            sp.edit().putString(EXPIRATION_DATE, hasMonthlySubscription.getSubscription().getExpirationDate()).commit();

                                            alreadySigned = true;
                                        }

                                        // Turns the boolean into the status code; for example a
                                        // non-success result gives -2, which onPostExecute shows
                                        // nothing for.
                                        if (!alreadySigned) {
                                            carrier = -2L;
                                        } else {
                                            carrier = 2L;
                                        }
                                    }
                                    return carrier;
                                }

                                // Only 2 and -1 have visible effects: 2 opens the success dialog
                                // through _fm, -1 shows the invalidCarrier toast. Other values, -2
                                // included, do nothing.
                                protected void onPostExecute(Long result) {
                                    try {
                                        if (result != null && result.equals(2L)) {
                                            CarrierBillingSuccessDialogFragment successFragment = new CarrierBillingSuccessDialogFragment();
                                            successFragment.show(_fm, "success_fragment");
                                        } else if (result == null
                                                ||  !result.equals(-2L)){
                                            if (result != null && result.longValue() == -1L) {
                                                Toast.makeText(getActivity(), getString(R.string.invalidCarrier), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception from showing the dialog or toast, such as
                                        // a detached fragment making getString fail, is logged and
                                        // not rethrown.
                                        Log.e("TAG", e.getMessage());
                                    }
                                }
                            };

                            alreadySignedFlow.execute("");
                        } else {
                            // The observer keeps the activity for toasts; the SDK reports the
                            // flow's outcome through its update method.
                            CarrierObserver observer = new CarrierObserver(getActivity());
                            // The complete flow needs the stored phone; without one the user only
                            // sees the noValidSignature toast.
                            if (phone != null) {
                                hermesSDK.restoreCarrierSubscriptionCompleteFlow(
                                        getActivity(), observer, phone, carrierId, sku);
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.noValidSignature), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {

                        // Users unknown to the SDK are sent to the carrier billing welcome dialog
                        // to start subscribing.
                        FragmentManager fm = getActivity().getSupportFragmentManager();

                        CarrierBillingWelcomeDialogFragment billingWelcomeDialog = new CarrierBillingWelcomeDialogFragment();
                        billingWelcomeDialog.show(fm, "fragment_billing_welcome");

                    }
                }

                }

        });

        // The SKU and developer payload are read fresh from resources on each tap, and the
        // purchase is of type "subs".
        sign.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String sku = getActivity().getResources().getString(R.string.hermesSKU);
                String purchaseType = "subs";
                String developerPayload = getActivity().getResources().getString(R.string.hermesDeveloperPayload);

                // Google Play purchases go straight to the SDK, whose result returns through
                // onActivityResult; the host must be a SettingsActivity or the cast throws.
                if (getResources().getBoolean(R.bool.billingWithGooglePlay)){
                    hermesSDK.billingPurchase ((SettingsActivity) getActivity(), sku, purchaseType, developerPayload);
                } else if (!Utils.isUserSubscribed(getActivity(), sku)) {

                    // Carrier users without a subscription see the welcome dialog; users already
                    // subscribed see only the alreadySigned toast.
                    FragmentManager fm = getActivity().getSupportFragmentManager();

                    CarrierBillingWelcomeDialogFragment billingWelcomeDialog = new CarrierBillingWelcomeDialogFragment();
                    billingWelcomeDialog.show(fm, "fragment_billing_welcome");
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.alreadySigned), Toast.LENGTH_SHORT).show();
                }

            }

        });

        // Opens the help page in WebViewActivity only when a network is available, and otherwise
        // shows a dialog whose OK button does nothing.
        faq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(getString(R.string.flurry_faq) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), true);
                // The page title and address go to WebViewActivity as the "title" and "webview"
                // extras.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", getActivity().getString(R.string.faq));
                intent.putExtra("webview", "https://support.example/hc/pt-br/sections/200240636-Perguntas-Frequentes");
                if (Utils.isNetworkAvailable(getActivity())) {
                    startActivity(intent);
                    // The same animation is used for both the enter and the exit transition.
                    getActivity().overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
                } else {
                    AlertDialog noNetworkDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.networkFaq))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .create();
                    // Not cancelable, so only the OK button closes it.
                    noNetworkDialog.setCancelable(false);
                    noNetworkDialog.show();

                    // The message view exists only after show, so centering has to follow the show
                    // call.
                    TextView noNetworkMessage = (TextView) noNetworkDialog.findViewById(android.R.id.message);
                    noNetworkMessage.setGravity(Gravity.CENTER);
                }

            }
        });

        return _view;
    }

    /**
     * Opens the Flurry session for this screen; onStop closes it.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            // Loads the AsyncTask class from this main-thread lifecycle call before any restore
            // task is built; a failure is only printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        FlurryAgent.onStartSession(getActivity(), getString(R.string.flurry_key));
    }

    /**
     * Ends the Flurry session that onStart opened.
     */
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }

    /**
     * Multi-select list of either states or interest areas; each tap toggles a checkmark and saves
     * the matching static list to preferences straight away.
     */
    public static class PreferenceListDialogFragment extends DialogFragment {

        View _view;
        private String[] arrayContent;
        /**
         * Static, so the title view last inflated is shared by every instance.
         */
        private static RobotoRegularTextView dialogTitle;
        boolean isStateAdapter;
        ListView listView;
        ArrayAdapter<String> preferenceAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The "isState" argument is required; getArguments returns null without it and this
            // line throws.
            isStateAdapter = getArguments().getBoolean("isState");
            setHasOptionsMenu(true);

            _view = inflater.inflate(R.layout.layout_preferences_list_dialog_fragment, container, false);


            dialogTitle = (RobotoRegularTextView) _view.findViewById(R.id.preferencesDialogTitle);

            // The flag picks both the string array and the title, and FirstRunListAdapter receives
            // the same flag.
            if (isStateAdapter) {
                arrayContent = getResources().getStringArray(R.array.states);
                dialogTitle.setText(getString(R.string.statesDefault));
            } else {
                arrayContent = getResources().getStringArray(R.array.interestareas);
                dialogTitle.setText(getString(R.string.interestAreasDefault));
            }

            listView = (ListView) _view.findViewById(R.id.preferencesListView);
            preferenceAdapter = new FirstRunListAdapter(getActivity(), R.layout.layout_firstrun_list_item, arrayContent, isStateAdapter);

            listView.setAdapter(preferenceAdapter);

            // A row's checked state is read from its first child's right compound drawable, not
            // from the list, so adapter and list have to agree on which rows are checked.
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (isStateAdapter) {
                        // Index 2 of getCompoundDrawables is the right-hand drawable; null means
                        // unchecked, so this tap checks the row.
                        if (((TextView) ((LinearLayout) view).getChildAt(0)).getCompoundDrawables()[2] == null) {
                            ((TextView) ((LinearLayout) view).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.bullet_melhore_desempenho_check), null);
                            // Adds the row text, saves the whole list as its toString, for example
                            // "[SP, RJ]", then logs the chosen state to Flurry.
                            selectedStates.add(((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString());
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("StateFilter", selectedStates.toString()).commit();
                            HashMap<String, String> hash = new HashMap<String, String>();
                            hash.put("selected_state", ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString());
                            FlurryAgent.logEvent(getString(R.string.flurry_selected_state) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);
                        } else {
                            ((TextView) ((LinearLayout) view).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            // Unchecking removes the first equal entry and saves the shorter list;
                            // "[]" is stored once it is empty.
                            selectedStates.remove(((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString());
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("StateFilter", selectedStates.toString()).commit();
                        }

                        // Refreshes the summary on the outer settings view through the static text
                        // view, using the same empty rule as onCreateView.
                        if (selectedStates.isEmpty() || (selectedStates.size() == 1 && selectedStates.get(0).equals(""))) {
                            stateListText.setText(getString(R.string.noPreference));
                        } else {
                            // Built from the live list rather than the stored string, so ["SP",
                            // "RJ"] shows as "SP, RJ".
                            stateListText.setText(selectedStates.toString().replace("[,", "").replace("[", "").replace("]", ""));
                        }

                    } else {
                        // Same toggle as the state branch, applied to selectedInterests, the
                        // "Interest" key and areasListText.
                        if (((TextView) ((LinearLayout) view).getChildAt(0)).getCompoundDrawables()[2] == null) {
                            ((TextView) ((LinearLayout) view).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.bullet_melhore_desempenho_check), null);
                            selectedInterests.add(((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString());
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("Interest", selectedInterests.toString()).commit();
                            HashMap<String, String> hash = new HashMap<String, String>();
                            hash.put("selected_interest", ((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString());
                            FlurryAgent.logEvent(getString(R.string.flurry_selected_interest) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), hash);
                        } else {
                            ((TextView) ((LinearLayout) view).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            selectedInterests.remove(((TextView) ((LinearLayout) view).getChildAt(0)).getText().toString());
                            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("Interest", selectedInterests.toString()).commit();
                        }

                        if (selectedInterests.isEmpty() || (selectedInterests.size() == 1 && selectedInterests.get(0).equals(""))) {
                            areasListText.setText(getString(R.string.noPreference));
                        } else {
                            areasListText.setText(selectedInterests.toString().replace("[,", "").replace("[", "").replace("]", ""));
                        }

                    }

                }
            });

            return _view;
        }

    }


    /**
     * Receives the result of the SDK's complete carrier restore flow and shows the matching
     * follow-up dialog or message.
     */
    static class CarrierObserver implements Observer {
        FragmentActivity mainActivity;
        private CarrierBillingWelcomeDialogFragment welcomeDialogFragment;

        public CarrierObserver(FragmentActivity activity) {
            mainActivity = activity;

        }

        /**
         * The callback argument must be a CarrierSubscriptionCompleteFlowResponse; any other type
         * throws ClassCastException on the cast.
         */
        @Override
        public void update(Observable observable, Object callback) {

            CarrierSubscriptionCompleteFlowResponse response = (CarrierSubscriptionCompleteFlowResponse) callback;

            // A null result only shows a server-error toast; it is posted with runOnUiThread so it
            // reaches the main thread.
            if (response.getResult() != null) {
                switch (response.getResult()) {
                    // Success keeps the product id in the static signPackage when a subscription
                    // is present, then shows the success dialog through the static _fm.
                    case SUCCESS:
                        if (response.getSubscription() != null) {
                            signPackage = response.getSubscription().getExternalProductId();
                        }
                        CarrierBillingSuccessDialogFragment successFragment = new CarrierBillingSuccessDialogFragment();
                        successFragment.show(_fm, "success_fragment");
                        break;

                    // Timeout opens the confirm dialog so the user can continue the carrier flow.
                    case TIMEOUT:

                        CarrierBillingConfirmDialogFragment billingConfirmDialog = new CarrierBillingConfirmDialogFragment();
                        billingConfirmDialog.show(_fm, "fragment_billing_confirm");

                        break;

                    // Failure is silent for the exact "there is no subscription to restore"
                    // message; any other message is logged and shown as billingFailureMessage.
                    case FAILURE:

                        if (response.getStatusMessage() != null && response.getStatusMessage().equals("there is no subscription to restore")) {

                        } else {
                            Log.i("ERROR", response.getStatusMessage());
                            Toast.makeText(mainActivity, mainActivity.getString(R.string.billingFailureMessage), Toast.LENGTH_SHORT).show();
                        }

                        break;
                }

            } else {
                mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(mainActivity, "Não foi recebida uma resposta válida do servidor", Toast.LENGTH_LONG).show();
                    }
                });
            }


        }

    }

    /**
     * Handles results from the purchase screens started by this fragment's flows, using the two
     * request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // -1 is Activity.RESULT_OK, so only a completed Google Play purchase is passed on to the
        // SDK and marks the user signed.
        if (requestCode == GOOGLE_PLAY_REQUEST_CODE && resultCode == (-1)) {
            hermesSDK.billingSuccess((SettingsActivity) getActivity(), requestCode, resultCode, data);

            signatureState.setText(getString(R.string.signed));

            // Clears the "free" flag and logs a success event tagged with the "settings" screen
            // and the SKU.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("free", false).commit();

            HashMap<String, String> flurryHash = new HashMap<String, String>();
            flurryHash.put("tela", "settings");
            flurryHash.put("sku", sku);

            FlurryAgent.logEvent(getString(R.string.flurry_success_sign)
                    + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), flurryHash);

        }
        // Carrier billing results mark the user signed whatever resultCode holds.
        if (requestCode == CARRIER_BILLING_REQUEST_CODE) {
            signatureState.setText(getString(R.string.signed));
        }
    }
    /**
     * Unbinds the billing connection set up through billingInit in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hermesSDK.billingUnbind (getActivity());
    }

    /**
     * Key for the news notification switch, written by its change listener in onCreateView.
     */
    public static final String NEWS_PUSH_NOTIFICATIONS_KEY_PREF = "notifyNews";

}
