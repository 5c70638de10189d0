/*
 * Vector stamp differing from its siblings only in the stamp name its constructor sets.
 */
package com.evernote.skitchkit.stamps.vectors;

/**
 * The default "question" stamp of the vector stamp pack.
 */
public class VectorQuestionStamp extends VectorStamp {

    public VectorQuestionStamp() {
        super();
        setStampName("com.evernote.skitch.question");
    }
}
