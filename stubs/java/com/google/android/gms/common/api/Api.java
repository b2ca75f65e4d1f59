// Stand-in for Google Play services (common.api): names one of the services' APIs.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) { this.name = name; }
}
