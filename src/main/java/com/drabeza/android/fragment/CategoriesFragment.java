/*
 * Builds the category list screen, topped by a banner that rotates every five seconds through
 * events whose enrollment closes within a week. onCreateView filters stored calendars with
 * calculateCalendars, loads categories from the database or, on first run, from a bundled JSON
 * asset it then saves, and routes clicks to the registered CategoriesFragmentListener or to
 * CalendarActivity. Banner views, the calendar list, the counter and the timer are static and
 * shared by the timer task and mHandler, so the newest view replaces older ones. The host must
 * call registerListener; ListenerTask waits for it before auto-selecting the first category in
 * landscape.
 */
package com.drabeza.android.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drabeza.android.activity.CalendarActivity;
import com.drabeza.android.adapter.CategoriesAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.data.DrabezaCalendar;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.helper.JsonWork;
import com.drabeza.android.interfaces.ICategoriesFragment;
import com.drabeza.android.widget.RobotoBoldTextView;
import com.drabeza.android.widget.RobotoLightTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class CategoriesFragment extends Fragment implements ICategoriesFragment{
	
	public CategoriesAdapter 			_categoriesAdapter;
	private LinearLayout				_calendarBannerLayout,_calendarSalaryLayout,_calendarDataLayout;
	/**
	 * Static so the static mHandler can update them; each onCreateView overwrites them with the
	 * new view's widgets.
	 */
	private static ListView				_categoriesList;
	private View						_view, _bannerView;
	private static RobotoLightTextView	_bannerLeft, _bannerData, _position, _state;
	private static RobotoBoldTextView	_salary;
	public static ArrayList<Category>	_allCategories;
	private ImageView					_bannerArrowImage;
	private static ArrayList<DrabezaCalendar>	_calendarList;
	/**
	 * Advanced once per timer tick and never reset; the banner shows entry _counter % size, so
	 * with 3 calendars a counter of 7 shows index 1.
	 */
	private static int 					_counter = 0;
	private static boolean 					 isTimerRunning = false;
	/**
	 * Volatile because ListenerTask reads it from a background thread while registerListener
	 * writes it from another.
	 */
	private volatile CategoriesFragmentListener	_listener;
	private static Timer 				myTimer;
	static Resources res;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		_view = inflater.inflate(R.layout.layout_categories_fragment, container, false);
		_bannerView = inflater.inflate(R.layout.layout_banner, null);
		_bannerLeft = (RobotoLightTextView) _bannerView.findViewById(R.id.bannerLeft);
		_bannerData = (RobotoLightTextView) _bannerView.findViewById(R.id.bannerData);
		_salary = (RobotoBoldTextView) _bannerView.findViewById(R.id.bannerSalary);
		_position = (RobotoLightTextView) _bannerView.findViewById(R.id.bannerPosition);
		_state = (RobotoLightTextView) _bannerView.findViewById(R.id.bannerState);
		_calendarBannerLayout = (LinearLayout) _bannerView.findViewById(R.id.calendarView);
		_calendarSalaryLayout = (LinearLayout) _bannerView.findViewById(R.id.bannerSalaryLayout);
		_calendarDataLayout = (LinearLayout) _bannerView.findViewById(R.id.bannerDataLayout);
		_bannerArrowImage = (ImageView) _bannerView.findViewById(R.id.calendarBannerArrow);

		_categoriesList = (ListView) _view.findViewById(R.id.categoriesList);

		res = getResources();
		// Only events whose enrollment ends one to six whole days from now are kept, and the
		// banner is added as a list header only if any remain.
		_calendarList = calculateCalendars(DBHelper.getInstance(getActivity()).getListOfCalendars());
		
		if(!_calendarList.isEmpty()){
			_categoriesList.addHeaderView(_bannerView);
			// The timer is static and may already be running. If it is, the new banner
			// is filled at once instead of waiting up to 5 s for the next tick.
			if(isTimerRunning==false){

				startTimer();
			} else {
				// addZero followed by parseInt returns the same count (5 becomes "05", then 5);
				// the count picks the plural forms, and the days-left string also formats it in.
				int daysLeftCount = Integer.parseInt(addZero(_calendarList.get(_counter%_calendarList.size()).getDaysLeft())); 
				String faltaString = res.getQuantityString(R.plurals.numberOfFalta, daysLeftCount);
				String daysLeftString = res.getQuantityString(R.plurals.numberOfDaysLeft, daysLeftCount, daysLeftCount);

				_bannerLeft.setText(faltaString);
				_bannerData.setText(daysLeftString);
				_salary.setText(_calendarList.get(_counter%_calendarList.size()).getSalary());
				_position.setText(_calendarList.get(_counter%_calendarList.size()).getPosition());
				_state.setText(_calendarList.get(_counter%_calendarList.size()).getState());


			}

			_calendarBannerLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The landscape boolean resource selects the two-pane layout: there the banner
					// is highlighted, category rows are deselected and the listener shows the
					// calendar in place; otherwise CalendarActivity opens with the calendar's id
					// as "cachedCalendarId".
					if(getResources().getBoolean(R.bool.landscape)){
						_calendarSalaryLayout.setBackgroundResource(R.color.button2_color);
						_calendarDataLayout.setBackgroundResource(R.color.button2_lighter_color);
						_bannerArrowImage.setImageResource(R.drawable.right_arrow_selected);
						_bannerArrowImage.setBackgroundResource(R.color.button2_color);
						_categoriesAdapter.deselectAllItems();
						_listener.calendarSelected(_calendarList.get(_counter%_calendarList.size()).getId());					

					}
					else {
						Intent intent = new Intent(getActivity(), CalendarActivity.class);
						intent.putExtra("cachedCalendarId", _calendarList.get(_counter%_calendarList.size()).getId());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);				
					}
				}

			});


		}

		_allCategories = DBHelper.getInstance(getActivity()).getListOfCategories();
		// An empty table means the categories were never stored; they are then read from the asset
		// once and each one is saved, so later runs skip this branch.
		if(_allCategories.isEmpty()){
			// generate list of Category objects once categories.json was loaded
			String json = JsonWork.assetsJsonToString(getActivity(), "categories.json");

			JsonParser parser = new JsonParser();
			JsonObject root = parser.parse(json).getAsJsonObject();
			JsonArray categoriesArray = root.get("categories").getAsJsonArray();


			for(int i=0; i<categoriesArray.size(); i++){
				Category cat = new Category();

				// JsonElement.toString returns JSON text, so string values arrive wrapped in quote
				// marks, which are stripped here; "order" and "numberQuestions" are then parsed as
				// ints, and a non-numeric value throws NumberFormatException.
				cat.setColor(categoriesArray.get(i).getAsJsonObject().get("color").toString().replace("\"", ""));
				cat.setName(categoriesArray.get(i).getAsJsonObject().get("name").toString().replace("\"", ""));
				String numberQuestions = categoriesArray.get(i).getAsJsonObject().get("numberQuestions").toString().replace("\"", "");
				cat.setNumberQuestions(numberQuestions);
				cat.setTeacher(categoriesArray.get(i).getAsJsonObject().get("teacher").toString().replace("\"", ""));
				cat.setPosition(Integer.parseInt(categoriesArray.get(i).getAsJsonObject().get("order").toString().replace("\"", "")));
				cat.setNumberEbooks(categoriesArray.get(i).getAsJsonObject().get("numberEbooks").toString().replace("\"", ""));
				cat.setNumberVideos(categoriesArray.get(i).getAsJsonObject().get("numberVideos").toString().replace("\"", ""));
				cat.setCoverImageUrl(categoriesArray.get(i).getAsJsonObject().get("coverImageUrl").toString().replace("\"", ""));
				cat.setThumbnailImageUrl(categoriesArray.get(i).getAsJsonObject().get("thumbnailImageUrl").toString().replace("\"", ""));
				cat.setLessonsJsonUrl(categoriesArray.get(i).getAsJsonObject().get("lessonsJsonUrl").toString().replace("\"", ""));
				cat.setQuestionsJsonUrl(categoriesArray.get(i).getAsJsonObject().get("questionsJsonUrl").toString().replace("\"", ""));
				cat.setId(categoriesArray.get(i).getAsJsonObject().get("id").toString().replace("\"", ""));
				cat.setFirstLesson(categoriesArray.get(i).getAsJsonObject().get("firstLesson").toString().replace("\"", ""));


				// begin with no exercises and no following lesson
				cat.setExercisesFinished("false");
				cat.setNextLesson("");
				cat.setProgress(0.0f);
				cat.setExercisesToDo(Integer.parseInt(numberQuestions));

				_allCategories.add(cat);

				// save each category.
				DBHelper.getInstance(getActivity()).addMyCategory(cat);
			}
		}

		// generate adapter + listview
		_categoriesAdapter = new CategoriesAdapter(getActivity(), _allCategories);
		_categoriesList.setAdapter(_categoriesAdapter);


		// Item click event
		_categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,	final int position, long itemId) {

				// When the banner header is present it occupies position 0, so tapping position 1
				// opens category 0; without the banner there is no shift.
				int i = position-_categoriesList.getHeaderViewsCount();
				
				// The lesson file is the part of the lessons URL after "data" plus one more
				// character, so a URL ending in "/data/intro.json" yields "intro.json";
				// ListenerTask derives it the same way.
				String lessonFile = _allCategories.get(i).getLessonsJsonUrl().substring(_allCategories.get(i).getLessonsJsonUrl().indexOf("data")+5, _allCategories.get(i).getLessonsJsonUrl().length());
				_listener.categorySelected(lessonFile,_allCategories.get(i).getTeacher(),_allCategories.get(i).getName(),_allCategories.get(i).getId(), _allCategories.get(i).getNumberQuestions());

				// In landscape the banner's selected look is reset to its plain colors before the
				// tapped row is selected, so only one item appears highlighted.
				if(getResources().getBoolean(R.bool.landscape)){
					_calendarSalaryLayout.setBackgroundResource(R.color.banner_salary_color);
					_calendarDataLayout.setBackgroundResource(R.color.banner_data_color);
					_bannerArrowImage.setImageDrawable(getResources().getDrawable(R.drawable.icn_seta_preto));
					_bannerArrowImage.setBackgroundResource(R.color.banner_salary_color);
					_categoriesAdapter.deselectAllItems();
				}
				_categoriesAdapter.selectItem(view, i);
				// Scrolling one pixel down and back leaves the position unchanged but invalidates
				// the list, so it redraws with the new selection.
				_categoriesList.scrollBy(0, 1);
				_categoriesList.scrollBy(0, -1);

			}
		});


		// select the first category on landscape once a listener is registered
		ListenerTask listenerTask = new ListenerTask();
		listenerTask.execute();

		return _view;
	}


	@Override
	public void registerListener(CategoriesFragmentListener listener) {
		_listener = listener;
	}

	/**
	 * Callers check isTimerRunning first, because myTimer holds only the latest Timer and
	 * stopTimer cancels only that one. The first tick comes at once and then every 5000 ms on the
	 * Timer's own thread, so a tick only bumps the counter and posts message 1 for mHandler to
	 * apply to the views.
	 */
	protected static void startTimer() {
		isTimerRunning = true;
		myTimer = new Timer();
		myTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {

				_counter++;
				mHandler.obtainMessage(1).sendToTarget();
			}
		}, 0, 5000);
	}
	
	/**
	 * Created when the class loads and bound to that thread's Looper; every message, whatever its
	 * code, redraws the banner from entry _counter % size. The empty check avoids a modulo by
	 * zero.
	 */
	public static Handler mHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg) 
	    {
			if(_calendarList.isEmpty()){
				return;
			}

			int daysLeftCount = Integer.parseInt(addZero(_calendarList.get(_counter%_calendarList.size()).getDaysLeft())); 
		
			String faltaString = res.getQuantityString(R.plurals.numberOfFalta, daysLeftCount);
			String daysLeftString = res.getQuantityString(R.plurals.numberOfDaysLeft, daysLeftCount, daysLeftCount);
			
			_bannerLeft.setText(faltaString);
	    	_bannerData.setText(daysLeftString);
	    	_salary.setText(_calendarList.get(_counter%_calendarList.size()).getSalary());
			_position.setText(_calendarList.get(_counter%_calendarList.size()).getPosition());
			_state.setText(_calendarList.get(_counter%_calendarList.size()).getState());
			
	    }
	};
	
	/**
	 * Cancelling stops future ticks and clearing the flag lets the next onCreateView start a fresh
	 * timer; with no timer running this does nothing.
	 */
	protected static void stopTimer() {
		
		if(isTimerRunning){
			myTimer.cancel();
			isTimerRunning = false;
		}
	}

	/**
	 * Waits on a background thread until registerListener has set the listener, then, back on the
	 * main thread, selects the first category when in landscape.
	 */
	private class ListenerTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			while(_listener==null){}						
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			
			// getActivity returns null once the fragment is detached, which can happen during the
			// wait; getResources would then throw.
			if(getActivity()!=null){
				if(_allCategories.size()>=1 && getResources().getBoolean(R.bool.landscape)){

					String lessonFile = _allCategories.get(0).getLessonsJsonUrl().substring(_allCategories.get(0).getLessonsJsonUrl().indexOf("data")+5, _allCategories.get(0).getLessonsJsonUrl().length());
					_listener.categorySelected(lessonFile,_allCategories.get(0).getTeacher(),_allCategories.get(0).getName(),_allCategories.get(0).getId(), _allCategories.get(0).getNumberQuestions());											

				}
			}
		}
	}

	/**
	 * Returns a new list and stores on each kept calendar its days left; a null input gives an
	 * empty list.
	 */
	public ArrayList<DrabezaCalendar> calculateCalendars(ArrayList<DrabezaCalendar> allCalendars){

		ArrayList<DrabezaCalendar> weekCalendars = new ArrayList<DrabezaCalendar>();
		Calendar now = Calendar.getInstance();

		if(allCalendars!=null){
			for(DrabezaCalendar cal: allCalendars){

				// Get calendar date, check the difference between today
				// keep only the one that happens in the next seven days
				// if the calendar expired, skip 

				String calDate = cal.getEnrollmentUntil();
				// The enrollment date is read by position: a four-digit year, the month at
				// characters 5-6 (made 0-based for Calendar) and the day from character 8 to the
				// end.
				int year = Integer.parseInt(calDate.substring(0, 4));
				int month = Integer.parseInt(calDate.substring(5, 7))-1;
				int day = Integer.parseInt(calDate.substring(8,calDate.length()));

				// The calendar starts at the current moment and only its date fields change, so it
				// keeps today's time of day and the difference comes out close to whole days.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.YEAR,year);
				calendar.set(Calendar.DAY_OF_MONTH, day);

				long calTime = calendar.getTime().getTime();
				long nowTime = now.getTime().getTime();
				long oneDay = 24 * 60 * 60 * 1000L;

				// Integer division truncates: an event 3 days ahead gives 3 days plus a few
				// milliseconds, so 3; one due today gives 0 and a past one a negative count, both
				// dropped, as is anything 7 or more days out.
				long daysLeft = ( calTime - nowTime ) / oneDay;


				if(daysLeft<7){
					if(daysLeft>0){
						cal.setDaysLeft(daysLeft);
						weekCalendars.add(cal);
					}
				}
			}
		}
		
		if(!weekCalendars.isEmpty()){
			System.out.println("banner com "+weekCalendars.size()+" elementos");
		}
		return weekCalendars;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// The timer is static and outlives the view, so it is stopped here to keep it from
		// updating the banner views being destroyed; the next onCreateView restarts it.
		stopTimer();
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    _categoriesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Pads one-digit values to two characters, turning 5 into "05"; values of 10 and above stay as
	 * they are.
	 */
	public static String addZero(long number){
		String result;
		
		if(number < 10){
			result = "0" + number;
		} else {
			result = number + "";
		}		
		
		return result;
	}
	
	/**
	 * Implemented by the host and passed in through registerListener; categorySelected receives
	 * the lesson file name derived from the lessons URL, and calendarSelected receives the id of
	 * the calendar shown in the landscape banner.
	 */
	public interface CategoriesFragmentListener {

		/**
		 * Ir para a categoria selecionada
		 * 
		 * @param path Caminho do arquivo json a ser aberto
		 * @param teacher Professor responsavel pela categoria
		 * @param categoryName Nome da categoria
		 * @param categoryId Id da categoria
		 * @param numberQuestions Numero de questoes da categoria
		 */

		void categorySelected(String path, String teacher,
				String categoryName, String categoryId, String numberQuestions);

		void calendarSelected(String calendarId);

	}	
}
