/*
 * Shows the lessons of one study category in a list, with a teacher block as the list header in
 * landscape or as its footer in portrait, plus an exercises action whose icon has the pending
 * exercise count drawn into it. onCreateView inflates the views, builds the action-bar category
 * titles, reads the lesson file, teacher, category and count from a bundle and passes them to
 * updateContent. updateContent loads the lessons from DBHelper (seeding them from an assets JSON
 * file on first use), fills the teacher block from specialists.json and installs the list adapter.
 * The exercises button and the action item send the user to the same place. Choosing another
 * category in the spinner relaunches LessonsActivity and finishes this one.
 */
package com.drabeza.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.drabeza.android.activity.ExercisesBriefingActivity;
import com.drabeza.android.activity.ExercisesListActivity;
import com.drabeza.android.activity.LessonsActivity;
import com.drabeza.android.activity.VideoActivity;
import com.drabeza.android.adapter.ConcursosSpinnerAdapter;
import com.drabeza.android.adapter.LessonAdapter;
import com.drabeza.android.adapter.LessonTabletAdapter;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.data.Lesson;
import com.drabeza.android.data.Specialist;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.helper.JsonWork;
import com.drabeza.android.interfaces.ILessonsFragment;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LessonsFragment extends Fragment implements ILessonsFragment, ActionBar.OnNavigationListener {

    private ListView _lessonsList;
    private View _view;
    /**
     * Category ids from the resource array; the id at index i belongs to spinner position i + 1.
     */
    private String[] categoriesIds;
    /**
     * Slot 0 holds the current subject name, or "Estudos" when there are no extras; slots 1..n
     * hold category names, so the array is one longer than categoriesIds.
     */
    private String[] categoriesTitles;
    private View _footerView;
    private View _headerView;
    private ImageView _teacherImage;

    /**
     * Rebuilt each time updateContent runs: LessonTabletAdapter in landscape, LessonAdapter in
     * portrait.
     */
    private BaseAdapter _lessonAdapter;
    /**
     * Replaced by the DB list in updateContent; in landscape, index 0 is the presentation lesson
     * shown in the header.
     */
    private ArrayList<Lesson> _allLessons = new ArrayList<Lesson>();
    private RobotoRegularTextView _specName;
    private RobotoRegularTextView _specDetails;
    private Button _exercisesButton;
    private String _lessonFile;
    private String _categoryName;
    private String _categoryId;
    private int _spinnerCount = 0;
    private ConcursosSpinnerAdapter mSpinnerAdapter;
    /**
     * Cached copy of the EXERCISES_COUNT preference, re-read on every exercises click.
     */
    private int _clickCount = 0;
    /**
     * Text form of the pending exercise count. While it is empty, onPrepareOptionsMenu skips the
     * DB refresh and draws an empty badge.
     */
    private String _numberExercises = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _view = inflater.inflate(R.layout.layout_lessons_fragment, container, false);
        // Inflated with no parent so they can be attached to the ListView as footer and header
        // below.
        _footerView = inflater.inflate(R.layout.layout_teacher_info_fragment, null);
        _headerView = inflater.inflate(R.layout.layout_presentation_fragment, null);

        getActivity().supportInvalidateOptionsMenu();
        setHasOptionsMenu(true);

        // With no fragment arguments, the activity's intent extras become the bundle read further
        // down; otherwise the real saved state is used.
        if (getArguments() == null) {
            savedInstanceState = getActivity().getIntent().getExtras();
        }

        categoriesIds = getResources().getStringArray(R.array.categoriesArray);
        categoriesTitles = new String[categoriesIds.length + 1];

        DBHelper dbHelper = DBHelper.getInstance(getActivity());

        // Fills slots 1..n from the DB, one lookup per category id.
        for (int i = 0; i < categoriesIds.length; i++) {

            Category category = dbHelper.getMyCategory(categoriesIds[i]);
            categoriesTitles[i + 1] = category.getName();
        }

        if (getActivity().getIntent().getExtras() != null) {
            categoriesTitles[0] = getActivity().getIntent().getExtras().getString("subjectName");
        } else {
            categoriesTitles[0] = "Estudos";
        }

        _lessonsList = (ListView) _view.findViewById(R.id.lessonsList);
        // Landscape takes the teacher name, details and image from the header; portrait takes them
        // from the footer. The exercises button always comes from the footer.
        if (getResources().getBoolean(R.bool.landscape)) {
            _specName = (RobotoRegularTextView) _headerView.findViewById(R.id.specName);
        } else {
            _specName = (RobotoRegularTextView) _footerView.findViewById(R.id.specName);
        }

        if (getResources().getBoolean(R.bool.landscape)) {
            _specDetails = (RobotoRegularTextView) _headerView.findViewById(R.id.specDetails);
        } else {
            _specDetails = (RobotoRegularTextView) _footerView.findViewById(R.id.specDetails);
        }

        if (getResources().getBoolean(R.bool.landscape)) {
            _teacherImage = (ImageView) _headerView.findViewById(R.id.specialistImage);
        } else {
            _teacherImage = (ImageView) _footerView.findViewById(R.id.specialistImage);
        }

        _exercisesButton = (Button) _footerView.findViewById(R.id.exercisesButton);

        // In portrait only, the action bar becomes a drop-down list of categoriesTitles, and
        // selections come back to onNavigationItemSelected.
        if (!getResources().getBoolean(R.bool.landscape)) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            mSpinnerAdapter = new ConcursosSpinnerAdapter(getActivity()
                    .getApplicationContext(), "Estudos", R.layout.layout_spinner_title, R.layout.layout_spinner_elements,
                    categoriesTitles);
            ((ActionBarActivity) getActivity())
                    .getSupportActionBar()
                    .setListNavigationCallbacks(mSpinnerAdapter, this);

        }

        _exercisesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The counter only grows in portrait and stops at 6. Starting from 0, clicks one
                // to five store 1..5 and open the briefing; the sixth stores 6, fails the < 6 test
                // and opens the list, as do all later clicks. Landscape always opens the list and
                // leaves the counter alone.
                _clickCount = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("EXERCISES_COUNT", 0);
                if (_clickCount < 6 && !getResources().getBoolean(R.bool.landscape)) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("EXERCISES_COUNT",
                            _clickCount + 1).commit();
                }
                Intent exercisesIntent;
                if (getResources().getBoolean(R.bool.landscape)) {
                    exercisesIntent = new Intent(getActivity(), ExercisesListActivity.class);
                } else {                    
                	if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("EXERCISES_COUNT", 0) < 6) {
                        exercisesIntent = new Intent(getActivity(), ExercisesBriefingActivity.class);
                    } else {
                        exercisesIntent = new Intent(getActivity(), ExercisesListActivity.class);
                    }
                }
                // Both exercises activities receive the subject set by updateContent; these are
                // null if it never succeeded.
                exercisesIntent.putExtra("subjectName", _categoryName);
                exercisesIntent.putExtra("subjectId", _categoryId);
                startActivity(exercisesIntent);
                getActivity().overridePendingTransition(
                        R.anim.animation_transition, R.anim.animation_transition);
            }
        });

        // Header and footer are attached before any setAdapter call, including the one inside
        // updateContent at the next step.
        _lessonsList.addFooterView(_footerView);
        _lessonsList.addHeaderView(_headerView);

        if (savedInstanceState != null) {

            _lessonFile = savedInstanceState.getString("lesson");
            String teacherName = savedInstanceState.getString("teacherName");
            // getInt returns 0 for a missing key, so a bundle without the count gives "0" rather
            // than an empty string.
            _numberExercises = savedInstanceState.getInt("numberExercisesToDo") + "";
            _categoryName = savedInstanceState.getString("subjectName");
            _categoryId = savedInstanceState.getString("subjectId");

            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(_categoryName);
            // If any value is null this returns false and changes nothing, and the lessons stay
            // empty.
            updateContent(_lessonFile, teacherName, _categoryName, _categoryId, _numberExercises);

        }

        getActivity().supportInvalidateOptionsMenu();
        // The adapter is set again here with the list updateContent loaded; if updateContent did
        // not run, the list is empty.
        if (getResources().getBoolean(R.bool.landscape)) {
            ArrayList<Lesson> _allLessonsCopy = new ArrayList<Lesson>();
            // clone makes a shallow copy, so removing the first entry from the copy keeps
            // _allLessons whole, and the header click can still read index 0.
            _allLessonsCopy = (ArrayList<Lesson>)_allLessons.clone();
            // the first lesson is the presentation, shown in the header on tablets
            if(!(_allLessons.isEmpty())){
                 _allLessonsCopy.remove(0);
            }
            _lessonAdapter = new LessonTabletAdapter(getActivity(), _allLessonsCopy);
            _lessonsList.setAdapter(_lessonAdapter);
        } else {
            _lessonAdapter = new LessonAdapter(getActivity(), _allLessons);
            _lessonsList.setAdapter(_lessonAdapter);
        }

        return _view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.activity_lessons_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Once a count has been set, it is refreshed from the DB so the badge follows changes made
        // after the fragment was created.
        if (!_numberExercises.equals("")) {
            DBHelper dbHelper = DBHelper.getInstance(getActivity());
            Category category = dbHelper.getMyCategory(_categoryId);
            _numberExercises = category.getExercisesToDo() + "";
        }

        Bitmap bitmap;
        float yTextPosition;
        float xTextPosition;

        // A 3-character count uses the 3-digit icon. A 1-character count uses the 2-digit icon
        // with a larger left offset. Every other length, such as two digits, uses the 2-digit icon
        // with a smaller offset.
        if (_numberExercises.length() == 3) {
            // Decoded resources are immutable and Canvas needs a mutable bitmap, so an ARGB_8888
            // copy is made.
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icn_exercises_3dig).copy(
                    Bitmap.Config.ARGB_8888, true);
            // Integer division happens before the float assignment; a height of 45 gives 22.0.
            yTextPosition = bitmap.getHeight() / 2;
            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
                xTextPosition = (float) bitmap.getWidth() / 13;
            } else {
                xTextPosition = (float) bitmap.getWidth() / 11;
            }
        } else if (_numberExercises.length() == 1) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icn_exercises_2dig).copy(
                    Bitmap.Config.ARGB_8888, true);
            yTextPosition = bitmap.getHeight() / 2;
            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                // The x offset is a fraction of the icon width that depends on density. For a
                // 60-pixel-wide icon at high density, one digit starts at 60/6 = 10 and two digits
                // start at 60/11 ≈ 5.45.
                xTextPosition = (float) bitmap.getWidth() / 5;
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
                xTextPosition = (float) bitmap.getWidth() / 6;
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                xTextPosition = (float) bitmap.getWidth() / 7;
                yTextPosition = bitmap.getHeight() / 2 + 2;
            } else {
                xTextPosition = (float) bitmap.getWidth() / 8;
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icn_exercises_2dig).copy(
                    Bitmap.Config.ARGB_8888, true);
            yTextPosition = bitmap.getHeight() / 2;
            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                xTextPosition = (float) bitmap.getWidth() / 8;
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
                xTextPosition = (float) bitmap.getWidth() / 11;
                yTextPosition = bitmap.getHeight() / 2 + 2;
            } else if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                xTextPosition = (float) bitmap.getWidth() / 17;
                yTextPosition = bitmap.getHeight() / 2 + 2;
            } else {
                xTextPosition = (float) bitmap.getWidth() / 17;
            }
        }

        BitmapDrawable bitMapDrawable = new BitmapDrawable(getResources(),
                bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(getResources().getDimension(
                R.dimen.exercises_text_size));

        // The canvas draws into the same bitmap the drawable wraps, so the number appears on the
        // icon.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(_numberExercises, xTextPosition, yTextPosition, paint);

        // The item comes from the menu inflated in onCreateOptionsMenu.
        menu.findItem(R.id.action_bar_action_exercises).setIcon(bitMapDrawable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Uses the same counter and routing as the exercises button in onCreateView.
        if (item.getItemId() == R.id.action_bar_action_exercises) {
            _clickCount = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("EXERCISES_COUNT", 0);
            if (_clickCount < 6 && !getResources().getBoolean(R.bool.landscape)) {
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("EXERCISES_COUNT",
                        _clickCount + 1).commit();
            }
            Intent examsListIntent;
            if (getResources().getBoolean(R.bool.landscape)) {
                examsListIntent = new Intent(getActivity(), ExercisesListActivity.class);
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("EXERCISES_COUNT", 0) < 6) {
                    examsListIntent = new Intent(getActivity(), ExercisesBriefingActivity.class);
                } else {
                    examsListIntent = new Intent(getActivity(), ExercisesListActivity.class);
                }
            }
            examsListIntent.putExtra("subjectName", _categoryName);
            examsListIntent.putExtra("subjectId", _categoryId);
            startActivity(examsListIntent);
            getActivity().overridePendingTransition(R.anim.animation_transition,
                    R.anim.animation_transition);
        }

        // Returns the superclass result even when the exercises item was handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean updateContent(String lessonFile, String teacherName, String categoryName,
            String categoryId, String numberExercises) {

        // Any null argument makes this return false before any field changes.
        if (lessonFile == null || teacherName == null || categoryName == null || categoryId == null
                || numberExercises == null) {
            return false;
        } else {

            _categoryName = categoryName;
            _categoryId = categoryId;
            _numberExercises = numberExercises;

            // The lesson file is read from assets, and its root must contain a "lessons" array. It
            // is parsed even when the DB already holds the lessons.
            String jsonInfo = JsonWork.assetsJsonToString(getActivity(), lessonFile);
            JsonObject root = new JsonParser().parse(jsonInfo).getAsJsonObject();
            JsonArray lessonsArray = root.get("lessons").getAsJsonArray();

            // The DB is the main source; the JSON only seeds it when the category has no stored
            // lessons.
            _allLessons = DBHelper.getInstance(getActivity().getApplicationContext()).getListOfLessons(_categoryId);
            
            if(_allLessons.isEmpty()){
	            for (int i = 0; i < lessonsArray.size(); i++) {
	
	                Lesson lesson = new Lesson();
	                // toString on a JSON string value keeps its quotes, and replace strips every
	                // double quote, including any inside the text: "\"Aula 1\"" becomes Aula 1.
	                lesson.setTitle(lessonsArray.get(i).getAsJsonObject().get("title").toString().replace(
	                        "\"", ""));
	                lesson.setDetails(lessonsArray.get(i).getAsJsonObject().get("details").toString()
	                        .replace("\"", ""));
	                lesson.setEbook(lessonsArray.get(i).getAsJsonObject().get("ebook").toString().replace(
	                        "\"", ""));
	                lesson.setId(lessonsArray.get(i).getAsJsonObject().get("id").toString().replace(
	                        "\"", ""));
	                // "order" must parse as an int; non-numeric text throws NumberFormatException.
	                lesson.setPosition(Integer.parseInt(lessonsArray.get(i).getAsJsonObject()
	                        .get("order").toString().replace("\"", "")));
	                lesson.setImageUrl(lessonsArray.get(i).getAsJsonObject().get("imageUrl").toString()
	                        .replace("\"", ""));
	                lesson.setHome(lessonsArray.get(i).getAsJsonObject().get("home").toString().replace(
	                        "\"", ""));
	                lesson.setVideoStreamUrl(lessonsArray.get(i).getAsJsonObject().get("videoStreamUrl").toString()
	                        .replace("\"", ""));
	                lesson.setVideoDownloadUrl(lessonsArray.get(i).getAsJsonObject().get("videoDownloadUrl").toString()
	                        .replace("\"", ""));
	                lesson.setCategoryId(lessonsArray.get(i).getAsJsonObject().get("categoryId").toString().replace("\"", ""));
	                lesson.setAccountType(lessonsArray.get(i).getAsJsonObject().get("accountType").toString().replace("\"", ""));
	                // Seeded lessons start with the watched, read, downloaded and finished flags
	                // set to "false".
	                lesson.setVideoWatched("false");
	                lesson.setHome(lessonsArray.get(i).getAsJsonObject().get("home").toString().replace("\"", ""));
	                lesson.setEbookRead("false");
	                lesson.setDownloaded("false");
	                lesson.setFinished("false");					                			             
	
	                _allLessons.add(lesson);
	                // Each seeded lesson is stored, so the next call finds it in the DB and skips
	                // this loop.
	                DBHelper.getInstance(getActivity().getApplicationContext()).addMyLesson(lesson);
	            }
            }
            String fileName = "specialists.json";
            jsonInfo = JsonWork.assetsJsonToString(getActivity(), fileName);
            root = new JsonParser().parse(jsonInfo).getAsJsonObject();
            JsonArray specArray = root.get("specialists").getAsJsonArray();

            // The first specialist whose trimmed name is contained in the trimmed teacherName
            // wins, then the loop stops. If none match, the teacher views keep their previous
            // content.
            for (int i = 0; i < specArray.size(); i++) {

                if (teacherName.trim()
                        .contains(specArray.get(i).getAsJsonObject().get("name").
                        		toString().replace("\"", "").trim())) {

                    Specialist spec = new Specialist();
                    spec.setName(specArray.get(i).getAsJsonObject().get("name").toString().
                            replace("\"", ""));
                    spec.setDetails(specArray.get(i).getAsJsonObject().get("details").
                            toString().replace("\"", ""));
                    spec.setThumbnailImageUrl(specArray.get(i).getAsJsonObject().get(
                            "thumbnailImageUrl").toString().replace("\"", ""));

                    _specName.setText(spec.getName().trim());
                    _specDetails.setText(spec.getDetails());
                    
	                String fileName2 = spec.getThumbnailImageUrl();
	                		                
	                // The drawable name is the text between "sts/" and ".png", with hyphens turned
	                // into underscores and the result lowercased. For example,
	                // ".../specialists/Teacher-One.png" becomes "teacher_one". getIdentifier
	                // returns 0 when no drawable has that name.
	                int thumbnailUrlId = getResources().getIdentifier(fileName2.substring(fileName2.indexOf("sts/") + 4, fileName2.indexOf(".png")).replace("-", "_").toLowerCase(), "drawable", getActivity().getPackageName());
	                                
	                _teacherImage.setImageDrawable(getResources().getDrawable(thumbnailUrlId));
	                
                    break;
                }
            }
            
            // In landscape, the header image is replaced with the first lesson's video thumbnail.
            // Its name is "t" plus the text between "mbs/" and ".jpg", so ".../thumbs/abc.jpg"
            // gives "tabc". This needs at least one lesson, because get(0) is used.
            if(getResources().getBoolean(R.bool.landscape)){
            	String _videoThumbUrl = _allLessons.get(0).getImageUrl();
            	int videoThumbID = getResources().getIdentifier("t" + _videoThumbUrl.substring(_videoThumbUrl.indexOf("mbs/") + 4, _videoThumbUrl.indexOf(".jpg")), "drawable", getActivity().getPackageName());
            	_teacherImage.setImageDrawable(getResources().getDrawable(videoThumbID));
            
            	ImageView specialistImage = (ImageView) _headerView.findViewById(R.id.specialistImage);
                // Tapping the header image plays the presentation lesson's video.
                specialistImage.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View view) {
				                       
			      		// The raw resource name is "bitrate" plus the text between the first "d/"
			      		// and "_bit" in the download URL; ".../d/intro_bit500.mp4" gives
			      		// "bitrateintro".
			      		final String fileName = "bitrate" + _allLessons.get(0).getVideoDownloadUrl().substring(_allLessons.get(0).getVideoDownloadUrl().indexOf("d/") + 2, _allLessons.get(0).getVideoDownloadUrl().indexOf("_bit"));

			      		int rawVideoId = getResources().getIdentifier(fileName, "raw", getActivity().getPackageName());
	
			            // A nonzero id means the video is bundled, so it plays from an
			            // android.resource URI. Otherwise it streams when a network is available,
			            // and shows a dialog when not.
			            if (rawVideoId != 0) {
			      			String rawVideoPath = "android.resource://" + getActivity().getPackageName() + "/" + rawVideoId;
			      			Intent videoIntent = new Intent(getActivity(), VideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			      			videoIntent.putExtra("rawPath", rawVideoPath);
			      			startActivity(videoIntent);
			      			getActivity().overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);
	
			                // The analytics event records the lesson title, the category id and
			                // the origin, "local" here and "stream" below.
			                HashMap<String,String> flurryHash = new HashMap<String,String>();
			                flurryHash.put("nome_aula", _allLessons.get(0).getTitle());
			                flurryHash.put("nome_disciplina", _allLessons.get(0).getCategoryId());
			                flurryHash.put("origem", "local");
			                
			                FlurryAgent.logEvent(getString(R.string.flurry_video_introduction) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), flurryHash, true);
			      		} else {
			      			if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
				      			_allLessons.get(0).getVideoStreamUrl();
				      			String firstVideoDownloadUrl = _allLessons.get(0).getVideoDownloadUrl();
				      			// Starting an activity from the application context needs
				      			// FLAG_ACTIVITY_NEW_TASK.
				      			Intent videoIntent = new Intent(getActivity().getApplicationContext(), VideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				      			// The download URL is passed both as the intent data and as the
				      			// "download" extra.
				      			videoIntent.setData(Uri.parse(firstVideoDownloadUrl));
				      			videoIntent.putExtra("download", firstVideoDownloadUrl);
		
				      			getActivity().getApplicationContext().startActivity(videoIntent);
				      			getActivity().overridePendingTransition(R.anim.animation_transition,R.anim.animation_transition);
				      			
				      			HashMap<String,String> flurryHash = new HashMap<String,String>();
				                flurryHash.put("nome_aula", _allLessons.get(0).getTitle());
				                flurryHash.put("nome_disciplina", _allLessons.get(0).getCategoryId());
				                flurryHash.put("origem", "stream");
				                
				                FlurryAgent.logEvent(getString(R.string.flurry_video_introduction) + "_" + getString(com.drabeza.pdflibrary.R.string.app_name), flurryHash, true);

			      			} else {
			      				// The dialog cannot be cancelled by back or by tapping outside;
			      				// the OK button closes it.
			      				AlertDialog noNetworkDialog = new AlertDialog.Builder(getActivity())
			      					.setMessage(getActivity().getApplicationContext().getString(R.string.networkVideo))
			      					.setPositiveButton(getActivity().getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
			      						@Override
			      						public void onClick(DialogInterface dialog, int whichButton) {			      						
											//dismiss dialog
			      						}
			      					})
			      					.create();
			      				noNetworkDialog.setCancelable(false);
		      					noNetworkDialog.show();
			      			}
			      		}
			      	}
                });
            	
            	// Same header-aware copy as in onCreateView, so the presentation lesson is not
            	// listed twice.
            	ArrayList<Lesson> _allLessonsCopy = new ArrayList<Lesson>();
                _allLessonsCopy = (ArrayList<Lesson>)_allLessons.clone();
                // the first lesson is the presentation, shown in the header on tablets
                if(!(_allLessons.isEmpty())){
                     _allLessonsCopy.remove(0);
                }
                _lessonAdapter = new LessonTabletAdapter(getActivity(), _allLessonsCopy);
                _lessonsList.setAdapter(_lessonAdapter);
            } else {
            	// In portrait, every lesson, including the first, appears in the list.
            	_lessonAdapter = new LessonAdapter(getActivity(), _allLessons);
            	_lessonsList.setAdapter(_lessonAdapter);
            }

            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView always sets the adapter before onResume. Refreshing here lets the rows
        // re-read the current lesson objects when the user returns from another activity.
        _lessonAdapter.notifyDataSetChanged();
        // Invalidating the menu runs onPrepareOptionsMenu again, which redraws the count badge.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {

        // Position 0 is the current subject's title, so choosing it relaunches nothing.
        if (position != 0 || itemId != 0) {

            DBHelper dbHelper = DBHelper.getInstance(getActivity());
            // Positions are shifted by one against categoriesIds: position 2 maps to
            // categoriesIds[1], and its title is categoriesTitles[2].
            Category category = dbHelper.getMyCategory(categoriesIds[position - 1]);

            Intent lessonsListIntent = new Intent(getActivity(), LessonsActivity.class);
            // The file name "lessons_<id>.json" matches the assets file that updateContent reads
            // in the new activity.
            lessonsListIntent.putExtra("lesson", "lessons_" + categoriesIds[position - 1] + ".json");
            lessonsListIntent.putExtra("teacherName", category.getTeacher());
            lessonsListIntent.putExtra("subjectName", categoriesTitles[position]);
            lessonsListIntent.putExtra("subjectId", categoriesIds[position - 1]);
            lessonsListIntent.putExtra("numberExercisesToDo", category.getExercisesToDo());
            startActivity(lessonsListIntent);
            getActivity().overridePendingTransition(R.anim.animation_transition,
                    R.anim.animation_transition);
            // Finishing this activity means back does not return to the previous category.
            getActivity().finish();
        }

        return true;
    }
}
