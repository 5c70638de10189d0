/*
 * Image helpers for content Uris. getInverseOrientation scans the stream for byte markers, reads a
 * 16-bit index in the stream's byte order and maps it through INVERSE_ORIENTATIONS.
 * correctImageRotation passes that value to rotateImageCw, which asks the image service to write a
 * rotated copy. eraseLocationAttributes strips location attributes from a temporary copy. On any
 * failure the input Uri, or an orientation of 0, is returned.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.ImageType;
import com.evernote.android.multishotcamera.ExifData;
import com.evernote.ui.helper.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ExifUtil {
    public static final Logger LOGGER = Logger.getLogger("ExifUtil");

    /**
     * Indexed by the value read from the stream; an index outside its bounds leaves the rotation
     * at 0.
     */
    public static final int[] INVERSE_ORIENTATIONS = {};

    public static Uri correctImageRotation(Context context, Uri image) {
        // A rotation of 0 makes rotateImageCw return the input without contacting the image
        // service.
        int rotation = getInverseOrientation(context, image);
        return rotateImageCw(context, image, rotation);
    }

    public static Uri eraseLocationAttributes(Context context, Uri image) {
        Uri newImage = image;
        try {
            // Gives the temp copy a JPEG suffix: "tmp.jpg" when there is no last segment, the
            // segment itself when it ends in .jpg or .jpeg, and otherwise the segment plus the
            // JPEG extension, so "photo" gets that extension appended.
            String fileName = newImage.getLastPathSegment();
            if (TextUtils.isEmpty(fileName)) {
                fileName = "tmp.jpg";
            } else if (!fileName.endsWith(".jpg") && !fileName.endsWith(".jpeg")) {
                fileName += ImageType.JPEG.getExtension();
            }
            File tmpJpeg = Utils.createTempFile(fileName);
            InputStream in = context.getContentResolver().openInputStream(newImage);
            FileUtils.copyFile(in, tmpJpeg);
            ExifData exifData = new ExifData(tmpJpeg);
            // The temp copy is returned only when erasing changed it; otherwise it is deleted and
            // the original Uri is kept.
            if (exifData.eraseLocationAttributes()) {
                LOGGER.debug("eraseLocationAttributes - removed attributes");
                newImage = Uri.fromFile(tmpJpeg);
            } else {
                LOGGER.debug("eraseLocationAttributes - no changes made");
                FileUtils.deleteFile(tmpJpeg.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure leaves newImage as the original Uri.
            LOGGER.error("eraseLocationAttributes - couldn't erase location attributes", e);
        }
        return newImage;
    }

    public static int getInverseOrientation(Context context, Uri image) {

        int ret = 0;
        // Stays -1 in the log message when parsing fails before the index is read.
        int index = -1;

        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(context.getContentResolver().openInputStream(image), 8192);
            // Each advancePast continues from where the previous one stopped, so the markers must
            // appear in this order in the stream.
            if (!advancePast(is, new byte[] {})) {
                return ret;
            }
            if (!advancePast(is, new byte[] {})) {
                return ret;
            }
            // byte order marker decides how the orientation value is read
            boolean bigEndian;
            // Any other value, including -1 at end of stream, selects little-endian.
            if (is.read() == 0x4d) {
                bigEndian = true;
            } else {
                bigEndian = false;
            }
            // Skips the byte that follows the byte-order byte.
            is.read();
            if (!advancePast(is, bigEndian ? new byte[] {} : new byte[] {})) {
                return ret;
            }
            // For example, bytes 0x00 then 0x06 give 6 big-endian and 0x0600 = 1536 little-endian.
            // A -1 from end of stream makes the index negative, so it is ignored.
            int b1 = is.read();
            int b2 = is.read();
            if (bigEndian) {
                index = (b1 << 8) | b2;
            } else {
                index = b1 | (b2 << 8);
            }

            if (index >= 0 && index < INVERSE_ORIENTATIONS.length) {
                ret = INVERSE_ORIENTATIONS[index];
            }
        } catch (Exception e) {
            LOGGER.error("error parsing jpeg, detected orientation index was " + index, e);
            ret = 0;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }

        return ret;
    }

    /**
     * Reads byte by byte until the whole pattern has matched consecutively. It returns true with
     * the stream just past the pattern, or false at end of stream, and resets the match count on
     * any mismatch.
     */
    public static boolean advancePast(InputStream is, byte[] bytes) throws IOException {
        int matched = 0;
        for (int i; (i = is.read()) != -1;) {
            // Masks the signed pattern byte to 0–255 so it compares equal to what read() returns.
            if (i == (bytes[matched] & 0xff)) {
                matched++;
                if (matched == bytes.length) {
                    return true;
                }
            } else {
                matched = 0;
            }
        }
        return false;
    }

    /**
     * Returns the input for rotation 0, when the service connection is null, when the service
     * reports failure or on an exception. Otherwise it returns the rotated file.
     */
    public static Uri rotateImageCw(Context context, Uri input, int rotation) {
        if (rotation == 0) {
            return input;
        }
        Uri ret = input;

        ImageServiceConnection imageServiceConnection = null;
        try {
            imageServiceConnection = ImageServiceManager.connectToService(context);

            if (imageServiceConnection == null) {
                return ret;
            }

            // The output is named by the current time in milliseconds inside the unsaved-notes
            // path.
            File output = new File(Global.file().getUnsavedNotesPath(), System.currentTimeMillis() + ".jpg");

            if (imageServiceConnection.rotateImageCw(input.toString(), output.getAbsolutePath(), rotation)) {
                ret = Uri.fromFile(output);
            }

        } catch (Exception e) {
            LOGGER.error("Error fixing image rotation", e);
            // Reported as well as logged, and the input Uri is still returned.
            SystemUtils.reportException(e);
        } finally {
            if (imageServiceConnection != null) {
                // Disconnects only a connection that was actually obtained, on every exit path.
                ImageServiceManager.disconnectFromService(context, imageServiceConnection);
            }
        }

        return ret;
    }

}
