/*
 * Stand-in for the Google Play services class com.google.android.gms.common.api.Api (not served by
 * any registry): names an API a GoogleApiClient is built with (AppIndex.API).
 */
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
