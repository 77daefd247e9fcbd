/*
 * Lets an implementer take an AgendaFragment.AgendaFragmentListener through a single registration
 * method.
 */
package com.drabeza.android.interfaces;

import com.drabeza.android.fragment.AgendaFragment;

public interface IAgendaFragment {
	
	public void registerListener(AgendaFragment.AgendaFragmentListener listener);

}
