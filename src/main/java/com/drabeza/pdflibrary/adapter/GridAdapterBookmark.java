/*
 * Shows only bookmarked pages. The constructor scans the first n entries of content, where true
 * marks a bookmark, and collects their indices into bookmarkedPages; getCount returns how many it
 * found. Each grid position maps through that list to a page, whose number and asynchronously
 * rendered thumbnail fill the cell. selectItem keeps one highlighted view and position and moves
 * the black highlight when both change.
 */
package com.drabeza.pdflibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeza.pdflibrary.R;
import com.drabeza.pdflibrary.helper.PDFThumbnail;
import com.drabeza.pdflibrary.reader.PDFReader;
import com.radaee.pdf.Document;

import java.util.ArrayList;

public class GridAdapterBookmark extends BaseAdapter {

	int nItems;
	ArrayList<Boolean> content;
	Context context;
	Document m_doc;
	PDFReader m_reader;
	/**
	 * Shared adapter state, reassigned to the mapped page on each getView rather than stored per
	 * cell.
	 */
	int page;
	ArrayList<Integer> bookmarkedPages = new ArrayList<Integer>();
	int interessa = 0;
	int posIndex;
	View viewIndex;

	public GridAdapterBookmark(Context context, int n, ArrayList<Boolean> content, Document doc, PDFReader reader) {
		
		// Counts the true entries and records their page indices; a null entry throws on unboxing.
		for (int i = 0; i < n; i++) {
			if (content.get(i)) {
				interessa = interessa + 1;
				// Example: with n = 4 and content [false, true, false, true], bookmarkedPages
				// becomes [1, 3] and interessa 2.
				bookmarkedPages.add(i);
			}
		}
		this.nItems = n;
		this.content = content;
		this.context = context;
		this.m_doc = doc;
		this.m_reader = reader;
		page = 0;
	}

	@Override
	public int getCount() {
		// Fixed at the number of bookmarks counted in the constructor.
		return interessa;
	}

	@Override
	public Object getItem(int position) {
		Log.i("grid", "position: " + position + "pdf.get(position): " + String.valueOf(bookmarkedPages.get(position)+" content.get(pdf.position): " + String.valueOf(content.get(bookmarkedPages.get(position)))));
		// bookmarkedPages holds the page index for each grid position, in page order.
		return content.get(bookmarkedPages.get(position));
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View item;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Newly inflated and recycled views are both bound to the page at this position.
		item = convertView;
		if (item == null) {
			item = new View(context);

			item = inflater.inflate(R.layout.pdf_item, null);
		}
		{
			TextView textView = (TextView) item.findViewById(R.id.textView1);
			
			// Bookmarked page shown at this position
			page = bookmarkedPages.get(position);
			
			// The label is 1-based: mapped page 3 shows "4".
			textView.setText(page + 1 + "");
			ImageView imgThumbnail = (ImageView) item
					.findViewById(R.id.imgThumbnail);

			PDFThumbnail pdfThumbnail = new PDFThumbnail();
			// The thumbnail is rendered for the mapped page, not for the grid position.
			pdfThumbnail.PDFThumbnailTask(context, imgThumbnail, m_doc, page);

			ImageView favourite = (ImageView) item
					.findViewById(R.id.imageView1);
			if (content.get(position) != null) {
				favourite.setVisibility(View.VISIBLE);
			} else {
				favourite.setVisibility(View.GONE);
			}
			// Compares the grid position with the mapped page index: position 1 mapped to page 1
			// is painted black, while position 1 mapped to page 3 gets a transparent outer view
			// and a white inner item.
			if (position == page) {
				item.setBackgroundColor(Color.BLACK);
				this.selectItem(item, position);
			} else {
				item.setBackgroundColor(Color.TRANSPARENT);
				item.findViewById(R.id.item).setBackgroundColor(Color.WHITE);
			}

			// page advances by one while it stays below nItems; the next getView overwrites it
			// anyway.
			if (page + 1 < nItems) {
				page++;
			}
		}

		return item;
	}
	
	public void selectItem(final View v, final int position) {
		
		// The first selection remembers this view and position and blackens its inner item.
		if (viewIndex == null) {
			viewIndex = v;
			posIndex = position;
			View item = viewIndex.findViewById(R.id.item);
			item.setBackgroundColor(Color.BLACK);
		}
		
		// The highlight moves only when both the view and the position differ, so a recycled view
		// bound at a new position keeps the stored state.
		if (viewIndex != v && posIndex != position) {
			viewIndex.findViewById(R.id.item).setBackgroundColor(Color.WHITE);
			View item = v.findViewById(R.id.item);
			item.setBackgroundColor(Color.BLACK);
			viewIndex = v;
			posIndex = position;
		}
	}
}
