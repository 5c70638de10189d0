/*
 * Declares one drawing call per item side, each given the view and the canvas; a subclass decides
 * how that strip is painted.
 */
package com.obnevio.album.widget.divider;

import android.graphics.Canvas;
import android.view.View;

/**
 * Paints the divider strips around one item view.
 */
public abstract class Drawer {

    public abstract void drawLeft(View view, Canvas canvas);

    public abstract void drawTop(View view, Canvas canvas);

    public abstract void drawRight(View view, Canvas canvas);

    public abstract void drawBottom(View view, Canvas canvas);
}
