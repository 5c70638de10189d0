/*
 * One home page reply that reuses the feeds' CommonResponse for its outcome, with share data and
 * hasMoreNote telling whether more notes follow.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * Reply of a user's home page: the profile with counters and one page of public notes.
 */
@Keep
public class UserHomePageInfo {
    public NoteFeedsModel.CommonResponse commonResponse;
    public BlogUser blogUser;
    public List<NoteFeedsItem> blogNote;
    public boolean hasMoreNote;
    public ShareInfo shareInfo;

    @Override
    public String toString() {
        // Prints only the id, the note count and hasMoreNote; a missing blogUser or blogNote shows
        // as null, e.g. UserHomePageInfo{userId=null, blogNote=null, hasMoreNote=false}.
        return "UserHomePageInfo{userId=" + (blogUser == null ? null : blogUser.userId)
                + ", blogNote=" + (blogNote == null ? null : blogNote.size())
                + ", hasMoreNote=" + hasMoreNote + "}";
    }
}
