/*
 * Groups the note-sharing REST paths in a nested class; each starts with a slash and shares the
 * /third/share/note prefix.
 */
package com.obnevio.constants;

public class HttpUrlConstants {

    public static class ShareNote {
        /**
         * 分享笔记
         */
        public static final String BASE_URL = "/third/share/note";
        /**
         * 批量停止分享笔记
         */
        public static final String DELETE_NOTES = "/third/share/note/batchStopSharing";
    }
}
