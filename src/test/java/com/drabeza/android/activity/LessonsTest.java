/*
 * Robolectric tests that drive LessonsActivity through intents built like the category screen's,
 * reading the list's rows, the stored Lesson records and the intents the app starts. setUp resets
 * the database, download and billing singletons and seeds the categories, so every test begins
 * from the same state. Download tests go through the app: a click records a start or pause
 * command, deliverToService hands it to one DownloadService instance, and waitUntil polls the
 * database and DownloadManager while the transfer from ContentServer runs on other threads. Each
 * test that starts ContentServer relies on tearDown to stop it.
 */
package com.drabeza.android.activity;

import static com.drabeza.android.activity.MainScreenTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import android.view.View;

import com.drabeza.android.concursos.R;
import com.drabeza.android.data.Lesson;
import com.drabeza.android.dataaccess.DBHelper;
import com.drabeza.android.fragment.CarrierBillingWelcomeDialogFragment;
import com.drabeza.android.fragment.CategoriesFragment;
import com.drabeza.android.helper.DownloadManager;
import com.drabeza.android.helper.DownloadService;
import com.drabeza.hermes.sdk.impl.StandInHermesSDK;
import com.drabeza.pdflibrary.activity.PDFReaderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import stubs.server.ContentServer;

/**
 * The lessons of a category: listed from assets/lessons_<id>.json, a free lesson's video and
 * ebook, its download through DownloadService from the content-server replacement (pause,
 * resume, no space), and the lock on lessons that aren't free.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

	private static final String VIDEO = "http://apps.vendor.example/concursos/videos/d/aula_bit500.mp4";
	private static final String EBOOK = "http://apps.vendor.example/concursos/ebooks/apostila.pdf";
	/**
	 * Local file that the content server serves under the video's path, used to compare downloaded
	 * bytes; the relative path resolves against the test's working directory.
	 */
	private static final File VIDEO_FILE = new File("stubs/data/apps.vendor.example/concursos/videos/d/aula_bit500.mp4");

	private Context app;
	/**
	 * Kept across deliverToService calls so that a pause command reaches the same service instance
	 * that runs the download; JUnit builds a new test object per test, so it starts null each
	 * time.
	 */
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() {
		// Cached singletons are cleared next so a database, download queue or paid state from one
		// test cannot leak into the following one.
		app = RuntimeEnvironment.getApplication();
		// Dropping the cached DBHelper makes the next getInstance build a fresh helper for this
		// test's application.
		ReflectionHelpers.setStaticField(DBHelper.class, "INSTANCE", null);
		// Tasks left queued would keep DownloadManager.isEmpty false and break the download waits.
		DownloadManager.clearTasks();
		// Undoes a setPaid from the subscription test so the other tests see the lock again.
		StandInHermesSDK.reset();
		// a banner timer left running by an earlier test would tick into this one
		ReflectionHelpers.callStaticMethod(CategoriesFragment.class, "stopTimer");
		// room for the downloads (Robolectric's file systems report no free space otherwise)
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
		// a user comes from the main screen, which seeds the categories
		Robolectric.buildActivity(CategoriesActivity.class).setup();
		// idle is called after every activity setup in this class, and inside waitUntil's loop.
		idle();
	}

	@After
	public void tearDown() {
		// Called after every test, including those that never started the server.
		ContentServer.stop();
	}

	/**
	 * Extras carry the names LessonsActivity reads; the lesson extra names the asset, for example
	 * category "2" gives "lessons_2.json".
	 */
	private LessonsActivity open(String categoryId, String name, String teacher) {
		Intent intent = new Intent(app, LessonsActivity.class);
		intent.putExtra("lesson", "lessons_" + categoryId + ".json");
		intent.putExtra("teacherName", teacher);
		intent.putExtra("subjectName", name);
		intent.putExtra("subjectId", categoryId);
		// Fixed count passed along; none of these tests checks it.
		intent.putExtra("numberExercisesToDo", 10);
		LessonsActivity activity = Robolectric.buildActivity(LessonsActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static ListView list(LessonsActivity activity) {
		return (ListView) activity.findViewById(R.id.lessonsList);
	}

	/** The row the list shows now for a lesson position (rows are rebound as states change). */
	private static View row(LessonsActivity activity, int position) {
		ListView list = list(activity);
		// ShadowListView.populateItems creates the children, which Robolectric doesn't lay out on
		// its own, and rebinds them to the current lesson states.
		shadowOf(list).populateItems();
		// Child index counts headers and subtracts scrolling; with one header and nothing
		// scrolled, lesson position 1 is child 2.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Lesson stored(String id) {
		// Download and watch states are stored as strings ("true", "false", "running", "paused"),
		// which is why the tests compare text.
		return DBHelper.getInstance(app).getMyLesson(id);
	}

	/** Runs the service on the next start command the app sent, keeping one service instance. */
	private Intent deliverToService() {
		// Takes the oldest start intent the app recorded and removes it, so each call consumes one
		// command and an empty queue fails the assertion.
		Intent command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(command);
		// The service is created once; later commands, such as pause, go to the instance already
		// downloading.
		if (service == null) {
			service = Robolectric.buildService(DownloadService.class, command).create();
		}
		// Start id is always 1; the service gets the command directly instead of through a real
		// start.
		service.get().onStartCommand(command, 0, 1);
		return command;
	}

	private static void waitUntil(Check check) throws Exception {
		// At most 1000 polls 10 ms apart, about ten seconds, running the main looper each time so
		// callbacks the download threads posted take effect.
		for (int i = 0; i < 1000 && !check.done(); i++) {
			Thread.sleep(10);
			idle();
		}
		// Fails the test if the condition never held within the limit.
		assertTrue(check.done());
	}

	/**
	 * done may throw, so conditions can read files or the database without wrapping exceptions.
	 */
	interface Check {
		boolean done() throws Exception;
	}

	@Test
	public void lessonsOfACategoryAreListedWithTheirTeacherAndCategorySwitcher() {
		LessonsActivity activity = open("1", "Português", "Ana Paula Ribeiro");
		ListView list = list(activity);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Four entries, the presentation at position 0 and three lessons; the database holds the
		// same four.
		assertEquals(4, adapter.getWrappedAdapter().getCount());
		assertEquals("Apresentação de Português", text(row(activity, 0), R.id.lessonTitle));
		assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.videoLayout).getVisibility());
		assertEquals("AULA 1", text(row(activity, 1), R.id.lessonNumber));
		assertEquals("Interpretação de texto", text(row(activity, 1), R.id.lessonTitle));
		assertEquals("Assistir", text(row(activity, 1), R.id.watchText));
		assertEquals("Baixar", text(row(activity, 1), R.id.downloadText));
		assertEquals(4, DBHelper.getInstance(app).getListOfLessons("1").size());

		// the teacher below the list, and the exercises of the category
		View footer = list.getChildAt(list.getChildCount() - 1);
		// The teacher footer only becomes a child once the list is scrolled to the last adapter
		// position and repopulated.
		list.setSelection(adapter.getCount() - 1);
		shadowOf(list).populateItems();
		footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals("Ana Paula Ribeiro", text(footer, R.id.specName));
		footer.findViewById(R.id.exercisesButton).performClick();
		Intent exercises = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExercisesBriefingActivity.class.getName(), exercises.getComponent().getClassName());
		assertEquals("1", exercises.getStringExtra("subjectId"));

		// the action bar's list switches to another category: [Português, Português, Matemática, Direito]
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(4, bar.getNavigationItemCount());
		// Index 2 of that list is the first entry of another category, so switching starts a new
		// LessonsActivity with that category's extras.
		bar.setSelectedNavigationItem(2);
		idle();
		Intent other = shadowOf(activity).getNextStartedActivity();
		assertEquals("lessons_2.json", other.getStringExtra("lesson"));
		assertEquals("Matemática", other.getStringExtra("subjectName"));
		assertEquals("Carlos Mendes", other.getStringExtra("teacherName"));
		// Switching replaces the screen: the current activity finishes itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void freeLessonPlaysItsVideoOpensItsEbookAndDownloadsBothIntoFiles() throws Exception {
		ContentServer.start();
		LessonsActivity activity = open("1", "Português", "Ana Paula Ribeiro");

		// Lesson position 1 is the free lesson with id 101; watching it starts the player with the
		// remote video.
		row(activity, 1).findViewById(R.id.watchText).performClick();
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(VIDEO, video.getDataString());
		VideoActivity player = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
		assertEquals(VIDEO, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
		// Opening the player is what marks the video watched, which the row then shows.
		assertEquals("true", stored("101").getVideoWatched());
		assertEquals("Assistido", text(row(activity, 1), R.id.watchText));

		row(activity, 1).findViewById(R.id.readText).performClick();
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PDFReaderActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(EBOOK, reader.getStringExtra("FilePath"));
		// video watched and ebook read: the lesson is done a moment later, the next one is suggested
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("true", stored("101").getFinished());
		assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.lessonMedal).getVisibility());
		// Finishing lesson 1 stores lesson 2's title as the category's next lesson and raises its
		// progress.
		assertEquals("Concordância verbal e nominal", DBHelper.getInstance(app).getMyCategory("1").getNextLesson());
		assertTrue(DBHelper.getInstance(app).getMyCategory("1").getProgress() > 0);

		row(activity, 1).findViewById(R.id.downloadText).performClick();
		Intent command = deliverToService();
		assertEquals(DownloadService.ACTION_START_DOWNLOAD, command.getAction());
		// The resource and pdf ids are the file names the download writes under the app's files
		// directory.
		assertEquals("101vid1", command.getStringExtra("resourceId"));
		assertEquals("101pdf1", command.getStringExtra("pdfId"));
		assertEquals(EBOOK, command.getStringExtra("urlPDF"));
		final File files = app.getFilesDir();
		waitUntil(new Check() {
			public boolean done() {
				// Both are needed: the flag is set before the task leaves DownloadManager, and the
				// files are compared only after both hold.
				return "true".equals(stored("101").getDownloaded()) && DownloadManager.getInstance().isEmpty();
			}
		});
		assertArrayEquals(Files.readAllBytes(VIDEO_FILE.toPath()), Files.readAllBytes(new File(files, "101vid1").toPath()));
		// Decoding as ISO-8859-1 maps each byte to one char, so the PDF header is checked without
		// a charset error.
		assertTrue(new String(Files.readAllBytes(new File(files, "101pdf1").toPath()), "ISO-8859-1").startsWith("%PDF"));
		// The part file under temp is moved away once the download completes.
		assertFalse(new File(files, "temp/101vid1").exists());
		assertEquals("Baixada", text(row(activity, 1), R.id.downloadText));

		// the downloaded copies are what the lesson opens from now on
		row(activity, 1).findViewById(R.id.watchText).performClick();
		// After downloading, watch and read pass local paths instead of the remote addresses.
		assertEquals(new File(files, "101vid1").getAbsolutePath(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		row(activity, 1).findViewById(R.id.readText).performClick();
		assertEquals(new File(files, "101pdf1").getPath(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("FilePath"));
	}

	@Test
	public void downloadPausedMidwayKeepsItsPartAndResumesWithARange() throws Exception {
		// a larger copy of the lesson video, so that the pause lands while it downloads
		File root = Files.createTempDirectory("lessons").toFile();
		File big = new File(root, "data/apps.vendor.example/concursos/videos/d/aula_bit500.mp4");
		big.getParentFile().mkdirs();
		byte[] content = new byte[8 * 1024 * 1024];
		// A fixed seed gives the same 8 MiB every run, compared in full at the end.
		new Random(7).nextBytes(content);
		FileOutputStream out = new FileOutputStream(big);
		out.write(content);
		out.close();
		new File(root, "server").mkdirs();
		// The keystore goes beside the data folder, as in the stubs layout where stubs/server sits
		// next to stubs/data.
		Files.copy(new File("stubs/server/content-server.p12").toPath(), new File(root, "server/content-server.p12").toPath());
		ContentServer.start(new File(root, "data"));

		// Porcentagem (Matemática): free, a video and no ebook
		LessonsActivity activity = open("2", "Matemática", "Carlos Mendes");
		row(activity, 1).findViewById(R.id.downloadText).performClick();
		// The row's state becomes running at the click, before the service has run.
		assertEquals("running", stored("201").getDownloaded());
		deliverToService();
		final File part = new File(app.getFilesDir(), "temp/201vid1");
		// Waits up to about four seconds, in 0.2 ms sleeps, for the first bytes to reach the part
		// file; the loop does not assert, so a slow start only moves the pause earlier.
		for (int i = 0; i < 20000 && !(part.exists() && part.length() > 0); i++) {
			Thread.sleep(0, 200000);
		}
		// A second click on a running lesson sends a pause command instead of a start.
		row(activity, 1).findViewById(R.id.downloadText).performClick();
		Intent pause = deliverToService();
		assertEquals(DownloadService.ACTION_PAUSE_DOWNLOAD, pause.getAction());
		waitUntil(new Check() {
			public boolean done() {
				return "paused".equals(stored("201").getDownloaded());
			}
		});
		assertEquals("Pausado", text(row(activity, 1), R.id.downloadText));
		long kept = part.length();
		// A part strictly between empty and complete proves the pause stopped the transfer midway
		// and kept what had arrived.
		assertTrue(kept > 0 && kept < content.length);
		assertFalse(new File(app.getFilesDir(), "201vid1").exists());

		// Clicking a paused lesson sends start again; the byte-exact result below proves the kept
		// part was continued rather than restarted.
		row(activity, 1).findViewById(R.id.downloadText).performClick();
		assertEquals(DownloadService.ACTION_START_DOWNLOAD, deliverToService().getAction());
		waitUntil(new Check() {
			public boolean done() {
				return "true".equals(stored("201").getDownloaded());
			}
		});
		assertArrayEquals(content, Files.readAllBytes(new File(app.getFilesDir(), "201vid1").toPath()));
	}

	@Test
	public void partialFileLeftByAnEarlierRunIsResumedAndNoSpaceStopsADownload() throws Exception {
		ContentServer.start();
		LessonsActivity activity = open("2", "Matemática", "Carlos Mendes");
		// nothing free on the device: the download stops with a notice and leaves no file
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 0, 0);
		row(activity, 1).findViewById(R.id.downloadText).performClick();
		deliverToService();
		waitUntil(new Check() {
			public boolean done() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("Não há espaço livre para baixar esta aula.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(app.getFilesDir(), "201vid1").exists());
		// The failed task is removed from DownloadManager, and the lesson ends up paused rather
		// than running.
		assertTrue(DownloadManager.getInstance().isEmpty());
		// the failed download is stored as paused, not left running
		waitUntil(new Check() {
			public boolean done() {
				return "paused".equals(stored("201").getDownloaded());
			}
		});
		assertEquals("Pausado", text(row(activity, 1), R.id.downloadText));

		// a paused download's first half waits in files/temp; the rest comes with a Range
		byte[] video = Files.readAllBytes(VIDEO_FILE.toPath());
		File temp = new File(app.getFilesDir(), "temp/201vid1");
		FileOutputStream half = new FileOutputStream(temp);
		half.write(video, 0, 20000);
		half.close();
		Lesson lesson = stored("201");
		lesson.setDownloaded("paused");
		DBHelper.getInstance(app).saveMyLesson(lesson);
		// Space is restored before reopening so the resumed download can finish.
		ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
		// Reopening rebuilds the rows from the database, so the stored paused state shows without
		// any service activity.
		activity = open("2", "Matemática", "Carlos Mendes");
		assertEquals("Pausado", text(row(activity, 1), R.id.downloadText));
		row(activity, 1).findViewById(R.id.downloadText).performClick();
		deliverToService();
		waitUntil(new Check() {
			public boolean done() {
				return "true".equals(stored("201").getDownloaded());
			}
		});
		assertArrayEquals(video, Files.readAllBytes(new File(app.getFilesDir(), "201vid1").toPath()));
	}

	@Test
	public void lockedLessonStaysLockedWhileUnpaidAndOpensOnceSubscribed() throws Exception {
		ContentServer.start();
		LessonsActivity activity = open("1", "Português", "Ana Paula Ribeiro");
		// Concordância (premium) shows the lock, Interpretação (free) doesn't
		assertNotNull(((TextView) row(activity, 2).findViewById(R.id.lessonNumber)).getCompoundDrawables()[2]);
		assertNull(((TextView) row(activity, 1).findViewById(R.id.lessonNumber)).getCompoundDrawables()[2]);

		// Both clicks on the locked lesson must start nothing and leave it unwatched; the purchase
		// dialog opens instead.
		row(activity, 2).findViewById(R.id.watchText).performClick();
		row(activity, 2).findViewById(R.id.downloadText).performClick();
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals("false", stored("102").getVideoWatched());
		CarrierBillingWelcomeDialogFragment welcome = (CarrierBillingWelcomeDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag("fragment_billing_welcome");
		assertNotNull(welcome);

		// the carrier flow through the billing stand-in, once the test makes it answer paid
		StandInHermesSDK.setPaid(activity.getString(R.string.hermesSKU));
		View form = welcome.getView();
		((EditText) form.findViewById(R.id.dddEditText)).setText("11");
		((EditText) form.findViewById(R.id.cellNumberEditText)).setText("991234567");
		form.findViewById(R.id.tryFreeButton).performClick();
		// Subscription is recorded in the default shared preferences; reopening afterwards must
		// show the lesson unlocked.
		waitUntil(new Check() {
			public boolean done() {
				return android.preference.PreferenceManager.getDefaultSharedPreferences(app)
						.getBoolean("carrierBillingSubscribed", false);
			}
		});

		activity = open("1", "Português", "Ana Paula Ribeiro");
		assertNull(((TextView) row(activity, 2).findViewById(R.id.lessonNumber)).getCompoundDrawables()[2]);
		row(activity, 2).findViewById(R.id.watchText).performClick();
		assertEquals(VIDEO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeListsTheLessonsTwoARowBelowThePresentation() throws Exception {
		ContentServer.start();
		LessonsActivity activity = open("1", "Português", "Ana Paula Ribeiro");
		ListView list = list(activity);
		shadowOf(list).populateItems();
		// the presentation's thumbnail and the teacher head the list
		View header = list.getChildAt(0);
		assertEquals("Ana Paula Ribeiro", text(header, R.id.specName));
		header.findViewById(R.id.specialistImage).performClick();
		assertEquals(VIDEO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// Each row after the header pairs two lessons, left and right, in list order.
		View pair = list.getChildAt(1);
		assertEquals("Interpretação de texto", text(pair.findViewById(R.id.left), R.id.lessonTitle));
		assertEquals("Concordância verbal e nominal", text(pair.findViewById(R.id.right), R.id.lessonTitle));
		assertEquals("Assistir", text(pair.findViewById(R.id.left), R.id.watchText));
		assertEquals("Crase", text(list.getChildAt(2).findViewById(R.id.left), R.id.lessonTitle));
		// Three lessons leave the second row's right half hidden.
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.right).getVisibility());

		// the free lesson downloads; the paid one opens the purchase
		pair.findViewById(R.id.right).findViewById(R.id.downloadText).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		pair.findViewById(R.id.left).findViewById(R.id.downloadText).performClick();
		Intent command = deliverToService();
		// The landscape row passes a different resource id than the portrait one, and the file is
		// saved under that name.
		assertEquals("101vid0", command.getStringExtra("resourceId"));
		waitUntil(new Check() {
			public boolean done() {
				return "true".equals(stored("101").getDownloaded()) && DownloadManager.getInstance().isEmpty();
			}
		});
		assertTrue(new File(app.getFilesDir(), "101vid0").exists());
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land")
	public void landscapeListOfAnEvenNumberOfLessonsHasNoBlankRow() {
		// Direito Constitucional: the presentation in the header, then two lessons in one row
		LessonsActivity activity = open("3", "Direito Constitucional", "Helena Duarte");
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(activity).getAdapter();
		// Two lessons fill one pair row, so the wrapped adapter counts exactly one row and no
		// blank one.
		assertEquals(1, adapter.getWrappedAdapter().getCount());
	}
}
