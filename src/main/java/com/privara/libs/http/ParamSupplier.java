package com.privara.libs.http;

/**
 * Receives the request params and whether the request is a POST, and returns the params to send.
 */
public interface ParamSupplier {

    Params supply(Params params, boolean isPost);

}
