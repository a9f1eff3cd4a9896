// Stand-in for the old Google app-indexing API's com.google.android.gms.appindexing.AppIndex
// (served at no version): its API token and its AppIndexApi entry point.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
