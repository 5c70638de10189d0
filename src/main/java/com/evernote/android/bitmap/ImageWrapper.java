package com.evernote.android.bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds image data together with its type and size.
 */
public final class ImageWrapper {
    public final BitmapSize mSize;
    public final byte[] mData;

    public final ImageType mImageType;
    /**
     * -1 means not yet computed; getExifRotation fills it in on first call.
     */
    public int mExifRotation;

    public ImageWrapper(byte[] data, ImageType imageType, BitmapSize size) {
        mData = data;
        mImageType = imageType;
        mSize = size;
        mExifRotation = -1;
    }

    /**
     * Keeps the given array as the image data and takes type and size from its header.
     */
    public static ImageWrapper fromCompressed(byte[] compressed, @Nullable ImageType imageType) {
        ImageMetadata imageMetadata = ImageMetadata.fromCompressed(new ByteArrayInputStream(compressed), imageType);

        return new ImageWrapper(compressed, imageMetadata.getImageType(), imageMetadata.getBitmapSize());
    }

    /**
     * Returns the rotation in degrees: 0, 90, 180 or 270. It returns 0 for null data, no EXIF
     * block, malformed lengths or unsupported orientation values.
     */
    public static int getOrientation(byte[] data) {
        if (data == null) {
            return 0;
        }

        int offset = 0;
        int length = 0;

        // Walk the JPEG markers looking for the EXIF segment.
        while (offset + 3 < data.length && (data[offset++] & 0xFF) == 0xFF) {
            int marker = data[offset] & 0xFF;

            // Check if the marker is a padding.
            if (marker == 0xFF) {
                continue;
            }
            offset++;

            // Check if the marker is SOI or TEM.
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // Get the length and check if it is reasonable.
            length = pack(data, offset, 2, false);
            if (length < 2 || offset + length > data.length) {
                Logger.e("Invalid length");
                return 0;
            }

            // Break if the marker is EXIF in APP1.
            if (marker == 0xE1 && length >= 8 &&
                    pack(data, offset + 2, 4, false) == 0x45786966 &&
                    pack(data, offset + 6, 2, false) == 0) {
                // Skips the 2-byte length plus the 6-byte EXIF header, landing on the byte-order
                // tag.
                offset += 8;
                length -= 8;
                break;
            }

            // Skip other markers.
            offset += length;
            length = 0;
        }

        // Parse the EXIF data.
        if (length > 8) {
            // Identify the byte order.
            int tag = pack(data, offset, 4, false);
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                Logger.e("Invalid byte order");
                return 0;
            }
            boolean littleEndian = (tag == 0x49492A00);

            // Get the offset and check if it is reasonable.
            int count = pack(data, offset + 4, 4, littleEndian) + 2;
            if (count < 10 || count > length) {
                Logger.e("Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Get the count and go through all the elements.
            count = pack(data, offset - 2, 2, littleEndian);
            // Each IFD entry is 12 bytes: tag 2, type 2, count 4, then the value at byte 8.
            while (count-- > 0 && length >= 12) {
                // Get the tag and check if it is orientation.
                tag = pack(data, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    // We do not really care about type and count, do we?
                    int orientation = pack(data, offset + 8, 2, littleEndian);
                    // 1 is upright; 3, 6 and 8 are pure rotations. Mirrored values fall through to
                    // 0.
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                    }
                    Logger.i("Unsupported orientation = %d", orientation);
                    return 0;
                }
                offset += 12;
                length -= 12;
            }
        }

        return 0;
    }

    /**
     * Reads {@code length} bytes starting at {@code offset} as an unsigned integer in the given byte order.
     */
    public static int pack(byte[] data, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (data[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * Creates missing parent directories and the file, then replaces any existing contents.
     */
    public static void writeFile(File file, byte[] fileContents) throws IOException {
        if (file == null || fileContents == null) {
            throw new IllegalArgumentException();
        }

        //create required directories
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                throw new IOException("Could not create parent directory for " + file.getAbsolutePath());
            }
        }

        //create file
        if (!file.exists()) {
            if (!file.createNewFile()) {
                throw new IOException("Could not create file for " + file.getAbsolutePath());
            }
        }

        //write to the file
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(fileContents);
        } finally {
            IoUtil.close(output);
        }
    }

    public void saveTo(File file) throws IOException {
        writeFile(file, mData);
    }

    public BitmapHelper toHelper() {
        return BitmapHelper.fromWrapper(this);
    }

    public byte[] getData() {
        return mData;
    }

    /**
     * Computed once under the instance lock. Non-JPEG data is always 0, and any parse exception is
     * logged and stored as 0.
     */
    public int getExifRotation() {
        if (mExifRotation == -1) {
            synchronized (this) {
                if (mExifRotation == -1) {
                    if (mImageType == ImageType.JPEG) {
                        try {
                            mExifRotation = getOrientation(mData);
                        } catch (Exception e) {
                            Logger.e(e);
                            mExifRotation = 0;
                        }
                    } else {
                        mExifRotation = 0;
                    }
                }
            }
        }

        return mExifRotation;
    }

    public int getHeight() {
        return mSize.getHeight();
    }

    public ImageType getImageType() {
        return mImageType;
    }

    public BitmapSize getSize() {
        return mSize;
    }

    public int getWidth() {
        return mSize.getWidth();
    }

    @Override
    public String toString() {
        // Reports the data length in bytes, not the pixel count.
        return "" + mImageType + "{" +
                "size=" + mSize +
                ", length=" + mData.length +
                '}';
    }
}
