/*
 * Binds each lesson of a course list to a row with watch, read and download buttons, and starts
 * whatever those buttons launch. getView reads the stored download state through DBHelper, styles
 * the row from the Lesson fields, and wires listeners that open VideoActivity, open
 * PDFReaderActivity or call DownloadService once a subscription check passes. DownloadListener
 * sends start, pause and stop intents to DownloadService and receives its progress through the two
 * DrabezaResultReceiver objects kept in each ViewHolder. When a video is watched or an ebook read,
 * the lesson is saved and the static helpers update the stored Category's progress and next
 * lesson. Download keys join the lesson id, a type tag and the list position, so every place that
 * builds or parses a key must use that same format.
 */
package com.drabeza.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.drabeza.android.activity.VideoActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Category;
import com.drabeza.android.data.Lesson;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.fragment.CarrierBillingWelcomeDialogFragment;
import com.drabeza.android.helper.DownloadManager;
import com.drabeza.android.helper.DownloadService;
import com.drabeza.android.helper.FilesControl;
import com.drabeza.android.helper.DrabezaResultReceiver;
import com.drabeza.android.utility.Utils;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.pdflibrary.activity.PDFReaderActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Deprecation warnings are suppressed for the whole adapter because it uses the one-argument
 * Resources.getColor and Resources.getDrawable and the PreferenceManager default preferences.
 */
@SuppressWarnings("deprecation")
public class LessonAdapter extends ArrayAdapter<Lesson> {

	/**
	 * This is the same list handed to the ArrayAdapter constructor, so changes made to a Lesson
	 * through _items are what notifyDataSetChanged redraws. Positions in this list are also built
	 * into download keys.
	 */
	private ArrayList<Lesson> _items = null;
	private LayoutInflater _inflater;
	private FragmentActivity _activity;
	/**
	 * Looks up files saved for offline use under keys such as "<id>vid<position>" and
	 * "<id>pdf<position>". A null from getFile means there is no local copy, and each playback and
	 * reading path tests for that before it falls back to the network.
	 */
	private FilesControl offlineController;
	/**
	 * A single static SDK handle shared by every adapter instance. It is used only to start a
	 * subscription purchase when billingWithGooglePlay is true.
	 */
	public static IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	/**
	 * Holds the SAVED_LESSONS preference value just read, so it can be written back one higher
	 * each time a download finishes.
	 */
	private int savedLessons;
	/**
	 * Subscription SKU from resources. Each click handler reloads it from the same string resource
	 * before its check.
	 */
	private String sku;
	/**
	 * These colour fields are set after the ArrayAdapter constructor has run, so getContext()
	 * already returns the application context here. Active colours mark a done or pressed button,
	 * inactive ones a pending button.
	 */
	private int inactiveViewColor = getContext().getResources().getColor(R.color.inactive_btn1_border_color);
	private int activeViewColor = getContext().getResources().getColor(R.color.active_btn1_border_color);
	private int activeButtonColor = getContext().getResources().getColor(R.color.active_btn1_color);
	private int inactiveButtonColor = getContext().getResources().getColor(R.color.inactive_btn1_color);
	/**
	 * Shared registry of download tasks. It is queried by key to learn whether a video or PDF
	 * download is active and to reattach a task to a row's receiver.
	 */
	private DownloadManager downloadManager;

	/**
	 * The ArrayAdapter is built on the application context, so activities started through
	 * getContext() need FLAG_ACTIVITY_NEW_TASK. The FragmentActivity is kept separately for
	 * dialogs, fragments, transitions and billing.
	 */
	public LessonAdapter(FragmentActivity fragmentActivity, ArrayList<Lesson> items) {
		super(fragmentActivity.getApplicationContext(), R.layout.layout_list_item_lesson, items);
		_items = items;
		_activity = fragmentActivity;
		_inflater = (LayoutInflater) fragmentActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		offlineController = new FilesControl(getContext(), FilesControl.Mode.INTERNAL, FilesControl.DataCacheDir.OFFLINE_FILES);
		savedLessons = 0;
		sku = _activity.getString(R.string.hermesSKU);
		downloadManager = DownloadManager.getInstance();
	}

