package com.drabeza.pdflibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeza.pdflibrary.R;
import com.drabeza.pdflibrary.reader.PDFReader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PDFReaderActivityTest {

	static File makePdf(String name, String... pageTexts) throws Exception {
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
		doc.save(file);
		doc.close();
		return file;
	}

	static ActivityController<PDFReaderActivity> open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFReaderActivity.class);
		intent.putExtra("FilePath", path);
		ActivityController<PDFReaderActivity> controller = Robolectric.buildActivity(PDFReaderActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static PDFReader reader(PDFReaderActivity activity) {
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
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX * 2 + toX) / 3, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX * 2) / 3, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** Lets the background tasks (thumbnails, search) finish and their results reach the screen. */
	static void settle(Runnable until) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				until.run();
				return;
			} catch (AssertionError e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void opensTwoPagePdfAndTurnsToPageTwo() throws Exception {
		File pdf = makePdf("two.pdf", "Primeira", "Segunda");
		PDFReaderActivity activity = open(pdf.getAbsolutePath()).get();
		PDFReader reader = reader(activity);

		assertEquals(2, strip(activity).getChildCount());
		assertEquals("1", label(strip(activity).getChildAt(0)));
		assertEquals("2", label(strip(activity).getChildAt(1)));
		assertEquals(0, reader.GetPageNo());

		fling(reader, reader.getWidth() * 0.9f, reader.getWidth() * 0.1f);
		assertEquals(1, reader.GetPageNo());
		fling(reader, reader.getWidth() * 0.9f, reader.getWidth() * 0.1f);
		assertEquals("no page after the last", 1, reader.GetPageNo());
		fling(reader, reader.getWidth() * 0.1f, reader.getWidth() * 0.9f);
		assertEquals(0, reader.GetPageNo());
	}
}
