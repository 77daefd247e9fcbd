package com.drabeza.pdflibrary.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

import java.util.ArrayList;

/**
 * Shows one page of a document at a time, fitted to the view. A fling turns the page (sideways, or up and down
 * when opened vertical); a single tap is passed to the listener. Also finds text, page by page.
 */
public class PDFReader extends View {

	public interface PDFReaderListener {
		public void OnPageModified(int pageno);
		public void OnPageChanged(int pageno);
		public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);
		public void OnSelectEnd(String text);
		public void OnOpenURI(String uri);
		public void OnOpenMovie(String path);
		public void OnOpenSound(int[] paras, String path);
		public void OnOpenAttachment(String path);
		public void OnOpen3D(String path);
		public void OnSingleTapped();
	}

	private static final int LAST = Integer.MIN_VALUE;

	private Document m_doc;
	private PDFReaderListener m_listener;
	private boolean m_vertical;
	private int m_pageno = 0;
	private Bitmap m_bmp;
	private int m_bmp_page = -1;
	private String[] m_texts;
	private String m_find_str;
	private boolean m_find_case;
	private boolean m_find_whole;
	private int m_find_page;
	private int m_find_index;
	private GestureDetector m_gesture;

	public PDFReader(Context context) {
		this(context, null);
	}

	public PDFReader(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (m_listener != null)
					m_listener.OnSingleTapped();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				float along = m_vertical ? vy : vx;
				float across = m_vertical ? vx : vy;
				if (Math.abs(along) <= Math.abs(across))
					return false;
				PDFGotoPage(along < 0 ? m_pageno + 1 : m_pageno - 1);
				return true;
			}
		});
	}

	/**
	 * Shows doc from its first page; vertical makes up and down flings turn the pages instead of sideways ones.
	 */
	public void PDFOpen(Document doc, boolean vertical, PDFReaderListener listener) {
		m_doc = doc;
		m_vertical = vertical;
		m_listener = listener;
		m_pageno = 0;
		m_bmp_page = -1;
		m_texts = new String[doc.GetPageCount()];
		m_find_str = null;
		invalidate();
	}

	public void PDFClose() {
		m_doc = null;
		m_listener = null;
		m_texts = null;
		if (m_bmp != null)
			m_bmp.recycle();
		m_bmp = null;
		m_bmp_page = -1;
	}

	public int GetPageNo() {
		return m_pageno;
	}

	public int getM_pageno() {
		return m_pageno;
	}

	/** Shows the page; a number outside the document is ignored. */
	public void PDFGotoPage(int pageno) {
		if (m_doc == null || pageno < 0 || pageno >= m_doc.GetPageCount() || pageno == m_pageno)
			return;
		m_pageno = pageno;
		invalidate();
		if (m_listener != null)
			m_listener.OnPageChanged(pageno);
	}

	/** Starts a find from the current page; PDFFind then steps from hit to hit. */
	public void PDFFindStart(String str, boolean match_case, boolean whole_word) {
		m_find_str = str;
		m_find_case = match_case;
		m_find_whole = whole_word;
		m_find_page = m_pageno;
		m_find_index = -1;
	}

	/**
	 * Goes to the next hit (dir 1) or the previous one (dir -1), going round the document once. False when the text
	 * is nowhere.
	 */
	public boolean PDFFind(int dir) {
		if (m_doc == null || m_find_str == null || m_find_str.length() == 0)
			return false;
		int count = m_doc.GetPageCount();
		int page = m_find_page;
		int index = m_find_index + dir;
		for (int step = 0; step <= count; step++) {
			int hits = countHits(page);
			if (index == LAST)
				index = hits - 1;
			if (index >= 0 && index < hits) {
				m_find_page = page;
				m_find_index = index;
				PDFGotoPage(page);
				return true;
			}
			page = (page + dir + count) % count;
			index = dir > 0 ? 0 : LAST;
		}
		return false;
	}

	/** The pages (from 0, in order) whose text holds str, whatever the case. */
	public ArrayList<Integer> PDFAllFind(String str) {
		ArrayList<Integer> pages = new ArrayList<Integer>();
		Document doc = m_doc;
		if (doc == null || str == null || str.length() == 0)
			return pages;
		String lower = str.toLowerCase();
		for (int i = 0; i < doc.GetPageCount(); i++) {
			if (pageText(i).toLowerCase().contains(lower))
				pages.add(i);
		}
		return pages;
	}

	private int countHits(int pageno) {
		String text = pageText(pageno);
		String str = m_find_str;
		if (!m_find_case) {
			text = text.toLowerCase();
			str = str.toLowerCase();
		}
		int hits = 0;
		int at = text.indexOf(str);
		while (at >= 0) {
			boolean word = (at == 0 || !Character.isLetterOrDigit(text.charAt(at - 1)))
					&& (at + str.length() == text.length() || !Character.isLetterOrDigit(text.charAt(at + str.length())));
			if (!m_find_whole || word)
				hits++;
			at = text.indexOf(str, at + 1);
		}
		return hits;
	}

	private synchronized String pageText(int pageno) {
		if (m_texts == null || m_doc == null)
			return "";
		if (m_texts[pageno] == null) {
			Page page = m_doc.GetPage(pageno);
			if (page == null)
				return "";
			page.ObjsStart();
			m_texts[pageno] = page.ObjsGetString(0, page.ObjsGetCharCount());
			page.Close();
		}
		return m_texts[pageno];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return m_gesture.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_bmp_page = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.GRAY);
		if (m_doc == null || m_doc.GetPageCount() == 0 || getWidth() == 0 || getHeight() == 0)
			return;
		if (m_bmp_page != m_pageno)
			renderPage();
		if (m_bmp != null)
			canvas.drawBitmap(m_bmp, 0, 0, null);
	}

	/** Renders the current page, fitted and centred, into a bitmap the size of the view. */
	private void renderPage() {
		int w = getWidth();
		int h = getHeight();
		if (m_bmp == null || m_bmp.getWidth() != w || m_bmp.getHeight() != h) {
			if (m_bmp != null)
				m_bmp.recycle();
			m_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		m_bmp.eraseColor(Color.GRAY);
		float pw = m_doc.GetPageWidth(m_pageno);
		float ph = m_doc.GetPageHeight(m_pageno);
		float scale = Math.min(w / pw, h / ph);
		float x0 = (w - pw * scale) / 2;
		float y0 = (h - ph * scale) / 2;
		Canvas canvas = new Canvas(m_bmp);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawRect(x0, y0, x0 + pw * scale, y0 + ph * scale, paint);
		Page page = m_doc.GetPage(m_pageno);
		Matrix mat = new Matrix(scale, -scale, x0, y0 + ph * scale);
		page.RenderToBmp(m_bmp, mat);
		mat.Destroy();
		page.Close();
		m_bmp_page = m_pageno;
	}
}
