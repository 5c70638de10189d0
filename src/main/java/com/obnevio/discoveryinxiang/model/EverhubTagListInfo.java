/*
 * Models one tag page's response: tag data, its notes, whether more notes follow, and share data,
 * from which a header model can be built.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

@Keep
public class EverhubTagListInfo {
    public TagInfo tagInfo;
    public List<NoteFeedsItem> blogNote;
    public boolean hasMoreNote;
    public ShareInfo shareInfo;

    /**
     * Returns null without a tag; otherwise copies its client image URL and summary into a new
     * header.
     */
    public TopicHeaderInfo generateTopicHeaderInfo(){
        if(tagInfo==null){
            return null;
        }
        TopicHeaderInfo topicHeaderInfo = new TopicHeaderInfo();
        topicHeaderInfo.url =tagInfo.clientImageUrl;
        topicHeaderInfo.desc = tagInfo.summary;
        return topicHeaderInfo;
    }
}
