package com.drabeza.android.dataaccess;

/**
 * APIRequestException. Thrown when it fails to obtain data from the API
 * 
 */
public class APIRequestException extends Exception {

	/**
	 * Fixed serial version, so serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1757534680027263084L;
}
