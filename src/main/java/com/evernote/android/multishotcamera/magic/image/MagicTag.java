/*
 * Defines the fixed set of smart tags the camera can show, each tied to a PageCamSmartTag plus a
 * color, an icon and a title resource, and converts between those tags, tag holders, string sets
 * and parcels. Tag holders are turned into lists by mapping each live tag through fromBctSmartTag.
 * String sets rely on the constant names, so toStringSet output can be read back by fromStringSet.
 * Parceling writes only the ordinal, so both sides must use the same constant order.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.PageCamSmartTag;
import com.evernote.android.pagecam.PageCamSmartTagHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each constant passes its PageCamSmartTag, an ARGB color int, a drawable id and a string id, in
 * the constructor's order.
 */
public enum  MagicTag implements Parcelable {
    // mapping to PageCamSmartTag
    ACTION(PageCamSmartTag.ACTION, 0xFFFCC935, R.drawable.amsc_ic_tag_action, R.string.amsc_smartnb_tag_action),
    APPROVED(PageCamSmartTag.APPROVED, 0xFF6FB64F, R.drawable.amsc_ic_tag_accepted, R.string.amsc_smartnb_tag_approved),
    HOME(PageCamSmartTag.HOME, 0xFF31CAD4, R.drawable.amsc_ic_tag_home, R.string.amsc_smartnb_tag_home),
    REJECTED(PageCamSmartTag.REJECTED, 0xFFFB8C50, R.drawable.amsc_ic_tag_rejected, R.string.amsc_smartnb_tag_rejected),
    TRAVEL(PageCamSmartTag.TRAVEL, 0xFF228DC6, R.drawable.amsc_ic_tag_travel, R.string.amsc_smartnb_tag_travel),
    WORK(PageCamSmartTag.WORK, 0xFF957ECA, R.drawable.amsc_ic_tag_work, R.string.amsc_smartnb_tag_work);

    // -------------------------------------------------------------------------
    // STATIC METHODS

    public static MagicTag fromBctSmartTag(PageCamSmartTag bctSmartTag) {
        // A null tag maps to null rather than throwing, so callers must handle a null result.
        if (bctSmartTag == null) {
            return null;
        }

        // The mapping is by matching constant, and any PageCamSmartTag without a case here throws
        // IllegalStateException instead of returning null.
        switch (bctSmartTag) {
            case ACTION:
                return ACTION;
            case APPROVED:
                return APPROVED;
            case HOME:
                return HOME;
            case REJECTED:
                return REJECTED;
            case TRAVEL:
                return TRAVEL;
            case WORK:
                return WORK;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Both a null holder and a holder with no tags give an immutable empty list, so callers must
     * not add to that result.
     */
    public static List<MagicTag> fromStickerMetaData(PageCamSmartTagHolder smartTagHolder) {
        if (smartTagHolder == null) {
            return Collections.emptyList();
        }

        List<PageCamSmartTag> tagList = smartTagHolder.getAlltags();
        if (tagList.isEmpty()) {
            return Collections.emptyList();
        }

        List<MagicTag> magicTags = new ArrayList<>(tagList.size());
        for (PageCamSmartTag tag : tagList) {
            if (tag == null ) {
                continue;
            }

            // Tags the holder marks as deleted are dropped, so the result can be shorter than
            // getAlltags().
            if (smartTagHolder.isTagDeleted(tag)) {
                continue;
            }

            // A tag with no matching constant makes fromBctSmartTag throw, which ends the whole
            // conversion.
            magicTags.add(fromBctSmartTag(tag));
        }

        return magicTags;
    }

    public static MagicTag[] fromStringSet(Set<String> strings) {
        if (strings == null || strings.isEmpty()) {
            // Returns the shared zero-length EMPTY array instead of allocating a new one.
            return EMPTY;
        }

        List<MagicTag> tags = new ArrayList<>(strings.size());
        for (String string : strings) {
            // Names are matched exactly against constant names; unknown ones are logged and
            // skipped, so {"WORK", "FOO"} gives [WORK].
            try {
                tags.add(MagicTag.valueOf(string));
            } catch (IllegalArgumentException ex) {
                Logger.e(ex);
            }
        }

        return tags.toArray(new MagicTag[tags.size()]);
    }

    public static Set<String> toStringSet(MagicTag[] tags) {
        // A new mutable set is returned even for null or empty input.
        Set<String> stringSet = new HashSet<>();
        if (tags == null || tags.length == 0) {
            return stringSet;
        }

        for (MagicTag tag : tags) {
            // The enum's toString gives the constant name, which is what fromStringSet's valueOf
            // expects back.
            stringSet.add(tag.toString());
        }

        return stringSet;
    }

    // -------------------------------------------------------------------------
    // FIELDS


    public static final MagicTag[] EMPTY = new MagicTag[0];

    private final PageCamSmartTag mSmartTag;
    private final int mColor;
    private final
    @DrawableRes
    int mDrawableId;

    private final
    @StringRes
    int mTitleId;

    MagicTag(PageCamSmartTag bctSmartTag, int color, @DrawableRes int drawableId, @StringRes int titleId) {
        mSmartTag = bctSmartTag;
        mColor = color;
        mDrawableId = drawableId;
        mTitleId = titleId;
    }

    public int getColor() {
        return mColor;
    }

    public
    @DrawableRes
    int getDrawableId() {
        return mDrawableId;
    }

    public PageCamSmartTag getSmartTag() {
        return mSmartTag;
    }

    public int getSmartTagValue() {
        return mSmartTag.getValue();
    }

    public
    @StringRes
    int getTitleId() {
        return mTitleId;
    }

    // -------------------------------------------------------------------------
    // PARCELABLE

    public static final Creator<MagicTag> CREATOR = new Creator<MagicTag>() {

        @Override
        public MagicTag createFromParcel(Parcel in) {
            // Reads the ordinal written by writeToParcel, so reordering or inserting constants
            // changes which tag a stored parcel decodes to.
            return MagicTag.values()[in.readInt()];
        }

        @Override
        public MagicTag[] newArray(int size) {
            return new MagicTag[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
