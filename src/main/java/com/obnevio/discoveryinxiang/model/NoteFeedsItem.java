/*
 * Holds one note for the discovery lists; the server fills most fields, and the two helpers turn
 * clipperSourceUrl and auditStatus into the yes-or-no checks that callers branch on.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

/**
 * One public note in the discovery feeds, as the feeds, search, topic and home page replies carry
 * it. hadTrack and showIndex are set on the client only.
 */
@Keep
public class NoteFeedsItem {
    public static final int AUDIT_STATUS_PENDING = 1;

    public int blogNoteId;
    public int subjectBlogNoteId;
    public String noteGuid;
    public String title;
    public String description;
    public String snapshotUrl;
    public String clipperSourceUrl;
    public int userId;
    public String userNickname;
    public String userAvatarUrl;
    public long publishTime;
    public double score;
    public int likedCounter;
    public int savedCounter;
    public boolean hasLikedByViewer;
    public boolean hasSavedByViewer;
    public int discoveryCategoryId;
    public String discoveryCategory;
    public boolean isInDiscovery;
    public int auditStatus;
    public ShareInfo shareInfo;
    public int showIndex;
    public boolean hadTrack;

    /**
     * Notes clipped from a WeChat article carry their source url and open it instead of the note
     * page.
     */
    public boolean isWechatClipperType() {
        // Null and empty both count as no source, so a note with an empty clipperSourceUrl still
        // opens its note page.
        return clipperSourceUrl != null && clipperSourceUrl.length() > 0;
    }

    /**
     * auditStatus 1 means the note is still being reviewed; 0 (or absent) means it passed.
     */
    public boolean isAuditPending() {
        // Only the exact value 1 is pending; any other number, say 2, reads as not pending.
        return auditStatus == AUDIT_STATUS_PENDING;
    }
}
