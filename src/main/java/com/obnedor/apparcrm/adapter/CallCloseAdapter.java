package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obnedor.apparcrm.R;

/**
 * Tiles of the row menu for an accepted call: Close, Follow-up, Attach file,
 * Signature, Details. NewPendingCalls picks the action by
 * slot, so the order of categoryContentCallClose is the order of its handlers.
 */
public class CallCloseAdapter extends BaseAdapter {

	private Context context;

	public Integer[] categoryContentCallClose = { R.drawable.calls_menu_close, R.drawable.calls_menu_followup, R.drawable.calls_menu_attach, R.drawable.calls_menu_signature, R.drawable.calls_menu_details };

	public CallCloseAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return categoryContentCallClose.length;
	}

	public Object getItem(int position) {
		return categoryContentCallClose[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = LayoutInflater.from(context).inflate(R.layout.calls_menu_tile, parent, false);
		ImageView icon = (ImageView) vi.findViewById(R.id.menu_icon);
		icon.setImageResource(categoryContentCallClose[position]);
		return vi;
	}
}
