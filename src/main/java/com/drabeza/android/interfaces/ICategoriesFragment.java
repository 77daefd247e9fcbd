/*
 * Lets an implementer take a CategoriesFragment.CategoriesFragmentListener through one
 * registration method.
 */
package com.drabeza.android.interfaces;

import com.drabeza.android.fragment.CategoriesFragment;

public interface ICategoriesFragment {

	public void registerListener(CategoriesFragment.CategoriesFragmentListener listener);

}
