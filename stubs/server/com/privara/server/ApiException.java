/*
 * Replacement for the app's backend (stand-in server for runs and tests): an error answer, sent as
 * {"errorCode": code, "errorMsg": message}.
 */
package com.privara.server;

public class ApiException extends Exception {

    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
