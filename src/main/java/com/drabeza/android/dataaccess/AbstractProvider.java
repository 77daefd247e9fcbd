package com.drabeza.android.dataaccess;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;

/**
 * AbstractProvider. Generic class that is the parent for the providers for
 * exams and for exercises. Each one will obtain these objects either from the
 * database or from the API
 * 
 * 
 * @param <T>
 *            The type of the objects to be returned
 * @param <K>
 *            The type of the key used to identify the objects
 */
public abstract class AbstractProvider<T, K> {

	public AbstractProvider() {}
	
	
	/**
	 * Stores the objects only through the subclass's putDB.
	 */
	public void put(ArrayList<T> t) {
		// create backup
		putDB(t);
	}
	
	/**
	 * The local db is tried first, and the API only when that gives null or an empty list. If both
	 * fail, the result is null or an empty list.
	 */
	public ArrayList<T> get(K k) {

		// retrieve from db
		ArrayList<T> ts = null;
		String tag = "provider";
		Log.i(tag, "Provider:Obtaining " + k + " from local db");
		try {
			ts = getFromDB(k);
		} catch(SQLiteException e) {
			Log.i(tag, "Provider:Failed to obtain " + k + " from local db");
			e.printStackTrace();
		}

		// A db error and an empty result both fall through to the API.
		if (ts == null || ts.size() == 0) {
			// retrieve from server
			try {
				tag = "AbstractProvider";
				Log.e(tag, "Provider:Obtaining exam " + k + " from API");
				ts = getFromAPI(k);
				// API results are stored locally, so the next call with the same key is served
				// from the db.
				putDB(ts);
			} catch (APIRequestException e) {
				Log.e(tag, "Provider:Failed to obtain exam " + k + " from API");
				e.printStackTrace();
			} 
		}
		return ts;
	}

	/**
	 * 
	 * @param k
	 *            Key to identify the request
	 * @return An ArrayList with the parameterized type of T, or an empty one,
	 *         if there are no results
	 * @throws APIRequestException
	 *             Thrown when it fails to communicate with the API
	 */
	abstract protected ArrayList<T> getFromAPI(K k)
			throws APIRequestException;

	/**
	 * 
	 * @param k
	 *            Identifies the objects to be retrieved
	 * @return An ArrayList with the objects found in the db
	 * @throws SQLiteException Thrown when it fails to retrieve the data from the db
	 */
	abstract protected ArrayList<T> getFromDB(K k) throws SQLiteException;

	abstract protected void putDB(ArrayList<T> ts);

}
