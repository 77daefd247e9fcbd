/*
 * Keeps page bookmarks per document path in a BMDatabase file named bm.db under the app's files
 * directory. openDatabase must run before any other method, because each of them uses the static
 * db it sets. Each operation opens the record for one file path, works on it, then closes it
 * before returning.
 */
package com.radaee.util;

import android.content.Context;
import android.util.Log;

import com.radaee.pdf.BMDatabase;

import java.io.File;
import java.util.ArrayList;

public class Bookmark {
    /**
     * Shared by all static methods; it stays null until openDatabase runs.
     */
    static BMDatabase db;
    static Context ctx;

    public static void openDatabase(Context context) {
        Bookmark.ctx = context;
        Bookmark.db = new BMDatabase();
        File db_file = Bookmark.ctx.getFilesDir();
        Log.i("pathDB", db_file.getAbsolutePath() + "/bm.db");
        Bookmark.db.OpenOrCreate(db_file.getAbsolutePath() + "/bm.db");
    }

    public static boolean deleteBookmark(int PageNo, String FilePath) {
        int rec_bm = Bookmark.db.RecOpen(FilePath);
        // The returned flag is passed straight back to the caller.
        boolean result = Bookmark.db.RecItemRemove(rec_bm, PageNo);
        Bookmark.db.RecClose(rec_bm);
        return result;
    }

    public static boolean saveBookmark(int PageNo, String FilePath) {
        int rec_bm = Bookmark.db.RecOpen(FilePath);
        // Every saved item gets the same name, and this method does not check whether the page is
        // already bookmarked.
        boolean result = Bookmark.db.RecItemInsert(rec_bm, "bookmark", PageNo);
        Bookmark.db.RecClose(rec_bm);
        return result;
    }

    /**
     * For example, totalPages 3 with one bookmark on page 1 gives [false, true, false].
     */
    public static ArrayList<Boolean> queryBookmark(String FilePath, int totalPages) {
        ArrayList<Boolean> bookmarkedPages = new ArrayList<>(totalPages);
        // one entry per page, so that bookmarked pages can be marked by index
        for (int page = 0; page < totalPages; page++) {
            bookmarkedPages.add(false);
        }
        int rec_bm = Bookmark.db.RecOpen(FilePath);
        int count = Bookmark.db.RecGetCount(rec_bm);
        for (int cur = 0; cur < count; cur++) {
            Bookmark.db.RecItemGetName(rec_bm, cur);
            int bm_pageno = Bookmark.db.RecItemGetPage(rec_bm, cur);
            // Stored page numbers are used as 0-based list indexes; a page below 0 or at or
            // past totalPages is skipped.
            if (bm_pageno >= 0 && bm_pageno < totalPages) {
                bookmarkedPages.set(bm_pageno, true);
            }
        }
        Bookmark.db.RecClose(rec_bm);
        return bookmarkedPages;
    }
}
