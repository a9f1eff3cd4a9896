/*
 * Fills each row of a call-allocation list from a list of string maps, one map per call. Each row
 * shows the call's ATM id, date, bank, times and call types, a shortened sub-status and address,
 * and icons for acceptance and severity. Each bind reads the screen-wide flag
 * AllocationScreen.KEY_VISIBLE to show or hide one block of the row. Tapping the address opens an
 * address dialog with the call's coordinates. Tapping the allocate block starts CallAccepted for
 * the call's ticket.
 */
package com.obnedor.apparcrm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnedor.apparcrm.AllocationScreen;
import com.obnedor.apparcrm.CallAccepted;
import com.obnedor.apparcrm.CustomAddressDialog;
import com.obnedor.apparcrm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllocationCallsAdapter extends BaseAdapter {

	private Activity activity;
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;
	String rel, visib, StrAllocate;
	SharedPreferences preferences;

	public AllocationCallsAdapter(Activity a,
			ArrayList<HashMap<String, String>> d) {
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
		// A recycled row is reused as it is and its widgets are set again below, except that
		// visiLayout keeps its earlier visibility when the flag is neither "1" nor "0".
		if (convertView == null)
			vi = inflater.inflate(R.layout.pending_calls_lists_row, null);
		RelativeLayout relative = (RelativeLayout) vi
				.findViewById(R.id.relative);
		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView artist = (TextView) vi.findViewById(R.id.artist);
		TextView txtBank = (TextView) vi.findViewById(R.id.bank);
		TextView txtResponse_Time = (TextView) vi
				.findViewById(R.id.textResponse_Time);
		TextView Resolution_Time = (TextView) vi
				.findViewById(R.id.text_ResolutionTime);
		TextView Call_type = (TextView) vi.findViewById(R.id.txtCallType);

		LinearLayout visiLayout = (LinearLayout) vi
				.findViewById(R.id.visiblayout);
		RelativeLayout allocateLayout = (RelativeLayout) vi
				.findViewById(R.id.AllocateLayout);

		ImageView color = (ImageView) vi.findViewById(R.id.color);
		ImageView lock = (ImageView) vi.findViewById(R.id.lock);

		TextView Sub_CallType = (TextView) vi.findViewById(R.id.subcalltype);
		TextView Sub_Status = (TextView) vi.findViewById(R.id.substatus);

		TextView address = (TextView) vi.findViewById(R.id.address);

		HashMap<String, String> song = new HashMap<String, String>();
		song = data.get(position);
		// Setting all values in listview

		title.setText(song.get("mATMID"));
		artist.setText(song.get("mCallDate"));
		txtBank.setText(song.get("mBank"));
		txtResponse_Time.setText(song.get("mResponseTime"));
		Resolution_Time.setText(song.get("mResolutionTime"));
		// mLockActivity, mCallAcceptedIcon and mSeverity are dereferenced, so every row map must
		// hold them or getView throws NullPointerException.
		rel = song.get("mLockActivity").trim();
		Call_type.setText(song.get("mCalltype"));
		String mCallAcceptedIcon = song.get("mCallAcceptedIcon").trim();

		Sub_CallType.setText(song.get("mSubCalltype"));
		// The sub-status is cut to 15 characters and the address to 8. An address "Main Street 12"
		// (14 characters) becomes "Main ..." (5 characters plus three dots).
		Sub_Status.setText(ellipsize(song.get("mSubstatus"), 15));
		address.setText(ellipsize(song.get("mAddress"), 8));

		final String KEY_VISIBLE = AllocationScreen.KEY_VISIBLE;
		final String lat = song.get("mLatitude"), lon = song.get("mLongitude"), Address = song
				.get("mAddress"), TicketNo = song.get("mCallticket");
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		visib = KEY_VISIBLE;
		// "1" hides the block and "0" shows it; because the flag is read at bind time, a change
		// applies only to rows bound afterwards.
		if (visib.equals("1")) {
			visiLayout.setVisibility(View.GONE);

		} else if (visib.equals("0")) {
			visiLayout.setVisibility(View.VISIBLE);

		}

		if (mCallAcceptedIcon.equals("No")) {
			lock.setImageResource(R.drawable.icon_no_action_taken);
			lock.setVisibility(View.VISIBLE);
		} else {
			lock.setVisibility(View.GONE);
		}

		allocateLayout.setVisibility(View.VISIBLE);

		address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CustomAddressDialog(activity, Address, lat, lon).show();
			}
		});

		allocateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CallAccepted.class);
				intent.putExtra("ticketNo", TicketNo);
				intent.putExtra("ActivityType", "Allocate");
				activity.startActivity(intent);
			}
		});

		// Only the exact string "Red" selects the out-of-time SLA icon; every other severity gets
		// the in-time icon.
		if (song.get("mSeverity").equals("Red"))
			color.setImageResource(R.drawable.icon_sla_outtime);
		else
			color.setImageResource(R.drawable.icon_sla_intime1);

		return vi;

	}

	/**
	 * Returns text unchanged when it is null or at most max characters. Otherwise it keeps the
	 * first max minus 3 characters and appends "...", so the result is exactly max long. A max
	 * below 3 throws for any longer text of 3 or more characters, since the substring end turns
	 * negative.
	 */
	public static String ellipsize(String text, int max) {
		String TRUNCATION_STRING = "...";
		if (text != null && text.length() > max
				&& text.length() >= TRUNCATION_STRING.length())
			return text.substring(0, max - TRUNCATION_STRING.length()).concat(
					TRUNCATION_STRING);
		return text;
	}

}
