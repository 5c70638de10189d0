// Stand-in for Firebase App Indexing's Action (not served).
package com.google.firebase.appindexing;

/** A user action on an object (a name and its url). */
public final class Action {
    private final String type;
    private final String objectName;
    private final String objectUrl;

    Action(String type, String objectName, String objectUrl) {
        this.type = type;
        this.objectName = objectName;
        this.objectUrl = objectUrl;
    }

    public String getType() {
        return type;
    }

    public static class Builder {
        private final String type;
        private String objectName;
        private String objectUrl;

        public Builder(String actionType) {
            this.type = actionType;
        }

        public Builder setObject(String name, String url) {
            objectName = name;
            objectUrl = url;
            return this;
        }

        public Action build() {
            if (objectName == null || objectUrl == null) {
                throw new IllegalStateException("setObject is required before calling build().");
            }
            return new Action(type, objectName, objectUrl);
        }
    }
}
