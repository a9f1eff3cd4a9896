package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnedor.apparcrm.R;

/**
 * Grid of icon tiles for the Calls tab's row menus; each menu adapter hands it its own tiles.
 */
abstract class CallMenuAdapter extends BaseAdapter {

	private Context context;

	CallMenuAdapter(Context c) {
		context = c;
	}

	/** The menu's tiles, in the order of its handlers. */
	abstract Integer[] tiles();

	public int getCount() {
		return tiles().length;
	}

	public Object getItem(int position) {
		return tiles()[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = LayoutInflater.from(context).inflate(R.layout.calls_menu_tile, parent, false);
		ImageView icon = (ImageView) vi.findViewById(R.id.menu_icon);
		icon.setImageResource(tiles()[position]);
		return vi;
	}
}
