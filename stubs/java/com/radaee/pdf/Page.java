/*
 * Stand-in for the Radaee PDF engine (com.radaee.pdf), a commercial native library that no registry serves.
 * Only the members the app calls. Apache PDFBox renders the page (into a java.awt image whose pixels are copied
 * into the android Bitmap) and extracts its text.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.text.PDFTextStripper;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class Page {
	/** An annotation on a page; the app only names it in a listener signature. */
	public class Annotation {
	}

	private Document m_doc;
	private int m_pageno;
	private volatile boolean m_cancel;
	private boolean m_finished;
	private String m_text;

	Page(Document doc, int pageno) {
		m_doc = doc;
		m_pageno = pageno;
	}

	/** Draws the thumbnail image stored in the page, if it has one, fitted into bmp. */
	public boolean RenderThumb(Bitmap bmp) {
		BufferedImage thumb;
		synchronized (m_doc) {
			if (m_doc.m_doc == null) return false;
			COSBase obj = m_doc.page(m_pageno).getCOSObject().getDictionaryObject(COSName.THUMB);
			if (!(obj instanceof COSStream)) return false;
			try {
				thumb = PDImageXObject.createThumbnail((COSStream) obj).getImage();
			} catch (IOException e) {
				return false;
			}
		}
		int w = bmp.getWidth(), h = bmp.getHeight();
		float scale = Math.min((float) w / thumb.getWidth(), (float) h / thumb.getHeight());
		int tw = (int) (thumb.getWidth() * scale), th = (int) (thumb.getHeight() * scale);
		BufferedImage img = toImage(bmp);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(thumb, (w - tw) / 2, (h - th) / 2, tw, th, null);
		g.dispose();
		toBitmap(img, bmp);
		return true;
	}

	/**
	 * Renders the page over what bmp already holds, placed by mat (sx > 0, sy < 0: the page's top-left
	 * corner lands at x0, y0 + sy * height).
	 */
	public void RenderToBmp(Bitmap bmp, Matrix mat) {
		m_finished = false;
		if (m_cancel) return;
		BufferedImage page;
		float h;
		synchronized (m_doc) {
			if (m_doc.m_renderer == null) return;
			h = m_doc.GetPageHeight(m_pageno);
			try {
				page = m_doc.m_renderer.renderImage(m_pageno, Math.abs(mat.sx), ImageType.ARGB);
			} catch (IOException e) {
				return;
			}
		}
		if (m_cancel) return;
		BufferedImage img = toImage(bmp);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(page, Math.round(mat.x0), Math.round(mat.y0 + mat.sy * h), page.getWidth(), Math.round(-mat.sy * h), null);
		g.dispose();
		toBitmap(img, bmp);
		m_finished = !m_cancel;
	}

	public boolean RenderIsFinished() {
		return m_finished;
	}

	public void RenderCancel() {
		m_cancel = true;
	}

	/** Loads the text of the page, for ObjsGetCharCount and ObjsGetString. */
	public void ObjsStart() {
		synchronized (m_doc) {
			m_text = "";
			if (m_doc.m_doc == null) return;
			try {
				PDFTextStripper stripper = new PDFTextStripper();
				stripper.setStartPage(m_pageno + 1);
				stripper.setEndPage(m_pageno + 1);
				m_text = stripper.getText(m_doc.m_doc);
			} catch (IOException e) {
			}
		}
	}

	public int ObjsGetCharCount() {
		return m_text == null ? 0 : m_text.length();
	}

	public String ObjsGetString(int from, int to) {
		return m_text == null ? "" : m_text.substring(from, to);
	}

	public void Close() {
		m_text = null;
		m_doc = null;
	}

	private static BufferedImage toImage(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, w, h, pixels, 0, w);
		return img;
	}

	private static void toBitmap(BufferedImage img, Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
		bmp.setPixels(pixels, 0, w, 0, 0, w, h);
	}
}
