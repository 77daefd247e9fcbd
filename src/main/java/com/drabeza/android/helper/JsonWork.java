/*
 * Reads a whole JSON file from the app's assets and returns the object under its top-level "data"
 * key, written back out as a JSON string.
 */
package com.drabeza.android.helper;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;

public class JsonWork {

	public static String assetsJsonToString(Context mContext, String fileName){
		
		byte[] buffer = null;

		try {
			InputStream is = mContext.getAssets().open(fileName);
			// The buffer is sized from available() and filled by a single read() call.
			int size = is.available();
			buffer = new byte[size];
			is.read(buffer);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		String jsonString = new String(buffer);
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(jsonString).getAsJsonObject();
		// If "data" is missing or not a JSON object, this line throws.
		return jsonObject.get("data").getAsJsonObject().toString();		
	}	
}
