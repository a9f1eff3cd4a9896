package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnedor.apparcrm.R;

/**
 * Tiles of the row menu for a call not yet accepted, for an engineer who may reject calls:
 * Accept, Reject, Details. NewPendingCalls picks the action by
 * slot, so the order of categoryContentCallAccept is the order of its handlers.
 */
public class CallAcceptedAdapter extends BaseAdapter {

	private Context context;

	public Integer[] categoryContentCallAccept = { R.drawable.calls_menu_accept, R.drawable.calls_menu_reject, R.drawable.calls_menu_details };

	public CallAcceptedAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return categoryContentCallAccept.length;
	}

	public Object getItem(int position) {
		return categoryContentCallAccept[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = LayoutInflater.from(context).inflate(R.layout.calls_menu_tile, parent, false);
		ImageView icon = (ImageView) vi.findViewById(R.id.menu_icon);
		icon.setImageResource(categoryContentCallAccept[position]);
		return vi;
	}
}
