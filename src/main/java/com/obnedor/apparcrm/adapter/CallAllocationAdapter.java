package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.apparcrm.R;

/**
 * Tiles of the Allocate tab's row menu: Details. AllocationScreen picks the action by slot, so the
 * order of categoryContentAllocation is the order of its handlers.
 */
public class CallAllocationAdapter extends BaseAdapter {

	private Context context;

	public String[] categoryContentAllocation = { "Details" };

	public CallAllocationAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return categoryContentAllocation.length;
	}

	public Object getItem(int position) {
		return categoryContentAllocation[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)
			vi = LayoutInflater.from(context).inflate(R.layout.alloc_menu_tile, parent, false);
		((TextView) vi.findViewById(R.id.menu_text)).setText(categoryContentAllocation[position]);
		return vi;
	}
}
