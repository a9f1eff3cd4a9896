/*
 * Shows nearby ATMs as list rows, each built from a string map with ATM id, bank, status and
 * distance. The distance is shown as the stored string, and the status picks a green or red image.
 */
package com.obnedor.apparcrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.apparcrm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FindNearbyATMAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * This field is static, so every new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;

	/********* Constructor ************/
	public FindNearbyATMAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// The position itself stands in for the item; the row map is not returned.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// A recycled row is filled again in full, so no earlier row's values remain.
		if (convertView == null)
			vi = inflater.inflate(R.layout.find_nearby_atm_list_row, null);

		TextView title = (TextView) vi.findViewById(R.id.findatmtitle); // ATMID
		TextView artist = (TextView) vi.findViewById(R.id.findatmartist);
		TextView txt_distance_atm = (TextView) vi
				.findViewById(R.id.text_atm_distance);// Distance of ATM Field
		ImageView atmstatus_images = (ImageView) vi.findViewById(R.id.st_color); // ATM status image

		HashMap<String, String> song = new HashMap<String, String>();
		song = data.get(position);

		title.setText(song.get("mATMID"));
		artist.setText(song.get("mBank"));

		String atm_Status = song.get("mStatus");

		txt_distance_atm.setText(song.get("distance_of_atm"));

		// Only the exact value "UP" picks green, so any other status, including "up", picks red. A
		// missing mStatus throws NullPointerException.
		if (atm_Status.equals("UP")) {
			atmstatus_images.setImageResource(R.drawable.green);
		} else {
			atmstatus_images.setImageResource(R.drawable.red);
		}

		return vi;
	}

}
