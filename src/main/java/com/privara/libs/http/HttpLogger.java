package com.privara.libs.http;

/**
 * 此接口用于HTTP请求的log输出
 */
public interface HttpLogger {
  /**
   * 写log
   *
   * @param isError true为错误信息输出，false为普通信息输出
   * @param message 需要输出的message
   */
  void printLog(boolean isError, String message);
}
