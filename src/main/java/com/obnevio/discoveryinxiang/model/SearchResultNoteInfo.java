/*
 * Represents a note in search results whose title and description are rendered as HTML from
 * highlight fragments, falling back to the plain text when no highlight exists.
 */
package com.obnevio.discoveryinxiang.model;

import android.text.Html;
import android.text.Spanned;

import com.evernote.util.TextUtil;

import java.util.List;

public class SearchResultNoteInfo extends NoteFeedsItem {
    public int id;
    public List<String> highlightTitleFragments;
    public List<String> highlightContentFragments;

    /**
     * Joins fragments with "..." between them, e.g. ["a","b"] gives "a...b"; if the joined text is
     * empty, the given plain content is parsed instead.
     */
    private Spanned getSpannedString(List<String> fragments, String content) {
        String result = "";
        if (fragments != null && fragments.size() > 0) {
            int length = fragments.size();
            for (int i = 0; i < length; i++) {
                String fragment = fragments.get(i);
                result = result + fragment;
                if (i < length - 1) {
                    result = result + "...";
                }
            }
        }
        if (TextUtil.isEmpty(result)) {
            result = content;
        }
        return Html.fromHtml(result);
    }

    public int getId() {
        return blogNoteId;
    }

    public Spanned getSpannedDescription() {
        return getSpannedString(highlightContentFragments, description);
    }

    public Spanned getSpannedTitle() {
        return getSpannedString(highlightTitleFragments, title);
    }

    /**
     * Writes both fields so that getId, which reads blogNoteId, agrees with the id field.
     */
    public void setId(int id) {
        this.blogNoteId = id;
        this.id = id;
    }
}
