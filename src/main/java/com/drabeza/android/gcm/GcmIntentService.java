/*
 * Turns each incoming GCM data message into a status-bar notification, choosing what a tap opens
 * from the message's "schema" or "url" link. onHandleIntent decodes the text and link and passes
 * them to sendNotification. For a "canalconcurso" link, that method maps its path parts to an
 * activity with extras, or schedules an alarm and stores a free period in preferences. Other links
 * fall back to the splash screen. The schema and identifier fields carry per-push state into the
 * Flurry event logged at the end, beside the Hermes push-open report.
 */
package com.drabeza.android.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabeza.android.activity.CalendarActivity;
import com.drabeza.android.activity.ExamsListActivity;
import com.drabeza.android.activity.ExamsResultsListActivity;
import com.drabeza.android.activity.ExercisesListActivity;
import com.drabeza.android.activity.LessonsActivity;
import com.drabeza.android.activity.NewsActivity;
import com.drabeza.android.activity.SplashActivity;
import com.drabeza.android.activity.WebViewActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.helper.DrabezaReceiver;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class GcmIntentService extends IntentService {

    /**
     * Serves as the request code for the content PendingIntents and as the notification id.
     */
    private static final int REQUEST_CODE = 0;

    NotificationCompat.Builder builder;
    /**
     * Raw, still URL-encoded link of the current push; it is logged as the Flurry type.
     */
    String schema;
    /**
     * Part following the section name in the link; cleared at the start of each push so an older
     * push's value is not logged for a new one.
     */
    String identifier;
    private NotificationManager mNotificationManager;
    private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private Category category;

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {
            // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                Log.i("GcmIntentService", "Received push: " + extras.toString());
                String pushId = intent.getExtras().getString("id");
                String message = extras.getString("message");
                identifier = null;
                schema = extras.getString("schema");
                // A push may carry its link under "url" instead of "schema"; one with neither
                // still gets a notification that opens the splash screen.
                if (schema == null) {
                    schema = extras.getString("url");
                }
                if (message != null) {
                    try {
                        // Both the text and the link arrive URL-encoded; a missing link becomes
                        // Uri.EMPTY, whose null scheme leads to the splash fallback.
                        sendNotification(URLDecoder.decode(message, "UTF-8"), schema == null ? Uri.EMPTY : Uri.parse(URLDecoder.decode(schema, "UTF-8")), pushId);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Releases the wake lock the wakeful receiver took for this intent, and runs for empty and
        // non-message intents too.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg, Uri uri, String pushId) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GcmIntentService.this);
        // Notifications are on unless notifyNews is stored as false; when off, nothing below runs,
        // including the push-open report and the Flurry event.
        boolean isActive = sp.getBoolean("notifyNews", true);

        // return here if news notification is disabled
        if (!isActive) {
            return;
        }

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = null;
        if ("canalconcurso".equals(uri.getScheme())) {
            final String[] uriPathSegmentsVector = uri.toString().split("/");
            ArrayList<String> uriPathSegments = new ArrayList<String>(Arrays.asList(uriPathSegmentsVector));
            // Three parts is a bare section that opens its list screen; contains compares whole
            // parts, so userexams does not match the exams test.
            if (uriPathSegments != null && uriPathSegments.size() == 3) {
                if (uriPathSegments.contains("calendar")) {
                    contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, CalendarActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (uriPathSegments.contains("news")) {
                    contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, NewsActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (uriPathSegments.contains("exams")) {
                    contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, ExamsListActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (uriPathSegments.contains("userexams")) {
                    contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, ExamsResultsListActivity.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
            } else if (uriPathSegments != null && uriPathSegments.size() > 3) {
                identifier = uriPathSegments.get(3);
                if (uriPathSegments.contains("calendar")) {
                    Intent intent = new Intent(this, CalendarActivity.class);
                    intent.putExtra("cachedCalendarId", identifier);
                    contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (uriPathSegments.contains("news")) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    // A news link with an identifier opens the HTML page named by that identifier
                    // in the web view screen.
                    intent.putExtra("webview", String.format("http://apps.example/canalconcurso_homolog_v2/br/htmls/news/%s.html", identifier));
                    intent.putExtra("title", getString(R.string.newsTitle));
                    intent.putExtra("notification", "yes");
                    contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else if (uriPathSegments.contains("lesson") && uriPathSegments.contains("exercises")) {
                    Intent intent = new Intent(this, ExercisesListActivity.class);
                    // The identifier must name a locally stored category; when it does not,
                    // contentIntent stays null and the tap opens the splash screen.
                    category = DBHelper.getInstance(this).getMyCategory(identifier);
                    if (category != null) {
                        System.out.println("OK from DB exercises");
                        intent.putExtra("subjectName", category.getName());
                        intent.putExtra("notification", "yes");
                        intent.putExtra("subjectId", identifier);
                        contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                } else if (uriPathSegments.contains("lesson")) {
                    Intent intent = new Intent(this, LessonsActivity.class);
                    category = DBHelper.getInstance(this).getMyCategory(identifier);
                    if (category != null) {
                        System.out.println("OK from DB");
                        // Passes the lessons JSON URL from five characters past the first "data":
                        // .../data/abc.json gives abc.json.
                        intent.putExtra("lesson", category.getLessonsJsonUrl().
                                substring(category.getLessonsJsonUrl().indexOf("data") + 5, category.getLessonsJsonUrl().length()));
                        intent.putExtra("teacherName", category.getTeacher());
                        intent.putExtra("subjectName", category.getName());
                        intent.putExtra("subjectId", identifier);
                        intent.putExtra("numberExercisesToDo", category.getExercisesToDo());
                        intent.putExtra("notification", "yes");
                        contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                } else if (uriPathSegments.contains("crash") && uriPathSegments.contains("freedays")) {
                    // Links containing both crash and freedays throw here, ending the handling of
                    // this push before any notification is built.
                    throw new NullPointerException();
                } else if (uriPathSegments.contains("freedays")) {

                    Calendar freeDaysEndingDate = Calendar.getInstance();
                    // The identifier is a count of free days from now; a non-numeric value throws
                    // NumberFormatException, and zero or less changes nothing.
                    int numberOfDays = Integer.parseInt(identifier);

                    if (numberOfDays > 0) {
                        // With 7, the end moment is now plus seven calendar days at the same time
                        // of day.
                        freeDaysEndingDate.add(Calendar.DATE, numberOfDays);

                        // The request code comes from the end date's hashCode rather than
                        // REQUEST_CODE, and the broadcast carries finishFree=yes to
                        // DrabezaReceiver.
                        PendingIntent endIntent = PendingIntent.getBroadcast(
                                this,
                                freeDaysEndingDate.hashCode(),
                                new Intent(
                                        this,
                                        DrabezaReceiver.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("finishFree",
                                                "yes"),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // RTC fires at the end date's wall-clock time but does not wake a sleeping
                        // device; delivery waits until it wakes.
                        alarmManager
                                .set(AlarmManager.RTC,
                                        freeDaysEndingDate.getTimeInMillis(),
                                        endIntent);

                        // Stores the free flag and, next, the end time in milliseconds, the same
                        // instant the alarm is set for.
                        PreferenceManager
                                .getDefaultSharedPreferences(this)
                                .edit()
                                .putBoolean(
                                        "free",
                                        true)
                                .commit();

                        PreferenceManager
                                .getDefaultSharedPreferences(this)
                                .edit()
                                .putLong(
                                        "endDateMillis",
                                        freeDaysEndingDate.getTimeInMillis())
                                .commit();
                    }
                }
            }
        }

        // The splash screen opens for links of other schemes, sections that match nothing, unknown
        // categories and freedays links, which schedule work but open no screen.
        if (contentIntent == null) {

            contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, SplashActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

        }
        // The colour resource is read in its string form and parsed for the notification light,
        // which blinks one second on and four off.
        final String color = getString(R.color.green);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.drawable.icn_concursos_app)
                .setContentTitle(getString(com.drabeza.pdflibrary.R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentText(msg)
                .setTicker(msg)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setWhen(System.currentTimeMillis())
                .setLights(Color.parseColor(color), 1000, 4000);
        // Report the push as opened
        hermesSDK.pushOpen(getApplicationContext(), pushId);
        // The Flurry type is the raw schema field, still URL-encoded and possibly null; itemId is
        // added only when the link supplied an identifier.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        HashMap<String, String> flurryHash = new HashMap<String, String>();
        flurryHash.put("type", schema);
        flurryHash.put("textToPush", msg);
        if (identifier != null) {
            flurryHash.put("itemId", identifier);
        }
        // The event name is the flurry_push string, an underscore, then the app name.
        FlurryAgent.logEvent(getString(R.string.flurry_push) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), flurryHash);

        mBuilder.setContentIntent(contentIntent);
        // Posting under the fixed id REQUEST_CODE replaces any notification from an earlier push
        // that is still showing.
        mNotificationManager.notify(REQUEST_CODE, mBuilder.build());
    }

}
