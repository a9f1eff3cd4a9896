package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnedor.apparcrm.R;

/**
 * Tiles of the row menu for a call not yet accepted, for an engineer who may not reject calls:
 * Accept, Details. NewPendingCalls picks the action by
 * slot, so the order of categoryContentCallReject is the order of its handlers.
 */
public class CallRejectedAdapter extends BaseAdapter {

	private Context context;

	public Integer[] categoryContentCallReject = { R.drawable.calls_menu_accept, R.drawable.calls_menu_details };

	public CallRejectedAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return categoryContentCallReject.length;
	}

	public Object getItem(int position) {
		return categoryContentCallReject[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = LayoutInflater.from(context).inflate(R.layout.calls_menu_tile, parent, false);
		ImageView icon = (ImageView) vi.findViewById(R.id.menu_icon);
		icon.setImageResource(categoryContentCallReject[position]);
		return vi;
	}
}
