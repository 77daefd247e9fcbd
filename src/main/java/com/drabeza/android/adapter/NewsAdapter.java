/*
 * Binds a list of news items to rows showing a title and a publish date, and in landscape layouts
 * also keeps one row highlighted as the current selection. The read-state map comes from
 * NewsActivity's static state at construction and decides between bold and normal titles.
 * Selection is tracked both by position (_viewIndex) and by the last highlighted view
 * (_selectedView). getView and selectItem share that state: getView applies highlight or plain
 * styling on each bind, and selectItem repaints rows and asks the list to rebind when the position
 * moves.
 */
package com.drabeza.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabeza.android.activity.NewsActivity;
import com.drabeza.android.concursos.R;
import com.drabeza.android.data.News;
import com.drabeza.android.interfaces.INewsItemSelected;
import com.drabeza.android.widget.RobotoLightTextView;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class NewsAdapter extends ArrayAdapter<News> implements INewsItemSelected {

	private ArrayList<News> _items = null;

	/**
	 * A value of -1 means no row has been chosen yet, and getView then treats position 0 as
	 * selected.
	 */
	private int _viewIndex = -1;
	/**
	 * Holds the last view given the highlight, so that selectItem can repaint it plain when
	 * another position is chosen.
	 */
	private View _selectedView = null;

	/**
	 * Maps a news id to a flag. A true value gives a normal title and a false value gives a bold
	 * title.
	 */
	private HashMap<String, Boolean> newsState;

	private Context _context;
	private LayoutInflater _inflater;

	public NewsAdapter(Context context, ArrayList<News> items) {
		super(context, R.layout.layout_list_item_news, items);
		_context = context;
		_items = items;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		newsState = NewsActivity.getNewsState();
	}

	public NewsAdapter(Context context, ArrayList<News> items, Fragment currentFragment) {
		super(context, R.layout.layout_list_item_news, items);
		_context = context;
		_items = items;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		newsState = NewsActivity.getNewsState();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View item = convertView;
		if (item == null) {
			item = _inflater.inflate(R.layout.layout_list_item_news, parent, false);

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (RobotoLightTextView) item.findViewById(R.id.newsTitle);
			viewHolder.publishDate = (RobotoRegularTextView) item.findViewById(R.id.publishDate);
			viewHolder.newsArrow = (ImageView) item.findViewById(R.id.newsArrow);

			item.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) item.getTag();

		// Highlighting runs only when the landscape resource flag is true. In other layouts, rows
		// keep the styling from their layout.
		if (_context.getResources().getBoolean(R.bool.landscape)) {
			// With _viewIndex at -1, the row at position 0 goes through selectItem, which sets
			// _viewIndex to 0 and triggers a rebind. After that, only position 0 passes the first
			// test.
			if (_viewIndex == position || (_viewIndex == -1 && position == 0)) {
				selectItem(item, position);
			} else {
				deselectItem(item);
			}
		}

		if (_items.get(position).getTitle() != null) {
			holder.title.setText(_items.get(position).getTitle());

			// An empty state map leaves every title normal. Otherwise the item's id must be a key,
			// because the Boolean is unboxed directly.
			if (newsState.size() > 0) {
				if (newsState.get(_items.get(position).getId())) {
					holder.title.setTypeface(null, Typeface.NORMAL);
				} else {
					holder.title.setTypeface(null, Typeface.BOLD);
				}
			} else {
				holder.title.setTypeface(null, Typeface.NORMAL);
			}

		}

		// The stored date is read as yyyy-MM-dd in UTC and written back in UTC too, so the
		// calendar day does not shift with the device time zone. The output spells out the weekday
		// and month names in Portuguese with a literal DE, and is then uppercased. A date that
		// fails to parse only prints a stack trace, so the view keeps whatever text it already
		// had.
		if (_items.get(position).getPublishDate() != null) {
			SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd", new Locale("pt", "PT"));
			sdfIn.setTimeZone(TimeZone.getTimeZone("UTC"));
			SimpleDateFormat sdfOut;
			try {
				// Formatando a data:
				Date date = sdfIn.parse(_items.get(position).getPublishDate());
				sdfOut = new SimpleDateFormat("EEEE, dd 'DE' MMMM, yyyy", new Locale("pt", "PT"));

				sdfOut.setTimeZone(TimeZone.getTimeZone("UTC"));

				holder.publishDate.setText(sdfOut.format(date).toUpperCase());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return item;
	}

	@Override
	public int getCount() {
		return _items.size();
	}

	@Override
	public News getItem(int pos) {
		return _items.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Acts only when the landscape flag is true, and takes one of three paths. With nothing chosen
	 * yet, it highlights the given view. With a new position, it first restores the plain
	 * selectors on the previously highlighted view, then highlights the new one. With the same
	 * position, it re-highlights the given view, which lets getView restyle a recycled row. The
	 * first two paths record both the index and the view.
	 */
	@Override
	public void selectItem(View selectedView, int viewIndex) {

		if (_context.getResources().getBoolean(R.bool.landscape)) {
			boolean changed = _viewIndex != viewIndex;
			if (_viewIndex == -1) {
				// Each path looks up the child views again and writes them into the tag holder
				// before styling, so getView must already have set the tag.
				ViewHolder selectedHolder = (ViewHolder) selectedView.getTag();
				selectedHolder.title = (RobotoLightTextView) selectedView.findViewById(R.id.newsTitle);
				selectedHolder.publishDate = (RobotoRegularTextView) selectedView.findViewById(R.id.publishDate);
				selectedHolder.newsArrow = (ImageView) selectedView.findViewById(R.id.newsArrow);

				selectedHolder.publishDate.setTextColor(_context.getResources().getColor(android.R.color.white));
				selectedHolder.title.setTextColor(_context.getResources().getColor(android.R.color.white));
				selectedHolder.newsArrow.setImageResource(R.drawable.right_arrow_selected);
				LinearLayout listBackground = (LinearLayout) selectedView.findViewById(R.id.listBackground);
				listBackground.setBackgroundColor(_context.getResources().getColor(R.color.button2_color));

				_viewIndex = viewIndex;
				_selectedView = selectedView;
			} else if (_viewIndex != viewIndex) {
				if (_selectedView != null) {
					ViewHolder holderToDeselect = (ViewHolder) _selectedView.getTag();
					holderToDeselect.title = (RobotoLightTextView) _selectedView.findViewById(R.id.newsTitle);
					holderToDeselect.publishDate = (RobotoRegularTextView) _selectedView.findViewById(R.id.publishDate);
					holderToDeselect.newsArrow = (ImageView) _selectedView.findViewById(R.id.newsArrow);

					// Plain styling uses selector resources rather than fixed colors, so the row's
					// view states go on driving its appearance after the highlight is removed.
					holderToDeselect.publishDate.setTextColor(_context.getResources().getColorStateList(R.drawable.news_title_selector));
					holderToDeselect.title.setTextColor(_context.getResources().getColorStateList(R.drawable.news_description_selector));
					holderToDeselect.newsArrow.setImageResource(R.drawable.news_item_arrow_selector);
					LinearLayout listBackgroundToDeselect = (LinearLayout) _selectedView.findViewById(R.id.listBackground);
					listBackgroundToDeselect.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.news_item_selector));

				}

				if (selectedView != null) {
					ViewHolder selectedHolder = (ViewHolder) selectedView.getTag();
					selectedHolder.title = (RobotoLightTextView) selectedView.findViewById(R.id.newsTitle);
					selectedHolder.publishDate = (RobotoRegularTextView) selectedView.findViewById(R.id.publishDate);
					selectedHolder.newsArrow = (ImageView) selectedView.findViewById(R.id.newsArrow);

					selectedHolder.publishDate.setTextColor(_context.getResources().getColor(android.R.color.white));
					selectedHolder.title.setTextColor(_context.getResources().getColor(android.R.color.white));
					selectedHolder.newsArrow.setImageResource(R.drawable.right_arrow_selected);
					LinearLayout listBackground = (LinearLayout) selectedView.findViewById(R.id.listBackground);
					listBackground.setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
				}

				_viewIndex = viewIndex;
				_selectedView = selectedView;
			} else if (selectedView != null) {
				ViewHolder selectedHolder = (ViewHolder) selectedView.getTag();
				selectedHolder.title = (RobotoLightTextView) selectedView.findViewById(R.id.newsTitle);
				selectedHolder.publishDate = (RobotoRegularTextView) selectedView.findViewById(R.id.publishDate);
				selectedHolder.newsArrow = (ImageView) selectedView.findViewById(R.id.newsArrow);

				selectedHolder.publishDate.setTextColor(_context.getResources().getColor(android.R.color.white));
				selectedHolder.title.setTextColor(_context.getResources().getColor(android.R.color.white));
				selectedHolder.newsArrow.setImageResource(R.drawable.right_arrow_selected);
				LinearLayout listBackground = (LinearLayout) selectedView.findViewById(R.id.listBackground);
				listBackground.setBackgroundColor(_context.getResources().getColor(R.color.button2_color));
			}
			// When the selected position changes, this makes the list rebind its rows, and getView
			// then reapplies the selection by position.
			if (changed) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns a row to plain styling with the same selector resources that selectItem uses to drop
	 * the old highlight. getView calls it for every non-selected row in landscape, so recycled
	 * rows lose a stale highlight. A null view is ignored.
	 */
	public void deselectItem(View selectedView) {
		if (selectedView != null) {
			ViewHolder holderToDeselect = (ViewHolder) selectedView.getTag();
			holderToDeselect.title = (RobotoLightTextView) selectedView.findViewById(R.id.newsTitle);
			holderToDeselect.publishDate = (RobotoRegularTextView) selectedView.findViewById(R.id.publishDate);
			holderToDeselect.newsArrow = (ImageView) selectedView.findViewById(R.id.newsArrow);

			holderToDeselect.publishDate.setTextColor(_context.getResources().getColorStateList(R.drawable.news_title_selector));
			holderToDeselect.title.setTextColor(_context.getResources().getColorStateList(R.drawable.news_description_selector));
			holderToDeselect.newsArrow.setImageResource(R.drawable.news_item_arrow_selector);
			LinearLayout listBackgroundToDeselect = (LinearLayout) selectedView.findViewById(R.id.listBackground);
			listBackgroundToDeselect.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.news_item_selector));

		}
	}

	private static class ViewHolder {
		public RobotoLightTextView title;
		public RobotoRegularTextView publishDate;
		public ImageView newsArrow;
	}
}
