package com.obnedor.apparcrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnedor.apparcrm.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows a call's details as field name and value pairs, one per row.
 */
public class CallDetailsAdapter extends BaseAdapter {

	private Activity activity;
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;

	public CallDetailsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null)

			vi = inflater.inflate(R.layout.call_details_list_row, null);
		TextView title = (TextView) vi.findViewById(R.id.titles);
		TextView artist = (TextView) vi.findViewById(R.id.artists);
		HashMap<String, String> song = new HashMap<String, String>();
		song = data.get(position);

		// Setting all values in listview

		String[] str ;
		title.setText(song.get("mFieldName"));

		// A link value has the form link^text. The part after the first '^' is shown
		// underlined. A value without '^' is shown as it is. The split pattern escapes
		// '^' because it is a regex anchor.
		if ((song.get("mFieldValues").contains("http://")||song.get("mFieldValues").contains("https://")) && song.get("mFieldValues").contains("^")) {
			// link values carry the display text after a '^'
			str = song.get("mFieldValues").split("\\^");
			System.out.println("Values of split= " + str[1]);
			artist.setText(str[1]);
			artist.setPaintFlags(artist.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
		} else {
			// Clearing all paint flags removes the underline a recycled link row may still carry.
			artist.setPaintFlags(0);
			artist.setText(song.get("mFieldValues"));

		}

		return vi;
	}

}
