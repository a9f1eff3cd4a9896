package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.apparcrm.R;

/**
 * Tiles of the Claim tab's row menu: Claim, Details. Claim_Activity picks the action by slot and
 * compares entries with ==, so each entry must stay its own String object.
 */
public class CallClaimAdapter extends BaseAdapter {

	private Context context;

	public String[] categoryContentAllocation = { "Claim", "Details" };

	public CallClaimAdapter(Context c) {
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
