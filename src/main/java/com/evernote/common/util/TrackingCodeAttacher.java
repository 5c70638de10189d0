package com.evernote.common.util;

/**
 * Interface that classes can use to customize a uri for analytics tracking.
 */
public interface TrackingCodeAttacher {

    /**
     * Implementations of this method can modify the argument uri and return a new
     * string that is customized for analytics processing.
     * @param uri the uri to customize
     * @return an updated uri string value (e.g. with analytics tracking info)
     */
    public String attachTrackingCodeToUri(String uri);

}