	/**
	 * Rebuilds the whole row for the given position. The holder is reused across recycled rows, so
	 * each call replaces every listener with one that captures the current position, and sets each
	 * visual state on both sides of its condition so nothing from the previous lesson remains.
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and cached in the tag. The two result
		// receivers are created here too, so they belong to the row view and not to a lesson.
		if (convertView == null) {
			convertView = _inflater.inflate(R.layout.layout_list_item_lesson, parent, false);
			holder = new ViewHolder();
			holder.title = (RobotoLightTextView) convertView.findViewById(R.id.lessonTitle);
			holder.number = (RobotoRegularTextView) convertView.findViewById(R.id.lessonNumber);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.lessonThumbnail);
			holder.watchText = (RobotoLightTextView) convertView.findViewById(R.id.watchText);
			holder.readText = (RobotoLightTextView) convertView.findViewById(R.id.readText);
			holder.downText = (RobotoLightTextView) convertView.findViewById(R.id.downloadText);
			holder.downView = convertView.findViewById(R.id.downView);
			holder.readView = convertView.findViewById(R.id.readView);
			holder.watchView = convertView.findViewById(R.id.watchView);
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.videoLayout);
			holder.watchLayout = (LinearLayout) convertView.findViewById(R.id.watchLayout);
			holder.readLayout = (LinearLayout) convertView.findViewById(R.id.readLayout);
			holder.downLayout = (LinearLayout) convertView.findViewById(R.id.downLayout);
			holder.lessonMedal = (ImageView) convertView.findViewById(R.id.lessonMedal);
			holder.infoReadLayout = (LinearLayout) convertView.findViewById(R.id.infoReadLayout);
			holder.lessonLayout = (LinearLayout) convertView.findViewById(R.id.lessonLayout);
			holder.lessonLayout = (LinearLayout) convertView.findViewById(R.id.lessonDetailsLayout);
			holder.firstView = convertView.findViewById(R.id.firstView);
			holder.downReceiver = new DrabezaResultReceiver(new Handler());
			holder.pdfReceiver = new DrabezaResultReceiver(new Handler());

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Separate DownloadListener objects handle the click and the long click. Both register
		// themselves as the target of the same holder receivers, and the long-click listener,
		// created second, is the last to do so.
		holder.downText.setOnClickListener(new DownloadListener(position, holder));
		holder.downText.setOnLongClickListener(new DownloadListener(position, holder));

		// Letras que aparecerao no download
		Lesson myLesson = DBHelper.getInstance(getContext()).getMyLesson(_items.get(position).getId());
		// The download state comes from the stored copy of the lesson, not from _items, so it
		// reflects what DownloadListener last saved. Four values are handled: false, true, paused
		// and running. Any other value leaves the button as the recycled view last drew it.
		String auxDownload = myLesson.getDownloaded();

		if (auxDownload.equals("false")) {
			holder.downText.setText(getContext().getString(R.string.download));
			holder.downView.setBackgroundColor(inactiveViewColor);
			holder.downText.setBackgroundColor(inactiveButtonColor);
			holder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_baixar_aula), null, null, null);

		} else if (auxDownload.equals("true")) {
			holder.downText.setText(getContext().getString(R.string.downloaded));
			holder.downView.setBackgroundColor(activeViewColor);
			holder.downText.setBackgroundColor(activeButtonColor);
			holder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check), null, null, null);
		} else if (auxDownload.equals("paused")) {
			holder.downText.setText(getContext().getString(R.string.paused));
			holder.downView.setBackgroundColor(inactiveViewColor);
			holder.downText.setBackgroundColor(inactiveButtonColor);
			holder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_baixar_aula), null, null, null);
		} else if (auxDownload.equals("running")) {
			// A running lesson shows a percentage only while a matching task is still registered.
			// For example, id 42 at position 3 gives the keys "42vid3" and "42pdf3". The video
			// task is checked first, so a lesson fetching both files shows the video's progress.
			boolean ispdfDownloading = downloadManager.isTaskRunning(_items.get(position).getId() + "pdf" + position);
			if (downloadManager.isTaskRunning(_items.get(position).getId() + "vid" + position)) {
				DownloadService.DownloadTask task = downloadManager.getTask(_items.get(position).getId() + "vid" + position);
				if (task != null) {
					// Reattaching the task to this row's receiver sends later progress to the view
					// that now shows the lesson, even after scrolling has recycled rows.
					task.setTaskReceiver(holder.downReceiver);
					holder.downView.setBackgroundColor(inactiveViewColor);
					holder.downText.setBackgroundColor(inactiveButtonColor);
					holder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_pause_aula), null, null, null);
					// The percentage shown is the last value onReceiveResult stored on the Lesson;
					// it is not read from the task.
					holder.downText.setText(_items.get(position).getProgress() + "%");
				}
			} else if (ispdfDownloading) {
				DownloadService.DownloadTask task = downloadManager.getTask(_items.get(position).getId() + "pdf" + position);
				if (task != null) {
					task.setTaskReceiver(holder.pdfReceiver);
					holder.downView.setBackgroundColor(inactiveViewColor);
					holder.downText.setBackgroundColor(inactiveButtonColor);
					holder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_pause_aula), null, null, null);
					holder.downText.setText(_items.get(position).getProgress() + "%");
				}
			} else {
				// A stored running state with neither task registered is drawn exactly like a
				// paused download.
				holder.downText.setText(getContext().getString(R.string.paused));
				holder.downView.setBackgroundColor(inactiveViewColor);
				holder.downText.setBackgroundColor(inactiveButtonColor);
				holder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_baixar_aula), null, null, null);
			}
		}

		if (_items.get(position).getTitle() != null) {
			// Setando aula title
			holder.title.setText(_items.get(position).getTitle());
		}

		// Row 0 hides its number and detail layouts. Other rows show the lesson's own position
		// minus one, so a lesson with position 5 reads "AULA 4".
		if (position != 0) {
			holder.lessonLayout.setVisibility(TableLayout.VISIBLE);
			holder.infoReadLayout.setVisibility(TableLayout.VISIBLE);
			// Setando a posicao che a aula esta na lista de aulas
			holder.number.setText("AULA " + (_items.get(position).getPosition()-1));
			// Subscribers see no lock. Other users see a lock icon on any lesson whose account
			// type is not "free", which matches the gate the click handlers apply.
			if (Utils.isUserSubscribed(_activity, sku)) {
				holder.number.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				if (_items.get(position).getAccountType().equals("free")) {
					holder.number.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					holder.number.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.icn_lock), null);
				}
			}
		} else {
			holder.lessonLayout.setVisibility(TableLayout.GONE);
			holder.infoReadLayout.setVisibility(TableLayout.GONE);
		}

		// Setando medalha correta dependendo da categoria da aula
		if (_items.get(position).getFinished().equals("true")) {
			// A finished lesson shows a medal drawable named after its category; for example,
			// category id "3" gives "medal_3_aula". The detail layout weight drops from 5 to 4
			// with a 10 pixel left margin to make room for the medal.
			holder.lessonMedal.setVisibility(ImageView.VISIBLE);
			int medalId = getContext().getResources().getIdentifier("medal_" + _items.get(position).getCategoryId() + "_aula", "drawable", getContext().getPackageName());
			holder.lessonMedal.setImageDrawable(getContext().getResources().getDrawable(medalId));
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f);
			params.setMargins(10, 0, 0, 0);
			holder.lessonLayout.setLayoutParams(params);
		} else {
			// Unfinished lessons get weight 5 and default margins again, because the recycled view
			// may still carry the finished layout.
			holder.lessonMedal.setVisibility(ImageView.GONE);
			holder.lessonLayout.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 5f));
		}

		// Chequeando se a aula eh assistivel na Watchlist.
		String videoUrl = _items.get(position).getVideoStreamUrl();
		_items.get(position).getVideoDownloadUrl();

		// An empty stream URL hides the watch button and gives read and download a weight of 1.5
		// each. That keeps the total at 3, as with three buttons of weight 1. firstView is hidden
		// along with the watch button.
		if (videoUrl.equals("")) {
			holder.watchLayout.setVisibility(LinearLayout.GONE);
			holder.watchLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0f));
			holder.readLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f));
			holder.downLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f));
			holder.firstView.setVisibility(View.GONE);
		}

		else {
			// With a video, all three buttons take weight 1. The ebook block below may still hide
			// the read button and widen the other two.
			holder.watchLayout.setVisibility(LinearLayout.VISIBLE);
			holder.watchLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			holder.readLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			holder.downLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			holder.firstView.setVisibility(View.VISIBLE);

			// Atulizando estados da aula numa TextView da Watchlist.
			if (_items.get(position).getVideoWatched().equals("false")) {
				holder.watchText.setText(getContext().getString(R.string.watch));
				holder.watchView.setBackgroundColor(inactiveViewColor);
				holder.watchText.setBackgroundColor(inactiveButtonColor);
				holder.watchText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_play_aula), null, null, null);
			} else {
				holder.watchText.setText(getContext().getString(R.string.watched));
				holder.watchView.setBackgroundColor(activeViewColor);
				holder.watchText.setBackgroundColor(activeButtonColor);
				holder.watchText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check), null, null, null);
			}
			// Método que assiste ao video
			holder.watchText.setOnClickListener(new View.OnClickListener() {
				// The subscription gate runs first. A non-subscriber opening a lesson not marked
				// "free" is sent to a purchase: through the SDK when billingWithGooglePlay is
				// true, otherwise through the carrier billing dialog. Otherwise the first watch
				// plays the video and records progress, while a repeat watch only plays it.
				public void onClick(View view) {
					sku = _activity.getResources().getString(R.string.hermesSKU);
					String billingType = "subs";
					String developerPayload = _activity.getResources().getString(R.string.hermesDeveloperPayload);

					if (!Utils.isUserSubscribed(_activity, sku) && (!_items.get(position).getAccountType().equals("free"))) {
						if (_activity.getResources().getBoolean(R.bool.billingWithGooglePlay)) {
							hermesSDK.billingPurchase(_activity, sku, billingType, developerPayload);
						} else {
							FragmentManager fm = _activity.getSupportFragmentManager();
							CarrierBillingWelcomeDialogFragment dialogFragmentBillingWelcome = new CarrierBillingWelcomeDialogFragment();
							dialogFragmentBillingWelcome.show(fm, "fragment_billing_welcome");
						}
					} else {
						// A first watch prefers a local copy stored under the "<id>vid<position>"
						// key. Otherwise it streams the download URL, which is also passed as the
						// "download" extra. Each launch logs an analytics event tagged "local" or
						// "stream".
						if (_items.get(position).getVideoWatched().equals("false")) {
							_items.get(position).getVideoStreamUrl();
							String urlDownloadVideo = _items.get(position).getVideoDownloadUrl();
							// FLAG_ACTIVITY_NEW_TASK is required because the activity is started
							// from the application context, not from the FragmentActivity.
							Intent video = (new Intent(getContext(), VideoActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							// With network available, the lesson counts as watched whether it
							// plays from the local file or the stream. Without network it counts
							// only if a local file exists.
							if (Utils.isNetworkAvailable(getContext())) {
								if (offlineController.getFile(_items.get(position).getId() + "vid" + position) != null) {
									video.setData(Uri.parse(offlineController.getFile(_items.get(position).getId() + "vid" + position).getAbsolutePath()));
									getContext().startActivity(video);
									_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
									HashMap<String, String> myHash = new HashMap<String, String>();
									myHash.put("nome_aula", _items.get(position).getTitle());
									myHash.put("nome_disciplina", _items.get(position).getCategoryId());
									myHash.put("origem", "local");
									FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash);
								} else {
									video.setData(Uri.parse(urlDownloadVideo));
									video.putExtra("download", urlDownloadVideo);
									getContext().startActivity(video);
									_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
									HashMap<String, String> myHash = new HashMap<String, String>();
									myHash.put("nome_aula", _items.get(position).getTitle());
									myHash.put("nome_disciplina", _items.get(position).getCategoryId());
									myHash.put("origem", "stream");
									FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash);
								}
								// Atualizando informacao de qual aula o usuario
								// assistiu
								holder.watchText.setText(getContext().getString(R.string.watched));
								holder.watchView.setBackgroundColor(activeViewColor);
								holder.watchText.setBackgroundColor(activeButtonColor);
								holder.watchText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check), null, null, null);
								// The watched flag is set on the in-memory Lesson first, because
								// the finished test and the saves below read it from there.
								_items.get(position).setVideoWatched("true");
								// A lesson is finished when every material it has is done. With no
								// ebook, watching is enough; with an ebook, it must also have been
								// read. The lesson is saved before calculateNextLesson runs,
								// because that method reads the stored lesson list.
								if (_items.get(position).getEbook().equals("")) {
									_items.get(position).setFinished("true");
									holder.lessonMedal.setVisibility(ImageView.VISIBLE);
									// notifyDataSetChanged asks the list to rebind its rows. The
									// direct view updates next to it show the change on this row
									// straight away.
									notifyDataSetChanged();
									holder.number.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
									holder.lessonLayout.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f));
									DBHelper.getInstance(getContext()).saveMyLesson(_items.get(position));
									calculateNextLesson(getContext(), _items.get(position).getCategoryId());
								} else {
									if (_items.get(position).getEbookRead().equals("true")) {
										_items.get(position).setFinished("true");
										holder.lessonMedal.setVisibility(ImageView.VISIBLE);
										notifyDataSetChanged();
										holder.number.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
										TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f);
										params.setMargins(10, 0, 0, 0);
										holder.lessonLayout.setLayoutParams(params);
										DBHelper.getInstance(getContext()).saveMyLesson(_items.get(position));
										calculateNextLesson(getContext(), _items.get(position).getCategoryId());
									}
								}
								// Course progress grows by one share for each first watch. This
								// branch runs only while getVideoWatched was "false", so a replay
								// adds nothing. The lesson is saved again so the watched flag
								// persists even when the lesson is not finished yet.
								calculateCourseProgress(getContext(), _items.get(position).getCategoryId(), false);
								DBHelper.getInstance(getContext()).saveMyLesson(_items.get(position));
							} else {
								// Offline, only a stored file can be played. It counts as the
								// first watch exactly as in the online branch.
								if (offlineController.getFile(_items.get(position).getId() + "vid" + position) != null) {
									video.setData(Uri.parse(offlineController.getFile(_items.get(position).getId() + "vid" + position).getAbsolutePath()));
									getContext().startActivity(video);
									_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
									HashMap<String, String> myHash = new HashMap<String, String>();
									myHash.put("nome_aula", _items.get(position).getTitle());
									myHash.put("nome_disciplina", _items.get(position).getCategoryId());
									myHash.put("origem", "local");
									FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash);
									// Atualizando informacao de qual aula o
									// usuario assistiu
									holder.watchText.setText(getContext().getString(R.string.watched));
									holder.watchView.setBackgroundColor(activeViewColor);
									holder.watchText.setBackgroundColor(activeButtonColor);
									holder.watchText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check), null, null, null);
									_items.get(position).setVideoWatched("true");
									if (_items.get(position).getEbook().equals("")) {
										_items.get(position).setFinished("true");
										holder.lessonMedal.setVisibility(ImageView.VISIBLE);
										notifyDataSetChanged();
										holder.number.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
										holder.lessonLayout.setLayoutParams(new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f));
										DBHelper.getInstance(getContext()).saveMyLesson(_items.get(position));
										calculateNextLesson(getContext(), _items.get(position).getCategoryId());
									} else {
										if (_items.get(position).getEbookRead().equals("true")) {
											_items.get(position).setFinished("true");
											holder.lessonMedal.setVisibility(ImageView.VISIBLE);
											notifyDataSetChanged();
											holder.number.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
											TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f);
											params.setMargins(10, 0, 0, 0);
											holder.lessonLayout.setLayoutParams(params);
											DBHelper.getInstance(getContext()).saveMyLesson(_items.get(position));
											calculateNextLesson(getContext(), _items.get(position).getCategoryId());
										}
									}
									calculateCourseProgress(getContext(), _items.get(position).getCategoryId(), false);
									DBHelper.getInstance(getContext()).saveMyLesson(_items.get(position));
								} else {
									// Sem rede e sem arquivo local: avisa o usuario
									AlertDialog alertDialog = null;
									// Without network or a stored file, a message dialog appears
									// instead. Its button only dismisses it, and
									// setCancelable(false) means back does not.
									AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setMessage(getContext().getString(R.string.networkVideo)).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									alertDialog = builder.create();
									alertDialog.setCancelable(false);
									alertDialog.show();
									// The message view exists only after show(), so the text can
									// be centred only after that call.
									TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
									messageText.setGravity(Gravity.CENTER);
								}
							}
						} else {

							// A lesson already watched plays the stored file first and streams
							// only with network. Its progress and flags stay unchanged.
							_items.get(position).getVideoStreamUrl();
							String urlDownloadVideo = _items.get(position).getVideoDownloadUrl();
							Intent video = (new Intent(getContext(), VideoActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							if (offlineController.getFile(_items.get(position).getId() + "vid" + position) != null) {
								video.setData(Uri.parse(offlineController.getFile(_items.get(position).getId() + "vid" + position).getAbsolutePath()));
								getContext().startActivity(video);
								_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
								HashMap<String, String> myHash = new HashMap<String, String>();
								myHash.put("nome_aula", _items.get(position).getTitle());
								myHash.put("nome_disciplina", _items.get(position).getCategoryId());
								myHash.put("origem", "local");
								FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash);
							} else {
								if (Utils.isNetworkAvailable(getContext())) {
									video.setData(Uri.parse(urlDownloadVideo));
									video.putExtra("download", urlDownloadVideo);
									getContext().startActivity(video);
									_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
									HashMap<String, String> myHash = new HashMap<String, String>();
									myHash.put("nome_aula", _items.get(position).getTitle());
									myHash.put("nome_disciplina", _items.get(position).getCategoryId());
									myHash.put("origem", "stream");
									FlurryAgent.logEvent(getContext().getString(R.string.flurry_videoview) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash);
								} else {
									// Sem rede e sem arquivo local: avisa o usuario
									AlertDialog alertDialog = null;
									AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setMessage(getContext().getString(R.string.networkVideo)).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									alertDialog = builder.create();
									alertDialog.setCancelable(false);
									alertDialog.show();
									TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
									messageText.setGravity(Gravity.CENTER);
								}
							}
						}
					}
				}
			});

			// Mudando a cor do botão assistir caso tenha sido clicado ou não
			holder.watchText.setOnTouchListener(new View.OnTouchListener() {
				// Lights the button border while pressed, and restores the inactive colour on
				// release or cancel unless the video has been watched. Returning false leaves the
				// event unconsumed, so the click listener still runs.
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder.watchView.setBackgroundColor(activeViewColor);
						break;

					case MotionEvent.ACTION_UP:
						if (_items.get(position).getVideoWatched().equals("false")) {
							holder.watchView.setBackgroundColor(inactiveViewColor);
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						if (_items.get(position).getVideoWatched().equals("false")) {
							holder.watchView.setBackgroundColor(inactiveViewColor);
						}
						break;
					}
					return false;
				}
			});
		}

		// With an ebook, the read button is shown. The weights again total 3: 1.5 each for two
		// buttons, or 1 each for three.
		if (!_items.get(position).getEbook().equals("")) {

			holder.readLayout.setVisibility(LinearLayout.VISIBLE);

			if (videoUrl.equals("")) {
				holder.readLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f));
				holder.downLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f));
			} else {
				holder.readLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
				holder.watchLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
				holder.downLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
				holder.firstView.setVisibility(View.VISIBLE);
			}

			if (_items.get(position).getEbookRead().equals("false")) {
				holder.readView.setBackgroundColor(inactiveViewColor);
				holder.readText.setText(getContext().getResources().getString(R.string.read));
				holder.readText.setBackgroundColor(inactiveButtonColor);
				holder.readText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_ebook_aula), null, null, null);
			} else {
				holder.readView.setBackgroundColor(activeViewColor);
				holder.readText.setText(getContext().getResources().getString(R.string.readed));
				holder.readText.setBackgroundColor(activeButtonColor);
				holder.readText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check), null, null, null);
			}

			// Each bind creates a fresh MyReadListener that captures the current position and
			// holder.
			holder.readText.setOnClickListener(new MyReadListener(position, holder));

			// Mudando a cor do botão ler caso tenha sido clicado ou não
			holder.readText.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder.readView.setBackgroundColor(activeViewColor);
						break;

					case MotionEvent.ACTION_UP:
						if (_items.get(position).getEbookRead().equals("false")) {
							holder.readView.setBackgroundColor(inactiveViewColor);
						}
						break;

					case MotionEvent.ACTION_CANCEL:
						if (_items.get(position).getEbookRead().equals("false")) {
							holder.readView.setBackgroundColor(inactiveViewColor);
						}
						break;
					}
					return false;
				}
			});
		} else {
			// Without an ebook, the read button shrinks to zero size and watch and download take
			// 1.5 each. If a lesson has neither a video nor an ebook, the watch button is already
			// gone from the branch above, so only download is visible.
			holder.readLayout.setVisibility(LinearLayout.GONE);
			holder.readLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0f));
			holder.watchLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f));
			holder.downLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f));
			holder.firstView.setVisibility(View.GONE);
		}
		
		// The download border stays lit after release only when the state in _items is "true". The
		// states false, paused and running restore the inactive colour. DownloadListener keeps
		// those states in _items up to date.
		holder.downText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					holder.downView.setBackgroundColor(activeViewColor);
					break;

				case MotionEvent.ACTION_UP:
					if (_items.get(position).getDownloaded().equals("false") || _items.get(position).getDownloaded().equals("paused") || _items.get(position).getDownloaded().equals("running")) {
						holder.downView.setBackgroundColor(inactiveViewColor);
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					if (_items.get(position).getDownloaded().equals("false") || _items.get(position).getDownloaded().equals("paused") || _items.get(position).getDownloaded().equals("running")) {
						holder.downView.setBackgroundColor(inactiveViewColor);
					}
					break;
				}
				return false;
			}
		});

		// Rows with home "1" show a thumbnail for an introductory video, and "0" hides it. Any
		// other value leaves the visibility as the recycled view had it. The thumbnail click
		// listener is set whenever home is non-null.
		if (_items.get(position).getHome() != null) {
			if (_items.get(position).getHome().equals("1")) {
				holder.videoLayout.setVisibility(View.VISIBLE);
				String url = _items.get(position).getImageUrl();
				// The thumbnail is a bundled drawable whose name comes from the image URL: the
				// text between "mbs/" and ".jpg", prefixed with "t". So a URL ending
				// ".../mbs/12.jpg" maps to "t12".
				String name = "t" + url.substring(url.indexOf("mbs/") + 4, url.indexOf(".jpg"));
				int number = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
				holder.thumbnail.setImageDrawable(getContext().getResources().getDrawable(number));
			}
			if (_items.get(position).getHome().equals("0")) {
				holder.videoLayout.setVisibility(View.GONE);
			}

			// Método que assiste ao video introdutório.
			holder.thumbnail.setOnClickListener(new View.OnClickListener() {

				// Plays a bundled raw video when one matches the download URL. Otherwise it
				// streams the video when network is available, and failing that it shows the
				// network message.
				public void onClick(View v) {
					AlertDialog alertDialog = null;

					// The raw resource name is "bitrate" plus the text between the first "d/" and
					// "_bit" in the download URL, so ".../d/720_bit.mp4" gives "bitrate720".
					// getIdentifier returns 0 when no such resource exists, and that selects the
					// streaming branch.
					String bitrate = "bitrate" + _items.get(position).getVideoDownloadUrl().substring(_items.get(position).getVideoDownloadUrl().indexOf("d/") + 2, _items.get(position).getVideoDownloadUrl().indexOf("_bit"));
					int rawVideoId = getContext().getResources().getIdentifier(bitrate, "raw", getContext().getPackageName());
					if (rawVideoId != 0) {
						// An android.resource URI built from the package name and the numeric id
						// addresses the bundled file. It goes in the "rawPath" extra, not in the
						// intent data.
						String path = "android.resource://" + getContext().getPackageName() + "/" + rawVideoId;
						Intent video = (new Intent(getContext(), VideoActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						video.putExtra("rawPath", path);
						getContext().startActivity(video);
						_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
						HashMap<String, String> myHash = new HashMap<String, String>();
						myHash.put("nome_aula", _items.get(position).getTitle());
						myHash.put("nome_disciplina", _items.get(position).getCategoryId());
						myHash.put("origem", "local");
						// The final true asks FlurryAgent to log this as a timed event.
						FlurryAgent.logEvent(getContext().getString(R.string.flurry_video_introduction) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash, true);
					} else {
						if (Utils.isNetworkAvailable(getContext())) {
							_items.get(position).getVideoStreamUrl();
							String urlDownloadVideo = _items.get(position).getVideoDownloadUrl();
							Intent video = (new Intent(getContext(), VideoActivity.class)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							video.setData(Uri.parse(urlDownloadVideo));
							video.putExtra("download", urlDownloadVideo);
							getContext().startActivity(video);
							_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
							HashMap<String, String> myHash = new HashMap<String, String>();
							myHash.put("nome_aula", _items.get(position).getTitle());
							myHash.put("nome_disciplina", _items.get(position).getCategoryId());
							myHash.put("origem", "stream");
							FlurryAgent.logEvent(getContext().getString(R.string.flurry_video_introduction) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash, true);
						} else {
							// Sem rede: avisa o usuario
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setMessage(getContext().getString(R.string.networkVideo)).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alertDialog = builder.create();
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					}

				}
			});
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Count, item and id all come straight from _items, so a row's id is just its position.
		return _items.size();
	}

	@Override
	public Lesson getItem(int pos) {
		return _items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Handles the download button of one bound row and receives DownloadService results for it.
	 * The position and holder are fixed when the listener is built. Update and finish results are
	 * matched to this row by the position at the end of their key.
	 */
	public class DownloadListener implements View.OnLongClickListener, View.OnClickListener, DrabezaResultReceiver.IReceiver {
		private int downPosition;
		private ViewHolder viewHolder;
		public DrabezaResultReceiver downReceiver;
		public DrabezaResultReceiver pdfReceiver;

