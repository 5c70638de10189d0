/*
 * One page of search hits; hasMore tells whether another page follows.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class EverhubSearchResultModel {
    public List<SearchResultNoteInfo> hitBlogNote;
    public boolean hasMore;
}
