// Stand-in for the old Google app-indexing API's com.google.android.gms.appindexing.AppIndexApi
// (served at no version): a screen reports the start and end of a viewed page; nothing indexes
// it here.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
