package com.evernote.ui.gallery;

/**
 * Information for a view/item that is present on the gallery panel
 */
public class TagInformation {
    public boolean  mHighRes;      // Resolution level of the displayed image
    public boolean  mLowRes;       // Resolution level of the displayed image
    /**
     * GalleryViewPager.getCurrentView finds pages by this value.
     */
    public int      mPosition;     // Position of the view/item in the gallery panel
}
