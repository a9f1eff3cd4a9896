package com.obnedor.apparcrm;

/**
 * Spare step of the old close wizard (CallClose_Activity): NewSpareConsumeFragment for that
 * wizard's ticket, answering through SpareConsumeFragmentCallback.
 */
public class SpareConsumeFragment extends NewSpareConsumeFragment {

	@Override
	String docketNo() {
		return CallClose_Activity.mDocketNo;
	}

	/**
	 * values: the consumed requests ('|' fields, each record ending in '#'); sitem_spare: the
	 * additional spares ('~' fields, each record ending in '^').
	 */
	public interface SpareConsumeFragmentCallback extends NewSpareConsumeFragmentCallback {
	}
}
