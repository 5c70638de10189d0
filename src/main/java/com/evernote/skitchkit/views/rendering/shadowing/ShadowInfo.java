package com.evernote.skitchkit.views.rendering.shadowing;

/**
 * Holds a shadow's blur radius, offset and color. The shadowers apply the offset on the y axis
 * only.
 */
public class ShadowInfo {
    public float mShadowRadius;
    public float mShadowOffset;
    public int mShadowColor;

    /**
     * @return the shadowColor
     */
    public int getShadowColor() {
        return mShadowColor;
    }

    /**
     * @return the shadowOffset
     */
    public float getShadowOffset() {
        return mShadowOffset;
    }

    /**
     * @return the shadowRadius
     */
    public float getShadowRadius() {
        return mShadowRadius;
    }

    /**
     * @param shadowColor
     *            the shadowColor to set
     */
    public void setShadowColor(int shadowColor) {
        this.mShadowColor = shadowColor;
    }

    /**
     * @param shadowOffset
     *            the shadowOffset to set
     */
    public void setShadowOffset(float shadowOffset) {
        this.mShadowOffset = shadowOffset;
    }

    /**
     * @param shadowRadius
     *            the shadowRadius to set
     */
    public void setShadowRadius(float shadowRadius) {
        this.mShadowRadius = shadowRadius;
    }

    public ShadowInfo(float shadowRadius, float shadowOffset, int shadowColor) {
        super();
        this.mShadowRadius = shadowRadius;
        this.mShadowOffset = shadowOffset;
        this.mShadowColor = shadowColor;
    }

    /**
     * Leaves every field zero, so the color is fully transparent.
     */
    public ShadowInfo() {
    }
}
