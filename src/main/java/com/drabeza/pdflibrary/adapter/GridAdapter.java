/*
 * Binds a grid of page cells for a PDF document. Each cell shows its 1-based page number, a
 * thumbnail rendered asynchronously through PDFThumbnail, and a marker when the content map has an
 * entry for that position. The reader's page is captured once in the constructor, and the cell at
 * that position is painted black and handed to selectItem. selectItem remembers a single
 * highlighted view and whitens it when a different view is passed, and removeSelection whitens the
 * remembered view.
 */
package com.drabeza.pdflibrary.adapter;

import android.content.Context;
import android.graphics.Color;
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

import java.util.HashMap;

public class GridAdapter extends BaseAdapter {
	
	private LayoutInflater _inflater;
	int nItems;
	/**
	 * Keyed by grid position; a non-null value makes the favourite marker visible, and getItem
	 * returns that value.
	 */
	HashMap<Integer, Integer> content;
	Context context;
	Document m_doc;
	private int page;
	private int posIndex;
	private View viewIndex;
	PDFReader reader;

	public GridAdapter(Context context, int n, HashMap<Integer, Integer> content, Document doc, PDFReader reader) {
		this.nItems = n;
		this.content = content;
		this.context = context;
		this.m_doc = doc;
		this.reader = reader;
		_inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// page is assigned only here, so the highlighted cell follows the reader's page at
		// construction time.
		page = reader.GetPageNo();
	}

	@Override
	public int getCount() {
		return nItems;
	}

	@Override
	public Object getItem(int position) {
		return content.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;

		// Views are recycled, so the holder caches child lookups in the tag, and every visual
		// field below is reset on each bind.
		if (view == null) {
			view = _inflater.inflate(R.layout.pdf_item, parent, false);
			holder = new ViewHolder();
			holder.item = view.findViewById(R.id.item);
			holder.textView = (TextView) view.findViewById(R.id.textView1);
			holder.imgThumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);
			holder.favourite = (ImageView) view.findViewById(R.id.imageView1);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		// A new task starts on every bind, recycled views included; its bitmap lands in whatever
		// ImageView the holder now references.
		PDFThumbnail pdfThumbnail = new PDFThumbnail();
		pdfThumbnail.PDFThumbnailTask(context, holder.imgThumbnail, m_doc, position);
		// Position 0 is labelled "1".
		holder.textView.setText(position + 1 + "");
		if (content.get(position) != null) {
			holder.favourite.setVisibility(View.VISIBLE);
		}
		else {
			holder.favourite.setVisibility(View.GONE);
		}
		if (position == page) {
			holder.item.setBackgroundColor(Color.BLACK);
			this.selectItem(view, position);
		}
		else {
			holder.item.setBackgroundColor(Color.WHITE);
		}

		return view;
	}

	public void selectItem(final View v, final int position) {
		
		// The first call remembers this view and paints its inner item black.
		if (viewIndex == null) {
			
			viewIndex = v;
			posIndex = position;
			
			View viewItem = viewIndex.findViewById(R.id.item);
			viewItem.setBackgroundColor(Color.BLACK);
		}
		
		// Passing another view whitens the previous one and remembers the new one; the new cell's
		// black comes from getView, which sets it before calling.
		if (viewIndex != v) {
			
			View item = viewIndex.findViewById(R.id.item);
			item.setBackgroundColor(Color.WHITE);
			
			viewIndex = v;
			posIndex = position;
			
		}
	}
	
	public void removeSelection() {
		
		// viewIndex stays set, so a later selectItem with another view still whitens this one
		// again.
		if (viewIndex != null) {
			View viewItem = viewIndex.findViewById(R.id.item);
			viewItem.setBackgroundColor(Color.WHITE);
		}
	}
	
	private static class ViewHolder {

		public View item;
		public TextView textView;
		public ImageView imgThumbnail;
		public ImageView favourite;
	}
}
