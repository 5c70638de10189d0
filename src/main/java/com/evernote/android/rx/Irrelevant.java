package com.evernote.android.rx;

/**
 * Message object that is delivered. Its content is irrelevant.
 */
public enum Irrelevant {
    /**
     * The single value, for emissions where only the fact of emitting matters.
     */
    INSTANCE;
}
