/*
 * Stamp model that gets a fresh random GUID on construction and holds the size, text, color and
 * shadow constants used for vector stamps.
 */
package com.evernote.skitchkit.stamps.vectors;

import android.graphics.Color;

import com.evernote.skitchkit.models.SkitchDomStampImpl;

import java.util.UUID;

public class VectorStamp extends SkitchDomStampImpl {

    public static final int SHADOW_RADIUS = 2;
    public static final int SHADOW_OFFSET_Y = 2;
    /**
     * Alpha 0xCC is 204/255, so the shadow is black at about 80% opacity.
     */
    public static final int SHADOW_COLOR = 0xCC000000;
    public static final float SMALL_MARGIN_FOR_ANDROID_SHADOW_BUG = 0.01f;
    public static final int DEFAULT_STAMP_SIZE = 100;
    public static final int ORIGINAL_RECT = 100;
    
    public static final float FONT_SPACING = 14;
    public static final float FONT_SIZE = 20;
    public static final int TEXT_HEIGHT = 40;
    public static final int TEXT_COLOR = Color.WHITE;
    public static final int STAMP_HEIGHT = 52;
    public static final int CAP_BOX_WIDTH = 34;
    public static final float CAP_RADIUS = 15;
    public static final int STROKE_WIDTH = 4;
    public static final int TEXT_STAMP_MARGIN_END = 5;
    public static final int STAMP_INNER_RADIUS = 20;
    public static final int MAX_LEFT_TEXT_THRESHOLD = 45;
    public static final int MIN_LEFT_TEXT_THRESHOLD = 315;
    /**
     * Alpha 0xF2 is 242/255, so this is white at about 95% opacity.
     */
    public static final int SEMI_TRANSPARENT_WHITE = 0xF2ffffff;
    
    public static final float TEXT_TO_SHADE_RATIO = 0.55f;
    
    public VectorStamp () {
        super();
        // Each instance receives a newly generated random UUID, replacing any GUID that super()
        // assigned.
        this.setGuid(UUID.randomUUID());
    }
    
}
