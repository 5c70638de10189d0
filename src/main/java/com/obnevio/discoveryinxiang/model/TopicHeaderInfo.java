/*
 * Filled by EverhubTopicListInfo.generateTopicHeaderInfo from a topic's imageUrl and summary.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * Header image url and description of a topic or tag list.
 */
@Keep
public class TopicHeaderInfo {
    public String url;
    public String desc;
}
