/*
 * Chooses the text renderer for a text object by its style and forwards highlight and shadow
 * settings to both renderers.
 */
package com.evernote.skitchkit.views.rendering.renderers.text;

import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;

public class TextRendererFactory {

    /**
     * Static, so constructing any factory replaces the renderers that every instance returns and
     * configures.
     */
    public static TextRenderer mPlainRenderer;

    public static TextRenderer mBubbleRenderer;

    public TextRendererFactory() {
        mPlainRenderer = new PlainTextRenderer();
        mBubbleRenderer = new BubbleTextRenderer();
    }

    public TextRenderer getRenderer(SkitchDomText renderedDomObject) {

        // Any style other than BUBBLE_TEXT, including null, gets the plain renderer.
        if (renderedDomObject.getTextStyle() == SkitchDomText.TextStyle.BUBBLE_TEXT) {
            return mBubbleRenderer;
        }
        return mPlainRenderer;
    }

    public void setHighlightedColor(int color) {
        mPlainRenderer.setmHighlightColor(color);
        mBubbleRenderer.setmHighlightColor(color);
    }

    public void setShadowInfo(ShadowInfo shadowInfo) {
        // Shadows are switched on by each call here; a null ShadowInfo still leaves bubble text
        // unshadowed, since it checks for null.
        mBubbleRenderer.setShadows(shadowInfo, true);
        mPlainRenderer.setShadows(shadowInfo, true);
    }
}
