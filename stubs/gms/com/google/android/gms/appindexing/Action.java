// Stand-in for the old Google app-indexing API's com.google.android.gms.appindexing.Action
// (served at no version): the description of a page the user views.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
