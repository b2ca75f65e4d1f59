// Stand-in for Google Play services app indexing: the reported actions go nowhere.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api<Void> API = new Api<Void>("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        // This does nothing, unlike Play services, which reports the action.
        @Override
        public void start(GoogleApiClient client, Action action) { }

        @Override
        public void end(GoogleApiClient client, Action action) { }
    };
}
