/*
 * A Parcelable contract for one captured image: getters for its id, image path, two ImageModes,
 * capture flags, tags and post-it data.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcelable;

import com.evernote.android.pagecam.PageCamPostIt;

import java.util.List;

public interface ImageResult extends Parcelable {

    long getId();

    String getImagePath();

    ImageMode getImageMode();

    ImageMode getDetectedMode();

    boolean isMagicMode();

    boolean isAutoCapture();

    List<MagicTag> getTags();

    PageCamPostIt getPostItData();

}
