package com.obnedor.apparcrm;

/**
 * Last step of the old close wizard (CallClose_Activity): NewOtherDetailFragment's screen under
 * the name that wizard uses.
 */
public class OtherDetailFragment extends NewOtherDetailFragment {

	/**
	 * The host saves the close with the QR code given here (onCompleteClick).
	 */
	public interface OtherDetailFragmentCallback extends NewOtherDetailFragmentCallback {
	}
}
