package com.evernote.android.bitmap.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapSize;

/**
 * This view detects the maximum texture size of the device.
 */
public class GpuSizeView extends View {

    public static final BitmapSize DEFAULT_SIZE = new BitmapSize(2048, 2048);

    public static final String WIDTH_KEY = "width";
    public static final String HEIGHT_KEY = "height";

    public static final int DEFAULT_LENGTH = 2048;

    /**
     * Static, so one measurement serves every instance for the life of the process. The value is 0
     * until it is measured or restored.
     */
    public static int gpuWidth;
    public static int gpuHeight;

    public static BitmapSize gpuSize;


    public GpuSizeView(Context context) {
        super(context);
        constructor(context, null, 0, 0);
    }

    public GpuSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context, attrs, 0, 0);
    }

    public GpuSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context, attrs, defStyleAttr, 0);
    }

    public GpuSizeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context, attrs, defStyleAttr, defStyleRes);
    }

    public void constructor(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // A hardware layer is requested because onDraw only measures on a hardware-accelerated
        // canvas.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The size is already known from this run or from preferences, so the view is hidden and
        // never measures again.
        if (isInitialized()) {
            // get size only once per run
            setVisibility(View.GONE);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // A software canvas does not report the GPU limit. Nothing is stored, and the view stays
        // visible so a later draw can retry.
        if (canvas.isHardwareAccelerated()) {
            gpuWidth = canvas.getMaximumBitmapWidth();
            gpuHeight = canvas.getMaximumBitmapHeight();
            gpuSize = new BitmapSize(gpuWidth, gpuHeight);
            logGpuSize(false, gpuSize);

            // save the values
            getPreferences(getContext()).edit()
                .putInt(WIDTH_KEY, gpuWidth)
                .putInt(HEIGHT_KEY, gpuHeight)
                .apply();

            // don't show the view again
            setVisibility(View.GONE);

        } else {
            Logger.w("Not hardware accelerated");
        }
    }

    public static void logGpuSize(boolean restored, BitmapSize size) {
        Logger.i("GPU size %s, is %s", restored ? "restored" : "", size);
    }

    /**
     * Restores the saved GPU size if it isn't known so far.
     */
    public static void restoreGpuSize(Context context) {
        // A value already measured in this run wins over stored values. Missing keys read as 0,
        // which isInitialized rejects, so gpuSize stays null.
        if (!isInitialized()) {
            SharedPreferences preferences = getPreferences(context);
            gpuWidth = preferences.getInt(WIDTH_KEY, 0);
            gpuHeight = preferences.getInt(HEIGHT_KEY, 0);

            if (isInitialized()) {
                gpuSize = new BitmapSize(gpuWidth, gpuHeight);
                logGpuSize(true, gpuSize);
            }
        }
    }

    /**
     * @return {@code true} if the actual GPU height and width have been measured or restored.
     */
    public static boolean isInitialized() {
        // 32766 is treated as an invalid size
        return gpuWidth > 0 && gpuWidth != 32766
            && gpuHeight > 0 && gpuHeight != 32766;
    }

    /**
     * @return The maximum height of bitmaps supported by the device. If the size isn't known
     * yet this method returns a predefined value of {@value #DEFAULT_LENGTH}.
     */
    public static int getGpuHeight() {
        return isInitialized() ? gpuHeight : DEFAULT_LENGTH;
    }

    /**
     * @return The maximum width of bitmaps supported by the device. If the size isn't known
     * yet this method returns a predefined value of {@value #DEFAULT_LENGTH}.
     */
    public static int getGpuWidth() {
        return isInitialized() ? gpuWidth : DEFAULT_LENGTH;
    }

    /**
     * @return The maximum size of bitmaps supported by the device. If the size isn't known
     * yet this method returns a predefined value of {@code 2048, 2048}.
     */
    public static BitmapSize getGpuSize() {
        // Until a size is known, this builds a new 2048x2048 instance on every call.
        return isInitialized() && gpuSize != null ? gpuSize : new BitmapSize(getGpuWidth(), getGpuHeight());
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("gpu", Context.MODE_PRIVATE);
    }

}
