// Stand-in for Google Play services (common.api), a sign-in service that can't be had: a client
// that only records whether it is connected.
package com.google.android.gms.common.api;

import android.content.Context;

public abstract class GoogleApiClient {
    public abstract void connect();

    public abstract void disconnect();

    public static final class Builder {
        public Builder(Context context) { }

        public Builder addApi(Api<?> api) { return this; }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
                private boolean connected;

                // Connects at once with no callbacks, unlike the real client's asynchronous
                // connect.
                @Override
                public void connect() { connected = true; }

                @Override
                public void disconnect() { connected = false; }
            };
        }
    }
}
