/*
 * Image view for a canvas configuration menu item; its three constructors only forward to
 * ImageView, covering creation from code, inflation with attributes, and inflation with a default
 * style.
 */
package com.evernote.skitchkit.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A menu item of the canvas configuration menus that shows the selected color and size; it always
 * shows the selected border when chosen.
 */
public class CanvasConfigView extends ImageView {

    public CanvasConfigView(Context context) {
        super(context);
    }

    public CanvasConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanvasConfigView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
