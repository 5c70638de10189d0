/*
 * Vector stamp; construction runs base setup first, then stores its own stamp name.
 */
package com.evernote.skitchkit.stamps.vectors;

/**
 * The default "rejected" stamp of the vector stamp pack.
 */
public class VectorRejectStamp extends VectorStamp {

    public VectorRejectStamp() {
        super();
        setStampName("com.evernote.skitch.rejected");
    }
}
