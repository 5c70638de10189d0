package com.evernote.ui.animation;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Fade;

/**
 * The platform fade transition, used for fragment enter/exit transitions and for the views that
 * {@link ExtendedToolbarTransition} does not slide.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ENFade extends Fade {

    /**
     * Fades views both in and out.
     */
    public ENFade() {
        super();
    }

    /**
     * @param fadingMode {@link Fade#IN} (1), {@link Fade#OUT} (2) or both.
     */
    public ENFade(int fadingMode) {
        super(fadingMode);
    }
}
