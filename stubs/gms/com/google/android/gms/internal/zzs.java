// Stand-in for Google Play services' internal class com.google.android.gms.internal.zzs (Play
// services cannot run here): only its log tag is used.
package com.google.android.gms.internal;

public final class zzs {

    public static final String TAG = "zzs";

    private zzs() {
    }
}
