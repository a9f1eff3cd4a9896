/*
 * Binds added-part rows, each a string map keyed mADDDesc, mADDModule and mADDQty, to
 * partsused_fragment_row views. Each bind first builds a DatabaseHelper, opens the database for
 * writing and closes it, then fills the description, module and quantity text fields.
 */
package com.obnedor.apparcrm.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnedor.apparcrm.R;
import com.obnedor.apparcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class NewPartsUsedAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;
	/**
	 * This field holds only the helper built for the most recently bound row.
	 */
	DatabaseHelper dbHelper;

	public NewPartsUsedAdapter(Context c, ArrayList<HashMap<String, String>> d) {
		mContext = c;
		data = d;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {

		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position, not the row map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.partsused_fragment_row, null);

		}

		SQLiteDatabase db;
		// A new helper is built on every bind, so scrolling a long list repeats this open and
		// close for each row shown.
		dbHelper = new DatabaseHelper(mContext, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		db = dbHelper.getWritableDatabase();
		// Nothing below reads db: the row's connection is closed again at once.
		dbHelper.close();

		TextView partsdescItems = (TextView) vi.findViewById(R.id.tvTableDesc);
		TextView partsModule = (TextView) vi.findViewById(R.id.tvTableModule);
		TextView partsQty = (TextView) vi.findViewById(R.id.tvTableQty);
		ImageView ImgRemove = (ImageView) vi.findViewById(R.id.ivRemove);

		HashMap<String, String> song = new HashMap<String, String>();
		song = data.get(position);

		// Missing keys yield null, and setText then shows an empty field.
		partsdescItems.setText(song.get("mADDDesc"));
		partsModule.setText(song.get("mADDModule"));
		partsQty.setText(song.get("mADDQty"));

		return vi;
	}

}
