/*
 * Declares one content update from a web URL string, returning a boolean.
 */
package com.drabeza.android.interfaces;

public interface IWebViewFragment {
	
	public boolean updateContent(String webUrl);
}
