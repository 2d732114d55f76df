/*
 * Callback contract that receives one integer error code to act on.
 */
package com.privara.libs.http;

public interface ErrorHandler {
  void onError(int code);
}
