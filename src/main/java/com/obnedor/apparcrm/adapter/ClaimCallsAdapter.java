/*
 * Fills each row of the claim-call list from a list of string maps, one per call, using the same
 * row layout as the pending and allocation lists. Each bind reads the flag
 * Claim_Activity.KEY_VISIBLE to show or hide one block. It sets the lock and SLA icons from the
 * row's values and makes the address open an address dialog with the call's coordinates. ellipsize
 * shortens the sub-status and address to fixed widths.
 */
package com.obnedor.apparcrm.adapter;

import android.app.Activity;
import android.content.Context;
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

import com.obnedor.apparcrm.Claim_Activity;
import com.obnedor.apparcrm.CustomAddressDialog;
import com.obnedor.apparcrm.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClaimCallsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * This field is static, so each new adapter replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;
	String rel, visib, StrAllocate;
	SharedPreferences preferences;

	public ClaimCallsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the row map, so callers must look up the map in their
		// own list.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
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
		// mLockActivity, mCallAcceptedIcon and mSeverity are dereferenced, so each row map must
		// hold them or getView throws NullPointerException.
		rel = song.get("mLockActivity").trim();
		Call_type.setText(song.get("mCalltype"));
		String mCallAcceptedIcon = song.get("mCallAcceptedIcon").trim();

		Sub_CallType.setText(song.get("mSubCalltype"));
		Sub_Status.setText(ellipsize(song.get("mSubstatus"), 15));

		// An 8-character limit leaves 5 characters plus "...". For example, "Park Road 7" becomes
		// "Park ...".
		address.setText(ellipsize(song.get("mAddress"), 8));

		final String KEY_VISIBLE = Claim_Activity.KEY_VISIBLE;

		final String lat = song.get("mLatitude"), lon = song.get("mLongitude"), Address = song
				.get("mAddress"), CallTicket = song.get("mCallticket");
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		visib = KEY_VISIBLE;
		// "1" hides the block and "0" shows it; any other value leaves a recycled row's earlier
		// visibility in place.
		if (visib.equals("1")) {
			visiLayout.setVisibility(View.GONE);

		} else if (visib.equals("0")) {
			visiLayout.setVisibility(View.VISIBLE);

		}

		// Only the trimmed value "No" shows the lock icon.
		if (mCallAcceptedIcon.equals("No")) {
			lock.setImageResource(R.drawable.icon_no_action_taken);
			lock.setVisibility(View.VISIBLE);
		} else {
			lock.setVisibility(View.GONE);
		}

		address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new CustomAddressDialog(activity, Address, lat, lon).show();
			}
		});

		// Any severity other than exactly "Red" gets the in-time icon.
		if (song.get("mSeverity").equals("Red"))
			color.setImageResource(R.drawable.icon_sla_outtime);
		else
			color.setImageResource(R.drawable.icon_sla_intime1);

		return vi;
	}

	/**
	 * Text longer than max becomes its first max minus 3 characters plus "...". Null or short text
	 * is returned as it is, and a max below 3 throws for long text.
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
