/*
 * A button drawn as an icon centred in its location, with an optional second icon shown while
 * active, a fixed low alpha while disabled, and optional rotation about the button's centre.
 */
package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evernote.android.arch.log.compat.Logger;

public class RiteIconTButton extends RiteTButton {
    public static final String TAG = "RiteIconTButton";
    public Drawable _image;
    public Drawable _imageActive;
    public int _iconId;
    public Matrix _matrix = new Matrix();
    public static final int DISABLED_ALPHA = 64;
    public int _alpha = 0xff;

    public RiteIconTButton(int id, int flags) {
        super(id);
        _flags = flags;
        _image = null;
        _imageActive = null;
        _iconId = 0;
    }

    public RiteIconTButton(int id, int flags, int iconId, Drawable image) {
        super(id);
        _flags = flags;
        _image = image;
        _iconId = iconId;
        // The image must be non-null; the button is sized to the image's intrinsic size at the
        // origin.
        setLocation(new Rect(0, 0, _image.getIntrinsicWidth(), _image.getIntrinsicHeight()));
    }

    public RiteIconTButton(int id, int flags, int iconId, Drawable image, Drawable imageActive) {
        super(id);
        _flags = flags;
        _image = image;
        _iconId = iconId;
        _imageActive = imageActive;
        setLocation(new Rect(0, 0, _image.getIntrinsicWidth(), _image.getIntrinsicHeight()));
    }

    @Override
    public void draw(Canvas canvas, float fAngle) {
        draw(canvas, isActive(), fAngle);
    }

    public final void drawIconInCenter(Canvas canvas, Drawable icon, int alpha, float fAngle) {
        if (icon == null)
            return;

        int w = 0, h = 0;

        // An icon that fits is drawn at its intrinsic size: 24x24 in a 40x40 location gives half
        // sizes of 12 and bounds from centre-12 to centre+12. Otherwise it is stretched to fill
        // the location.
        if (icon.getIntrinsicWidth() <= _location.width() && icon.getIntrinsicHeight() <= _location.height()) {
            w = icon.getIntrinsicWidth() / 2;
            h = icon.getIntrinsicHeight() / 2;
        } else {
            w = _location.width() / 2;
            h = _location.height() / 2;
        }

        int cx = _location.centerX();
        int cy = _location.centerY();

        // The angle is truncated before the test, so any angle above -1 and below 1 degree draws
        // unrotated.
        if ((int) fAngle != 0) {
            _matrix.reset();
            _matrix.postRotate(fAngle);
            // Rotating about the origin and then translating to the centre, with bounds centred on
            // the origin, turns the icon about the button's centre.
            _matrix.postTranslate(cx, cy);
            canvas.save();
            canvas.concat(_matrix);
            icon.setBounds(0 - w, 0 - h, 0 + w, 0 + h);
            icon.setAlpha(alpha);
            icon.draw(canvas);
            canvas.restore();
        } else {
            icon.setBounds(cx - w, cy - h, cx + w, cy + h);
            icon.setAlpha(alpha);
            icon.draw(canvas);
        }
    }

    public void setIcon(int iconId, Drawable image) {
        setIcons(iconId, image, null);
    }

    public void setIcons(int iconId, Drawable image, Drawable activeImage) {
        if(image == null) {
            Logger.v("  === setIcon() _id=" + _id + " image=NULL");
            return;
        }

        // The button is sized from the new image only if it had no image and an empty location, so
        // an existing size is kept.
        boolean bHasLocation = (_image != null || !_location.isEmpty());
        _iconId = iconId;
        _image = image;
        _imageActive = activeImage;

        if (!bHasLocation)
            setLocation(new Rect(0, 0, _image.getIntrinsicWidth(), _image.getIntrinsicHeight()));
    }

    @Override
    public void draw(Canvas canvas, boolean bActive, float fAngle) {
        // The active image is used only when one is set; disabled buttons use DISABLED_ALPHA
        // instead of _alpha.
        if (_imageActive != null && bActive) {
            drawIconInCenter(canvas, _imageActive, isEnabled() ? _alpha : DISABLED_ALPHA, fAngle);
        } else {
            drawIconInCenter(canvas, _image, isEnabled() ? _alpha : DISABLED_ALPHA, fAngle);
        }
    }

    public void setAlpha(int alpha) {
        // Values outside 0 to 255 are ignored, and the old alpha stays.
        if (alpha < 0 || alpha > 255)
            return;
        _alpha = alpha;
    }
}
