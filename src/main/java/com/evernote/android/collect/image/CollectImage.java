/*
 * Holds one media item's editable state: mode, title and screenshot flag in a typed field map,
 * plus a rotation for each mode. Bitmap loading and the final title are handed to the container.
 * Changes go through an Editor, which works on a copy made by copy() and records which fields
 * changed. On apply it asks the container to accept the copy, and otherwise the original stays.
 * Equality and hashing use the item id alone, so a copy equals its original.
 */
package com.evernote.android.collect.image;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.cache.BitmapSource;
import com.evernote.android.media.processor.MediaProcessorItem;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Container to hold all of the elements of a single image.
 */
public class CollectImage implements BitmapSource<CollectCacheKey> {

	public final CollectImageContainer mImageContainer;
	public final MediaProcessorItem mItem;
	public final Map<Field, /* value */ Object> mFields;
	public final Map<CollectImageMode, Integer> mRotations;

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public CollectImage(@NonNull MediaProcessorItem item, @NonNull CollectImageContainer imageContainer,
				 @NonNull String title, @NonNull CollectImageMode collectImageMode,
				 boolean isScreenshot, @NonNull Map<CollectImageMode, Integer> rotations) {
		mItem = item;
		mImageContainer = imageContainer;
		mFields = new HashMap<>();

		setField(IMAGE_MODE, collectImageMode);
		setField(NOTE_TITLE, title);
		setField(IS_SCREENSHOT, isScreenshot);

		// The EnumMap copy means rotation edits on a copy never reach the map passed in. It throws
		// IllegalArgumentException if given an empty map that is not an EnumMap.
		mRotations = new EnumMap<>(rotations);
		//Enforce a rotation value for all modes
		for (CollectImageMode mode : CollectImageMode.values()) {
			// Fills gaps with 0, e.g. {PHOTO=90} becomes {PHOTO=90, DOCUMENT=0}.
			if (!mRotations.containsKey(mode)) {
				mRotations.put(mode, /* default value */ 0);
			}
		}
	}

	/**
	 * Create a copy of this image.
	 */
	public CollectImage copy() {
		return new CollectImage(mItem, mImageContainer, getNoteTitle(), getImageMode(), isScreenshot(), getImageRotations());
	}

	/**
	 * Return an editor working on a copy of this image.
	 */
	public Editor edit() {
		return new Editor();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		CollectImage bitmap = (CollectImage) o;
		return mItem.getId() == bitmap.mItem.getId();
	}

	/**
	 * Get a field.
	 */
	public final <T> T getField(Field<T> field) {
		// The unchecked cast holds as long as values enter only through setField, whose Field type
		// ties value to key.
		return (T) mFields.get(field);
	}

	/**
	 * Get the final note title at save time.
	 */
	public String getFinalNoteTitle() {
		return mImageContainer.getFinalNoteTitle(this);
	}

	public int getId() {
		return mItem.getId();
	}

	/**
	 * Get the image mode.
	 */
	public CollectImageMode getImageMode() {
		return getField(IMAGE_MODE);
	}

	/**
	 * Rotation value for the current image mode.
	 */
	public int getImageRotation() {
		final Integer rotation = mRotations.get(getImageMode());
		return rotation != null ? rotation : 0;
	}

	public Map<CollectImageMode, Integer> getImageRotations() {
		return mRotations;
	}

	public MediaProcessorItem getItem() {
		return mItem;
	}

	/**
	 * Get the editable title.
	 */
	public String getNoteTitle() {
		return getField(NOTE_TITLE);
	}

	@Override
	public int hashCode() {
		return mItem.getId();
	}

	/**
	 * Is this a screenshot.
	 */
	public boolean isScreenshot() {
		// The constructor always sets this field, so the unboxing has a value to read.
		return getField(IS_SCREENSHOT);
	}

	/**
	 * Set a field.
	 */
	public final <T> void setField(Field<T> field, T value) {
		mFields.put(field, value);
	}

	@Override
	public String toString() {
		return "CollectImage{" +
				"mId=" + mItem.getId() +
				", title=" + getNoteTitle() +
				", mode=" + getImageMode() +
				", isScreenshot=" + isScreenshot() +
				", rotation=" + getImageRotation() +
				", decision=" + mItem.getDecision() +
				'}';
	}

	public static final class Field<T> {

		public final Class<T> mType;
		public final String mName;

		private Field(Class<T> type, String name) {
			mType = type;
			mName = name;
		}

		@Override
		public String toString() {
			return mName;
		}
	}

	public static final Field<CollectImageMode> IMAGE_MODE = new Field<>(CollectImageMode.class, "IMAGE_MODE");
	public static final Field<String> NOTE_TITLE = new Field<>(String.class, "NOTE_TITLE");
	public static final Field<Boolean> IS_SCREENSHOT = new Field<>(boolean.class, "IS_SCREENSHOT");
	/**
	 * Rotation is never stored in the field map. This key only marks a rotation change in the
	 * editor's changed-field set.
	 */
	public static final Field<Integer> IMAGE_ROTATION = new Field<>(Integer.class, "IMAGE_ROTATION");

	/**
	 * Mutable editor for an image.
	 */
	public final class Editor {

		public final CollectImage mCopy;
		public final Set<Field<?>> mChangedFields;

		private Editor() {
			// The copy is taken when the editor is created, so later changes to this image are not
			// seen by it.
			mCopy = copy();
			mChangedFields = new HashSet<>();
		}

		public CollectImage apply() {
			return apply(true);
		}

		/**
		 * Apply the changes; returns the copy if the container accepted them.
		 */
		public CollectImage apply(boolean notify) {
			// The container is consulted only when something changed. The copy is returned only if
			// the container accepts it, otherwise this unchanged image is.
			if (!mChangedFields.isEmpty() && mImageContainer.update(mCopy, notify, mChangedFields)) {
				return mCopy;
			}
			return CollectImage.this;
		}

		public CollectImage getCopy() {
			return mCopy;
		}

		public Editor setImageMode(CollectImageMode mode) {
			// Mode changes are ignored for screenshot items, judged by the media item rather than
			// the field.
			if (!mItem.isScreenshot() && mode != mCopy.getImageMode()) {
				mCopy.setField(IMAGE_MODE, mode);
				mChangedFields.add(IMAGE_MODE);
			}
			return this;
		}

		public Editor setImageRotation(int rotation) {
			if (mCopy.getImageRotation() != rotation) {
				// The rotation is stored under the copy's current mode, so when changing both, set
				// the mode first. For example, mode DOCUMENT then rotation 90 sets DOCUMENT's
				// entry.
				mCopy.mRotations.put(mCopy.getImageMode(), rotation);
				mChangedFields.add(IMAGE_ROTATION);
			}
			return this;
		}

		public Editor setNoteTitle(@NonNull String title) {
			if (!title.equals(mCopy.getNoteTitle())) {
				mCopy.setField(NOTE_TITLE, title);
				mChangedFields.add(NOTE_TITLE);
			}
			return this;
		}
	}

	@Override
	public BitmapHelper getBitmapHelper(CollectCacheKey requestedKey) {
		// The requested key is ignored, and the container picks the helper from this image.
		return mImageContainer.getBitmapHelper(this);
	}
}
