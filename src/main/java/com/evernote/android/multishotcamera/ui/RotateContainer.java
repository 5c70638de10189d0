/*
 * Shows its children rotated to a device orientation without changing the layout's own
 * orientation. onMeasure makes the container a square of the larger offered side and remembers the
 * offered width and height. initScreenBox then rotates the square about its center and pads one
 * side by the difference between the sides, so the children keep the original rectangle in the
 * rotated frame. Orientation and size can arrive in any order, and initScreenBox waits until both
 * are known.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.android.arch.log.compat.Logger;

public class RotateContainer extends FrameLayout {


    private int mOrientation;
    private int mWidth;
    private int mHeight;

    public RotateContainer(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public RotateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public RotateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public RotateContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // -1 marks unknown values until setOrientation and the first non-square measure supply
        // them.
        mOrientation = -1;
        mWidth = -1;
        mHeight = -1;
    }

    public int getHeightOriginal() {
        return mHeight;
    }

    /**
     * Returns -1 before the first non-square measure.
     */
    public int getMaxOriginal() {
        return Math.max(mWidth, mHeight);
    }

    public int getMinOriginal() {
        return Math.min(mWidth, mHeight);
    }

    public int getWidthOriginal() {
        return mWidth;
    }

    public void initScreenBox() {
        if (mOrientation == -1 || mWidth == -1 || mHeight == -1) {
            return;
        }

        // getWidth is 0 before the first layout; onSizeChanged calls this method again so that the
        // pivot ends up at the real center.
        setPivotX(getWidth() / 2f);
        setPivotY(getHeight() / 2f);

        // 360 - degrees rotates against the device; 0 gives 360, which is the same as no rotation.
        setRotation(360 - mOrientation);

        // For a 1080x1920 offer, the square is 1920 and diff is 840. At 0 degrees, right padding
        // leaves a content area 1080 wide and 1920 tall; at 90 degrees, bottom padding leaves one
        // 1920 wide and 1080 tall.
        int diff = getMaxOriginal() - getMinOriginal();
        Logger.d("initScreenBox - deg %d, WxH %dx%d, max-min %d-%d=%d", mOrientation, getWidth(), getHeight(), getMaxOriginal(), getMinOriginal(), diff);
        switch (mOrientation) {
            case 0:
            // Orientations other than the four listed are padded like 0 degrees.
            default:
                setPadding(0, 0, diff, 0);
                break;
            case 90:
                setPadding(0, 0, 0, diff);
                break;
            case 180:
                setPadding(diff, 0, 0, 0);
                break;
            case 270:
                setPadding(0, diff, 0, 0);
                break;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int biggerSide = Math.max(width, height);

        // Square offers are not recorded, so the last rectangular size is kept. Unchanged sizes
        // skip initScreenBox, so the padding is not reset on every pass.
        if (width != height && (width != mWidth || height != mHeight)) {
            mWidth = width;
            mHeight = height;
            initScreenBox();
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(biggerSide, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(biggerSide, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logger.d("size changed %d %d %d %d", w, h, oldw, oldh);
        initScreenBox();
    }

    /**
     * @param degrees The rotation in degrees: 0, 90, 180 or 270.
     */
    public void setOrientation(int degrees) {
        if (degrees != mOrientation) {
            mOrientation = degrees;
            initScreenBox();
        }
    }
}
