/*
 * Replacement for the app's backend (stand-in server for runs and tests): one file part of a
 * multipart request, with the file name the client gave.
 */
package com.privara.server;

public class Upload {

    final String fileName;
    final byte[] data;

    Upload(String fileName, byte[] data) {
        this.fileName = fileName;
        this.data = data;
    }
}
