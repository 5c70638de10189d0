// Stand-in for Firebase App Indexing's Indexables (not served).
package com.google.firebase.appindexing.builders;

public final class Indexables {
    private Indexables() {
    }

    public static DigitalDocumentBuilder noteDigitalDocumentBuilder() {
        return new DigitalDocumentBuilder("NoteDigitalDocument");
    }
}
