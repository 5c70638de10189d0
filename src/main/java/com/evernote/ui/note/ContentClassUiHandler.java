/*
 * Shows or hides a content-class label in a supplied TextView, based on the ContentClass last
 * passed to setContentClass. init must supply the view first; until then toggleContentClassLabel
 * does nothing and returns false.
 */
package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.thirdpartyapps.ContentClass;

/**
 * This handles the display and animation of the Content Class label.
 */
public class ContentClassUiHandler {
    public TextView contentClassStatus;
    /**
     * Bound to the main looper, so any callback posted here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ContentClass contentClass = ContentClass.EMPTY;

    public final Runnable hideCallback = new Runnable() {
        @Override
        public void run() {
            contentClassStatus.setVisibility(View.GONE);
        }
    };

    /**
     * Drops any pending posts of hideCallback from the handler, then hides the label at once
     * instead of waiting.
     */
    public void clearAnimation() {
        handler.removeCallbacks(hideCallback);
        hideCallback.run();
    }

    public void init(TextView contentClassStatus) {
        this.contentClassStatus = contentClassStatus;
    }

    public void setContentClass(@NonNull ContentClass contentClass) {
        this.contentClass = contentClass;
    }

    public void showContentClassStatus() {
        toggleContentClassLabel(true);
    }

    /**
     * Returns true only when the label ends up visible. Show requests for an empty or web-clip
     * class hide the label instead, and return false.
     */
    public boolean toggleContentClassLabel(boolean show) {
        if (contentClassStatus == null) {
            return false;
        } else if (show && !contentClass.isEmpty() && !contentClass.isWebClip()) {
            contentClassStatus.setText(contentClass.getResourceId());
            contentClassStatus.setVisibility(View.VISIBLE);
            return true;
        } else {
            contentClassStatus.setVisibility(View.GONE);
            return false;
        }
    }

}
