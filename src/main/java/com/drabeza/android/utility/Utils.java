/*
 * Static helpers that build data-file URLs from string resources, check connectivity, load the
 * main activity class by name, decide subscription access and zero-pad numbers. The subscription
 * check reads default SharedPreferences flags and, when Google Play billing is configured, the
 * active subscriptions that the Hermes SDK reports.
 */
package com.drabeza.android.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.drabeza.android.concursos.R;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import java.util.Iterator;
import java.util.List;

public class Utils {

	/**
	 * Joins a fixed base with the file name held in a string resource; the news and calendar
	 * helpers use different bases.
	 */
	public static String getNewsJsonUrl(Context context){
		return "http://apps.vendor.example/canalconcurso_homolog_v2/br/data/" + context.getString(R.string.newsJsonName);
	}

	public static String getCalendarsJsonUrl(Context context){
		return "http://apps.vendor.example/canalconcurso_v2/br/data/" + context.getString(R.string.calendarsJsonName);
	}

	public static String getDatabaseName(Context context){
		return context.getString(R.string.examsDBName);
	}

	public static boolean isNetworkAvailable(final Context context) {

		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Returns false both when no network is active and when the active one is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static Class<?> getMainActivity(Context context){
		
		Class<?> mainActivityClass = null;
		String classNameString = context.getResources().getString(R.string.mainActivityFullName);
		
		if(classNameString != null){
			try {
				// The class is loaded by reflection from the resource value; if no such class
				// exists, the method returns null.
				mainActivityClass = Class.forName(classNameString);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return mainActivityClass;		
	}
	
	/**
	 * Checks run in order: the "free" preference grants access outright; otherwise the
	 * billingWithGooglePlay flag chooses between an exact match of subscriptionId in the SDK's
	 * active list and the carrierBillingSubscribed preference.
	 */
	public static boolean isUserSubscribed(Activity activity, String subscriptionId){
		
		boolean ret = false;
		final IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
		
	    // The list is fetched before any branch, so the SDK is asked even when the free flag
	    // leaves the list unused.
	    List<String> activeSubscriptions = hermesSDK.getAllGooglePlayActiveSubscriptions(activity.getApplicationContext());

	    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
	    
		if(!defaultSharedPreferences.getBoolean("free", false)){
    	
			if(activity.getResources().getBoolean(R.bool.billingWithGooglePlay)){
				for (Iterator<String> iterator = activeSubscriptions.iterator(); iterator.hasNext();) {
					String sub = iterator.next();
					if(sub.equals(subscriptionId)){
						ret = true;
						break;
					}
				}
			}
			else{
				if(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("carrierBillingSubscribed", false)){
					ret = true;
				}
			}
		}
		else{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Numbers below 10 get a leading zero: 7 gives "07", 12 gives "12", and -5 gives "0-5".
	 */
	public static String addZero(int i){
		
		if(i < 10){
			return "0" + i;
		}
		
		return i + "";
	}
}
