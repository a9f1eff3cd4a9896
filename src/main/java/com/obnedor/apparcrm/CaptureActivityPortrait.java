/*
 * Subclasses the ZXing embedded scanner's CaptureActivity without adding or overriding anything.
 */
package com.obnedor.apparcrm;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
