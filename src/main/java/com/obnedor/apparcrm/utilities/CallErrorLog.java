package com.obnedor.apparcrm.utilities;

/** Error log of the login screen; the screen only constructs it. */
public class CallErrorLog {
}
