// Stand-in for Firebase App Indexing's Indexable (not served).
package com.google.firebase.appindexing;

import android.os.Bundle;

/** A piece of content for the on-device index, kept as its properties. */
public interface Indexable {

    Bundle getProperties();

    final class Metadata {
        private final boolean worksOffline;

        Metadata(boolean worksOffline) {
            this.worksOffline = worksOffline;
        }

        public boolean worksOffline() {
            return worksOffline;
        }

        public static final class Builder {
            private boolean worksOffline;

            public Builder setWorksOffline(boolean worksOffline) {
                this.worksOffline = worksOffline;
                return this;
            }

            public Metadata build() {
                return new Metadata(worksOffline);
            }
        }
    }
}
