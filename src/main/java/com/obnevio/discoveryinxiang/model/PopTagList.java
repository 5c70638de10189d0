/*
 * Holds the popular tags of a reply; the list stays null until set.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PopTagList {
    public List<TagInfo> hotTagDetail;
}
