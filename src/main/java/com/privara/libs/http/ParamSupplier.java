package com.privara.libs.http;

/**
 * Receives the request params and whether their values are to be URL-encoded, and returns the params to send.
 */
public interface ParamSupplier {

    Params supply(Params params, boolean isEncode);

}
