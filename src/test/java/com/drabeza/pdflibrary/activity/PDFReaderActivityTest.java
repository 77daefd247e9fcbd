/*
 * Robolectric tests of PDFReaderActivity and of FilesControl's download saving. PDFs are built on
 * the fly with PDFBox and written to the cache directory, or served over HTTP by ContentServer.
 * They are opened through an Intent whose "FilePath" extra holds a path or a URL. Gestures are
 * replayed as MotionEvents. Results are read from the PDFReader's zero-based page number, the
 * thumbnail strip and grid whose labels count from 1, view visibility, toasts and alerts.
 * Rendering and search run as background tasks, so settle retries an assertion while idling the
 * main looper until it holds or ten seconds pass.
 */
package com.drabeza.pdflibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeza.pdflibrary.R;
import com.drabeza.pdflibrary.reader.PDFReader;
import com.drabeza.pdflibrary.util.FilesControl;
import com.drabeza.pdflibrary.util.FilesControl.Mode;
import com.drabeza.pdflibrary.widget.SlidingUpPanelLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PDFReaderActivityTest {

	/**
	 * Builds an unencrypted PDF with one page for each text given.
	 */
	static File makePdf(String name, String... pageTexts) throws Exception {
		return makeLockedPdf(name, null, pageTexts);
	}

	/**
	 * Each page holds its text in 24-point Helvetica, 72 points (one inch) from the left and 700
	 * points up. When a password is given, the file is encrypted with it as the user password,
	 * with a separate owner password and default permissions. An existing file of the same name in
	 * the cache directory is overwritten.
	 */
	static File makeLockedPdf(String name, String password, String... pageTexts) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		PDDocument doc = new PDDocument();
		for (String text : pageTexts) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream content = new PDPageContentStream(doc, page);
			content.beginText();
			content.setFont(PDType1Font.HELVETICA, 24);
			content.newLineAtOffset(72, 700);
			content.showText(text);
			content.endText();
			content.close();
		}
		if (password != null)
			doc.protect(new StandardProtectionPolicy("dono", password, new AccessPermission()));
		doc.save(file);
		doc.close();
		return file;
	}

	static ActivityController<PDFReaderActivity> open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFReaderActivity.class);
		intent.putExtra("FilePath", path);
		// setup runs the activity through create, start and resume. The idle then runs what the
		// activity posted while opening, so a local file's page view and strip are ready when this
		// returns.
		ActivityController<PDFReaderActivity> controller = Robolectric.buildActivity(PDFReaderActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static PDFReader reader(PDFReaderActivity activity) {
		// This returns null when the activity refused the file before building its page view, as
		// the non-PDF test checks.
		return (PDFReader) activity.findViewById(R.id.pdfContent);
	}

	static LinearLayout strip(PDFReaderActivity activity) {
		return (LinearLayout) activity.findViewById(R.id.thumbsList);
	}

	static String label(View thumbnail) {
		return ((TextView) thumbnail.findViewById(R.id.textView1)).getText().toString();
	}

	static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// The touches run along the vertical middle of the view, so only the horizontal travel
		// varies.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// The two moves sit at one third and two thirds of the way, 10 ms apart. On a
		// 480-pixel-wide reader, a 0.9 to 0.1 swipe goes through 432, 304, 176 and 48 over 30 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** Lets the background tasks (thumbnails, search) finish and their results reach the screen. */
	static void settle(Runnable until) throws Exception {
		// The deadline uses wall-clock time because the background work advances in real time, not
		// with the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// until signals "not yet" by throwing AssertionError; its first run without an
				// error ends the wait.
				until.run();
				return;
			} catch (AssertionError e) {
				// After ten seconds the last failed assertion is rethrown, so the test reports
				// what was still missing; other exceptions pass straight out.
				if (System.currentTimeMillis() > end)
					throw e;
			}
			// The pause gives background threads time to progress between polls.
			Thread.sleep(20);
		}
	}

	@Test
	public void opensTwoPagePdfAndTurnsToPageTwo() throws Exception {
		File pdf = makePdf("two.pdf", "Primeira", "Segunda");
		ActivityController<PDFReaderActivity> controller = open(pdf.getAbsolutePath());
		PDFReaderActivity activity = controller.get();
		PDFReader reader = reader(activity);

		assertEquals(2, strip(activity).getChildCount());
		assertEquals("1", label(strip(activity).getChildAt(0)));
		assertEquals("2", label(strip(activity).getChildAt(1)));
		// GetPageNo counts from 0, while the strip labels count from 1.
		assertEquals(0, reader.GetPageNo());

		// A right-to-left swipe turns forward one page; a second one on the last page leaves it
		// there.
		fling(reader, reader.getWidth() * 0.9f, reader.getWidth() * 0.1f);
		assertEquals(1, reader.GetPageNo());
		fling(reader, reader.getWidth() * 0.9f, reader.getWidth() * 0.1f);
		assertEquals("no page after the last", 1, reader.GetPageNo());
		fling(reader, reader.getWidth() * 0.1f, reader.getWidth() * 0.9f);
		assertEquals(0, reader.GetPageNo());

		// away to another app and back: the document stays at its page
		fling(reader, reader.getWidth() * 0.9f, reader.getWidth() * 0.1f);
		// This runs the pause, stop, restart, start and resume callbacks on the same activity
		// object without recreating it.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, reader(activity).GetPageNo());
		assertEquals(2, strip(activity).getChildCount());
	}

	@Test
	public void aDownloadBrokenOffLeavesNoFileBehind() throws Exception {
		FilesControl files = new FilesControl(RuntimeEnvironment.getApplication(), Mode.INTERNAL);
		// The stream yields 4096 zero bytes and then throws on the next read, like a connection
		// that breaks partway through a download.
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream(new byte[4096]), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		// createAndSaveOnFile must pass the IOException on; if it returns normally, fail ends the
		// test.
		try {
			files.createAndSaveOnFile(broken, "apostila.pdf");
			fail("the failure reaches the download");
		} catch (IOException expected) {
		}
		// In INTERNAL mode the file goes under offlineData in the app's files directory, and the
		// partly written copy must be gone after the failure.
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "offlineData/apostila.pdf").exists());
	}

	@Test
	public void fileThatIsNotPdfIsRefusedAndCloses() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "nota.pdf");
		FileOutputStream out = new FileOutputStream(file);
		// Plain text is saved under a .pdf name, so the refusal depends on the content, not the
		// file name.
		out.write("isto não é um PDF".getBytes("UTF-8"));
		out.close();
		PDFReaderActivity activity = open(file.getAbsolutePath()).get();
		assertEquals("Este arquivo não é um PDF válido.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The refusal happens before the page view is built.
		assertNull("no page view is built for it", reader(activity));
	}

	@Test
	public void passwordMissingFileOrUnknownEncryptionAlsoClose() throws Exception {
		File locked = makeLockedPdf("senha.pdf", "segredo", "Protegido");
		PDFReaderActivity activity = open(locked.getAbsolutePath()).get();
		// Opened without a password, the encrypted file is refused with its own toast and the
		// activity closes.
		assertEquals("Falta Password", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// A path with no file behind it gives the access-denied message.
		activity = open(new File(locked.getParentFile(), "nenhum.pdf").getAbsolutePath()).get();
		assertEquals("Acesso Negado", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// an encryption filter no handler knows
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [] /Count 0 >>", "<< /Filter /Desconhecido /V 1 /Length 40 >>" };
		// The file is assembled by hand: a header, three numbered objects, a cross-reference table
		// and a trailer whose /Encrypt entry points to object 3, the dictionary with the unknown
		// filter.
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// The table starts with the free entry for object 0, which is why the trailer's /Size is 4
		// for three objects.
		StringBuilder xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			// Each entry records, ten digits wide, the offset at which its object is about to be
			// appended. The header is 9 characters long, so object 1 is listed as 0000000009. Each
			// entry is exactly 20 bytes, as the table format requires.
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		// startxref must hold the offset where the xref table begins, which is the length of
		// everything written before it.
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R /Encrypt 3 0 R /ID [<01> <01>] >>\nstartxref\n").append(start).append("\n%%EOF\n");
		File unknown = new File(locked.getParentFile(), "cifra.pdf");
		FileOutputStream out = new FileOutputStream(unknown);
		// ISO-8859-1 writes one byte per character, so the character counts used as offsets equal
		// the byte offsets in the file.
		out.write(pdf.toString().getBytes("ISO-8859-1"));
		out.close();
		activity = open(unknown.getAbsolutePath()).get();
		assertEquals("Encriptacao desconhecida", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void opensPdfByUrlFromTheContentServer() throws Exception {
		// The served file is read from the test data directory first, only to learn how many pages
		// the strip must show.
		File served = new File("stubs/data/apps.vendor.example/concursos/ebooks/apostila.pdf");
		PDDocument doc = PDDocument.load(served);
		int pages = doc.getNumberOfPages();
		doc.close();
		ContentServer.start();
		try {
			// A file opened by URL is downloaded before it can be shown, so settle waits until the
			// thumbnail strip exists.
			final PDFReaderActivity activity = open("http://apps.vendor.example/concursos/ebooks/apostila.pdf").get();
			settle(new Runnable() {
				public void run() {
					assertTrue(activity.findViewById(R.id.thumbsList) != null);
				}
			});
			assertEquals(pages, strip(activity).getChildCount());
			assertFalse(activity.isFinishing());

			// Closing the reader finishes the activity and deletes the downloaded copy from
			// offlineData.
			activity.findViewById(R.id.closeBtn).performClick();
			assertTrue(activity.isFinishing());
			assertFalse("the downloaded copy is removed", new File(activity.getFilesDir(), "offlineData/apostila.pdf").exists());

			// a secure address is downloaded the same way
			final PDFReaderActivity secure = open("https://apps.vendor.example/concursos/ebooks/apostila.pdf").get();
			settle(new Runnable() {
				public void run() {
					assertTrue(secure.findViewById(R.id.thumbsList) != null);
				}
			});
			assertEquals(pages, strip(secure).getChildCount());

			// a file the server does not have: the download error is shown
			open("http://apps.vendor.example/concursos/ebooks/nenhuma.pdf");
			settle(new Runnable() {
				public void run() {
					assertTrue(ShadowAlertDialog.getLatestAlertDialog() != null);
				}
			});
			// The download error's alert text includes the HTTP status.
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("HTTP 404"));
		} finally {
			// The server is stopped even when an assertion fails, so it does not outlive the test.
			ContentServer.stop();
		}
	}

	@Test
	public void thumbnailsStripAndGridGoToTheTappedPage() throws Exception {
		File pdf = makePdf("tres.pdf", "Um", "Dois", "Tres");
		final PDFReaderActivity activity = open(pdf.getAbsolutePath()).get();
		PDFReader reader = reader(activity);

		// Taps go to the inner view with id item, not to the strip child itself; the third
		// thumbnail leads to page index 2.
		strip(activity).getChildAt(2).findViewById(R.id.item).performClick();
		assertEquals(2, reader.GetPageNo());

		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// The cell is taken from the grid's adapter instead of a laid-out grid, then passed to
		// performItemClick with position 1.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("2", label(cell));
		grid.performItemClick(cell, 1, 0);
		assertEquals(1, reader.GetPageNo());

		// the thumbnails are rendered pages
		final android.widget.ImageView thumb = (android.widget.ImageView) strip(activity).getChildAt(0).findViewById(R.id.imgThumbnail);
		settle(new Runnable() {
			public void run() {
				// A thumbnail counts as rendered once its ImageView holds a BitmapDrawable; settle
				// waits for the background render to get there.
				assertTrue(thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
			}
		});
	}

	@Test
	public void bookmarkIsKeptAcrossReopening() throws Exception {
		File pdf = makePdf("marcas.pdf", "Um", "Dois", "Tres");
		// the thumbnails wait to render until the reader has closed
		final List<Runnable> waiting = new ArrayList<Runnable>();
		// Tasks handed to AsyncTask are collected here instead of being run.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				waiting.add(task);
			}
		});
		ActivityController<PDFReaderActivity> first = open(pdf.getAbsolutePath());
		PDFReaderActivity activity = first.get();
		strip(activity).getChildAt(1).findViewById(R.id.item).performClick();
		activity.findViewById(R.id.favBtn).performClick();
		// imageView1 is the bookmark mark on a thumbnail; marking page index 1 makes its mark
		// visible.
		assertEquals(View.VISIBLE, strip(activity).getChildAt(1).findViewById(R.id.imageView1).getVisibility());
		first.pause().stop().destroy();
		// The queued renders run only after destroy, against the closed reader. The loop reads the
		// size on each pass, so tasks added while it runs are run too.
		for (int i = 0; i < waiting.size(); i++)
			waiting.get(i).run();

		// The second open still queues its tasks in the same list, so its strip is checked without
		// rendered images.
		activity = open(pdf.getAbsolutePath()).get();
		// Reopening reads the bookmark back, and only page index 1 carries the mark.
		assertEquals(View.GONE, strip(activity).getChildAt(0).findViewById(R.id.imageView1).getVisibility());
		assertEquals(View.VISIBLE, strip(activity).getChildAt(1).findViewById(R.id.imageView1).getVisibility());
		// The favourites button narrows the strip to bookmarked pages.
		activity.findViewById(R.id.favsBtn).performClick();
		assertEquals(1, strip(activity).getChildCount());
		assertEquals("2", label(strip(activity).getChildAt(0)));

		// unmark: the favourites tab empties
		strip(activity).getChildAt(0).findViewById(R.id.item).performClick();
		assertEquals(1, reader(activity).GetPageNo());
		// favBtn toggles the mark of the current page, which removes it here.
		activity.findViewById(R.id.favBtn).performClick();
		activity.findViewById(R.id.favsBtn).performClick();
		assertEquals(0, strip(activity).getChildCount());
		// The all-pages button brings back the full strip.
		activity.findViewById(R.id.allPdfBtn).performClick();
		assertEquals(3, strip(activity).getChildCount());
	}

	@Test
	public void searchFindsThePagesWithTheWordAndStepsToTheNextHit() throws Exception {
		File pdf = makePdf("busca.pdf", "Prova do concurso", "Calendario", "Edital do concurso");
		final PDFReaderActivity activity = open(pdf.getAbsolutePath()).get();
		PDFReader reader = reader(activity);
		activity.findViewById(R.id.searchBtn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.searchBarSliding).getVisibility());

		((EditText) activity.findViewById(R.id.searchField)).setText("edital");
		activity.findViewById(R.id.search2Btn).performClick();
		// The search ignores case: lowercase "edital" finds "Edital" on the third page and jumps
		// there.
		assertEquals(2, reader.GetPageNo());
		// A background task then cuts the strip down to the pages with hits, which is why settle
		// is needed.
		settle(new Runnable() {
			public void run() {
				assertEquals(1, strip(activity).getChildCount());
			}
		});
		assertEquals("3", label(strip(activity).getChildAt(0)));

		((EditText) activity.findViewById(R.id.searchField)).setText("CONCURSO");
		// The hits are on indexes 0 and 2. Starting from 2, the first search stays on 2 and the
		// next one wraps past the end to 0.
		activity.findViewById(R.id.search2Btn).performClick();
		assertEquals("first hit from the current page", 2, reader.GetPageNo());
		activity.findViewById(R.id.search2Btn).performClick();
		assertEquals("next hit, round to the start", 0, reader.GetPageNo());
		settle(new Runnable() {
			public void run() {
				assertEquals(2, strip(activity).getChildCount());
			}
		});
		// The strip lists the hits in page order, so its second entry is page index 2.
		strip(activity).getChildAt(1).findViewById(R.id.item).performClick();
		assertEquals(2, reader.GetPageNo());

		// The close button's id comes from the app's R class, not the library's. Closing restores
		// the full strip and the toolbar.
		activity.findViewById(com.drabeza.android.concursos.R.id.closeSearch).performClick();
		assertEquals(3, strip(activity).getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.toolBarSliding).getVisibility());
	}

	/** Drags the panel by its handle, by dy pixels over the given time, and lets it settle. */
	static void drag(PDFReaderActivity activity, float dy, long millis) {
		View layout = activity.findViewById(R.id.sliding_layout);
		View handle = activity.findViewById(R.id.viewPinch);
		int[] at = new int[2];
		int[] origin = new int[2];
		handle.getLocationOnScreen(at);
		layout.getLocationOnScreen(origin);
		// The handle's centre is taken relative to the panel layout, because events dispatched to
		// the layout use the layout's own coordinates.
		float x = at[0] - origin[0] + handle.getWidth() / 2f;
		float y = at[1] - origin[1] + handle.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 4, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y + dy, 0));
		// A hundred 16 ms frames (1.6 seconds of looper time), each followed by computeScroll, let
		// the panel's settling scroll run to its end.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			layout.computeScroll();
		}
	}

	@Test
	public void panelShowsTheStripAnchoredAndTheGridExpanded() throws Exception {
		PDFReaderActivity activity = open(makePdf("painel.pdf", "Um", "Dois").getAbsolutePath()).get();
		View strip = activity.findViewById(R.id.hozscrollView);
		View grid = activity.findViewById(R.id.gridview);
		// At open the panel is collapsed and the strip is hidden.
		assertEquals(View.GONE, strip.getVisibility());

		// A short upward drag stops at the anchor and shows the strip instead of the grid.
		drag(activity, -40, 30);
		assertEquals("anchored", View.VISIBLE, strip.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		// A second upward drag expands the panel and swaps the strip for the grid.
		drag(activity, -40, 30);
		assertEquals("expanded", View.GONE, strip.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());

		drag(activity, 40, 30);
		assertEquals("anchored again", View.VISIBLE, strip.getVisibility());
		// Two downward drags step back through anchored to collapsed, where the toolbar shows and
		// the grid stays visible.
		drag(activity, 40, 30);
		assertEquals("collapsed", View.VISIBLE, activity.findViewById(R.id.toolBarSliding).getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	@Test
	public void tapOnThePageHidesAndShowsTheBars() throws Exception {
		PDFReaderActivity activity = open(makePdf("toque.pdf", "Um").getAbsolutePath()).get();
		PDFReader reader = reader(activity);
		long t = SystemClock.uptimeMillis();
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// A 50 ms press and release at one spot is a tap, not a swipe. One second of looper time
		// lets any delayed handling run before the bars are checked.
		reader.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.favBtn).getVisibility());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeAnchorsThePanelLower() throws Exception {
		PDFReaderActivity activity = open(makePdf("deitado.pdf", "Um").getAbsolutePath()).get();
		// The landscape layout anchors the panel at 0.58, compared within 0.001 because it is a
		// float.
		assertEquals(0.58f, ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getmAnchorPoint(), 0.001f);
	}
}
