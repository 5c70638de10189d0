/*
 * The constructor stores its three arguments as given in public fields, checking neither the tag
 * nor the count, and the fields stay writable after the event is posted.
 */
package com.obnevio.discoveryinxiang.model;

/**
 * Posted on the RxBus when a note's liked or saved count changes. mTag is "liked" or "saved",
 * mCount the new count.
 */
public class EverhubNoteCountEvent {
    public String noteGuid;
    public String mTag;
    public int mCount;

    public EverhubNoteCountEvent(String noteGuid, String tag, int count) {
        this.noteGuid = noteGuid;
        this.mTag = tag;
        this.mCount = count;
    }
}
