/*
 * A TextView that shows the current image-mode label with a small filled downward triangle at its
 * right edge, and fades its text color as the enabled state changes. onMeasure always sizes the
 * view for the widest mode label, so the width stays the same when setImageMode swaps the text.
 * setEnabled moves mEnabledProgress to 1 or 0, either at once or through an ObjectAnimator on the
 * "enabledProgress" property. onDraw reads that progress on every draw to blend between the
 * original text color and DISABLED_COLOR.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.util.ViewUtil;

/**
 * Special text view under the viewfinder, which shows the current image mode and the down arrow.
 */
public class SpinnerImitation extends TextView
{

    //#FFDBDBDB
    private static final int DISABLED_COLOR = 0xffdbdbdb;

    /**
     * Copied from the text paint on every draw, so the triangle matches the current text color and
     * size.
     */
    private Paint mTrianglePaint;
    private Path mTrianglePath;
    private int mTriangleSize;
    /**
     * Captured once at construction; onDraw's own setTextColor calls do not change it, so every
     * blend starts from the original color.
     */
    private int mTextColor;

    public SpinnerImitation(Context context)
    {
        super(context);
        constructor(context, null, 0, 0);
    }

    public SpinnerImitation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public SpinnerImitation(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public SpinnerImitation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    private float mEnabledProgress;
    private String mMaxString;
    private String[] mImageModeStrings;
    private ObjectAnimator mEnabledProgressAnimator;

    /**
     * Measures every mode label with the text paint once and caches the widest; with the strict
     * comparison, the first of equally wide labels wins. The appended "ww" adds room beyond the
     * widest label.
     */
    private void initMaxString()
    {
        if (mMaxString != null)
        {
            return;
        }

        float width = 0;
        Paint paint = getPaint();

        for (String text : mImageModeStrings)
        {
            float thisSize = paint.measureText(text);
            if (thisSize > width)
            {
                width = thisSize;
                mMaxString = text;
            }
        }

        mMaxString += "ww";
    }

    /**
     * The triangle is mTriangleSize wide and half as tall, with its apex pointing down. With
     * integer division, a size of 25 px puts the apex at (12, 12).
     */
    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        ImageMode[] modes = ImageMode.forReleaseType(ReleaseType.CURRENT);
        mImageModeStrings = new String[modes.length];

        for (int i = 0; i < mImageModeStrings.length; ++i)
        {
            mImageModeStrings[i] = modes[i].getLabel(context).toString();
        }

        mTrianglePaint = new Paint(getPaint());

        mTriangleSize = ViewUtil.dpToPixels(context, 10f);
        mTrianglePath = new Path();
        mTrianglePath.moveTo(0, 0);
        mTrianglePath.lineTo(mTriangleSize, 0);
        mTrianglePath.lineTo(mTriangleSize / 2, mTriangleSize / 2);
        mTrianglePath.close();

        mTextColor = getTextColors().getDefaultColor();
        // Starts at the value setEnabled would give, since the view may never get a setEnabled call.
        mEnabledProgress = isEnabled() ? 1f : 0f;
    }

    @Keep
    public float getEnabledProgress()
    {
        return mEnabledProgress;
    }

    /**
     * The color is set before super.onDraw so the label is drawn in the blended color. The
     * triangle paint is then copied from that same paint.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // set correct color
        setTextColor(ViewUtil.blendColors(mTextColor, DISABLED_COLOR, mEnabledProgress));
        super.onDraw(canvas);

        mTrianglePaint.set(getPaint());
        mTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        canvas.save();
        // The triangle is placed against the right padding and centred vertically, since it is
        // mTriangleSize/2 tall. For example, height 100 and size 20 give y = 45, so it spans 45 to
        // 55 around the middle at 50.
        canvas.translate(getWidth() - mTriangleSize - getPaddingRight(), (getHeight() / 2) - (mTriangleSize / 4));
        canvas.drawPath(mTrianglePath, mTrianglePaint);
        canvas.restore();
    }

    /**
     * Swaps in the widest label only for the measure pass, then restores the real text, so the
     * measured size never depends on the current mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        initMaxString();

        CharSequence text = getText();
        setText(mMaxString);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setText(text);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The one-argument form, which the framework and layouts call, always animates.
        setEnabled(enabled, true);
    }

    /**
     * Kept so the ObjectAnimator can find this setter by reflection through the "enabledProgress"
     * name.
     */
    @Keep
    public void setEnabledProgress(float enabledProgress)
    {
        mEnabledProgress = enabledProgress;
        invalidate();
    }

    public void setImageMode(ImageMode imageMode)
    {
        setText(imageMode.getLabel(getContext()));
    }

    public void setEnabled(boolean enabled, boolean animate)
    {
        super.setEnabled(enabled);

        // Cancels a running fade first, so two animators never write the progress at the same
        // time.
        if (mEnabledProgressAnimator != null)
        {
            mEnabledProgressAnimator.cancel();
            mEnabledProgressAnimator = null;
        }

        float progress = enabled ? 1f : 0f;
        if (!animate)
        {
            setEnabledProgress(progress);
        }
        else
        {
            // With a single target value, the animator reads the start value through
            // getEnabledProgress, so the fade resumes from wherever the last one stopped.
            mEnabledProgressAnimator = ObjectAnimator.ofFloat(
                    this,
                    "enabledProgress",
                    progress
            );
            mEnabledProgressAnimator.setDuration(300);
            mEnabledProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mEnabledProgressAnimator.start();
        }
    }

}
