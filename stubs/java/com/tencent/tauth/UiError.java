/*
 * Stand-in for the QQ open SDK class com.tencent.tauth.UiError (not served by any registry): why a
 * share request failed. The app reads none of its fields.
 */
package com.tencent.tauth;

public class UiError {
}
