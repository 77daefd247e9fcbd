/*
 * Holds the SDK's user state: a MID object and its JSON form, both loaded through MIDDao, plus a
 * static base URL, application id and Context that every instance shares. The four-argument
 * constructor also writes the application id, the sender id and the chosen server URL to the
 * "mypref" shared preferences file. setUserContextVariables later reads those values back into the
 * static fields when they are null.
 */
package com.drabeza.hermes.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.hermes.sdk.impl.util.Config;

public class UserContext {
	
	/**
	 * Static, so the most recent constructor call sets it for every instance; inSandbox and
	 * setUserContextVariables both read it.
	 */
	public static String url;
	public static String applicationId;
	/**
	 * Set by both constructors and by setContext; the static methods depend on it being non-null.
	 */
	private static Context context;
	private MID mid;
	private String midJson;
	
	
	public UserContext(Context context){
		UserContext.context = context;
		
		this.mid = MIDDao.getMID(context, false);
		
		this.midJson = MIDDao.getMIDJson(context);
	}
	
	public UserContext(Context context, String applicationId, String senderId, boolean sandbox){
		
		UserContext.context = context;
		UserContext.applicationId = applicationId;
		
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
		
		if ((complexPreferences != null && complexPreferences.getObject(Config.COMPLEX_PREFERENCES_MID,
				MID.class) == null) || mid == null) {
			this.mid = MIDDao.getMID(context, false);
		}
		if (midJson == null) {
			this.midJson = MIDDao.getMIDJson(context);
		}
		
		SharedPreferences prefs = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
		// Each put is committed on its own editor, so the three values are written synchronously
		// and one after another rather than in one batch.
		prefs.edit().putString(Config.SHARED_PREFERENCES_APPLICATION_ID, applicationId).commit();
		prefs.edit().putString(Config.SHARED_PREFERENCES_SENDER_ID, senderId).commit();
		// The sandbox flag picks the staging base URL. Otherwise the URL is Config.urlHermesProd,
		// which is https only if Config.init ran with useHTTPSProtocol before this constructor.
		if (sandbox) {
			prefs.edit().putString(Config.SHARED_PREFERENCES_URL, Config.URL_HERMES_HOMOLOG).commit();
			url = Config.URL_HERMES_HOMOLOG;
		}
		else {
			prefs.edit().putString(Config.SHARED_PREFERENCES_URL, Config.urlHermesProd).commit();
			url = Config.urlHermesProd;
		}	
	}

	public static Context getContext(){
		return context;
	}
	
	public static void setContext(Context context){
		UserContext.context=context;
	}
	
	public MID getMid() {
		return mid;
	}

	public void setMid(MID mid) {
		this.mid = mid;
	}

	public String getMidJson() {
		return midJson;
	}

	public void setMidJson(String midJson) {
		this.midJson = midJson;
	}
	
	/**
	 * Requires getContext() to be non-null. Each null static field is filled from preferences. If
	 * no URL was stored, url falls back to urlHermesProd, while applicationId stays null.
	 */
	public static void setUserContextVariables() {
			
		if (url == null || applicationId == null) {
			SharedPreferences prefs = UserContext.getContext().getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA,
					Context.MODE_PRIVATE);
			
			if (url == null) {
				url = prefs.getString(Config.SHARED_PREFERENCES_URL, Config.urlHermesProd);
			}
			
			if (applicationId == null) {
				applicationId = prefs.getString(Config.SHARED_PREFERENCES_APPLICATION_ID, null);
			}
		}
			
	}
	
	/**
	 * A null url gives false, because equals is called on the constant rather than on url.
	 */
	public static boolean inSandbox(){
		if( Config.URL_HERMES_HOMOLOG.equals(url))
			return true;
		
		return false;
	}
	
}
