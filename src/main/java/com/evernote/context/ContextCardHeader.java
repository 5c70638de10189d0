/*
 * A RelativeLayout for the context card header that adds only the three standard view constructors
 * and a logger.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evernote.android.arch.log.compat.Logger;

public class ContextCardHeader extends RelativeLayout {

    /**
     * Logs under the creator's tag, so its messages mix with ContextCardCreator's output.
     */
    public static final Logger LOGGER = Logger.getLogger("ContextCardCreator");

    public ContextCardHeader(Context context) {
        super(context);

    }



    public ContextCardHeader(Context context, AttributeSet attrs) {

        super(context, attrs);

    }



    public ContextCardHeader(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

}
