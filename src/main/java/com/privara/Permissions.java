/*
 * Holds the permission name strings for the two push components; it has only constants, no
 * behavior.
 */
package com.privara;

public final class Permissions {

    public static final class PushPermissions {

        public static final String PUSH_MESSAGE_PERMISSION = "com.privara.permission.JPUSH_MESSAGE";

        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.com.privara";
    }

}
