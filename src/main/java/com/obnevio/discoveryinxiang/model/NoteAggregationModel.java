/*
 * Holds a category's name and image with one page of its notes; hasMoreNote tells whether another
 * page exists.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Notes of one discovery category.
 */
@Keep
public class NoteAggregationModel {
    public String categoryName;
    public String imgUrlMobile;
    public List<NoteFeedsItem> categoryNoteSnapshotReply;
    public boolean hasMoreNote;
}
