/*
 * Vector stamp that runs base setup, then sets its fixed stamp name.
 */
package com.evernote.skitchkit.stamps.vectors;

/**
 * The default "approved" stamp of the vector stamp pack.
 */
public class VectorAcceptStamp extends VectorStamp {

    public VectorAcceptStamp() {
        super();
        setStampName("com.evernote.skitch.approved");
    }
}
