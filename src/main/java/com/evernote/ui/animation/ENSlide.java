package com.evernote.ui.animation;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Slide;

/**
 * The platform slide transition; {@link ExtendedToolbarTransition} feeds it the values it captures
 * so the extended toolbar slides in from the given edge.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ENSlide extends Slide {

    /**
     * @param slideEdge a {@link android.view.Gravity} edge, e.g. Gravity.TOP.
     */
    public ENSlide(int slideEdge) {
        super(slideEdge);
    }
}