		/**
		 * Pointing both holder receivers at this listener sends it the results of whichever task
		 * is attached to them. That is how a recycled row starts receiving results for its new
		 * lesson.
		 */
		public DownloadListener(int position, ViewHolder holder) {
			this.downPosition = position;
			this.viewHolder = holder;
			downReceiver = viewHolder.downReceiver;
			downReceiver.setReceiver(DownloadListener.this);
			pdfReceiver = viewHolder.pdfReceiver;
			pdfReceiver.setReceiver(DownloadListener.this);
		}

		/**
		 * The "resourceId" string is read before the result code is examined, but it is parsed
		 * only for update and finish results.
		 */
		@Override
		public void onReceiveResult(int resultCode, Bundle resultData) {
			String sResourceId = resultData.getString("resourceId");

			// Progress is applied only while the lesson is still running and the key's trailing
			// position equals this row's position. A PDF update is dropped while the same lesson's
			// video task runs, so the row follows the video first. A percentage already on screen
			// is not written again.
			if (resultCode == DownloadService.PROGRESS_UPDATE) {
				int progress = resultData.getInt("progress");
				String tipo = "vid";
				if (sResourceId.contains("pdf")) {
					tipo = "pdf";
				}
				// The tag's first occurrence in the key marks where the position starts; "42vid3"
				// yields "3". Integer.parseInt throws NumberFormatException if the text after the
				// tag is not a number.
				if (_items.get(Integer.parseInt(sResourceId.substring(sResourceId.indexOf(tipo) + 3))).getDownloaded().equals("running")) {
					if (sResourceId.substring(sResourceId.indexOf(tipo) + 3).equals("" + downPosition)) {
						if (!sResourceId.contains("pdf") || !downloadManager.isTaskRunning(sResourceId.replace("pdf", "vid"))) {
							if (!viewHolder.downText.getText().toString().equals(progress + "%")) {
								_items.get(Integer.parseInt(sResourceId.substring(sResourceId.indexOf(tipo) + 3))).setProgress(progress);
								// The percentage is stored on the Lesson so getView can show it
								// again after the row is rebound.
								viewHolder.downText.setText(progress + "%");
							}
						}
					}
				}
			} else if (resultCode == DownloadService.PROGRESS_START) {
				// A start result resets the label to 0% and rebinds the list.
				viewHolder.downText.setText("0" + "%");
				notifyDataSetChanged();
			} else if (resultCode == DownloadService.PROGRESS_FINISHED) {
				// A finished PDF is ignored while the same lesson's video task is still running. A
				// finished video is always processed. The row's views change only when the key's
				// position is this row's, but the Lesson at the key's position is always marked
				// downloaded, counted in SAVED_LESSONS and saved.
				if (sResourceId.contains("pdf") && downloadManager.isTaskRunning(sResourceId.replace("pdf", "vid"))) {
					System.out.println(sResourceId + " finalizou com video a sacar.saiu");
				} else {
					String tipoFim = sResourceId.contains("pdf") ? "pdf" : "vid";
					int donePosition = Integer.parseInt(sResourceId.substring(sResourceId.indexOf(tipoFim) + 3));
					if (donePosition == downPosition) {
						viewHolder.downView.setBackgroundColor(activeViewColor);
						viewHolder.downText.setBackgroundColor(activeButtonColor);
						viewHolder.downText.setText(getContext().getString(R.string.downloaded));
						viewHolder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check), null, null, null);
					}
					_items.get(donePosition).setDownloaded("true");
					// SAVED_LESSONS in the default shared preferences counts finished downloads.
					// commit() writes synchronously on the current thread.
					savedLessons = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("SAVED_LESSONS", 0);
					PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("SAVED_LESSONS", savedLessons + 1).commit();
					DBHelper.getInstance(getContext()).saveMyLesson(_items.get(donePosition));
				}
			}
			// Cancel and pause are separate ifs after the chain above, and each reacts only to its
			// own code. Pause also removes the long-click listener from this row's button until
			// the next bind sets it again.
			if (resultCode == DownloadService.PROGRESS_CANCELED) {
				viewHolder.downText.setText(getContext().getString(R.string.download));
				viewHolder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_baixar_aula), null, null, null);
			}
			if (resultCode == DownloadService.PROGRESS_PAUSED) {
				viewHolder.downText.setText(getContext().getString(R.string.paused));
				viewHolder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_baixar_aula), null, null, null);
				viewHolder.downText.setOnLongClickListener(null);
				// Storing "paused" makes the next click resume the download instead of starting
				// it.
				_items.get(downPosition).setDownloaded("paused");
				DBHelper.getInstance(getContext()).saveMyLesson(_items.get(downPosition));
			}
		}

		/**
		 * Logs the click and applies the same subscription gate as playback, then acts on the
		 * lesson's state. "false" starts a download, "running" pauses it and "paused" resumes it.
		 * "true" leads only to the final rebind.
		 */
		public void onClick(View v) {
			HashMap<String, String> myHash = new HashMap<String, String>();
			myHash.put("nome_aula", _items.get(downPosition).getTitle());
			FlurryAgent.logEvent(getContext().getString(R.string.flurry_downloaded_lesson) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash);

			sku = _activity.getResources().getString(R.string.hermesSKU);
			String billingType = "subs";
			String developerPayload = _activity.getResources().getString(R.string.hermesDeveloperPayload);
			if (!Utils.isUserSubscribed(_activity, sku) && (!_items.get(downPosition).getAccountType().equals("free"))) {
				if (_activity.getResources().getBoolean(R.bool.billingWithGooglePlay)) {
					hermesSDK.billingPurchase(_activity, sku, billingType, developerPayload);
				} else {
					FragmentManager fm = _activity.getSupportFragmentManager();
					CarrierBillingWelcomeDialogFragment dialogFragmentBillingWelcome = new CarrierBillingWelcomeDialogFragment();
					dialogFragmentBillingWelcome.show(fm, "fragment_billing_welcome");
				}
				return;
			} else {
				// The state is set to "running" and saved before the service starts, so a rebind
				// during the download already shows the row as running.
				if (_items.get(downPosition).getDownloaded().equals("false")) {
					if (Utils.isNetworkAvailable(getContext())) {
						_items.get(downPosition).setDownloaded("running");
						DBHelper.getInstance(getContext()).saveMyLesson(_items.get(downPosition));
						String resourceId = "";
						String pdfId = "";
						Intent intent = new Intent(getContext(), DownloadService.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// Which files are fetched depends on the lesson. Video only when there is
						// no ebook, PDF only when the video download URL is empty, and both
						// otherwise, with the video as the main resource and the PDF under its own
						// key.
						if (_items.get(downPosition).getEbook().equals("")) {
							intent.putExtra("url", _items.get(downPosition).getVideoDownloadUrl());
							resourceId = _items.get(downPosition).getId() + "vid" + downPosition;
						} else if (_items.get(downPosition).getVideoDownloadUrl().equals("")) {
							intent.putExtra("url", _items.get(downPosition).getEbook());
							resourceId = _items.get(downPosition).getId() + "pdf" + downPosition;
						} else {
							intent.putExtra("url", _items.get(downPosition).getVideoDownloadUrl());
							intent.putExtra("urlPDF", _items.get(downPosition).getEbook());
							pdfId = _items.get(downPosition).getId() + "pdf" + downPosition;
							resourceId = _items.get(downPosition).getId() + "vid" + downPosition;
						}
						// The receivers travel in the intent so the service can report back to
						// this row. The PDF id is added only when no PDF is stored offline, so a
						// stored PDF is not fetched again.
						intent.putExtra("receiver", downReceiver);
						intent.putExtra("pdfReceiver", pdfReceiver);
						intent.putExtra("resourceId", resourceId);
						if (!pdfId.equals("")) {
							if (offlineController.getFile(_items.get(downPosition).getId() + "pdf" + downPosition) == null) {
								intent.putExtra("pdfId", pdfId);
								intent.putExtra("pdfReceiver", pdfReceiver);
							}
						}
						// The action string tells DownloadService to start. Pause and stop below
						// send similar extras with other actions.
						intent.setAction("action_start_download");
						getContext().startService(intent);
						// The label keeps its text until PROGRESS_START sets 0%; only the colours
						// and the pause icon change here.
						viewHolder.downView.setBackgroundColor(inactiveViewColor);
						viewHolder.downText.setBackgroundColor(inactiveButtonColor);
						viewHolder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_pause_aula), null, null, null);
					} else {
						AlertDialog alertDialog = null;
						AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setMessage(getContext().getString(R.string.networkLesson)).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDialog = builder.create();
						alertDialog.setCancelable(false);
						alertDialog.show();
						TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
					}
				} else if (_items.get(downPosition).getDownloaded().equals("running")) {

					// Pausing sends the same keys with "action_pause_download" and changes the
					// label at once. The state becomes "paused" only when the service reports
					// PROGRESS_PAUSED.
					String resourceId = "";
					String pdfId = "";
					Intent intent = new Intent(getContext(), DownloadService.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					if (_items.get(downPosition).getEbook().equals("")) {
						intent.putExtra("url", _items.get(downPosition).getVideoDownloadUrl());
						resourceId = _items.get(downPosition).getId() + "vid" + downPosition;
					} else if (_items.get(downPosition).getVideoDownloadUrl().equals("")) {
						intent.putExtra("url", _items.get(downPosition).getEbook());
						resourceId = _items.get(downPosition).getId() + "pdf" + downPosition;
					} else {
						intent.putExtra("url", _items.get(downPosition).getVideoDownloadUrl());
						intent.putExtra("urlPDF", _items.get(downPosition).getEbook());
						resourceId = _items.get(downPosition).getId() + "vid" + downPosition;
						pdfId = _items.get(downPosition).getId() + "pdf" + downPosition;
					}
					if (!pdfId.equals("")) {
						intent.putExtra("pdfId", pdfId);
					}
					intent.putExtra("receiver", downReceiver);
					intent.putExtra("pdfReceiver", pdfReceiver);
					intent.putExtra("resourceId", resourceId);
					intent.setAction("action_pause_download");
					getContext().startService(intent);
					viewHolder.downText.setText(getContext().getString(R.string.paused));
					viewHolder.downView.setBackgroundColor(inactiveViewColor);
					viewHolder.downText.setBackgroundColor(inactiveButtonColor);
					viewHolder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_baixar_aula), null, null, null);
				} else if (_items.get(downPosition).getDownloaded().equals("paused")) {

					// Resuming needs network, just like a fresh start. Unlike the start path, it
					// adds the PDF id whether or not a local PDF exists.
					if (Utils.isNetworkAvailable(getContext())) {
						_items.get(downPosition).setDownloaded("running");
						DBHelper.getInstance(getContext()).saveMyLesson(_items.get(downPosition));
						String resourceId = "";
						String pdfId = "";
						Intent intent = new Intent(getContext(), DownloadService.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						if (_items.get(downPosition).getEbook().equals("")) {
							resourceId = _items.get(downPosition).getId() + "vid" + downPosition;
							intent.putExtra("url", _items.get(downPosition).getVideoDownloadUrl());
						} else if (_items.get(downPosition).getVideoDownloadUrl().equals("")) {
							resourceId = _items.get(downPosition).getId() + "pdf" + downPosition;
							intent.putExtra("url", _items.get(downPosition).getEbook());
						} else {
							resourceId = _items.get(downPosition).getId() + "vid" + downPosition;
							intent.putExtra("url", _items.get(downPosition).getVideoDownloadUrl());
							intent.putExtra("urlPDF", _items.get(downPosition).getEbook());
							pdfId = _items.get(downPosition).getId() + "pdf" + downPosition;
						}
						if (!pdfId.equals("")) {
							intent.putExtra("pdfReceiver", pdfReceiver);
							intent.putExtra("pdfId", pdfId);
						}
						intent.putExtra("receiver", downReceiver);
						intent.putExtra("resourceId", resourceId);
						intent.setAction("action_start_download");
						getContext().startService(intent);

						// On resume only the icon changes; the label updates with the next
						// progress result.
						viewHolder.downText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_pause_aula), null, null, null);
					} else {
						AlertDialog alertDialog = null;
						AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setMessage(getContext().getString(R.string.networkLesson)).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertDialog = builder.create();
						alertDialog.setCancelable(false);
						alertDialog.show();
						TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
					}
				}
				// Rebinding after any state change lets getView re-read the stored state and
				// reattach running tasks.
				notifyDataSetChanged();
			}
		}

		/**
		 * A long press on a running or paused download asks for confirmation. If confirmed, it
		 * sends "action_stop_download" for the main key only and stores the state as "false".
		 * Returning true consumes the press, so no click follows.
		 */
		public boolean onLongClick(View v) {
			if (_items.get(downPosition).getDownloaded().equals("running") || _items.get(downPosition).getDownloaded().equals("paused")) {
				AlertDialog stopDialog = new AlertDialog.Builder(_activity).setTitle(getContext().getString(com.drabeza.pdflibrary.R.string.app_name)).setIcon(R.drawable.icn_concursos_action_bar).setMessage(getContext().getString(R.string.stopDownload)).setPositiveButton(getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						String resourceId = "";

						Intent intent = new Intent(getContext(), DownloadService.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						if (_items.get(downPosition).getEbook().equals("")) {
							intent.putExtra("url", _items.get(downPosition).getVideoDownloadUrl());
							resourceId = _items.get(downPosition).getId() + "vid" + downPosition;
						} else if (_items.get(downPosition).getVideoDownloadUrl().equals("")) {
							intent.putExtra("url", _items.get(downPosition).getEbook());
							resourceId = _items.get(downPosition).getId() + "pdf" + downPosition;
						} else {
							// For a lesson with both files, only the video key and URL go with the
							// stop request.
							intent.putExtra("url", _items.get(downPosition).getVideoDownloadUrl());
							resourceId = _items.get(downPosition).getId() + "vid" + downPosition;
						}
						intent.putExtra("receiver", downReceiver);
						intent.putExtra("resourceId", resourceId);
						intent.setAction("action_stop_download");
						getContext().startService(intent);
						viewHolder.downText.setText(getContext().getString(R.string.download));
						// The state returns to "false" as soon as the stop is sent, so the next
						// click starts the download again.
						_items.get(downPosition).setDownloaded("false");
						DBHelper.getInstance(getContext()).saveMyLesson(_items.get(downPosition));
					}
				}).setNegativeButton(getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

				stopDialog.show();
				return true;
			}
			// Other states leave the long press unconsumed, so the click listener can also run
			// on release.
			return false;
		}
	}

	/**
	 * Opens the lesson's ebook in PDFReaderActivity for one bound row, after the same subscription
	 * gate the other buttons use.
	 */
	public class MyReadListener implements View.OnClickListener {
		private int readPosition;
		private ViewHolder viewHolder;

		public MyReadListener(int position, ViewHolder holder) {
			this.readPosition = position;
			this.viewHolder = holder;

		}

		public void onClick(View v) {
			HashMap<String, String> myHash = new HashMap<String, String>();
			myHash.put("nome_disciplina", _items.get(readPosition).getCategoryId());
			FlurryAgent.logEvent(getContext().getString(R.string.flurry_open_ebook) + " " + getContext().getString(com.drabeza.pdflibrary.R.string.app_name), myHash, true);


			Utils.isUserSubscribed(_activity, _activity.getResources().getString(R.string.hermesSKU));
			sku = _activity.getResources().getString(R.string.hermesSKU);
			String billingType = "subs";
			String developerPayload = _activity.getResources().getString(R.string.hermesDeveloperPayload);

			if (!Utils.isUserSubscribed(_activity, sku) && (!_items.get(readPosition).getAccountType().equals("free"))) {
				if (_activity.getResources().getBoolean(R.bool.billingWithGooglePlay)) {
					hermesSDK.billingPurchase(_activity, sku, billingType, developerPayload);
				} else {
					FragmentManager fm = _activity.getSupportFragmentManager();
					CarrierBillingWelcomeDialogFragment dialogFragmentBillingWelcome = new CarrierBillingWelcomeDialogFragment();
					dialogFragmentBillingWelcome.show(fm, "fragment_billing_welcome");
				}
				return;
			} else {
				// A first read prefers a stored PDF when online, and offline it needs one.
				// Reopening an ebook already read uses the stored file, or else the ebook URL,
				// without checking the network.
				if (_items.get(readPosition).getEbookRead().equals("false")) {

					if (Utils.isNetworkAvailable(getContext())) {

						String path = "";

						if (offlineController.getFile(_items.get(readPosition).getId() + "pdf" + readPosition) == null) {
							path = _items.get(readPosition).getEbook();
						} else {
							path = offlineController.getFile(_items.get(readPosition).getId() + "pdf" + readPosition).getPath();
						}

						Intent intent = new Intent(getContext(), PDFReaderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putString("FilePath", path);
						intent.putExtras(bundle);
						getContext().startActivity(intent);
						_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);

						// The read flag is set at once, but the button restyle and the finished
						// check run one second later on a Handler. By then the save below has
						// already stored the read flag.
						_items.get(readPosition).setEbookRead("true");
						new Handler().postDelayed(new Runnable() {
							public void run() {
								viewHolder.readView.setBackgroundColor(activeViewColor);
								viewHolder.readText.setText(getContext().getResources().getString(R.string.readed));
								viewHolder.readText.setBackgroundColor(activeButtonColor);
								viewHolder.readText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check), null, null, null);
								// Reading finishes the lesson when it has no video stream, or when
								// its video was already watched. The lesson is then saved and the
								// next lesson recalculated.
								if (_items.get(readPosition).getVideoStreamUrl().equals("")) {
									_items.get(readPosition).setFinished("true");
									viewHolder.lessonMedal.setVisibility(ImageView.VISIBLE);
									notifyDataSetChanged();
									TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f);
									params.setMargins(10, 0, 0, 0);
									viewHolder.lessonLayout.setLayoutParams(params);
									DBHelper.getInstance(getContext()).saveMyLesson(_items.get(readPosition));
									calculateNextLesson(getContext(), _items.get(readPosition).getCategoryId());
								} else {
									if (_items.get(readPosition).getVideoWatched().equals("true")) {
										_items.get(readPosition).setFinished("true");
										viewHolder.lessonMedal.setVisibility(ImageView.VISIBLE);
										notifyDataSetChanged();
										TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f);
										params.setMargins(10, 0, 0, 0);
										viewHolder.lessonLayout.setLayoutParams(params);
										DBHelper.getInstance(getContext()).saveMyLesson(_items.get(readPosition));
										calculateNextLesson(getContext(), _items.get(readPosition).getCategoryId());
									}
								}
							}
						}, 1 * 1000);

						// Course progress gains one share for each first read, just as for a first
						// watch.
						calculateCourseProgress(getContext(), _items.get(readPosition).getCategoryId(), false);
						DBHelper.getInstance(getContext()).saveMyLesson(_items.get(readPosition));

					} else {
						// Offline, a first read is possible only from a stored PDF, and it is
						// counted the same way.
						if (offlineController.getFile(_items.get(readPosition).getId() + "pdf" + readPosition) != null) {
							String pdfPath = offlineController.getFile(_items.get(readPosition).getId() + "pdf" + readPosition).getPath();
							Intent intent = new Intent(getContext(), PDFReaderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Bundle bundle = new Bundle();
							bundle.putString("FilePath", pdfPath);
							intent.putExtras(bundle);
							getContext().startActivity(intent);
							_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);

							_items.get(readPosition).setEbookRead("true");
							new Handler().postDelayed(new Runnable() {
								public void run() {
									viewHolder.readView.setBackgroundColor(activeViewColor);
									viewHolder.readText.setText(getContext().getResources().getString(R.string.readed));
									viewHolder.readText.setBackgroundColor(activeButtonColor);
									viewHolder.readText.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.icn_check), null, null, null);
									if (_items.get(readPosition).getVideoStreamUrl().equals("")) {
										_items.get(readPosition).setFinished("true");
										viewHolder.lessonMedal.setVisibility(ImageView.VISIBLE);
										notifyDataSetChanged();
										TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f);
										params.setMargins(10, 0, 0, 0);
										viewHolder.lessonLayout.setLayoutParams(params);
										DBHelper.getInstance(getContext()).saveMyLesson(_items.get(readPosition));
										calculateNextLesson(getContext(), _items.get(readPosition).getCategoryId());
									} else {
										if (_items.get(readPosition).getVideoWatched().equals("true")) {
											_items.get(readPosition).setFinished("true");
											viewHolder.lessonMedal.setVisibility(ImageView.VISIBLE);
											notifyDataSetChanged();
											TableLayout.LayoutParams params = new TableLayout.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 4f);
											params.setMargins(10, 0, 0, 0);
											viewHolder.lessonLayout.setLayoutParams(params);
											DBHelper.getInstance(getContext()).saveMyLesson(_items.get(readPosition));
											calculateNextLesson(getContext(), _items.get(readPosition).getCategoryId());
										}
									}
								}
							}, 1 * 1000);

							calculateCourseProgress(getContext(), _items.get(readPosition).getCategoryId(), false);
							DBHelper.getInstance(getContext()).saveMyLesson(_items.get(readPosition));

						} else {
							AlertDialog alertDialog = null;
							AlertDialog.Builder builder = new AlertDialog.Builder(_activity).setMessage(getContext().getString(R.string.networkEbook)).setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alertDialog = builder.create();
							alertDialog.setCancelable(false);
							alertDialog.show();
							TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
							messageText.setGravity(Gravity.CENTER);
						}
					}
				} else {
					// An ebook already read opens again without touching progress or flags.
					String path = "";
					if (offlineController.getFile(_items.get(readPosition).getId() + "pdf" + readPosition) != null) {
						path = offlineController.getFile(_items.get(readPosition).getId() + "pdf" + readPosition).getPath();
					} else {
						path = _items.get(readPosition).getEbook();
					}
					Intent intent = new Intent(getContext(), PDFReaderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("FilePath", path);
					intent.putExtras(bundle);
					getContext().startActivity(intent);
					_activity.overridePendingTransition(R.anim.animation_transition, R.anim.animation_transition);
				}
			}
		}
	}

	/**
	 * Adds one share of a 100-point course to the stored progress of the category named by the
	 * title parameter; the callers here pass a category id. Videos and ebooks share 90 points and
	 * exercises share 10, and the material count is ebooks plus videos minus one. So 4 ebooks and
	 * 7 videos give 10 items worth 9 each, and 20 questions give 0.5 per exercise. An exercise
	 * also lowers exercisesToDo by one. The stored counts are parsed with Integer.parseInt, which
	 * throws NumberFormatException for non-numeric text.
	 */
	public static void calculateCourseProgress(Context context, String title, boolean exercise) {
		Category category = DBHelper.getInstance(context).getMyCategory(title);
		int exercisesToDo = category.getExercisesToDo();
		int numberOfExercises = Integer.parseInt(category.getNumberQuestions());
		int numberOfEbooks = Integer.parseInt(category.getNumberEbooks());
		int numberOfVideos = Integer.parseInt(category.getNumberVideos());
		float numberOfWorkOnDoc = ((numberOfEbooks + numberOfVideos) - 1);
		float workPerCategory = 90f / numberOfWorkOnDoc;
		float workPerExercise = 10f / numberOfExercises;

		float progress = Float.valueOf(category.getProgress());

		if (exercise) {
			progress = progress + workPerExercise;
			exercisesToDo = exercisesToDo - 1;
			category.setExercisesToDo(exercisesToDo);
		} else {
			progress = progress + workPerCategory;
		}
		category.setProgress(progress);

		DBHelper.getInstance(context).saveMyCategory(category);
	}

	/**
	 * Stores the title of the first unfinished lesson, in the order getListOfLessons returns them,
	 * as the category's next lesson. The first entry is skipped, just as getView hides the details
	 * of row 0. If every remaining lesson is finished, nothing is saved. remove(0) requires at
	 * least one stored lesson.
	 */
	public static void calculateNextLesson(Context context, String category) {
		Category cat = DBHelper.getInstance(context).getMyCategory(category);

		ArrayList<Lesson> lessons = DBHelper.getInstance(context).getListOfLessons(category);
		lessons.remove(0);

		for (Lesson less : lessons) {
			// The finished flag is compared with the string "false", so lessons with any other
			// value are passed over.
			if (less.getFinished().equals("false")) {
				String lessonTitle = less.getTitle();
				cat.setNextLesson(lessonTitle);
				DBHelper.getInstance(context).saveMyCategory(cat);
				break;
			}
		}

	}

	/**
	 * Caches one row's views together with its two result receivers. The receivers belong to the
	 * row view, so they are reused for whichever lesson the row shows next.
	 */
	static class ViewHolder {
		RobotoLightTextView title;
		RobotoRegularTextView number;
		ImageView thumbnail;
		RobotoLightTextView watchText;
		RobotoLightTextView readText;
		RobotoLightTextView downText;
		View downView;
		View readView;
		View watchView;
		View firstView;
		ImageView lessonMedal;
		LinearLayout downLayout;
		LinearLayout readLayout;
		LinearLayout watchLayout;
		LinearLayout infoReadLayout;
		LinearLayout lessonLayout;
		RelativeLayout videoLayout;
		DrabezaResultReceiver downReceiver;
		DrabezaResultReceiver pdfReceiver;
	}
}
