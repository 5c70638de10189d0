/*
 * Crops the bitmap of a wrapped SkitchDomBitmap to its crop rect. The crop rect is held in frame
 * coordinates, so it is mapped through the node's frame-to-bitmap matrix to get pixel coordinates;
 * those pixels are copied into a new bitmap, and the crop rect becomes the node's frame.
 * isBitmapInCropRect gates the crop, while a zero-width or zero-height crop makes
 * shouldBeRemovedFromDocument true.
 */
package com.evernote.skitchkit.tasks;

import android.graphics.Bitmap;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomRect;

public class CropBitmapTool {

	public SkitchDomBitmap mBitmap;

	public CropBitmapTool(final SkitchDomBitmap bitmap) {
		mBitmap = bitmap;
	}

	public boolean bitmapNeedsCropping() {
		return mBitmap.getCropRect() != null;
	}

	public void cropBitmap() {
		// Returns without changes when there is no crop rect, no bitmap, or a zero width or
		// height.
		if (!isBitmapInCropRect()) {
			return;
		}
		SkitchDomRect cropRect = mBitmap.getCropRect();
		SkitchDomRect bitmapRect = getCropOnBitmapRect();

		// The int casts truncate the mapped float rect toward zero, e.g. x 10.7 becomes 10.
		Bitmap newBitmap = Bitmap.createBitmap(mBitmap.getBitmap(), (int) bitmapRect.getX(), (int) bitmapRect.getY(), (int) bitmapRect.getWidth(), (int) bitmapRect.getHeight());

		// The crop rect becomes the new frame and is then cleared, so bitmapNeedsCropping turns
		// false and a second call does nothing.
		mBitmap.setFrame(cropRect);
		mBitmap.setCropRect(null);
		mBitmap.setBitmap(newBitmap);
		mBitmap.setNeedingRewriting(true);
	}

	public final SkitchDomRect getCropOnBitmapRect() {
		SkitchDomAdjustedMatrix frameToBitmap = mBitmap.getFrameToBitmapMatrix();

		SkitchDomRect cropRect = mBitmap.getCropRect();
		SkitchDomRect rect = new SkitchDomRect(cropRect);
		frameToBitmap.mapSkitchDomRect(rect);
		return rect;
	}

	public boolean isBitmapInCropRect() {
		if (mBitmap.getCropRect() == null) {
			return false;
		} else if (mBitmap.getBitmap() == null) {
			return false;
		} else if (mBitmap.getCropRect().getWidth() == 0) {
			return false;
		} else if (mBitmap.getCropRect().getHeight() == 0) {
			return false;
		}
		return true;
	}

	public boolean shouldBeRemovedFromDocument() {
		// Needs a non-null crop rect.
		if (mBitmap.getCropRect().getHeight() == 0) {
			return true;
		} else if (mBitmap.getCropRect().getWidth() == 0) {
			return true;
		}
		return false;
	}

}
