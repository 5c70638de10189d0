/*
 * One feeds page: notes, card groups, banners, the pagination cursor and an outcome in
 * commonResponse; any list, and the pagination, may be null.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Reply of the discovery feeds: notes, card groups and banners of one page.
 */
@Keep
public class NoteFeedsModel {
    public CommonResponse commonResponse;
    public NotePagination notePagination;
    public List<NoteFeedsItem> blogNote;
    public List<CardGroupInfo> cardHolder;
    public boolean hasMoreCardHolder;
    public List<NoteFeedsBannerInfo> banner;

    /**
     * commonCode names the outcome, for example "LOGIN_STATUS_CHANGED" or "USER_INACTIVE".
     */
    @Keep
    public static class CommonResponse {
        public String commonCode;
        public String msg;
    }

    @Override
    public String toString() {
        // Prints sizes and the cursor, never item contents; a null list or pagination prints null,
        // e.g. NoteFeedsModel{blogNote=20, cardHolder=null, hasMoreCardHolder=false,
        // pageBreak=null}.
        return "NoteFeedsModel{blogNote=" + (blogNote == null ? null : blogNote.size())
                + ", cardHolder=" + (cardHolder == null ? null : cardHolder.size())
                + ", hasMoreCardHolder=" + hasMoreCardHolder
                + ", pageBreak=" + (notePagination == null ? null : notePagination.pageBreak) + "}";
    }
}
