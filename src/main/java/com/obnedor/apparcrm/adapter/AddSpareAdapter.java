/*
 * Each map in the list becomes one row. getView reuses a recycled row or inflates addspare_row,
 * fills the three text fields and passes the part's image address to Glide, which loads it into
 * the row's ImageView. getCount and getView read the caller's list directly, so its size at each
 * call decides the number of rows.
 */
package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnedor.apparcrm.AddSpare;
import com.obnedor.apparcrm.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the parts AddSpare offers: module, model and description, with the part's image.
 */
public class AddSpareAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each map is one part keyed by the AddSpare KEY_ constants; a missing key gives null, which a
	 * TextView shows as empty text.
	 */
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;

	public AddSpareAdapter(Context c, ArrayList<HashMap<String, String>> d) {
		mContext = c;
		data = d;
		inflater = LayoutInflater.from(c);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so an id only identifies a part while the list keeps its
		// order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflating against the parent without attaching gives the row the parent's layout params;
		// the list view adds the row itself.
		if (convertView == null)
			vi = inflater.inflate(R.layout.addspare_row, parent, false);

		HashMap<String, String> part = data.get(position);
		((TextView) vi.findViewById(R.id.tvAddModule)).setText(part.get(AddSpare.KEY_MODULE));
		((TextView) vi.findViewById(R.id.tvAddModel)).setText(part.get(AddSpare.KEY_MODEL));
		((TextView) vi.findViewById(R.id.tvAddDesc)).setText(part.get(AddSpare.KEY_DESCRIPTION));
		Glide.with(mContext).load(part.get(AddSpare.KEY_IMAGE)).into((ImageView) vi.findViewById(R.id.ivAddImage));
		return vi;
	}
}
