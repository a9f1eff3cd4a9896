package com.obnedor.apparcrm.utilities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.obnedor.apparcrm.R;

/**
 * Dialog-styled prompt shown while GPS is off: opens the location settings or closes. It is
 * declared singleTask, so a second start while it is up reuses it and one prompt shows.
 */
public class GPSDialog extends Activity {

	Button btnSettings, btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_dialog);
		setFinishOnTouchOutside(false);

		btnSettings = (Button) findViewById(R.id.btnGpsSettings);
		btnCancel = (Button) findViewById(R.id.btnGpsCancel);

		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
