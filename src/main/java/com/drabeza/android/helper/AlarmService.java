/*
 * Turns an alarm start intent into a single status-bar notification. onStart reads optional
 * extras: when a "calendarDate" string is present it builds a calendar reminder that opens
 * CalendarActivity with the calendar id, otherwise a study-time reminder that opens
 * CategoriesActivity. Both paths put the target screen on the same back stack built from
 * CategoriesActivity's parents.
 */
package com.drabeza.android.helper;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.drabeza.android.activity.CalendarActivity;
import com.drabeza.android.activity.CategoriesActivity;
import com.drabeza.android.concursos.R;

public class AlarmService extends Service {

    private NotificationManager mManager;

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        String calendarDate = null, calendarId = null, calendarPosition = null;
        mManager = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = null;
        if(intent != null)
        {
            // All three calendar values stay null unless the intent carries a "calendarDate"
            // extra, and that extra alone selects the calendar branch below.
            if (intent.getExtras() != null && intent.getExtras().getString("calendarDate") != null)
            {
                calendarDate = intent.getExtras().getString("calendarDate");
                calendarId = intent.getExtras().getString("calendarId");
                // The text shown after the "last day for" string comes from the "calendarName"
                // extra.
                calendarPosition = intent.getExtras().getString("calendarName");
            }

            String agendaTime = null;
            if (intent.getExtras() != null && intent.getExtras().getString("agendaTime") != null)
            {
                agendaTime = intent.getExtras().getString("agendaTime");
            }

            Intent resultIntent = null;
            if(calendarDate != null)
            {
                mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.icn_concursos_action_bar)
                        .setAutoCancel(true)
                        .setContentTitle(getResources().getStringArray(R.array.menu)[3])
                        .setContentText(getString(R.string.lastDayFor) + " " + calendarPosition);
                resultIntent = new Intent(getApplicationContext(), CalendarActivity.class);
                resultIntent.putExtra("calendarId", calendarId);
            }

            else
            {
                mBuilder = new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.icn_concursos_action_bar)
                        .setContentTitle(getString(com.drabeza.pdflibrary.R.string.app_name)  + " - Agenda de Estudos")
                        .setAutoCancel(true)
                        .setContentText(getString(R.string.timeToStudy));
                resultIntent = new Intent(getApplicationContext(), CategoriesActivity.class);
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            // Places the declared parent chain of CategoriesActivity under the target activity, so
            // Back from the opened screen leads through those parents instead of leaving the app.
            stackBuilder.addParentStack(CategoriesActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
            // extras, so tapping an older notification opens the latest calendarId.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            // With the fixed id 1, each alarm replaces whatever notification this service posted
            // before.
            mManager.notify(1, mBuilder.build());
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

}
