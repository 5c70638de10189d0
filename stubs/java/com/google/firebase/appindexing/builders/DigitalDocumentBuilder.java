// Stand-in for Firebase App Indexing's DigitalDocumentBuilder (not served).
package com.google.firebase.appindexing.builders;

import android.os.Bundle;

import com.google.firebase.appindexing.Indexable;

import java.util.Date;

/** Builds an Indexable of a type (e.g. NoteDigitalDocument) from the properties set on it. */
public class DigitalDocumentBuilder {
    private final Bundle properties = new Bundle();

    DigitalDocumentBuilder(String type) {
        properties.putString("type", type);
    }

    public DigitalDocumentBuilder setUrl(String url) {
        properties.putString("url", url);
        return this;
    }

    public DigitalDocumentBuilder setName(String name) {
        properties.putString("name", name);
        return this;
    }

    public DigitalDocumentBuilder setText(String text) {
        properties.putString("text", text);
        return this;
    }

    public DigitalDocumentBuilder setImage(String url) {
        properties.putString("image", url);
        return this;
    }

    public DigitalDocumentBuilder setDateCreated(Date date) {
        properties.putLong("dateCreated", date.getTime());
        return this;
    }

    public DigitalDocumentBuilder setMetadata(Indexable.Metadata.Builder metadataBuilder) {
        properties.putBoolean("worksOffline", metadataBuilder.build().worksOffline());
        return this;
    }

    /** The document; the url and name must have been set. */
    public Indexable build() {
        if (properties.getString("url") == null || properties.getString("name") == null) {
            throw new IllegalArgumentException("An Indexable needs a url and a name");
        }
        final Bundle built = new Bundle(properties);
        return new Indexable() {
            @Override
            public Bundle getProperties() {
                return built;
            }
        };
    }
}
