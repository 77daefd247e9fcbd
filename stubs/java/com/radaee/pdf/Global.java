/*
 * Stand-in for the Radaee PDF engine (com.radaee.pdf), a commercial native library that no registry serves.
 * Only the members the app calls. The engine's work is handed to Apache PDFBox (see Document and Page).
 */
package com.radaee.pdf;

import android.content.Context;

import java.io.File;

public class Global {
	static File tmp_dir;

	/** Prepares the engine: a scratch folder for large documents and headless java.awt for PDFBox. */
	public static void Init(Context context) {
		System.setProperty("java.awt.headless", "true");
		tmp_dir = new File(context.getCacheDir(), "rdtmp");
		tmp_dir.mkdirs();
	}

	/** Deletes the scratch files that open documents left behind. */
	public static void RemoveTmp() {
		if (tmp_dir == null) return;
		File[] files = tmp_dir.listFiles();
		if (files == null) return;
		for (File f : files)
			f.delete();
	}
}
