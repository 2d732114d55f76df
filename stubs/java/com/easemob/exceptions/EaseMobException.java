/*
 * Stand-in for the Easemob IM SDK 2.x exception com.easemob.exceptions.EaseMobException (not
 * served by any registry): thrown by the contact calls when the chat server refuses them or
 * cannot be reached.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
