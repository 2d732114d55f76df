package com.privara.libs.bean;

/**
 * The sharing user's info held by the old share screen.
 */
public class UserInfo {
}
