/*
 * Holds the further tags of a reply; the list stays null until set.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MoreTagList {
    public List<TagInfo> moreTagDetail;
}
