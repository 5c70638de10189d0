/*
 * Base for item decorations that report their divider width and height.
 */
package com.obnevio.album.widget.divider;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Divider extends RecyclerView.ItemDecoration {

    public abstract int getWidth();

    public abstract int getHeight();

}
