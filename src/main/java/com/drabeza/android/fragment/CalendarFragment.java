/*
 * Shows calendar entries (DrabezaCalendar) in a pager with one page per month of their enrollment
 * deadline, and lets the user filter them by state. onCreateView picks a source: with a network it
 * starts ParseCalendarsJsonAsyncTask, which downloads the JSON list, keeps entries whose deadline
 * has not passed and stores those DBHelper lacks; without one it reads the stored list, and
 * FetchCalendarsFromDbTask derives tabs and states from it. Either task's onPostExecute then fills
 * _tabs, refreshes CalendarPagerAdapter, and either jumps to a calendar named in the extras or
 * installs the state filter, as action bar list navigation or as a ListView in landscape. Each
 * page is a CalendarTabFragment that reads the static fields _allCalendars, selectedState,
 * _noData, _selectedCalendarId and _activity, so these must be set before the pager builds pages.
 */
package com.drabeza.android.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drabeza.android.activity.CalendarActivity;
import com.drabeza.android.adapter.CalendarAdapter;
import com.drabeza.android.adapter.ConcursosSpinnerAdapter;
import com.drabeza.android.adapter.FilterAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.DrabezaCalendar;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoRegularTextView;
import com.drabeza.android.widget.ToggleViewPager;
import com.viewpagerindicator.TitlePageIndicator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class CalendarFragment extends Fragment {
	/**
	 * Assigned by each CalendarTabFragment as its grid's empty view; static so the static nested
	 * class can reach it.
	 */
	private static RobotoRegularTextView emptyView;
	
	/**
	 * All entries of the last load, sorted by enrollmentUntil once a task finishes; static so the
	 * pages' filterList calls can read it. onCreateView and updateContent replace it, and the
	 * network task clears and refills it in place.
	 */
	private static ArrayList<DrabezaCalendar> _allCalendars;
	/**
	 * Set to the same list object as _allCalendars when a load finishes.
	 */
	protected ArrayList<DrabezaCalendar> _displayedCalenderEvents;
	/**
	 * Argument key for a page's zero-based month, read by CalendarTabFragment.
	 */
	public static final String MONTH_EXTRA = "month.extra";
	
	private ToggleViewPager _calendarViewPager;
	private CalendarPagerAdapter _calendarPagerAdapter;
	/**
	 * Host activity, captured in onCreateView; static so page fragments can build adapters and
	 * read resources from it. The network task's onPostExecute updates the UI only while it is
	 * non-null.
	 */
	private static FragmentActivity _activity;
	/**
	 * Every month tab of the last load; the all-states filter shows exactly this list object.
	 */
	private ArrayList<String> _allTabs;
	/**
	 * Tabs the pager currently shows; CalendarPagerAdapter takes its page count, pages and titles
	 * from it. Right after a load it is the same object as _allTabs, until a state filter replaces
	 * it.
	 */
	private ArrayList<String> _tabs;
	private static String selectedState;
	/**
	 * Id that a newly built page scrolls its grid to; set by findCalendarById and reset to null in
	 * onCreateView.
	 */
	private static String _selectedCalendarId;
	private View _view;
	private ConcursosSpinnerAdapter mSpinnerAdapter;
	/**
	 * Distinct states of the loaded entries, sorted, with the R.string.allStates label inserted at
	 * index 0; filter positions index straight into it.
	 */
	private ArrayList<String> _filterStates;
	private FilterAdapter mfilterAdapter;
	protected CalendarAdapter _filtersAdapter;
	TitlePageIndicator titleIndicator;
	/**
	 * The "data" object of the last download as JSON text; both tasks reset it to null when they
	 * start.
	 */
	private String dataJson;
	/**
	 * Month names indexed by zero-based month, matching the month part of the tab keys.
	 */
	public static final String[] MONTHS = {"Janeiro", "Fevereiro", "Mar\u00e7o", "Abril", "Maio", "Junho", "Julho",
		      "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
	/**
	 * True until a load finishes with entries; while it is true every page shows an empty list.
	 */
	public static boolean _noData = true;
	
	/**
	 * Maps a zero-based month to its name, e.g. 2 gives "Março"; a value outside 0 to 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected static String nounFromNumber(int month){
		return MONTHS[month];
	}
	/**
	 * Returns the one-based number of a month name, e.g. "Março" gives 3, unlike the zero-based
	 * index nounFromNumber takes; a name not in MONTHS gives 1.
	 */
	protected static int numberFromNoun(String month){
		int i;
	    for (i = 0; i < MONTHS.length; i++){
	        if (MONTHS[i].compareTo(month) == 0){
	            return i + 1;
	        }
	    }
	    return 1;

	}
	
	
	// Tabs are "MM YYYY" with a zero-based month
	private static int getMonth(String tab){
		// Parses the text before the first space, so "02 ..." gives 2; a tab with no space makes
		// substring(0, -1) throw.
		String selectedmonth = tab.substring(0, tab.indexOf(' '));
		int month = Integer.parseInt(selectedmonth);
		return month;
	}
	
	private CalendarFragmentListener _listener = null;
	public interface CalendarFragmentListener {
		void calendarSelected(String calendarId);
	}
	
	/**
	 * Three cases: offline with no stored list shows the no-network layout and starts nothing;
	 * online, the pager is built empty and the network task fills it; offline with a stored list,
	 * _allCalendars is taken from storage and the DB task derives tabs and states from it.
	 * _selectedCalendarId is cleared so a new view does not scroll to an old selection.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_activity = getActivity();
		_selectedCalendarId = null;

		if (!Utils.isNetworkAvailable(_activity.getApplicationContext())	&& DBHelper
				.getInstance(getActivity().getApplicationContext()).getListOfCalendars() == null) {
			_view = inflater.inflate(R.layout.layout_nonetwork_calendar,
					container, false);

		} else {

			if (Utils.isNetworkAvailable(_activity.getApplicationContext())) {

				// The viewedCalendars preference is set on both loading paths before any data
				// arrives.
				PreferenceManager
						.getDefaultSharedPreferences(_activity)
						.edit()
						.putBoolean(
								"viewedCalendars",
								true).commit();

				_view = inflater.inflate(R.layout.layout_tabbed_view_calendar,
						container, false);

				// New empty lists: the task clears and refills _allCalendars and _filterStates in
				// the background, and onPostExecute replaces _tabs.
				_allCalendars = new ArrayList<DrabezaCalendar>();
				_filterStates = new ArrayList<String>();
				_tabs = new ArrayList<String>();

				_calendarViewPager = (ToggleViewPager) _view
						.findViewById(R.id.calendarPager);

				// The adapter starts over the empty _tabs, so the pager has no pages until
				// onPostExecute calls updateCalendarEvents.
				_calendarPagerAdapter = new CalendarPagerAdapter(
						getActivity().getSupportFragmentManager(), 0);
				
				_calendarViewPager.setAdapter(_calendarPagerAdapter);
				

				titleIndicator = (TitlePageIndicator) _view.findViewById(R.id.calendarIndicator);
				titleIndicator.setViewPager(_calendarViewPager);

				ParseCalendarsJsonAsyncTask parserTask = new ParseCalendarsJsonAsyncTask(
						getActivity(), true,
						Utils.getCalendarsJsonUrl(getActivity()));
				// Above API level 11 the task is put on the shared thread pool instead of the
				// default executor; older levels use execute().
				if (Build.VERSION.SDK_INT > 11) {
					parserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					parserTask.execute();
				}

				
			} else {

				PreferenceManager
						.getDefaultSharedPreferences(_activity)
						.edit()
						.putBoolean(
								"viewedCalendars",
								true).commit();

				_view = inflater.inflate(R.layout.layout_tabbed_view_calendar,
						container, false);

				// May be null; it is replaced by an empty list below so the DB task can iterate
				// it.
				_allCalendars = DBHelper.getInstance(
						_activity.getApplicationContext()).getListOfCalendars();
				_filterStates = new ArrayList<String>();
				_tabs = new ArrayList<String>();
				
				_calendarViewPager = (ToggleViewPager) _view
						.findViewById(R.id.calendarPager);

				_calendarPagerAdapter = new CalendarPagerAdapter(
						getActivity().getSupportFragmentManager(), 0);
				
				_calendarViewPager.setAdapter(_calendarPagerAdapter);

				titleIndicator = (TitlePageIndicator) _view.findViewById(R.id.calendarIndicator);
				titleIndicator.setViewPager(_calendarViewPager);
				
				if(_allCalendars == null){
					_allCalendars = new ArrayList<DrabezaCalendar>();
				}
								
					// Run with plain execute(), unlike the network task above.
					FetchCalendarsFromDbTask fetchFromDbTask = new FetchCalendarsFromDbTask(
							getActivity(), true);
					fetchFromDbTask.execute();

		
			}
		}
		return _view;
	}

	private static ArrayList<DrabezaCalendar> filterList(int month, String state){
		
		ArrayList<DrabezaCalendar> newList = new ArrayList<DrabezaCalendar>();
		ArrayList<DrabezaCalendar> finalList = new ArrayList<DrabezaCalendar>();

		for(int j = 0; j < _allCalendars.size(); j++){
			DrabezaCalendar cal = _allCalendars.get(j);
			if(cal.getEnrollmentUntil().substring(5,7).equals(Utils.addZero(month+1))){
				newList.add(cal);
			}
		}
		for(int i = 0; i < newList.size(); i++){
			DrabezaCalendar cal = newList.get(i);
			// The all-states case is settled on the first pass, returning a sorted copy of the
			// month list; if that list is empty the loop does not run and the empty finalList
			// below gives the same result.
			if(state.equals("Todos os estados")){
				finalList =  (ArrayList<DrabezaCalendar>) newList.clone();
				Collections.sort(finalList.subList(0, finalList.size()), new CalendarDateComparator());
				return finalList;
			}
			else if(cal.getState().equals(state)){
				finalList.add(cal);
			}
		}
		
		Collections.sort(finalList.subList(0, finalList.size()), new CalendarDateComparator());
		return finalList;
	}
	
	private static ArrayList<DrabezaCalendar> filterList(String tab, String state){
		// Keeps only the entries of the tab's year, so equal months of two years stay apart.
		ArrayList<DrabezaCalendar> list = filterList(getMonth(tab), state);
		String year = tab.substring(tab.indexOf(' ') + 1);
		// Walks from the end so that remove(i) does not shift entries that are still to be
		// checked.
		for(int i = list.size() - 1; i >= 0; i--){
			if(!list.get(i).getEnrollmentUntil().startsWith(year)){
				list.remove(i);
			}
		}
		return list;
	}
	
	/**
	 * Sorts _tabs by date, then notifies the adapter; because getItemPosition returns
	 * POSITION_NONE, every page is rebuilt and filtered again with the current selectedState and
	 * _selectedCalendarId.
	 */
	private void updateCalendarEvents() {
		sortTabs();
		_calendarPagerAdapter.notifyDataSetChanged();
	}
	
	public void registerListener(CalendarFragmentListener listener) {
		_listener = listener;
	}
	
	private ArrayList<String> filterTabs(String selectedState) {

		ArrayList<String> newList = new ArrayList<String>();
		if(selectedState.equals("Todos os estados")){
			newList = _allTabs;
		}else{
		for (int i = 0; i < _allCalendars.size(); i++) {
			DrabezaCalendar calendar = _allCalendars.get(i);
			String month = getMonthYear(calendar.getEnrollmentUntil());
			
		       // cal becomes the deadline day at 23:00:00 with the current milliseconds kept, so
		       // an entry ending today still counts until 23:00 local time.
		       Calendar cal = Calendar.getInstance();  
		       Calendar currentDate = Calendar.getInstance();  
		        
		       int year = Integer.parseInt(calendar.getEnrollmentUntil().substring(0, 4));  
		       int monthOfYear = Integer.parseInt(calendar.getEnrollmentUntil().substring(5, 7)) - 1;  
		       // The day is read from index 8 to the end, so anything after the day, such as a
		       // time, makes parseInt throw NumberFormatException.
		       int dayOfMonth = Integer.parseInt(calendar.getEnrollmentUntil().substring(8, calendar.getEnrollmentUntil().length()));  
		       cal.set(Calendar.MONTH, monthOfYear);  
		       cal.set(Calendar.YEAR, year);  
		       cal.set(Calendar.DATE, dayOfMonth);  
		       cal.set(Calendar.HOUR_OF_DAY, 23);  
		       cal.set(Calendar.MINUTE, 00);  
		       cal.set(Calendar.SECOND, 00);


			if (calendar.getState().equals(selectedState) && !newList.contains(month)  && cal.getTimeInMillis() >= currentDate.getTimeInMillis()) {
				newList.add(month);
			}
		}
	}
		return newList;
	}
	
	/**
	 * Turns a year-month-day string into a tab key with the month made zero-based, e.g. month
	 * field "03" gives "02 " followed by the year; it must produce the same text as the tasks'
	 * format calls so that tab lookups match.
	 */
	private String getMonthYear(String date){
		int year = Integer.parseInt(date.substring(0, 4));  
		int month = Integer.parseInt(date.substring(5, 7)) - 1;  
		
		return String.format("%02d %d", month, year);
	}

	
	/**
	 * Orders tabs by the key year * 100 + month: for a year Y, "11 Y" gives Y*100+11 and sorts
	 * before "00 Y+1" at Y*100+100. A list with a single element, such as the lone placeholder, is
	 * left as is without calling compare.
	 */
	public void sortTabs(){
		Collections.sort(_tabs, new Comparator<String>(){

			@Override
			public int compare(String tab1, String tab2) {
				int key1 = Integer.valueOf(tab1.substring(tab1.indexOf(' ') + 1));
				key1 = key1 * 100;
				key1 = key1 + Integer.valueOf(tab1.substring(0, tab1.indexOf(' ')));
				int key2 = Integer.valueOf(tab2.substring(tab2.indexOf(' ') + 1));
				key2 = key2 * 100;
				key2 = key2 + Integer.valueOf(tab2.substring(0, tab2.indexOf(' ')));
				return key1 - key2;	
			} });
	}
	
	/**
	 * Downloads the calendar list from url, rebuilds _allCalendars, _filterStates and _allTabs in
	 * the background, then sets up the pager and the state filter on the UI thread. Cancelling the
	 * loading dialog cancels the task, and failures are reported through showError, which
	 * onPostExecute turns into a toast.
	 */
	public class ParseCalendarsJsonAsyncTask extends
			AsyncTask<Void, Void, Void> {
		String result;
		Context context;
		boolean showDialog;
		/**
		 * Set by doInBackground when the download or the parsing fails; read in onPostExecute.
		 */
		boolean showError = false;
		String url;

		private Dialog loadingCalendarsDialog;
		
		public ParseCalendarsJsonAsyncTask(Context context, boolean showDialog,
				String url) {
			this.context = context;
			this.loadingCalendarsDialog = new Dialog(this.context);
			this.showDialog = showDialog;
			this.url = url;
		}

		/**
		 * Shows a full-width, untitled loading dialog; cancelling it cancels the task with
		 * interruption.
		 */
		protected void onPreExecute() {
			if (showDialog) {
				loadingCalendarsDialog.requestWindowFeature(
						Window.FEATURE_NO_TITLE);
				loadingCalendarsDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
				loadingCalendarsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							ParseCalendarsJsonAsyncTask.this.cancel(true);
						}
					});
				loadingCalendarsDialog.getWindow().setLayout(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				// ColorDrawable(0) is fully transparent, so only the layout's own content is
				// visible.
				loadingCalendarsDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(0));
				loadingCalendarsDialog.show();
			}
			if (showError) {
				Toast.makeText(context,
						context.getString(R.string.errorConnectingToServer),
						Toast.LENGTH_LONG).show();
			}
		}


		@Override
		protected Void doInBackground(Void... params) {
			if(this.isCancelled()){
				cancel(true);
			}
			Log.e("ParseJSONAsyncTask", "doInBackground");
            
			// The shared dataJson is cleared first so a failed run leaves no earlier data behind.
			dataJson = null;
            InputStream in = null;
 
            URL jsonUrl = null;
			try {
				jsonUrl = new URL(url);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
            
            HttpURLConnection httpConnection = null;
			try {
				httpConnection = (HttpURLConnection)jsonUrl.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            
            try {
				httpConnection.setRequestMethod("GET");
			} catch (ProtocolException e1) {
				e1.printStackTrace();
			}
            
            try {
            
            	// A failure here is only logged; the reading step below has its own handlers.
            	httpConnection.connect();
            //LENGTH OF CONTENT
            int lenghtOfContent = httpConnection.getContentLength();

			} catch (IOException e) {
				e.printStackTrace();
			}

            try {
            	in = httpConnection.getInputStream();
            	InputStreamReader isReader= new InputStreamReader(in);
            	 //Creating a bufferedReader object
            	 BufferedReader br = new BufferedReader(isReader);
            	 StringBuilder total = new StringBuilder();
            	 String line;
            	 // Lines are joined without separators, which leaves the JSON meaning unchanged
            	 // because line breaks in JSON are only whitespace.
            	 while ((line = br.readLine()) != null) {
            	     total.append(line);
            	 }
 	 
// 	 DATA STRING
 	 
 	 String response = new String(total.toString());

 
// 	 CRIANDO OBJETO JSON
 	JsonParser parser = new JsonParser();
 	// Expects a top-level object whose "data" member is an object; anything else throws and
 	// reaches the generic catch, which flags the error and empties the list.
 	JsonObject obj = parser.parse(response).getAsJsonObject();
 	dataJson = obj.get("data").getAsJsonObject().toString();		
 
 	// Month keys found in this download; they replace _allTabs only after every entry has been
 	// parsed.
 	ArrayList<String> newTabs = new ArrayList<String>();
 	
 	
 	// The "data" object, serialized into dataJson above, is parsed again to reach its "calendar"
 	// array.
 	JsonObject data = new JsonParser().parse(dataJson).getAsJsonObject();
 
 	JsonArray calendarArray = data.get("calendar").getAsJsonArray();
 	
 	// Both shared lists are emptied in place rather than replaced, so existing references to them
 	// stay valid.
 	_allCalendars.clear();
 	_filterStates.clear();
 	for(int j=0; j<calendarArray.size();j++){

 		DrabezaCalendar cal = new DrabezaCalendar();

 		// Text fields are read as plain strings. For id and enrollmentUntil, toString() keeps the
 		// quotes of a JSON string, hence the replace. If a field is missing, get() returns null
 		// and the exception ends the loop; the catch at the end then shows the error.
 		cal.setSalary(calendarArray.get(j).getAsJsonObject().get("salary").getAsString());
 		cal.setAnnouncement(calendarArray.get(j).getAsJsonObject().get("announcement").getAsString());
 		cal.setId(calendarArray.get(j).getAsJsonObject().get("id").toString().replace("\"", ""));
 		// Every downloaded entry starts as not notified.
 		cal.setNotified("false");

 		String state = calendarArray.get(j).getAsJsonObject().get("state").getAsString();

 		cal.setState(state);

 		// States are collected from every entry, including entries dropped below as expired, so
 		// the filter can list a state that has no open entry.
 		if (!_filterStates.contains(state)) {
 			_filterStates.add(state);
 		}
 		cal.setVacancies(calendarArray.get(j).getAsJsonObject().get("vacancies").getAsString());
 		cal.setPosition(calendarArray.get(j).getAsJsonObject().get("position").getAsString());
		cal.setInstitution(calendarArray.get(j).getAsJsonObject().get("institution").getAsString());
 		cal.setEnrollmentUntil(calendarArray.get(j).getAsJsonObject().get("enrollmentUntil").toString().replace("\"", ""));
 		cal.setOrganizer(calendarArray.get(j).getAsJsonObject().get("organizer").getAsString());

			
 	       // cala becomes the deadline day at 23:00:00, and currentDate is now.
 	       Calendar cala = Calendar.getInstance();  
 	       Calendar currentDate = Calendar.getInstance();
 	       String enrollmentUntilDate = cal.getEnrollmentUntil();
 	       int year = Integer.parseInt(enrollmentUntilDate.substring(0, 4));  
 	       int monthOfYear = Integer.parseInt(enrollmentUntilDate.substring(5, 7)) - 1;  
 	       int dayOfMonth = Integer.parseInt(enrollmentUntilDate.substring(8, enrollmentUntilDate.length()));  
 	       cala.set(Calendar.MONTH, monthOfYear);  
 	       cala.set(Calendar.YEAR, year);  
 	       cala.set(Calendar.DATE, dayOfMonth);  
 	       cala.set(Calendar.HOUR_OF_DAY, 23);  
 	       cala.set(Calendar.MINUTE, 00);  
 	       cala.set(Calendar.SECOND, 00);

			// Same key format as getMonthYear: zero-based month, a space, then the year.
			String month = String.format("%02d %d", monthOfYear, year);

 	       // && binds tighter than ||, so a new key is added when its month is this month or later
 	       // in the current year, or when its year is later. E.g. with current month index 5,
 	       // month 4 of this year is skipped and month 0 of next year is added; an expired entry
 	       // of the current month still adds its tab.
 	       if (!newTabs.contains(month) && currentDate.get(Calendar.MONTH) <= monthOfYear && currentDate.get(Calendar.YEAR) == year 
 	        		|| !newTabs.contains(month)	&& currentDate.get(Calendar.YEAR) < year) {
 	        	newTabs.add(month);
 	        }
 	       
 	       // Only entries whose deadline has not passed 23:00 of its day are kept and stored; an
 	       // id that DBHelper already holds is not added again, so the stored copy is left as it
 	       // is.
 	       if(cala.getTimeInMillis() >= currentDate.getTimeInMillis()){
 	    		_allCalendars.add(cal);
 	    		if(DBHelper.getInstance(_activity.getApplicationContext()).getMyCalendar(cal.getId()) == null){
 	    			DBHelper.getInstance(_activity.getApplicationContext()).addMyCalendar(cal);
 	    		}
 	       }
 	}
 	// Sorting the zero-padded year-month-day strings as text orders the entries by date.
 	Collections.sort(_allCalendars.subList(0, _allCalendars.size()), new CalendarDateComparator());

 	_allTabs = newTabs;
    Collections.sort(_filterStates);
    // The all-states label is inserted after the sort, so filter position 0 means every state.
    _filterStates.add(0, getString(R.string.allStates));
 	 
 } catch (FileNotFoundException fileNotFoundException) {
 	 fileNotFoundException.printStackTrace();	  
 	 // On any failure the task flags the error and empties _allCalendars, so onPostExecute shows
 	 // the placeholder tab; entries already written to the database in the loop stay there.
 	 showError = true;
 	 _allCalendars.clear();
 } catch (IOException e) {
 	e.printStackTrace();
 	showError = true;
 	_allCalendars.clear();
 }catch (Exception e) {
 e.printStackTrace();
 showError = true;
 _allCalendars.clear();
}finally {
	// The stream and the connection are released whatever happened; the null checks cover failures
	// that occur before they were obtained.
	try {
		if (in != null) {
			in.close();
		}
	} catch (IOException e) {
		e.printStackTrace();
	}
	if (httpConnection != null) {
		httpConnection.disconnect();
	}
}

            return null;
           
            
		}

		/**
		 * Runs on the UI thread. If the loading dialog should be showing but is not, the result is
		 * dropped; an empty list gives a single placeholder page, and otherwise every entry is
		 * shown and either a calendar from the extras is opened or the state filter is installed.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(_activity != null){
			// Returns before touching the pager when the dialog is gone, for example after it was
			// dismissed.
			if (showDialog && !loadingCalendarsDialog.isShowing()) {
				System.out.println("cancelou o parsing");
				return;
			}
			
			if (showDialog && (loadingCalendarsDialog != null)
					&& (loadingCalendarsDialog.isShowing())) {
				loadingCalendarsDialog.dismiss();
			}
			if (showError) {
				Toast.makeText(context,
						context.getString(R.string.errorConnectingToServer),
						Toast.LENGTH_LONG).show();
			}
				
				// With nothing to show, the "00 coisas" placeholder makes one page; getMonth reads
				// it as month 0, its year text matches no entry, so that page lists nothing.
				if(_allCalendars.isEmpty()){
					_tabs.add("00 coisas");
					
					// A new adapter replaces the old one so the pager drops any pages it held.
					_calendarPagerAdapter = new CalendarPagerAdapter(
							getActivity().getSupportFragmentManager(), 0);
					_calendarViewPager.setAdapter(_calendarPagerAdapter);

					updateCalendarEvents();
				}
				else{

			// The states array is a snapshot in the same order as _filterStates, which the filter
			// callbacks index.
			String[] states = new String[_filterStates.size()];

			states = _filterStates.toArray(states);

			mSpinnerAdapter = new ConcursosSpinnerAdapter(
					_activity.getApplicationContext(),
					getString(R.string.calendarTitle),
					R.layout.layout_spinner_title,
					R.layout.layout_spinner_elements, states);

			// The all-states filter is restored on every load, matching position 0 of the filter.
			selectedState = "Todos os estados";
			
			// Fragment arguments take precedence; the intent's extras are used only when no
			// arguments were set.
			Bundle extras = getArguments();
			 if(extras == null) {
			 extras = _activity.getIntent().getExtras();
			 }
			
			// These must be set before updateCalendarEvents, because the pages it rebuilds read
			// _noData and _tabs.
			_noData = false;
			_displayedCalenderEvents = _allCalendars;
			// From here _tabs and _allTabs are the same list object.
			_tabs = _allTabs;
			
			updateCalendarEvents();
			 

			 // When extras exist, only the jump to a calendar is done and the state filter is not
			 // installed. Both ids are read from the intent's extras; if both are present, the
			 // calendarId lookup runs last and decides the page.
			 if(extras !=null){
				 if(_activity.getIntent().getExtras().getString("cachedCalendarId") != null){
					 String id = _activity.getIntent().getExtras().getString("cachedCalendarId");
					 findCalendarById(id);
				 }
	
				 if(_activity.getIntent().getExtras().getString("calendarId") != null){
					 String id = _activity.getIntent().getExtras().getString("calendarId");
					 findCalendarById(id);
				 }
			}
			 // As with the cached calendars: a tablet filters by the list in the layout, which
			 // its filter action shows.
			 else if(!_activity.getResources().getBoolean(R.bool.landscape)){

						((ActionBarActivity)_activity).getSupportActionBar()
						.setDisplayShowTitleEnabled(false);

				((ActionBarActivity)_activity).getSupportActionBar()
						.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

				((ActionBarActivity)_activity).getSupportActionBar()
						.setListNavigationCallbacks(
								mSpinnerAdapter,
								new ActionBar.OnNavigationListener() {

									@Override
									public boolean onNavigationItemSelected(
											int itemPosition, long itemId) {
										// itemPosition indexes _filterStates directly because the
										// spinner was built from the same order.
										selectedState = _filterStates.get(itemPosition);
										_tabs = filterTabs(selectedState);
										updateCalendarEvents();
										return true;
									}
								});
			 }
			 else{
					listStateFilters(states);
			 }
				}
		}
		
		cancel(true);
		}
	}
	
	/** The tablet's state filter: the list beside the pages, filled with the states. */
	private void listStateFilters(String[] states) {
		mfilterAdapter = new FilterAdapter(
				getActivity().getApplicationContext(),
				R.layout.layout_spinner_elements, states);

		ListView filterListView = (ListView) _view.findViewById(R.id.filters);
		filterListView.setAdapter(mfilterAdapter);

		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				selectedState = _filterStates.get(position);
				_tabs = filterTabs(selectedState);
				// The Flurry event name joins the filter-event string and the app name with "_",
				// and carries the chosen state under "estado".
				HashMap<String, String> flurryArgs = new HashMap<String, String>();
				flurryArgs.put("estado", selectedState);
				FlurryAgent.logEvent(getString(R.string.flurry_filter_calendar) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), flurryArgs);
				updateCalendarEvents();
			}
		});
	}

	/**
	 * Finds the first entry with the given id, moves the pager to the tab whose key matches that
	 * entry's month and year, and marks the id as selected when the entry is listed under
	 * selectedState, so the rebuilt page scrolls its grid to it. An unknown id leaves the pager
	 * where it is and only refreshes the pages.
	 */
	private void findCalendarById(String id) {
		
		int monthIndex = 0;
		
		for(int i = 0; i < _allCalendars.size(); i++){
			DrabezaCalendar cal = _allCalendars.get(i);
			
			if(id.equals(cal.getId())){
				monthIndex = Integer.parseInt(_allCalendars.get(i).getEnrollmentUntil().substring(_allCalendars.get(i).getEnrollmentUntil().indexOf("-") + 1,	_allCalendars.get(i).getEnrollmentUntil().lastIndexOf("-")))-1;  
					
				// Positions are taken from _allTabs; they equal pager positions while _tabs is the
				// same list, as it is right after a load.
				for(int j = 0; j < _allTabs.size(); j++){
					if(_allTabs.get(j).equals(getMonthYear(_allCalendars.get(i).getEnrollmentUntil()))){
						_calendarViewPager.setCurrentItem(j);
						
						ArrayList<DrabezaCalendar> newlist = filterList(_allTabs.get(j), selectedState);
						
						for(int k = 0; k < newlist.size(); k++){
							if(newlist.get(k).getId().equals(id)){
								_selectedCalendarId = id;
								updateCalendarEvents();
								break;
							}
						}

					}
				}
				break;
			}
		}
		// Refreshing again at the end also covers the case where no entry matched.
		updateCalendarEvents();
	}
	
	/**
	 * Derives states and month tabs from the stored entries already in _allCalendars, then sets up
	 * the pager and the filter the same way the network task does. Unlike that task, it downloads
	 * nothing, keeps expired entries, adds a tab for every month present and shows no error toast.
	 */
	public class FetchCalendarsFromDbTask extends AsyncTask<Void, Void, Void> {
		String result;
		Context context;
		boolean showDialog;
		boolean showError = false;
		String url;

		private Dialog loadingDialog;
		
		public FetchCalendarsFromDbTask(Context context, boolean showDialog) {
			this.context = context;
			this.loadingDialog = new Dialog(this.context);
			this.showDialog = showDialog;
		}

		/**
		 * Same untitled, transparent loading dialog as the network task; cancelling it cancels
		 * this task.
		 */
		protected void onPreExecute() {
			if (showDialog) {
				loadingDialog.requestWindowFeature(
						Window.FEATURE_NO_TITLE);
				loadingDialog.setContentView(com.drabeza.pdflibrary.R.layout.layout_load);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							FetchCalendarsFromDbTask.this.cancel(true);
						}
					});
				loadingDialog.getWindow().setLayout(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				loadingDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(0));
				loadingDialog.show();
			}
			if (showError) {
				Toast.makeText(context,
						context.getString(R.string.errorConnectingToServer),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			dataJson = null;
 
            
 	 ArrayList<String> newTabs = new ArrayList<String>();
 	 // The list created in onCreateView or updateContent is cleared in place and refilled.
 	 _filterStates.clear();
 	for(int j=0; j<_allCalendars.size();j++){

 		DrabezaCalendar cal = _allCalendars.get(j);

 		String state = cal.getState();

 		if (!_filterStates.contains(state)) {
 			_filterStates.add(state);
 		}
		
 	       Calendar cala = Calendar.getInstance();  
 	       Calendar currentDate = Calendar.getInstance();
 	       String enrollmentUntilDate = cal.getEnrollmentUntil();
 	       int year = Integer.parseInt(enrollmentUntilDate.substring(0, 4));  
 	       int monthOfYear = Integer.parseInt(enrollmentUntilDate.substring(5, 7)) - 1;  
 	       int dayOfMonth = Integer.parseInt(enrollmentUntilDate.substring(8, enrollmentUntilDate.length()));  
 	       cala.set(Calendar.MONTH, monthOfYear);  
 	       cala.set(Calendar.YEAR, year);  
 	       cala.set(Calendar.DATE, dayOfMonth);  
 	       cala.set(Calendar.HOUR_OF_DAY, 23);  
 	       cala.set(Calendar.MINUTE, 00);  
 	       cala.set(Calendar.SECOND, 00);

			String month = String.format("%02d %d", monthOfYear, year);

 	       // Every month of a stored entry gets a tab, including past months; no date test applies
 	       // here.
 	       if (!newTabs.contains(month))  {
 	        	newTabs.add(month);
 	        }
 	}
 	// Same text sort by deadline as after a download.
 	Collections.sort(_allCalendars.subList(0, _allCalendars.size()), new CalendarDateComparator());


 	_allTabs = newTabs;
   Collections.sort(_filterStates);
   _filterStates.add(0, getString(R.string.allStates));

            return null;
           
            
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Checks the host through getActivity(), where the network task tests the static
			// _activity.
			if(getActivity() != null){
			// As in the network task, the result is dropped if the loading dialog is no longer
			// showing.
			if (showDialog && !loadingDialog.isShowing()) {
				return;
			}
			
			if (showDialog && (loadingDialog != null)
					&& (loadingDialog.isShowing())) {
				loadingDialog.dismiss();
			}
				
				// Same placeholder page as the network task when there is nothing to show.
				if(_allCalendars.isEmpty()){
					_tabs.add("00 coisas");
					_calendarPagerAdapter = new CalendarPagerAdapter(
							getActivity().getSupportFragmentManager(), 0);
					_calendarViewPager.setAdapter(_calendarPagerAdapter);

					updateCalendarEvents();
				}
				else{

			String[] states = new String[_filterStates.size()];

			states = _filterStates.toArray(states);

			
			mSpinnerAdapter = new ConcursosSpinnerAdapter(getActivity()
					.getApplicationContext(),
					getString(R.string.calendarTitle),
					R.layout.layout_spinner_title,
					R.layout.layout_spinner_elements, states);

			selectedState = "Todos os estados";
			Bundle extras = getArguments();
			if(extras == null) {
			extras = _activity.getIntent().getExtras();
				
			}
			
			_noData = false;
			_displayedCalenderEvents = _allCalendars;
			_tabs = _allTabs;
			updateCalendarEvents();
			// As in the network task, extras lead only to the calendar lookup, and the filter is
			// installed only without them.
			if(extras !=null){
				 if(_activity.getIntent().getExtras().getString("cachedCalendarId") != null){
					 String id = _activity.getIntent().getExtras().getString("cachedCalendarId");
					 findCalendarById(id);
				 }
				 

				 if(_activity.getIntent().getExtras().getString("calendarId") != null){
					 String id = _activity.getIntent().getExtras().getString("calendarId");
					 findCalendarById(id);
				 }
			}
			
			 else{
				 // On phones the filter is action bar list navigation; this path casts the host to
				 // CalendarActivity, whereas the network task needs only an ActionBarActivity.
				 if(!_activity.getResources().getBoolean(R.bool.landscape)){

						((CalendarActivity)_activity).getSupportActionBar().setDisplayShowTitleEnabled(false);

				((CalendarActivity)_activity).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

				((CalendarActivity)_activity).getSupportActionBar()
						.setListNavigationCallbacks(
								mSpinnerAdapter,
								new ActionBar.OnNavigationListener() {

									@Override
									public boolean onNavigationItemSelected(
											int itemPosition, long itemId) {
										// The position indexes _filterStates, whose order the
										// spinner's states follow.
										selectedState = _filterStates.get(itemPosition);
										_tabs = filterTabs(selectedState);
										updateCalendarEvents();

										return true;
									}
								});
			 }
				else{
					listStateFilters(states);
				}
			 }
				}
		}
		
	}
	}
	/**
	 * Reloads the list as onCreateView does, from the network when available and otherwise from
	 * stored entries, reusing the existing view, so onCreateView must have run first. calendarId
	 * is only checked for being non-null and non-empty: such ids return false without loading, and
	 * true is returned once a load has started. Offline with nothing stored, this gives an empty
	 * list and the placeholder page rather than the no-network layout.
	 */
	public boolean updateContent(String calendarId) {
		boolean completed = false;
		if (calendarId != null && !calendarId.equals("")) {
			if (Utils.isNetworkAvailable(getActivity())) {

				PreferenceManager
						.getDefaultSharedPreferences(_activity)
						.edit()
						.putBoolean(
								"viewedCalendars",
								true).commit();

				_allCalendars = new ArrayList<DrabezaCalendar>();
				_filterStates = new ArrayList<String>();
				_tabs = new ArrayList<String>();

				_calendarViewPager = (ToggleViewPager) _view
						.findViewById(R.id.calendarPager);

				_calendarPagerAdapter = new CalendarPagerAdapter(
						getActivity().getSupportFragmentManager(), 0);
				
				_calendarViewPager.setAdapter(_calendarPagerAdapter);
				

				titleIndicator = (TitlePageIndicator) _view.findViewById(R.id.calendarIndicator);
				titleIndicator.setViewPager(_calendarViewPager);

				ParseCalendarsJsonAsyncTask parserTask = new ParseCalendarsJsonAsyncTask(
						getActivity(), true,
						Utils.getCalendarsJsonUrl(getActivity()));
				// Started with execute(), not on the thread pool as in onCreateView.
				parserTask.execute();

				completed = true;
				
			} else {

				PreferenceManager
						.getDefaultSharedPreferences(_activity)
						.edit()
						.putBoolean(
								"viewedCalendars",
								true).commit();

				_allCalendars = DBHelper.getInstance(
						_activity.getApplicationContext()).getListOfCalendars();
				_filterStates = new ArrayList<String>();
				_tabs = new ArrayList<String>();
				
				_calendarViewPager = (ToggleViewPager) _view
						.findViewById(R.id.calendarPager);

				_calendarPagerAdapter = new CalendarPagerAdapter(
						getActivity().getSupportFragmentManager(), 0);
				
				_calendarViewPager.setAdapter(_calendarPagerAdapter);

				titleIndicator = (TitlePageIndicator) _view.findViewById(R.id.calendarIndicator);
				titleIndicator.setViewPager(_calendarViewPager);
				
				if(_allCalendars == null){
					_allCalendars = new ArrayList<DrabezaCalendar>();
				}
								
					FetchCalendarsFromDbTask fetchFromDbTask = new FetchCalendarsFromDbTask(
							getActivity(), true);
					fetchFromDbTask.execute();

				completed = true;
			}

		}
		return completed;
	}
	
	/**
	 * Compares deadlines as text, which orders them by date when every enrollmentUntil is
	 * zero-padded year-month-day; a null deadline throws NullPointerException.
	 */
	public static class CalendarDateComparator implements Comparator<DrabezaCalendar> {

		@Override
		public int compare(DrabezaCalendar lhs, DrabezaCalendar rhs) {
			return lhs.getEnrollmentUntil().toString().compareTo(rhs.getEnrollmentUntil().toString());
		}
		
	}
	
	 /**
	  * One pager page: a grid of the entries of its tab's month and year under the current
	  * selectedState, scrolled to _selectedCalendarId when that entry is listed.
	  */
	 public static class CalendarTabFragment extends Fragment {
		 
		 /**
		  * Static, so they hold the list and grid of whichever page built its view last;
		  * getGridView, setCurrentListItem and getFragmentCalendars act on those.
		  */
		 public static ArrayList<DrabezaCalendar> calendars;
		 public static GridView calendarGridView;
		 
		 @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	
	        View view = inflater.inflate(R.layout.layout_calendar_fragment, container, false);

	        CalendarAdapter adapter;

	        calendars = new ArrayList<DrabezaCalendar>();
	        int month = getArguments().getInt(MONTH_EXTRA);
	        
	        int position = getArguments().getInt("position");
	        
	        // With no loaded data the page is empty; otherwise a page with a "tab" argument is
	        // filtered by month and year, and a page without one by month alone.
	        if(_noData){
	        	calendars = new ArrayList<DrabezaCalendar>();
	        }
	        else if(getArguments().getString("tab") != null){
	        calendars = filterList(getArguments().getString("tab"), selectedState);
	        }
	        else{
	        calendars = filterList(month, selectedState);
	        }
	        
		        emptyView = (RobotoRegularTextView) view.findViewById(android.R.id.empty);

			calendarGridView = (GridView) view.findViewById(R.id.calendarListview);


	        // In landscape the row layout depends on whether the host has a fragment in
	        // R.id.categories_list.
	        if(_activity.getResources().getBoolean(R.bool.landscape)){
	        	Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.categories_list);
	    		if(frag == null){
	    			adapter = new CalendarAdapter(_activity, R.layout.layout_list_item_calendar, calendars, nounFromNumber(month));
	    		}
	    		else{
	    			adapter = new CalendarAdapter(_activity, R.layout.layout_start_list_item_calendar, calendars, nounFromNumber(month));
	    		}
	            	
	        }
	        else{
	        	adapter = new CalendarAdapter(_activity, R.layout.layout_list_item_calendar, calendars, nounFromNumber(month));
	        }
	        
	        calendarGridView.setEmptyView(emptyView);
	        calendarGridView.setAdapter(adapter);
	        // Selects the matching entry's index; a null _selectedCalendarId matches nothing
	        // because equals(null) is false, and if an id repeats, the last match wins.
	        for(int k = 0; k < calendars.size(); k++){
	        	if(calendars.get(k).getId().equals(_selectedCalendarId)){
	        		calendarGridView.setSelection(k);
	        	}
	        }
	        
	        return view;
	    }
		 
		 public GridView getGridView(){
			 return calendarGridView;
			 
		 }
		 
		public void setCurrentListItem(int index){
			 calendarGridView.setSelection(index);
		}
		 public ArrayList<DrabezaCalendar> getFragmentCalendars() {
			return calendars;
		 }
		
	 }
	 /**
	  * Builds one CalendarTabFragment per entry of _tabs; _position is only stored and returned by
	  * getCurrentPosition.
	  */
	 public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
	    	int _position;
	        public CalendarPagerAdapter(FragmentManager fm, int position) {
	            super(fm);
	            this._position = position;
	        }

	        @Override
	        public Fragment getItem(int position) {
	            CalendarTabFragment calendartabFragment= new CalendarTabFragment();
	            Bundle args = new Bundle();
	            
	            // If _tabs is empty here, the placeholder is added to it and the page gets month 1
	            // and no "tab" argument, so it is filtered by month alone.
	            if(_tabs.isEmpty()){
	            	_tabs.add("00 coisas");
	            	args.putInt(CalendarFragment.MONTH_EXTRA, 1);	
	            }
	            else{
	            // The page receives both the zero-based month and the full tab key, and filters by
	            // both.
	            args.putInt(CalendarFragment.MONTH_EXTRA, getMonth(_tabs.get(position)));
	            args.putString("tab", _tabs.get(position));
	            }
	            
	            args.putInt("position", position);	
	            calendartabFragment.setArguments(args);
	            return calendartabFragment;
	            
	        }

	        public int getCurrentPosition() {
	            return _position;
	        }
	        /**
	         * POSITION_NONE makes notifyDataSetChanged discard and recreate every page, which is
	         * how data and filter changes reach pages already on screen.
	         */
	        @Override
	        public int getItemPosition(Object object) {
	            return POSITION_NONE;
	        }

	        @Override
	        public int getCount() {
	            return _tabs.size();
	        }

	        @Override
	        public CharSequence getPageTitle(int position) {
	        	// The title is the month name alone, without the year; the placeholder reads as
	        	// month 0 and is titled MONTHS[0].
	        	String month = _tabs.get(position);
	        	return nounFromNumber(getMonth(month));
	    }
	 }
 
	
}
