/*
 * An enum that gives each camera mode a PageCam mode and output format, a label string resource
 * and an icon. The first seven constants take their mode and format from a PageCamDocType.
 * PROCESSING and RAW set AUTO and DEFAULT directly. forReleaseType picks the modes on offer: all
 * of them for DEV, CI_MODES for CI, and PROD_MODES otherwise. The enum is parceled as its ordinal,
 * so the order of the constants is the parcel encoding.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.PageCamDocType;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamOutputFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Enum which stores all modes which are supported by the multi shot camera.
 */
public enum ImageMode implements Parcelable {
    PHOTO(PageCamDocType.PHOTO, R.string.amsc_mode_photo, R.drawable.amsc_vd_mode_photo_image),
    DOCUMENT(PageCamDocType.DOCUMENT, R.string.amsc_mode_document, R.drawable.amsc_vd_mode_document_image),
    COLOR_DOCUMENT(PageCamDocType.COLOR_DOCUMENT, R.string.amsc_mode_color_document, R.drawable.amsc_vd_mode_colored_document_image),
    POST_IT(PageCamDocType.POST_IT, R.string.amsc_mode_post_it, R.drawable.amsc_vd_mode_post_it_image),
    BUSINESS_CARD(PageCamDocType.BUSINESS_CARD, R.string.amsc_mode_business_card, R.drawable.amsc_vd_mode_business_card_image),
    /**
     * A string resource of -1 means there is no localized label; getLabel returns fixed text
     * instead.
     */
    SCANNER(PageCamDocType.SCANNER, -1, R.drawable.amsc_vd_mode_photo_image),
    PHOTO_TRANSFORMED(PageCamDocType.PHOTO_TRANSFORMED, -1, R.drawable.amsc_vd_mode_photo_image),
    /**
     * These two have no doc type, so fromDocType never returns them.
     */
    PROCESSING(PageCamMode.AUTO, PageCamOutputFormat.DEFAULT, R.string.amsc_mode_processing, R.drawable.amsc_vd_mode_photo_image),
    RAW(PageCamMode.AUTO, PageCamOutputFormat.DEFAULT, R.string.amsc_mode_raw, R.drawable.amsc_vd_mode_photo_image);

    private static final ImageMode[] PROD_MODES = new ImageMode[]{PHOTO, DOCUMENT, COLOR_DOCUMENT, POST_IT, BUSINESS_CARD};
    /**
     * CI builds add SCANNER, PHOTO_TRANSFORMED and RAW, but not PROCESSING.
     */
    private static final ImageMode[] CI_MODES = new ImageMode[]{PHOTO, DOCUMENT, COLOR_DOCUMENT, POST_IT, BUSINESS_CARD, SCANNER, PHOTO_TRANSFORMED, RAW};

    private final PageCamMode mPageCamMode;
    private final PageCamOutputFormat mOutputFormat;
    @StringRes
    private final int mStringRes;
    @DrawableRes
    private final int mIconRes;

    @NonNull
    public static ImageMode[] forReleaseType(@NonNull ReleaseType releaseType) {
        // Any release type other than DEV or CI gets PROD_MODES.
        boolean isDev = releaseType == ReleaseType.DEV;
        boolean isCi = releaseType == ReleaseType.CI;
        return forReleaseType(isDev, isCi);
    }

    @NonNull
    public static ImageMode[] forReleaseType(boolean isDev, boolean isCi) {
        // isDev wins if both flags are true.
        if (isDev) {
            // all possible modes
            return values();
        } else if (isCi) {
            // The static arrays are returned directly, so a caller that writes into them changes
            // later results; values() returns a new copy each call.
            return CI_MODES;
        } else {
            return PROD_MODES;
        }
    }

    @NonNull
    public static ImageMode fromDocType(@NonNull PageCamDocType docType) {
        // This reverses the doc-type constructor for the seven doc-type constants; any other
        // PageCamDocType value throws.
        switch (docType) {
            case PHOTO:
                return PHOTO;
            case DOCUMENT:
                return DOCUMENT;
            case COLOR_DOCUMENT:
                return COLOR_DOCUMENT;
            case POST_IT:
                return POST_IT;
            case BUSINESS_CARD:
                return BUSINESS_CARD;
            case SCANNER:
                return SCANNER;
            case PHOTO_TRANSFORMED:
                return PHOTO_TRANSFORMED;
            default:
                throw new IllegalStateException("Missing case " + docType);
        }
    }

    @NonNull
    public static ImageMode[] subValues(ImageMode... ignore) {
        // The values are copied into an ArrayList because Arrays.asList has a fixed size and
        // remove would throw. remove(Object) drops one match, and a repeated or null argument
        // changes nothing. For example, subValues(RAW, PROCESSING) leaves the first seven
        // constants in declaration order.
        List<ImageMode> list = new ArrayList<>(Arrays.asList(values()));
        for (ImageMode i : ignore) {
            list.remove(i);
        }
        return list.toArray(new ImageMode[list.size()]);
    }

    ImageMode(@NonNull PageCamDocType pageCamDocType, @StringRes int stringRes, @DrawableRes int iconRes) {
        // The mode and output format are copied from the doc type, so these constants follow
        // PageCamDocType's mapping.
        this(pageCamDocType.getPageCamMode(), pageCamDocType.getOutputFormat(), stringRes, iconRes);
    }

    ImageMode(PageCamMode pageCamMode, PageCamOutputFormat outputFormat, @StringRes int stringRes, @DrawableRes int iconRes) {
        mPageCamMode = pageCamMode;
        mOutputFormat = outputFormat;
        mStringRes = stringRes;
        mIconRes = iconRes;
    }

    public PageCamMode getPageCamMode() {
        return mPageCamMode;
    }

    public PageCamOutputFormat getOutputFormat() {
        return mOutputFormat;
    }

    @DrawableRes
    public int getIconRes() {
        return mIconRes;
    }

    @NonNull
    public CharSequence getLabel(Context context) {
        if (mStringRes < 0) {
            if (this == SCANNER) {
                return "Scanner";
            } else if (this == PHOTO_TRANSFORMED) {
                return "Photo trans";
            } else {
                // Fallback text for any other constant whose string resource is negative.
                return name();
            }
        } else {
            return context.getString(mStringRes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written. CREATOR turns it back into a constant by indexing values(),
        // so ordinal 3 reads back as POST_IT.
        dest.writeInt(this.ordinal());
    }

    public static final Parcelable.Creator<ImageMode> CREATOR = new Parcelable.Creator<ImageMode>() {
        @Override
        public ImageMode createFromParcel(Parcel source) {
            // An int outside 0 to 8 throws an ArrayIndexOutOfBoundsException.
            return ImageMode.values()[source.readInt()];
        }

        @Override
        public ImageMode[] newArray(int size) {
            return new ImageMode[size];
        }
    };
}
