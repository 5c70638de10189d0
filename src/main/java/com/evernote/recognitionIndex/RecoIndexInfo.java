/*
 * Holds the header attributes read from a recoIndex element behind plain getters and setters. It
 * renders them as one semicolon-separated line.
 */
package com.evernote.recognitionIndex;

import java.util.Formatter;

/**
 * This class contains a list of header information for some indexer enginens
 */
public class RecoIndexInfo {
    public String engineVersion;
    public String objectType;
    public String objectId;
    public String docType;
    public String language;

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getEngineVersion() {
        return engineVersion;
    }

    public void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    @Override
    public String toString() {
        // A fresh Formatter writes into its own buffer, and closing it in finally releases it even
        // if format throws.
        Formatter stringBuilder = new Formatter();
        try {
            // The output order is docType, engine version, object type, objectId, language, which
            // differs from the field order. An unset field prints as the word null, as in
            // "docType: null; engine version: null; ...".
            stringBuilder.format("docType: %s; engine version: %s; object type: %s; objectId: %s; language: %s", getDocType(), getEngineVersion(), getObjectType(), getObjectId(), getLanguage());
            return stringBuilder.toString();
        } finally {
            stringBuilder.close();
        }
    }
}
