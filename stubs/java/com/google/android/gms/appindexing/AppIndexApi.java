/*
 * Stand-in for the Google Play services interface com.google.android.gms.appindexing.AppIndexApi
 * (not served by any registry): reports the start and end of a page view (AppIndex.AppIndexApi).
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

    void start(GoogleApiClient client, Action action);

    void end(GoogleApiClient client, Action action);
}
