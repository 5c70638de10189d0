package com.evernote.widget;

/**
* Cache interface for note thumbnail images.
*/
public interface IThumbnailCache {
    /**
     * Evicts the thumbnail stored under key. Implementations decide the return value.
     */
    public Object remove(String key);
}
