/*
 * A package-private empty class with no members or behavior.
 */
package com.privara.chat.listener;

class ChatMarker {
}
