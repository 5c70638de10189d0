/*
 * Lists the download states of a resource, each carrying a lowercase name equal to its constant
 * name, which toString returns and equalsName compares case-sensitively.
 */
package com.evernote.database.type;

import org.jetbrains.annotations.NotNull;

public enum ResourceDownloadState {
    unknown("unknown"), unloaded("unloaded"), loaded("loaded"), loading("loading"), error("error");

    private final String mName;

    ResourceDownloadState(String name) {
        mName = name;
    }

    public boolean equalsName(String otherName) {
        return mName.equals(otherName);
    }

    @NotNull
    public String toString() {
       return mName;
    }
}
