package com.obnedor.apparcrm.adapter;

import android.content.Context;

import com.obnedor.apparcrm.R;

/**
 * Tiles of the row menu for a call not yet accepted, for an engineer who may reject calls:
 * Accept, Reject, Details. NewPendingCalls picks the action by
 * slot, so the order of categoryContentCallAccept is the order of its handlers.
 */
public class CallAcceptedAdapter extends CallMenuAdapter {

	public Integer[] categoryContentCallAccept = { R.drawable.calls_menu_accept, R.drawable.calls_menu_reject, R.drawable.calls_menu_details };

	public CallAcceptedAdapter(Context c) {
		super(c);
	}

	Integer[] tiles() {
		return categoryContentCallAccept;
	}
}
