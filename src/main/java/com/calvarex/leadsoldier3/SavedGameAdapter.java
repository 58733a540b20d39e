/*
 * Draws each SaveSlot in the picker as a checkable text row with its label and its preview on the
 * left. Inflated rows are reused through a ViewHolder kept in the row's tag.
 */
package com.calvarex.leadsoldier3;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

class SavedGameAdapter extends ArrayAdapter {
	SavedGameAdapter(MainActivity activity, Context context,
			int resource, List objects, ArrayList saves) {
		super(context, resource, objects);
		this.activity=activity;
		this.saves = saves;
		this.inflater = LayoutInflater.from(activity
				.getApplicationContext());
	}

	final MainActivity activity;
	private final ArrayList saves;
	final LayoutInflater inflater;

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// The inflated layout's root is cast to CheckedTextView, so that layout must be a
			// single CheckedTextView.
			view = inflater.inflate(R.layout.imagelist, null);
			holder = new ViewHolder(this);
			holder.label=(CheckedTextView)view;
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SaveSlot save = ((SaveSlot) saves.get(position));
		holder.label.setText(save.label);
		BitmapDrawable icon = new BitmapDrawable(activity.getResources(),
				save.preview);
		// Compound drawables need bounds, and every preview is fitted into a fixed 240 by 135 box
		// whatever its bitmap size.
		icon.setBounds(0, 0, 240, 135);
		holder.label.setCompoundDrawables(icon, null, null, null);
		return view;
	}
}
