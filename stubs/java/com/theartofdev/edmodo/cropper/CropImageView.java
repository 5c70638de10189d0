// Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served): shows an image with a movable crop window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** The image fitted into the view, and a crop window (of a fixed aspect ratio when one is set) that can be dragged. */
public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** Where the cropped image was saved, or why cropping failed. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Matrix imageMatrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final RectF cropWindow = new RectF();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private int aspectRatioX;
    private int aspectRatioY;
    private boolean touching;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(density);
        guidelinePaint.setColor(0xAAFFFFFF);
        shadePaint.setColor(0xB0000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Zero for either value means a free aspect ratio. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        layoutImage();
        invalidate();
    }

    /** The part of the image inside the crop window. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        Rect source = new Rect(
                Math.max(0, Math.round((cropWindow.left - imageRect.left) * scale)),
                Math.max(0, Math.round((cropWindow.top - imageRect.top) * scale)),
                Math.min(bitmap.getWidth(), Math.round((cropWindow.right - imageRect.left) * scale)),
                Math.min(bitmap.getHeight(), Math.round((cropWindow.bottom - imageRect.top) * scale)));
        if (source.width() <= 0 || source.height() <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the image into the view and places the largest crop window that fits, centred. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                (getWidth() + width) / 2, (getHeight() + height) / 2);
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate(imageRect.left, imageRect.top);
        float cropWidth = width;
        float cropHeight = height;
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            if (width / height > ratio) {
                cropWidth = height * ratio;
            } else {
                cropHeight = width / ratio;
            }
        }
        cropWindow.set(imageRect.centerX() - cropWidth / 2, imageRect.centerY() - cropHeight / 2,
                imageRect.centerX() + cropWidth / 2, imageRect.centerY() + cropHeight / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, null);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropWindow.top, shadePaint);
        canvas.drawRect(imageRect.left, cropWindow.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropWindow.top, cropWindow.left, cropWindow.bottom, shadePaint);
        canvas.drawRect(cropWindow.right, cropWindow.top, imageRect.right, cropWindow.bottom, shadePaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = cropWindow.left + cropWindow.width() * i / 3;
                float y = cropWindow.top + cropWindow.height() * i / 3;
                canvas.drawLine(x, cropWindow.top, x, cropWindow.bottom, guidelinePaint);
                canvas.drawLine(cropWindow.left, y, cropWindow.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(cropWindow, borderPaint);
    }

    /** Dragging moves the crop window, which stays inside the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                dx = Math.max(imageRect.left - cropWindow.left, Math.min(dx, imageRect.right - cropWindow.right));
                dy = Math.max(imageRect.top - cropWindow.top, Math.min(dy, imageRect.bottom - cropWindow.bottom));
                cropWindow.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
