/*
 * A concrete class, not an interface, whose package-private registerListener accepts a calendar
 * listener and does nothing.
 */
package com.drabeza.android.interfaces;

import com.drabeza.android.fragment.CalendarFragment;

public class ICalendarFragment {

	void registerListener(CalendarFragment.CalendarFragmentListener calendarFragmentListener) {
	}

}
