/*
 * An image view that tells an attached PhotoViewAttacher to update whenever its drawable changes,
 * so zoom and pan are recalculated for the new image.
 */
package com.obnevio.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AttacherImageView extends AppCompatImageView {

    public PhotoViewAttacher mAttacher;

    public AttacherImageView(Context context) {
        super(context);
    }

    public AttacherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttacherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.mAttacher = attacher;
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null until setAttacher is called, so any drawable set earlier, including one set while
        // the superclass constructor runs, gets no update.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
