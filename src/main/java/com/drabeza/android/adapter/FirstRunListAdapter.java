/*
 * Shows an array of strings as rows, each with a check drawable at its right end when the string
 * appears in a saved default-preference value. The boolean given at construction picks which value
 * is consulted: "StateFilter" when true, "Interest" when false. Rows reuse inflated views through
 * a tag-held holder, and the check is decided again on every bind.
 */
package com.drabeza.android.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.drabeza.android.concursos.R;
import com.drabeza.android.widget.RobotoLightTextView;

public class FirstRunListAdapter extends ArrayAdapter<String> {
	LayoutInflater _inflater;
	private Context context;
	private int resourceId;
	private String[] elements;
	private boolean isStateAdapter;

	public FirstRunListAdapter(Context context, int resourceId, String[] elements, boolean isStateAdapter) {
		super(context, resourceId, elements);
		this.context = context;
		this.resourceId = resourceId;
		this.elements = elements;
		this.isStateAdapter = isStateAdapter;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = _inflater.inflate(resourceId, parent, false);

			holder = new ViewHolder();
			holder.title = (RobotoLightTextView) convertView.findViewById(R.id.firstRunTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(elements[position]);
		
		// The test is a substring check on the whole stored string, so if "StateFilter" held
		// "AC,SP" a row titled "SP" would get the check. A missing preference reads as empty and
		// matches no non-empty title.
		if(isStateAdapter && PreferenceManager.getDefaultSharedPreferences(getContext()).getString("StateFilter", "").contains(holder.title.getText().toString())) {
			holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.bullet_melhore_desempenho_check), null);
		} else if (!isStateAdapter && PreferenceManager.getDefaultSharedPreferences(getContext()).getString("Interest", "").contains(holder.title.getText().toString())) {
			holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext().getResources().getDrawable(R.drawable.bullet_melhore_desempenho_check), null);
		} else {
			// Clearing all four drawables is needed because a recycled row may still carry the
			// check from the item it showed before.
			holder.title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		

		return convertView;
	}

	static class ViewHolder {
		RobotoLightTextView title;
	}
}
