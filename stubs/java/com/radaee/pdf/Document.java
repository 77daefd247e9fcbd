/*
 * Stand-in for the Radaee PDF engine (com.radaee.pdf), a commercial native library that no registry serves.
 * Only the members the app calls; Apache PDFBox does the parsing.
 */
package com.radaee.pdf;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Document {
	PDDocument m_doc;
	PDFRenderer m_renderer;

	/**
	 * Opens a PDF file. Returns 0 when opened, -1 when a password is needed (or the one given is wrong),
	 * -2 for an encryption this engine does not know, -3 when the file is not a valid PDF and -10 when the
	 * file cannot be read.
	 */
	public synchronized int Open(String path, String password) {
		Close();
		File file = new File(path);
		if (!file.isFile() || !file.canRead())
			return -10;
		if (!hasHeader(file))
			return -3;
		try {
			MemoryUsageSetting mem = Global.tmp_dir != null ? MemoryUsageSetting.setupMixed(16 << 20).setTempDir(Global.tmp_dir) : MemoryUsageSetting.setupMainMemoryOnly();
			m_doc = PDDocument.load(file, password == null ? "" : password, mem);
		} catch (InvalidPasswordException e) {
			return -1;
		} catch (IOException e) {
			String msg = e.getMessage();
			if (msg != null && msg.contains("security handler"))
				return -2;
			return -3;
		}
		m_renderer = new PDFRenderer(m_doc);
		return 0;
	}

	private static boolean hasHeader(File file) {
		byte[] head = new byte[1024];
		int n = 0;
		try {
			InputStream in = new FileInputStream(file);
			try {
				int r;
				while (n < head.length && (r = in.read(head, n, head.length - n)) > 0)
					n += r;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return new String(head, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1).contains("%PDF-");
	}

	public synchronized void Close() {
		if (m_doc != null) {
			try {
				m_doc.close();
			} catch (IOException e) {
			}
		}
		m_doc = null;
		m_renderer = null;
	}

	public int GetPageCount() {
		return m_doc == null ? 0 : m_doc.getNumberOfPages();
	}

	/** Width of the page as shown (rotation applied), in points; 0 once the document is closed. */
	public synchronized float GetPageWidth(int pageno) {
		if (m_doc == null)
			return 0;
		return turned(pageno) ? box(pageno).getHeight() : box(pageno).getWidth();
	}

	public synchronized float GetPageHeight(int pageno) {
		if (m_doc == null)
			return 0;
		return turned(pageno) ? box(pageno).getWidth() : box(pageno).getHeight();
	}

	public Page GetPage(int pageno) {
		if (m_doc == null || pageno < 0 || pageno >= GetPageCount())
			return null;
		return new Page(this, pageno);
	}

	PDPage page(int pageno) {
		return m_doc.getPage(pageno);
	}

	private PDRectangle box(int pageno) {
		return page(pageno).getCropBox();
	}

	private boolean turned(int pageno) {
		return page(pageno).getRotation() % 180 != 0;
	}
}
