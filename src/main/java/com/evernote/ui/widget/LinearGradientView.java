/*
 * Paints the view's background with a two-color linear gradient whose colors and direction come
 * from layout attributes. The angle is reduced modulo 360 and mapped to one of eight
 * GradientDrawable orientations, with left-to-right as the fallback. The drawable is built once in
 * init and set as the background.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class LinearGradientView extends View {

    public static final Logger LOGGER = Logger.getLogger(LinearGradientView.class.getSimpleName());

    /**
     * Black-to-transparent defaults; init overwrites both, falling back to the same colors when
     * the attributes give none.
     */
    public int mStartColor = getResources().getColor(R.color.black);
    public int mEndColor = getResources().getColor(R.color.transparent);
    public int mAngle = 0;
    public GradientDrawable mGradientDrawable;

    public LinearGradientView(Context context) {
        this(context, null);
    }

    public LinearGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LinearGradientView);
        try {
            mStartColor = attributes.getColor(2,
                    getResources().getColor(R.color.black));
            mEndColor = attributes.getColor(1,
                    getResources().getColor(R.color.transparent));
            // The value read at index 0 is the angle in degrees, defaulting to 0.
            mAngle = attributes.getInt(0, 0);
        } finally {
            attributes.recycle();
        }
        // Example: 405 becomes 45, but a negative value keeps its sign, so -90 stays -90 and falls
        // to the default case below.
        mAngle = mAngle % 360;
        // This only logs; a value like 30 still builds a gradient, using the left-to-right
        // fallback.
        if (mAngle % 45 != 0) {
            // GradientDrawable only supports orientations that are multiples of 45
            LOGGER.error("LinearGradientView requires 'angle' attribute to be a multiple of 45");
        }

        GradientDrawable.Orientation orientation;
        // Angles turn counterclockwise from left-to-right: 90 runs bottom to top and 270 runs top
        // to bottom.
        switch (mAngle) {
            case 45:
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case 90:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case 135:
                orientation = GradientDrawable.Orientation.BR_TL;
                break;
            case 180:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case 225:
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case 270:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 315:
                orientation = GradientDrawable.Orientation.TL_BR;
                break;
            case 0:
            default:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
        }

        // The start color sits at the orientation's first edge and the end color at the opposite
        // one.
        int[] colors = new int[]{mStartColor, mEndColor};
        mGradientDrawable = new GradientDrawable(orientation, colors);
        ViewUtil.setBackground(this, mGradientDrawable);
    }
}
