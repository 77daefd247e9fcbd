/*
 * Reads a whole InputStream into a String and turns newlines into HTML line breaks for display.
 */
package com.drabeza.android.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class NetworkUtilities {

	public static String convertStreamToString(InputStream inputStream) {

		BufferedReader reader = null;

		try {
			// ISO-8859-1 maps each byte to exactly one char, so no byte sequence fails to decode.
			reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		StringBuilder stringBuilder = new StringBuilder();

		String line = null;
		try {
			// readLine strips line terminators, so "a\nb" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error the caller gets null, and the finally block still closes the stream.
			return null;
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return stringBuilder.toString();
	}
	
	public static String replaceNewLineForLineBreaks(final String text) {
		final String auxText = text;

		// Every "\n" becomes "<br />", so "a\nb" gives "a<br />b"; a null text makes this call
		// throw NullPointerException.
		return auxText.replace("\n", "<br />");
	}
	
	
}
