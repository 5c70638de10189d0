/*
 * One topic's reply: header fields, a page of its notes with hasMoreNote, and its share data.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

@Keep
public class EverhubTopicListInfo {
    public String name;
    public String imageUrl;
    public String summary;
    public List<NoteFeedsItem> subjectNoteSnapshots;
    public boolean hasMoreNote;
    public ShareInfo shareInfo;

    /**
     * Header from the topic's image url and summary.
     */
    public TopicHeaderInfo generateTopicHeaderInfo() {
        // A new header is built on every call, so editing it leaves this topic unchanged; a null
        // imageUrl or summary is copied through as null.
        TopicHeaderInfo topicHeaderInfo = new TopicHeaderInfo();
        topicHeaderInfo.url = imageUrl;
        topicHeaderInfo.desc = summary;
        return topicHeaderInfo;
    }
}
