package com.evernote.skitchkit.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;

import java.util.LinkedList;
import java.util.List;

/**
 * Handles pixelation of engrain nodes.
 */
public class EngrainPixelateTask extends AsyncTask<SkitchDomDocument, Void, SkitchDomDocument[]> {

	/**
	 * Writes each "Pixelation" overlay's pixels into the base bitmap (the first background child),
	 * then drops that overlay. The documents are changed in place and the same array is returned.
	 */
	@Override
	public SkitchDomDocument[] doInBackground(final SkitchDomDocument... skitchDomDocuments) {
		for (SkitchDomDocument doc : skitchDomDocuments) {
			// Skip documents without a base bitmap plus at least one overlay.
			if (doc == null || doc.getBackgroundLayer() == null || doc.getBackgroundLayer().getChildren() == null || doc.getBackgroundLayer().getChildren().size() < 2) {
				continue;
			}
			SkitchDomNodeImpl backgroundLayer = doc.getBackgroundLayer();

			// The first item is the full-res bitmap that contains the base
			// image.
			SkitchDomBitmap domBitmap = (SkitchDomBitmap) backgroundLayer.getChildren().get(0);
			SkitchDomAdjustedMatrix matrix = domBitmap.getFrameToBitmapMatrix();
			Bitmap baseImage = domBitmap.getBitmap();

			// Handle all of the pixelated objects by iterating through each
			// node, finding the pixelated object, then applying the bitmap
			// pixels onto the baseBitmap object the pixelation node is over
			// top of.
			List<?> nodes = backgroundLayer.getChildren();
			// Overlays are removed after the loop so the indexes used in it stay valid.
			List<SkitchDomBitmap> removeMe = new LinkedList<SkitchDomBitmap>();

			int size = nodes.size();
			// Handle all bitmaps over the base bitmap.
			for (int i = 1; i < size; i++) {
				if (baseImage == null) {
					break;
				}
				SkitchDomBitmap bitmap = (SkitchDomBitmap) nodes.get(i);
				if (!bitmap.getType().equals("Pixelation"))
					continue;

				Bitmap pixelated = bitmap.getBitmap();
				if (pixelated == null || bitmap.getFrame() == null) {
					continue;
				}

				SkitchDomRect frame = bitmap.getFrame();
				SkitchDomAdjustedMatrix pixMatrix = bitmap.getFrameToBitmapMatrix();

				SkitchDomRect rect = new SkitchDomRect(frame);
				pixMatrix.mapSkitchDomRect(rect);
				// The block size is the overlay frame mapped into the overlay bitmap's pixels. For
				// example, 40 x 30 gives 1200 ints.
				int[] pixels = new int[(int) (rect.getWidth() * rect.getHeight())];
				pixelated.getPixels(pixels, 0, (int) rect.getWidth(), 0, 0, (int) rect.getWidth(), (int) rect.getHeight());
				// Only the frame's origin is mapped into base bitmap space. The block is written
				// at the overlay's pixel size, without scaling.
				SkitchDomPoint point = new SkitchDomPoint(frame.getX(), frame.getY());
				matrix.mapSkitchDomPoint(point);
				baseImage.setPixels(pixels, 0, (int) rect.getWidth(), (int) point.getX(), (int) point.getY(), (int) rect.getWidth(), (int) rect.getHeight());
				removeMe.add(bitmap);
			}

			backgroundLayer.getChildren().removeAll(removeMe);
		}
		return skitchDomDocuments;
	}
}
