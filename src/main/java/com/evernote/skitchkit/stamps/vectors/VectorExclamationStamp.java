/*
 * Vector stamp whose constructor runs base setup before assigning its fixed stamp name.
 */
package com.evernote.skitchkit.stamps.vectors;

/**
 * The default "exclaim" stamp of the vector stamp pack.
 */
public class VectorExclamationStamp extends VectorStamp {

    public VectorExclamationStamp() {
        super();
        setStampName("com.evernote.skitch.exclaim");
    }
}
