/*
 * Replacement for the app's backend (stand-in server for runs and tests): one answered route.
 */
package com.privara.server;

public interface Route {

    /** Called with the server state locked; returns the success reply or throws ApiException. */
    Reply handle(ApiRequest request) throws Exception;
}
