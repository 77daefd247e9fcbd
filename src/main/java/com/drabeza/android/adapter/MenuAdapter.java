/*
 * Builds the rows of a menu list from a list of string maps and highlights the one row whose
 * position equals the index fixed at construction. Each map supplies an icon resource id written
 * as decimal text, a title and a count. Each inflated row stores a holder that records the
 * layout's default styling, so rows that are not selected are put back to those defaults when
 * reused. The superclass is given no items, so count and item lookups are overridden to read the
 * supplied list instead.
 */
package com.drabeza.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.drabeza.android.concursos.R;
import com.drabeza.android.widget.RobotoRegularTextView;

import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<HashMap<String, String>> {

	public static final int NO_OPTION_SELECTED = -1;

	/**
	 * Both icon arrays are indexed by row position, with one entry per menu row, so the selected
	 * index must fall within their eight entries.
	 */
	public static int[] mImages = { R.drawable.icn_estudo, R.drawable.icn_simulado, R.drawable.icn_resultados, R.drawable.icn_calendario, R.drawable.icn_noticias, R.drawable.icn_fale_conosco, R.drawable.icn_ajustes, R.drawable.icn_relogio_agenda};
	public static int[] mActiveImages = { R.drawable.icn_estudo_ativo,R.drawable.icn_simulado_ativo,R.drawable.icn_resultados_ativo,R.drawable.icn_calendario_ativo,R.drawable.icn_noticias_ativo,R.drawable.icn_fale_conosco_ativo,R.drawable.icn_ajustes_ativo,R.drawable.icn_relogio_agenda_ativo};

	private Context context;
	private List<HashMap<String, String>> data;
	private int resourceId;
	private int selectedIndex;

	public MenuAdapter(Context context, List<HashMap<String, String>> data, int resourceId, int selectedIndex) {
		super(context, resourceId);

		this.context = context;
		this.data = data;
		this.resourceId = resourceId;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View row = convertView;

		if (row == null) {
			LayoutInflater correctInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = correctInflater.inflate(resourceId, parent, false);

			holder = new ViewHolder();
			holder.background = row.findViewById(R.id.background);
			holder.itemSelected = row.findViewById(R.id.menuSelected);
			holder.itemImage = (ImageView) row.findViewById(R.id.menuImage);
			holder.itemTitle = (RobotoRegularTextView) row.findViewById(R.id.menuTitle);
			holder.itemCount = (RobotoRegularTextView) row.findViewById(R.id.newItemCount);
			// Defaults are captured only here, from the freshly inflated layout, before any
			// selection styling touches the row. The background must be a plain color drawable or
			// this cast fails.
			holder.defaultBackgroundColor = ((ColorDrawable) holder.background.getBackground()).getColor();
			holder.defaultSelectedVisibility = holder.itemSelected.getVisibility();
			holder.defaultTitleColors = holder.itemTitle.getTextColors();

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The "menuImage" value must be an integer resource id in text form, since parseInt throws
		// otherwise.
		holder.itemImage.setImageResource(Integer.parseInt(data.get(position).get("menuImage")));
		holder.itemTitle.setText(data.get(position).get("menuTitle"));

		// An empty count hides the count view and any other value shows it, though its text is not
		// set here. The "count" key must be present, because equals is called on its value.
		if (!data.get(position).get("count").equals("")) {
			holder.itemCount.setVisibility(View.VISIBLE);
		} else {
			holder.itemCount.setVisibility(View.GONE);
		}

		if (selectedIndex == position) {

			holder.background.setBackgroundColor(context.getResources().getColor(R.color.very_light_grey));
			holder.itemSelected.setVisibility(View.VISIBLE);
			// The selected row replaces the map's icon with the active variant at the same
			// position.
			holder.itemImage.setImageResource(mActiveImages[position]);
			holder.itemTitle.setTextColor(Color.BLACK);
		} else {
			holder.background.setBackgroundColor(holder.defaultBackgroundColor);
			holder.itemSelected.setVisibility(holder.defaultSelectedVisibility);
			holder.itemTitle.setTextColor(holder.defaultTitleColors);
		}

		return row;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public HashMap<String, String> getItem(int item) {
		return data.get(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public View background;
		public View itemSelected;
		public ImageView itemImage;
		public RobotoRegularTextView itemTitle, itemCount;
		public int defaultBackgroundColor;
		public int defaultSelectedVisibility;
		public ColorStateList defaultTitleColors;
	}
}
