/*
 * Vector stamp subclass; the constructor calls the base constructor, then sets the stamp name.
 */
package com.evernote.skitchkit.stamps.vectors;

/**
 * The default "perfect" stamp of the vector stamp pack.
 */
public class VectorPerfectStamp extends VectorStamp {

    public VectorPerfectStamp() {
        super();
        setStampName("com.evernote.skitch.perfect");
    }
}
