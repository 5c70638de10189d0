/*
 * Latches true once any visited paragraph text reaches the line limit, and never resets.
 */
package com.evernote.skitchkit.models.traversal.criteria;

import com.evernote.skitchkit.models.SkitchDomText;

/**
 * Met when some plain (paragraph) text runs to four lines or more.
 */
public class FourLinesOfPlainTextCriteria extends SkitchDomCriteria {

    public static final int LINE_LIMIT = 4;

    private boolean mFound;

    @Override
    public boolean isCriteriaMet() {
        return mFound;
    }

    @Override
    public void execute(SkitchDomText node) {
        // The -1 limit keeps trailing empty strings, so "a\nb\nc\n" splits into four parts and
        // counts as four lines.
        if (node.getTextStyle() == SkitchDomText.TextStyle.PARAGRAPH_TEXT && node.getText() != null
                && node.getText().split("\n", -1).length >= LINE_LIMIT) {
            mFound = true;
        }
    }
}
