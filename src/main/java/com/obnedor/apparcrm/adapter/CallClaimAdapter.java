package com.obnedor.apparcrm.adapter;

import android.content.Context;

/**
 * Tiles of the Claim tab's row menu: Claim, Details. Claim_Activity picks the action by slot and
 * compares entries with ==, so each entry must stay its own String object.
 */
public class CallClaimAdapter extends CallAllocationAdapter {

	public CallClaimAdapter(Context c) {
		super(c);
		categoryContentAllocation = new String[] { "Claim", "Details" };
	}
}
