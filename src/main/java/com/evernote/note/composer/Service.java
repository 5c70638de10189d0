package com.evernote.note.composer;

/**
 * Services that auth tokens can be requested for, keyed by their lowercase names.
 */
public enum Service {
    EVERNOTE("evernote"),
    GOOGLE_DRIVE("google-drive");

    private String name;

    Service(String name) {
        this.name = name;
    }

    public static Service fromString(String name) {
        // Matching ignores case, so "Google-Drive" maps to GOOGLE_DRIVE. A null name throws; an
        // unknown name returns null.
        name = name.toLowerCase();
        for (Service s : Service.values()) {
            if (name.equals(s.name)) {
                return s;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
