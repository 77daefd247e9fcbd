/*
 * Lets an implementer take a NewsFragment.NewsFragmentListener through one registration method.
 */
package com.drabeza.android.interfaces;

import com.drabeza.android.fragment.NewsFragment;

public interface INewsFragment {

	public void registerListener(NewsFragment.NewsFragmentListener listener);

}
