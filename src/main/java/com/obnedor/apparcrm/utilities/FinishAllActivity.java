package com.obnedor.apparcrm.utilities;

import android.app.Activity;

import java.util.Vector;

/**
 * The open screens, so that login and logout can finish them all: finishActivity holds the
 * screens, finishTabActivity the tab host.
 */
public class FinishAllActivity {

	public static Vector<Activity> finishActivity = new Vector<Activity>();
	public static Vector<Activity> finishTabActivity = new Vector<Activity>();
}
