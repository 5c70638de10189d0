// Stand-in for the Huawei pen engine's HwHandWritingView (not served): without the engine the view stays empty.
package com.huawei.stylus.penengine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The pen engine is not installed: the engine never starts, nothing is drawn, loaded or saved. */
public class HwHandWritingView extends View {
    private IPaintViewListener paintViewListener;
    private int maxPages = 1;
    private boolean supportFinger;

    public HwHandWritingView(Context context) {
        super(context);
    }

    public HwHandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwHandWritingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is only stored: this stub never calls onEngineInit, onStepChanged or onLoaded,
     * so code that waits for one of them never goes on.
     */
    public void setPaintViewListener(IPaintViewListener listener) {
        paintViewListener = listener;
    }

    public void setMaxPages(int maxPages) {
        this.maxPages = maxPages;
    }

    public void setSupportFinger(boolean supportFinger) {
        this.supportFinger = supportFinger;
    }

    /** Nothing can be loaded without the engine. */
    public boolean load(String path) {
        return false;
    }

    /** Nothing can be saved without the engine. */
    public boolean save(String path) {
        return false;
    }

    public boolean canUndo() {
        return false;
    }

    public boolean canRedo() {
        return false;
    }

    public void undo() {
    }

    public void redo() {
    }

    /** Nothing was drawn, so the content range is empty. */
    public Rect getContentRange() {
        return new Rect();
    }

    /** Nothing was drawn, so the bitmap is left as it is. */
    public void getThumbnail(Bitmap bitmap, RectF range) {
    }
}
