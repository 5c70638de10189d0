/*
 * Supplies a new, empty SkitchDomDocumentImpl whenever Gson has to construct the SkitchDomDocument
 * interface, and Gson then fills in that object's fields.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomDocumentImpl;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class SktichDomDocumentInstanceCreator implements InstanceCreator<SkitchDomDocument> {
    @Override
    public SkitchDomDocument createInstance(Type type) {
        return new SkitchDomDocumentImpl();
    }
}
