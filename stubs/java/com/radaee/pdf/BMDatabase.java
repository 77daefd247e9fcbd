/*
 * Stand-in for the Radaee PDF engine's bookmark store (com.radaee.pdf), a commercial native library that no
 * registry serves. Only the members the app calls. Bookmarks (a name and a page number) are kept per document
 * path in a plain file, rewritten after every change so they outlast the app.
 */
package com.radaee.pdf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BMDatabase {
	private static class Item {
		String path;
		String name;
		int page;
	}

	private File m_file;
	private ArrayList<Item> m_items = new ArrayList<Item>();
	/** Open record sets: the document path of each handle, null once closed. */
	private ArrayList<String> m_recs = new ArrayList<String>();

	/** Opens the file, creating it empty if it does not exist. False if it cannot be read or made. */
	public boolean OpenOrCreate(String path) {
		m_file = new File(path);
		m_items.clear();
		if (!m_file.exists()) {
			if (save())
				return true;
			m_file = null;
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(m_file));
			try {
				while (true) {
					Item item = new Item();
					item.path = in.readUTF();
					item.name = in.readUTF();
					item.page = in.readInt();
					m_items.add(item);
				}
			} catch (EOFException e) {
			} finally {
				in.close();
			}
		} catch (IOException e) {
			m_file = null;
			return false;
		}
		return true;
	}

	public void Close() {
		m_file = null;
		m_items.clear();
		m_recs.clear();
	}

	/** Opens the bookmarks of one document; the handle is passed to the Rec* calls. */
	public int RecOpen(String path) {
		m_recs.add(path);
		return m_recs.size() - 1;
	}

	public void RecClose(int rec) {
		if (rec >= 0 && rec < m_recs.size())
			m_recs.set(rec, null);
	}

	public int RecGetCount(int rec) {
		return items(rec).size();
	}

	public String RecItemGetName(int rec, int item) {
		return items(rec).get(item).name;
	}

	public int RecItemGetPage(int rec, int item) {
		return items(rec).get(item).page;
	}

	public boolean RecItemInsert(int rec, String name, int pageno) {
		if (m_file == null || rec < 0 || rec >= m_recs.size() || m_recs.get(rec) == null)
			return false;
		Item item = new Item();
		item.path = m_recs.get(rec);
		item.name = name;
		item.page = pageno;
		m_items.add(item);
		return save();
	}

	public boolean RecItemRemove(int rec, int item) {
		ArrayList<Item> items = items(rec);
		if (m_file == null || item < 0 || item >= items.size())
			return false;
		m_items.remove(items.get(item));
		return save();
	}

	private ArrayList<Item> items(int rec) {
		ArrayList<Item> items = new ArrayList<Item>();
		String path = rec >= 0 && rec < m_recs.size() ? m_recs.get(rec) : null;
		if (path == null)
			return items;
		for (Item item : m_items)
			if (item.path.equals(path))
				items.add(item);
		return items;
	}

	private boolean save() {
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(m_file));
			try {
				for (Item item : m_items) {
					out.writeUTF(item.path);
					out.writeUTF(item.name);
					out.writeInt(item.page);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}
}
