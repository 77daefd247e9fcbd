/*
 * Handles an incoming broadcast by optionally ending the free period and forwarding its calendar
 * and agenda extras to AlarmService. The free period ends when the "free" preference is set to
 * false. The extras go into a new intent that starts the service.
 */
package com.drabeza.android.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class DrabezaReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent startServiceIntent = new Intent(context, AlarmService.class);
		
		//Ve se vem comando para encerrar o periodo free
		String extras = intent.getExtras().getString("finishFree");
		// Only the exact string "yes" ends the free period, and commit() writes the preference
		// synchronously before the service is started.
		if ( (extras != null) && (extras.equals("yes")) ) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("free", false).commit();
		}
			
		String calendarDate = intent.getExtras().getString("calendarDate");
		String calendarId = intent.getExtras().getString("calendarId");
		String calendarPosition = intent.getExtras().getString("calendarName");
		String agendaTime = intent.getExtras().getString("agendaTime");
						
		startServiceIntent.putExtra("calendarDate", calendarDate);
		startServiceIntent.putExtra("calendarId", calendarId);
		
		if(calendarId != null)
			System.out.println("calendarReceiver: "+ calendarId);
		
		
		// The value read from "calendarName" goes out under the same key, so AlarmService gets all
		// four extras under their original names; a missing extra goes through as null.
		startServiceIntent.putExtra("calendarName", calendarPosition);
		startServiceIntent.putExtra("agendaTime", agendaTime);
		context.startService(startServiceIntent);
		
	}
}
