/*
 * Turns a single-page or multipage document into a JSON string with Gson. Both overloads build the
 * same fresh Gson on every call, so layers go through the stamp-text layer serializer and the
 * alignment, direction and style enums go through their string serializers. No state is kept
 * between calls.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomLayer;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.google.gson.GsonBuilder;

/**
 * Serializes documents to JSON, with custom serializers for layers and the text enums.
 */
public class SkitchDocumentSerializer {

    /**
     * Single-page form. Any change to the registered adapters must also be made in the multipage
     * overload below, or the two outputs will differ.
     */
    public String serialize(SkitchDomDocument doc) {
        return new  GsonBuilder()
            // layers write stamp labels as extra text nodes
            .registerTypeAdapter(SkitchDomLayer.class, new SkitchStampTextMacHack())
            .registerTypeAdapter(SkitchDomText.Alignment.class, new SkitchTextAlignmentSerializer())
            .registerTypeAdapter(SkitchDomText.TextDirection.class, new SkitchTextDirectionSerializer())
            .registerTypeAdapter(SkitchDomText.TextStyle.class, new SkitchTextStyleSerializer())
            .create().toJson(doc);
    }

    public String serialize(SkitchMultipageDomDocument doc) {
        return new  GsonBuilder()
                // layers write stamp labels as extra text nodes
                .registerTypeAdapter(SkitchDomLayer.class, new SkitchStampTextMacHack())
                .registerTypeAdapter(SkitchDomText.Alignment.class, new SkitchTextAlignmentSerializer())
                .registerTypeAdapter(SkitchDomText.TextDirection.class, new SkitchTextDirectionSerializer())
                .registerTypeAdapter(SkitchDomText.TextStyle.class, new SkitchTextStyleSerializer())
                .create().toJson(doc);
    }

}
