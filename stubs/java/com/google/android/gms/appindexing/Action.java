// Stand-in for Google Play services app indexing, which can't be had: an action the app reports.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String title;

    private Action(String type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * Both Uri arguments are ignored here, unlike Play services' Action.
     */
    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) { return new Action(type, title); }
}
