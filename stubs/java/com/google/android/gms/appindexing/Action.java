/*
 * Stand-in for the Google Play services class com.google.android.gms.appindexing.Action (not
 * served by any registry): an App Indexing action (a schema.org type) on a Thing.
 */
package com.google.android.gms.appindexing;

public final class Action {

    final String type;
    final Thing object;
    final String actionStatus;

    private Action(String type, Thing object, String actionStatus) {
        this.type = type;
        this.object = object;
        this.actionStatus = actionStatus;
    }

    public static class Builder {

        private final String type;
        private Thing object;
        private String actionStatus;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            this.actionStatus = actionStatus;
            return this;
        }

        public Action build() {
            return new Action(type, object, actionStatus);
        }
    }
}
