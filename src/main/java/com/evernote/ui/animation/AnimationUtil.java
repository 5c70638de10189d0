/*
 * Static helpers for view animations: take a bitmap snapshot of a view, animate one view onto the
 * bounds of another, and return a view's transform to its defaults afterwards.
 */
package com.evernote.ui.animation;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.evernote.android.arch.log.compat.Logger;

public class AnimationUtil {

    public static final Logger LOGGER = Logger.getLogger(AnimationUtil.class);

    /**
     * Creates an ImageView based visual copy of the given view which can be used
     * for animating the view itself.
     */
    public static ImageView createVisualCopy(View view) {
        view.setDrawingCacheEnabled(true);
        final Bitmap bitmap;

        Bitmap cache = view.getDrawingCache();
        if (cache != null) {
            // The drawing cache is destroyed when it is disabled below, so the bitmap is copied
            // first. A null cache, as with a view that has no size yet, leaves the ImageView
            // without an image.
            bitmap = Bitmap.createBitmap(cache);
        }
        else {
            bitmap = null;
        }
        view.setDrawingCacheEnabled(false);

        ImageView imageView = new ImageView(view.getContext());
        imageView.setImageBitmap(bitmap);
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    /** Moves and scales srcView on top of destView. */
    public static ViewPropertyAnimator moveAndScaleSrcAtopDst(View viewOnTop, View viewToBottom) {
        // The pivot is placed at the top-left corner so scaling keeps the left and top edges where
        // the translation puts them. Example: a 200x100 view at left 10 moved onto a 100x50 view
        // at left 60 gets scale 0.5 and translationX 50.
        viewOnTop.setPivotX(0f);
        viewOnTop.setPivotY(0f);

        float scaleX = viewToBottom.getWidth() / (float) viewOnTop.getWidth();
        float scaleY = viewToBottom.getHeight() / (float) viewOnTop.getHeight();

        ViewPropertyAnimator animator = viewOnTop.animate();
        animator.translationX(viewToBottom.getLeft() - viewOnTop.getLeft())
                .translationY(viewToBottom.getTop() - viewOnTop.getTop())
                .scaleX(scaleX)
                .scaleY(scaleY);

        return animator;
    }

    public static void resetAnimationProperties(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        // Moves the pivot back to the view's centre, undoing the top-left pivot set by
        // moveAndScaleSrcAtopDst.
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
    }
}
