/*
 * Persists MagicImage attributes and list positions in SharedPreferences and rebuilds images from
 * them. Each image's entries share a key prefix made from its id, with one suffix per attribute,
 * and the presence of the deleted flag marks an image as stored. persistImage writes the
 * attributes together with a position, and fromId reads them back through an Editor on a fresh
 * image. sort and updatePosition order the images by the stored positions.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.pagecam.PageCamPostIt;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

final class MagicImageAttributeStorage {

    private final SharedPreferences mPreferences;

    /**
     * Orders images by stored position; an image with no stored position counts as 0, and because
     * Collections.sort is stable, ties keep their list order.
     */
    private final Comparator<MagicImage> mStoredPositionComparator = new Comparator<MagicImage>() {
        @Override
        public int compare(MagicImage image1, MagicImage image2) {
            int index1 = mPreferences.getInt(getKeyPosition(createKey(image1)), 0);
            int index2 = mPreferences.getInt(getKeyPosition(createKey(image2)), 0);
            return compareInt(index1, index2);
        }
    };

    public MagicImageAttributeStorage(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    private String createKey(MagicImage magicImage) {
        return createKey(magicImage.getId());
    }

    private String createKey(long timeInMillis) {
        return String.valueOf(timeInMillis);
    }

    private static int compareInt(int i1, int i2) {
        // Same result as Integer.compare.
        return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
    }

    private String getKeyAutoCapture(String base) {
        return base + "_auto_capture";
    }

    private String getKeyDeleted(String base) {
        return base + "_deleted";
    }

    private String getKeyDetectedMode(String base) {
        return base + "_detected_mode";
    }

    private String getKeyImageMode(String base) {
        return base + "_image_mode";
    }

    private String getKeyMagicMode(String base) {
        return base + "_magic_mode";
    }

    private String getKeyPosition(String base) {
        return base + '_' + "position";
    }

    private String getKeyPostIt(String base) {
        return base + '_' + "post_it";
    }

    private String getKeyRotation(String base) {
        return base + "_rotation";
    }

    private String getKeyTags(String base) {
        return base + "_tags";
    }

    /**
     * Parses the flat key,value,key,value form written by sparseIntArrayToString; empty input or
     * an odd number of parts gives an empty array, and "2,180,0,90" gives mode 2 at 180 and mode 0
     * at 90.
     */
    private static SparseIntArray sparseIntArrayFromString(String string) {
        SparseIntArray array = new SparseIntArray();

        if (TextUtils.isEmpty(string)) {
            return array;
        }

        String[] pairs = string.split(",");
        if (pairs.length == 0 || pairs.length % 2 == 1) {
            // not even or no data
            return array;
        }

        for (int i = 0; i < pairs.length; i += 2) {
            try {
                int key = Integer.parseInt(pairs[i]);
                int value = Integer.parseInt(pairs[i + 1]);
                array.put(key, value);
            } catch (NumberFormatException e) {
                Logger.e(e);
            }
        }

        return array;
    }

    private static String sparseIntArrayToString(SparseIntArray array) {
        if (array == null || array.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // Writes pairs from the highest key down, so {0:90, 2:180} becomes "2,180,0,90"; reading
        // does not depend on this order because SparseIntArray keeps its keys sorted.
        for (int i = array.size() - 1; i >= 0; i--) {
            int key = array.keyAt(i);
            int value = array.valueAt(i);

            builder.append(key).append(',').append(value);
            if (i > 0) {
                builder.append(',');
            }
        }

        return builder.toString();
    }

    public void clear() {
        // Removes every entry in these preferences, not just one image's entries.
        mPreferences.edit().clear().apply();
    }

    @Nullable
    public MagicImage fromId(long id, @NonNull File directory) {
        try {
            String key = createKey(id);
            // Only images whose deleted flag was written count as stored; any other id, or an
            // image whose raw file is gone, gives null.
            if (!mPreferences.contains(getKeyDeleted(key))) {
                return null;
            }

            MagicImage magicImage = new MagicImage(id, directory);
            if (!magicImage.hasRawFile()) {
                return null;
            }

            MagicImage.Editor editor = magicImage.edit();

            // Stored values go through an Editor, and the fresh image's own defaults are used for
            // any keys that are absent.
            editor.setDeleted(mPreferences.getBoolean(getKeyDeleted(key), magicImage.isDeleted()));
            editor.setMagicMode(mPreferences.getBoolean(getKeyMagicMode(key), magicImage.isMagicMode()));
            editor.setAutoCapture(mPreferences.getBoolean(getKeyAutoCapture(key), magicImage.isAutoCapture()));
            // A missing rotation string yields an empty array, which replaces the constructor's
            // default with an equally empty one.
            editor.setRotations(sparseIntArrayFromString(mPreferences.getString(getKeyRotation(key), null)));

            String imageModeString = mPreferences.getString(getKeyImageMode(key), null);
            if (!TextUtils.isEmpty(imageModeString)) {
                // An unknown stored name makes valueOf throw, and the outer catch turns that into
                // a null result.
                editor.setImageMode(ImageMode.valueOf(imageModeString));
            }

            String detectedModeString = mPreferences.getString(getKeyDetectedMode(key), null);
            if (!TextUtils.isEmpty(detectedModeString)) {
                editor.setDetectedMode(ImageMode.valueOf(detectedModeString));
            }

            Set<String> tagStrings = mPreferences.getStringSet(getKeyTags(key), null);
            if (tagStrings != null) {
                MagicTag[] tags = MagicTag.fromStringSet(tagStrings);
                editor.setTags(tags);
            }

            String postItString = mPreferences.getString(getKeyPostIt(key), null);
            if (!TextUtils.isEmpty(postItString)) {
                try {
                    PageCamPostIt postIt = PageCamPostIt.valueOf(postItString);
                    editor.setPostItData(postIt);
                } catch (IllegalArgumentException e) {
                    // unknown stored value, post it data stays unset
                }
            }

            // Returns the edited copy without calling apply, so loading an image does not update
            // the container.
            return editor.getCopy();
        } catch (Exception e) {
            Logger.e(e);
        }

        return null;
    }

    public void persistImage(MagicImage magicImage, int position) {
        String key = createKey(magicImage);

        // All keys are written in one batch by the apply call at the end, which saves
        // asynchronously.
        SharedPreferences.Editor editor = mPreferences.edit()
                .putBoolean(getKeyDeleted(key), magicImage.isDeleted())
                .putBoolean(getKeyMagicMode(key), magicImage.isMagicMode())
                .putBoolean(getKeyAutoCapture(key), magicImage.isAutoCapture())
                .putInt(getKeyPosition(key), position)
                .putString(getKeyRotation(key), sparseIntArrayToString(magicImage.getRotations()));

        // A null value is not written, and since no key is removed here, an earlier stored value
        // stays in place and is read back by fromId.
        if (magicImage.getImageMode() != null) {
            editor.putString(getKeyImageMode(key), magicImage.getImageMode().toString());
        }

        if (magicImage.getDetectedMode() != null) {
            editor.putString(getKeyDetectedMode(key), magicImage.getDetectedMode().toString());
        }

        if (magicImage.getTags() != null) {
            Set<String> serializedTags = MagicTag.toStringSet(magicImage.getTags());
            editor.putStringSet(getKeyTags(key), serializedTags);
        }

        if (magicImage.getPostItData() != null) {
            editor.putString(getKeyPostIt(key), magicImage.getPostItData().toString());
        }

        editor.apply();
    }

    public void sort(List<MagicImage> images) {
        Collections.sort(images, mStoredPositionComparator);
    }

    /**
     * Moving one item shifts every item between the two indices, so all of their positions are
     * rewritten; moving from 1 to 4 rewrites 1, 2, 3 and 4. Both indices must lie inside the list.
     */
    public void updatePosition(List<MagicImage> images, int positionA, int positionB) {
        int min = Math.min(positionA, positionB);
        int max = Math.max(positionA, positionB);

        SharedPreferences.Editor editor = mPreferences.edit();

        // stores the list index as position for the whole range, both ends included
        for (int i = min; i <= max; i++) {
            MagicImage image = images.get(i);
            editor.putInt(getKeyPosition(createKey(image)), i);
        }

        editor.apply();
    }
}
