/*
 * Detects Chrome OS ARC shared-buffer support by probing Surface for setter methods through
 * reflection, and calls those setters the same way. It also converts between HAL transform codes
 * and Surface rotation constants, and builds matrices that map rects and canvases into rotated
 * buffer coordinates. setBufferRotation ties these together by sizing and transforming a view's
 * surface for a rotation. Each reflective setter reports success only when the invoked method
 * returns 0, and reflective failures return a value instead of throwing.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZeroLatencyCompat {

    public static final boolean DEBUG = false;

    public static final String TAG = ZeroLatencyCompat.class.getSimpleName();
    /**
     * HAL transform codes passed to setBuffersTransform and compared with getTransformHint
     * results. They are mutable statics, so reassigning one changes every comparison and
     * conversion in this class; the code treats 0 as ROT_0.
     */
    public static int HAL_TRANSFORM_FLIP_H = 1;
    public static int HAL_TRANSFORM_FLIP_V = 2;
    public static int HAL_TRANSFORM_ROT_90 = 4;
    public static int HAL_TRANSFORM_ROT_180 = 3;
    public static int HAL_TRANSFORM_ROT_270 = 7;
    public static int HAL_TRANSFORM_RESERVED = 8;

    //
    // Detect and Query ZeroLatency/SharedBufferMode Support
    //

    public static boolean hasSetBuffersTransformSupport() {
        // getMethod only sees public methods, so NoSuchMethodException means the running Surface
        // does not expose this setter; the Method found is discarded.
        try {
            Surface.class.getMethod("setBuffersTransform", int.class);
        } catch (NoSuchMethodException e) {
            return false;
        }

        return true;
    }

    public static boolean hasSetBuffersDimensionsSupport() {
        try {
            Surface.class.getMethod("setBuffersDimensions", int.class, int.class);
        } catch (NoSuchMethodException e) {
            return false;
        }

        return true;
    }

    /**
     * Both the ARC system feature and a Surface.setSharedBufferMode method are required; off ARC
     * the reflection probe is skipped.
     */
    public static boolean hasZeroLatencySupport(@NonNull Context context) {
        if (runningOnChromebook(context)) {
            return hasSharedBufferModeSupport();
        } else {
            return false;
        }
    }

    public static boolean hasZeroLatencyWithRotationSupport(@NonNull Context context) {
        if (hasZeroLatencySupport(context)) {
            // Rotation also needs both buffer setters, because setBufferRotation calls
            // setBuffersDimensions and setBuffersTransform together.
            if (hasSetBuffersTransformSupport() && hasSetBuffersDimensionsSupport()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean hasSharedBufferModeSupport() {
        try {
            Surface.class.getMethod("setSharedBufferMode", boolean.class);
        } catch (NoSuchMethodException e) {
            return false;
        }

        return true;
    }

    public static boolean runningOnChromebook(@NonNull Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature("org.chromium.arc");
    }

    //
    // Rotations
    //

    /**
     * Returns the name of a HAL transform value.
     */
    public static String printHalTransform(int surfaceTransformCompat) {
        // Values that match no constant, such as HAL_TRANSFORM_RESERVED, yield <unknown>.
        if (surfaceTransformCompat == 0) {
            return "HAL_TRANSFORM_ROT_0";
        } else if (surfaceTransformCompat == HAL_TRANSFORM_ROT_90) {
            return "HAL_TRANSFORM_ROT_90";
        } else if (surfaceTransformCompat == HAL_TRANSFORM_ROT_180) {
            return "HAL_TRANSFORM_ROT_180";
        } else if (surfaceTransformCompat == HAL_TRANSFORM_ROT_270) {
            return "HAL_TRANSFORM_ROT_270";
        } else if (surfaceTransformCompat == HAL_TRANSFORM_FLIP_H) {
            return "HAL_TRANSFORM_FLIP_H";
        } else if (surfaceTransformCompat == HAL_TRANSFORM_FLIP_V) {
            return "HAL_TRANSFORM_FLIP_V";
        }

        return "<unknown>";
    }

    /**
     * Returns the name of a Surface.ROTATION value.
     */
    public static String printSurfaceRotation(int surfaceRotation) {
        if (surfaceRotation == Surface.ROTATION_0) {
            return "ROTATION_0";
        } else if (surfaceRotation == Surface.ROTATION_90) {
            return "ROTATION_90";
        } else if (surfaceRotation == Surface.ROTATION_180) {
            return "ROTATION_180";
        } else if (surfaceRotation == Surface.ROTATION_270) {
            return "ROTATION_270";
        }

        return "<unknown>";
    }

    /**
     * Converts a HAL_TRANSFORM to a Surface.ROTATION, or ROTATION_0 if no match
     */
    public static int halTransformToSurfaceRotation(int surfaceTransformCompat) {
        // Flip codes and unknown values fall through to ROTATION_0, so they cannot be told apart
        // from a real 0; getDisplayRotation filters them out before calling here.
        if (surfaceTransformCompat == 0) {
            return Surface.ROTATION_0;
        } else if (surfaceTransformCompat == HAL_TRANSFORM_ROT_90) {
            return Surface.ROTATION_90;
        } else if (surfaceTransformCompat == HAL_TRANSFORM_ROT_180) {
            return Surface.ROTATION_180;
        } else if (surfaceTransformCompat == HAL_TRANSFORM_ROT_270) {
            return Surface.ROTATION_270;
        }

        return Surface.ROTATION_0;
    }

    // Builds a matrix that rotates by the given Surface.ROTATION and moves the result back into view bounds
    public static Matrix getRotationMatrix(int transform, int hostViewWidth, int hostViewHeight) {
        // An identity matrix is returned for ROTATION_0 or any unrecognised value.
        Matrix mat = new Matrix();

        if (transform == Surface.ROTATION_90) {
            // When the rotation is 1 (90 degree), width and height are the reverse.
            mat.setRotate(90);
            // setRotate(90) maps (x, y) to (-y, x), pushing content to negative x, and adding the
            // height brings it back. In a 100x50 view, (100, 50) becomes (-50, 100) and then (0,
            // 100).
            mat.postTranslate(hostViewHeight, 0);
        } else if (transform == Surface.ROTATION_180) {
            mat.setRotate(180);
            // Rotating 180 maps (x, y) to (-x, -y); adding (width, height) sends (0, 0) of a
            // 100x50 view to (100, 50).
            mat.postTranslate(hostViewWidth, hostViewHeight);
        } else if (transform == Surface.ROTATION_270) {
            mat.setRotate(270);
            // setRotate(270) maps (x, y) to (y, -x), so the width is added to y; (0, 0) of a
            // 100x50 view lands at (0, 100).
            mat.postTranslate(0, hostViewWidth);
        }

        return mat;
    }

    /**
     * Normalize a SurfaceView Rect with a rotation
     */
    public static Rect rotateRect(@NonNull Rect bounds, int transform, int width, int height) {
        Matrix mat = getRotationMatrix(transform, width, height);
        // The rect is mapped as floats, then roundOut takes the smallest enclosing integer rect.
        // For example, rotation 90 in a 100x50 view turns (10, 20, 30, 40) into (10, 10, 30, 30).
        RectF rotatedPoints = new RectF(bounds);
        mat.mapRect(rotatedPoints);
        Rect rotatedBounds = new Rect();
        rotatedPoints.roundOut(rotatedBounds);

        return rotatedBounds;
    }

    /**
     * Normalize a Canvas by applying a rotation
     */
    public static void rotateCanvas(@NonNull Canvas canvas, int transform, int width, int height) {
        Matrix mat = getRotationMatrix(transform, width, height);
        // setMatrix replaces the canvas's current matrix instead of concatenating with it, so
        // transforms applied earlier are lost.
        canvas.setMatrix(mat);
    }

    //
    // Getters and Setters for: Transform, Dimensions, Orientation
    //

    /**
     * Pull out the surface's transform hint via reflection, or -1 if unavailable.
     */
    public static int getTransformHint(@NonNull Surface sfc) {
        try {
            // Any reflective failure yields -1, which getDisplayRotation treats as no hint.
            Method check = Surface.class.getMethod("getTransformHint");
            return (Integer) check.invoke(sfc);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }

        return -1;
    }

    /**
     * Returns the display rotation, derived from the surface's transform hint when it is a known rotation.
     */
    public static int getDisplayRotation(@NonNull SurfaceView view) {
        int compatTransformHint = getTransformHint(view.getHolder().getSurface());

        // Only 0 and the three rotation codes are used; -1, flips and other codes fall back to the
        // display's own rotation.
        if (compatTransformHint == 0 || compatTransformHint == HAL_TRANSFORM_ROT_90 ||
                compatTransformHint == HAL_TRANSFORM_ROT_180 || compatTransformHint == HAL_TRANSFORM_ROT_270) {
            return halTransformToSurfaceRotation(compatTransformHint);
        }

        // If no ARC alleged rotation exists, use the normal Android API
        return view.getDisplay().getRotation();
    }

    /**
     * Reflection call to set buffer dimensions.
     *
     * @return boolean success
     */
    public static boolean setBuffersDimensions(@NonNull Surface sfc, int nativeWidth, int nativeHeight) {
        // Returns true only when the setter returns 0. A missing method, an exception thrown
        // inside it, or denied access all give false instead of propagating.
        boolean success = false;

        try {
            Method check = Surface.class.getMethod("setBuffersDimensions", int.class, int.class);
            int result = (Integer) check.invoke(sfc, nativeWidth, nativeHeight);
            if (result == 0) {
                success = true;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }

        return success;
    }

    /**
     * Reflection call to set the layer rotation directly
     */
    public static boolean setBuffersTransform(@NonNull Surface sfc, int halTransform) {
        boolean success = false;

        try {
            Method check = Surface.class.getMethod("setBuffersTransform", int.class);
            int result = (Integer) check.invoke(sfc, halTransform);
            if (result == 0) {
                success = true;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }

        return success;
    }

    /**
     * Wraps a reflection call to set shared buffer mode
     *
     * @return boolean success
     */
    public static boolean setSharedBufferMode(@NonNull Surface sfc, boolean enabled) {
        // Same contract as setBuffersDimensions: true only on a 0 result.
        boolean success = false;

        try {
            Method check = Surface.class.getMethod("setSharedBufferMode", boolean.class);
            int result = (Integer) check.invoke(sfc, enabled);
            if (result == 0) {
                success = true;
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }

        return success;
    }

    /**
     * Sets buffer dimensions and transform of the view's surface to match a Surface.ROTATION.
     */
    public static void setBufferRotation(@NonNull SurfaceView view, int surfaceRotation) {
        Surface sfc = view.getHolder().getSurface();

        int nativeHeight = view.getHeight();
        int nativeWidth = view.getWidth();

        // These are swapped and symmetrical, no need to check for ROTATION_180
        if (surfaceRotation == Surface.ROTATION_90 || surfaceRotation == Surface.ROTATION_270) {
            // For quarter turns the buffer gets width and height swapped, so a 100x50 view gets a
            // 50x100 buffer; for 0 and 180 the dimensions are left unchanged.
            setBuffersDimensions(sfc, nativeHeight, nativeWidth);
        }

        // Unrecognised rotations keep transform 0.
        int halTransformHint = 0;

        if (surfaceRotation == Surface.ROTATION_0) {
            halTransformHint = 0;
        } else if (surfaceRotation == Surface.ROTATION_90) {
            // The direction is opposite to halTransformToSurfaceRotation: ROTATION_90 selects
            // ROT_270 and ROTATION_270 selects ROT_90, while 0 and 180 map to themselves.
            halTransformHint = HAL_TRANSFORM_ROT_270;
        } else if (surfaceRotation == Surface.ROTATION_180) {
            halTransformHint = HAL_TRANSFORM_ROT_180;
        } else if (surfaceRotation == Surface.ROTATION_270) {
            halTransformHint = HAL_TRANSFORM_ROT_90;
        }

        // Dimensions are set before the transform; neither call's result reaches the caller.
        setBuffersTransform(sfc, halTransformHint);
    }
}
