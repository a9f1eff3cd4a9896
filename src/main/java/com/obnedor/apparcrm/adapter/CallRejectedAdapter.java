package com.obnedor.apparcrm.adapter;

import android.content.Context;

import com.obnedor.apparcrm.R;

/**
 * Tiles of the row menu for a call not yet accepted, for an engineer who may not reject calls:
 * Accept, Details. NewPendingCalls picks the action by
 * slot, so the order of categoryContentCallReject is the order of its handlers.
 */
public class CallRejectedAdapter extends CallMenuAdapter {

	public Integer[] categoryContentCallReject = { R.drawable.calls_menu_accept, R.drawable.calls_menu_details };

	public CallRejectedAdapter(Context c) {
		super(c);
	}

	Integer[] tiles() {
		return categoryContentCallReject;
	}
}
