/*
 * Holds one NoteFeedsItem under the field name blogNote.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * Reply of the note detail request.
 */
@Keep
public class BlogNote {
    public NoteFeedsItem blogNote;
}
