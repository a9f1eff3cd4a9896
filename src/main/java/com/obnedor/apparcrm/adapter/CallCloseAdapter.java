package com.obnedor.apparcrm.adapter;

import android.content.Context;

import com.obnedor.apparcrm.R;

/**
 * Tiles of the row menu for an accepted call: Close, Follow-up, Attach file,
 * Signature, Details. NewPendingCalls picks the action by
 * slot, so the order of categoryContentCallClose is the order of its handlers.
 */
public class CallCloseAdapter extends CallMenuAdapter {

	public Integer[] categoryContentCallClose = { R.drawable.calls_menu_close, R.drawable.calls_menu_followup, R.drawable.calls_menu_attach, R.drawable.calls_menu_signature, R.drawable.calls_menu_details };

	public CallCloseAdapter(Context c) {
		super(c);
	}

	Integer[] tiles() {
		return categoryContentCallClose;
	}
}
