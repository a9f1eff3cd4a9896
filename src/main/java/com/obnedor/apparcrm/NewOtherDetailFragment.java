/*
 * Collects the site's QR code as text, either typed or filled in from a ZXing scan, and passes the
 * trimmed text to the host activity on Complete. The host becomes the callback in onCreateView
 * only when it implements NewOtherDetailFragmentCallback. A QR_CODE argument pre-fills the field.
 */
package com.obnedor.apparcrm;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Last step of the close wizard: the QR code of the site, typed or scanned. Complete hands it to
 * the host, which saves the close.
 */
public class NewOtherDetailFragment extends Fragment {

	public static final String QR_CODE = "qrcode";

	EditText etQRCode;
	Button btnScan, btnBack, btnComplete;
	private NewOtherDetailFragmentCallback mCallback;
	private View mRootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		mRootView = View.inflate(getActivity(), R.layout.otherdetail_fragment, null);
		// Complete calls mCallback without a check, so the host activity must implement the
		// interface for that button to work.
		if (getActivity() instanceof NewOtherDetailFragmentCallback) {
			mCallback = (NewOtherDetailFragmentCallback) getActivity();
		}
		etQRCode = (EditText) mRootView.findViewById(R.id.etQRCode);
		btnScan = (Button) mRootView.findViewById(R.id.btnQRScan);
		btnBack = (Button) mRootView.findViewById(R.id.btnOtherBack);
		btnComplete = (Button) mRootView.findViewById(R.id.btnComplete);

		if (getArguments() != null && getArguments().getString(QR_CODE) != null)
			etQRCode.setText(getArguments().getString(QR_CODE));

		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// forFragment routes the scanner's result back to this fragment's
				// onActivityResult, and the scan opens CaptureActivityPortrait as its capture
				// screen.
				IntentIntegrator.forFragment(NewOtherDetailFragment.this).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
						.setCaptureActivity(CaptureActivityPortrait.class)
						.initiateScan();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back pops only when the stack holds an entry; with an empty stack it does
				// nothing.
				if (getFragmentManager().getBackStackEntryCount() != 0)
					getFragmentManager().popBackStack();
			}
		});
		btnComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text may be empty; nothing is checked here before the host gets it.
				mCallback.onCompleteClick(etQRCode.getText().toString().trim());
			}
		});
		return mRootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// parseActivityResult gives null for results that do not come from a scan, so those are
		// ignored.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult == null)
			return;
		// a cancelled scan keeps what the field holds
		if (scanResult.getContents() != null)
			etQRCode.setText(scanResult.getContents());
		else
			Toast.makeText(getActivity(), R.string.no_scan_data_received, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The host saves the close with the QR code given here.
	 */
	public interface NewOtherDetailFragmentCallback {
		void onCompleteClick(String qrCode);
	}
}
