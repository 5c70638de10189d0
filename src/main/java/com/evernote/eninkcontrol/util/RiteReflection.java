/*
 * Gives null-tolerant access to Android platform calls for view layer type and building, view and
 * canvas hardware acceleration, display rotation, pointer tool type and system feature queries,
 * each reached through a Method. initCompatibility fills the static Method fields once when the
 * class loads. Each wrapper then invokes its field only when both the target and the field are
 * non-null, and logs any failure. Value-returning wrappers fall back to -1, 0 or false.
 * getRotationFromFile instead reads a file's EXIF orientation directly and maps it to degrees.
 */
package com.evernote.eninkcontrol.util;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.evernote.android.arch.log.compat.Logger;

import java.lang.reflect.Method;

public class RiteReflection {

	public static final String TAG = "RiteReflection";



    /**
     * Each Method field stays null when its lookup in initCompatibility throws, and the matching
     * wrapper then skips the call and returns its default.
     */
    public static Method mIsViewHardwareAccelerated;
    public static Method mIsCanvasHardwareAccelerated;
    public static Method mBuilLayer;
    public static Method mGetLayerType;
    public static Method mSetLayerType;
    public static Method mGetToolType;
    public static Method mGetRotationMethod;
	public static Method mHasSystemFeatureMethod;

	static {
		// Running the lookups in the static initializer makes the fields ready before any wrapper
		// can be called.
		initCompatibility();
	}


	public static void buildLayer(View view) {
		if (view != null && mBuilLayer != null) {
			try {
				// A null varargs array counts as no arguments, which matches the zero-parameter
				// buildLayer lookup.
				mBuilLayer.invoke(view, null);
			}
			catch (Throwable t) {
				Logger.v("============= buildLayer(view): invocation exception: " + t);
			}
		}
	}


	public static int getLayerType(View view) {


		// Stays -1 when the view is null, the method was not found, or the invocation threw.
		int layerType = -1;
		if (view != null && mGetLayerType != null) {
			try {
				layerType = (Integer) mGetLayerType.invoke(view, null);
			}
			catch (Throwable t) {
				Logger.v("============= getLayerType(): invocation exception: " + t);
			}
		}

		return layerType;
	}


	public static int getRotation(Display display) {

		// Stays -1 when the display is null, getRotation was not found, or the call threw.
		int displayRotation = -1;
		if (display != null && mGetRotationMethod != null) {
			try {
				displayRotation = (Integer) mGetRotationMethod.invoke(display, null);
			}
			catch (Throwable t) {
				Logger.v("============= getRotation(): invocation exception: " + t);
			}
		}
		return displayRotation;
	}

	public static int getRotationFromFile(String orientationPath) {

		try {
			ExifInterface exif = new ExifInterface(orientationPath);
			// A file without an orientation tag reads as ORIENTATION_NORMAL, which matches no
			// branch below and falls through to 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				return 90;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				return 180;
			}
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				return 270;
			}
		} catch (Exception e) {

		}
		// Any other orientation value, and any exception while opening or reading the file, yields
		// 0 degrees.
		return 0;
	}


	public static int getToolType(MotionEvent motionEvent, int pointerIndex) {
		// Stays 0 when the event is null, getToolType was not found, or the call threw;
		// pointerIndex is boxed and passed as the single int argument.
		int toolType = 0;
		if (motionEvent != null && mGetToolType != null) {
			try {
				toolType = (Integer) mGetToolType.invoke(motionEvent, pointerIndex);
			}
			catch (Throwable t) {
				Logger.v("============= getToolType(): invocation exception: " + t);
			}
		}

		return toolType;
	}


	public static boolean hasSystemFeature(PackageManager pm, String feature) {
		// Stays false when the manager is null, the method was not found, or the call threw.
		boolean hasFeature = false;
		if (pm != null && mHasSystemFeatureMethod != null) {
			try {
				hasFeature = (Boolean) mHasSystemFeatureMethod.invoke(pm, feature);
			}
			catch (Throwable t) {
				Logger.v("============= hasSystemFeature(): invocation exception: " + t);
			}
		}

		return hasFeature;
	}


	/**
	 * Each lookup has its own try block, so one missing method leaves the others set; failures are
	 * dropped without logging, and calling this again simply reassigns every field.
	 */
	public static void initCompatibility() {


		try {
			mGetRotationMethod = Display.class.getMethod("getRotation");
		}
		catch (Throwable t) { }

		try {
			mHasSystemFeatureMethod = PackageManager.class.getMethod("hasSystemFeature", String.class);


		}
		catch (Throwable t) { }

		try {
			mGetLayerType = View.class.getMethod("getLayerType");
		} catch (Throwable t) { }
		try {
			// The int and Paint parameter types match the two values setLayerType passes through
			// to invoke.
			mSetLayerType = View.class.getMethod("setLayerType", new Class<?>[]{Integer.TYPE, Paint.class});

		} catch (Throwable t) { }
		try {
			mIsViewHardwareAccelerated = View.class.getMethod("isHardwareAccelerated");
		}
		catch (Throwable t) { }


		try {
			mIsCanvasHardwareAccelerated = Canvas.class.getMethod("isHardwareAccelerated");
		}
		catch (Throwable t) { }



		try {
			mBuilLayer = View.class.getMethod("buildLayer");
		} catch (Throwable t) { }

		try {
			mGetToolType = MotionEvent.class.getMethod("getToolType", Integer.TYPE);
		}
		catch (Throwable t) { }
	}

	public static boolean isHardwareAccelerated(View view) {
		// Stays false when the view is null, the lookup failed, or the call threw.
		boolean hardwareAccelerated = false;
		if (view != null && mIsViewHardwareAccelerated != null) {
			try {
				hardwareAccelerated = (Boolean) mIsViewHardwareAccelerated.invoke(view, null);
			}
			catch (Throwable t) {
				Logger.v("============= isHardwareAccelerated(view): invocation exception: " + t);
			}
		}

		return hardwareAccelerated;
	}


	public static void setLayerType(View view, int layerType, Paint paint) {


		if (view != null && mSetLayerType != null) {
			try {
				mSetLayerType.invoke(view, layerType, paint);
			}
			catch (Throwable t) {
				Logger.v("============= setLayerType(): invocation exception: " + t);

			}
		}
	}

	/**
	 * Overload for Canvas, using the separately looked-up Canvas method, with the same false
	 * fallback.
	 */
	public static boolean isHardwareAccelerated(Canvas canvas) {
		boolean hardwareAccelerated = false;
		if (canvas != null && mIsCanvasHardwareAccelerated != null) {
			try {
				hardwareAccelerated = (Boolean) mIsCanvasHardwareAccelerated.invoke(canvas, null);
			}
			catch (Throwable t) {
				Logger.v("============= isHardwareAccelerated(canvas): invocation exception: " + t);
			}
		}

		return hardwareAccelerated;
	}
}
