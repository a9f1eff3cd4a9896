/*
 * Activity that only shows the spare_consume_activity layout and has no logic of its own.
 */
package com.obnedor.apparcrm;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class Spare_Activity extends Activity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spare_consume_activity);


    }
}
