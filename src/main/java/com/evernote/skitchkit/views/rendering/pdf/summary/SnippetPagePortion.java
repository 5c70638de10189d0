/*
 * Names page fractions of one, two or three thirds, each holding its count of thirds.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

public enum SnippetPagePortion {
    THIRD(1),
    TWOTHIRDS(2),
    WHOLE(3);

    private int value;
    SnippetPagePortion(int value) {
        this.value = value;
    }
}
