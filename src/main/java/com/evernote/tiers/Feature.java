/*
 * Describes one feature of a service tier. Each feature has a class key, string and icon resource
 * ids, a minimum ServiceLevel and an is-new flag. Every shorter constructor passes its values on
 * to the six-argument constructor. Missing values default to -1 for the verbose description,
 * ServiceLevel.BASIC for the level and false for the flag. Two features are equal when their class
 * key and description id match.
 */
package com.evernote.tiers;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.edam.type.ServiceLevel;

public class Feature {

    public static final String EMAIL = "EMAIL";
    public static final String EMAIL_CS = "EMAIL_CS";
    public static final String MULTI_PLATFORM = "MULTI_PLATFORM";
    public static final String COOPERATION_SPACE = "COOPERATION_SPACE";
    public static final String MORE_COOPERATION_SPACE_SIZE = "MORE_COOPERATION_SPACE_SIZE";
    public static final String NOTE_VERSIONING = "NOTE_VERSIONING";
    public static final String OFFLINE = "OFFLINE";
    public static final String PASSCODE = "PASSCODE";
    public static final String NO_ADS = "NO_ADS";
    public static final String DEVICE_COUNT = "DEVICE_COUNT";
    public static final String SEARCH = "SEARCH";
    /**
     * The constant's name differs from its value: keys are compared against the string "TEMPLATE".
     */
    public static final String CUSTOM_TEMPLATE = "TEMPLATE";
    public static final String SHARE = "SHARE";
    public static final String CLIPPER = "CLIPPER";
    public static final String ANNOTATE_PDFS = "ANNOTATE_PDFS";
    public static final String OCR = "OCR";
    public static final String OCR_IMAGE = "OCR_IMAGE";
    public static final String OCR_IMAGES_PDF = "OCR_IMAGES_PDF";
    public static final String PRESENTATION = "PRESENTATION";
    public static final String SCAN_BIZ_CARDS = "SCAN_BIZ_CARDS";
    public static final String QUOTA_LEVEL = "QUOTA_LEVEL";
    public static final String TASK_COUNT = "TASK_COUNT";
    public static final String PRO_TASK = "PRO_TASK";
    public static final String TASK_LIST_COUNT = "TASK_LIST_COUNT";
    public static final String CONTEXT = "CONTEXT";
    public static final String SUPER_NOTE = "SUPER_NOTE";
    public static final String SUPER_NOTE_TEMPLATE = "SUPER_NOTE_TEMPLATE";


    /**
     * Holds one of the key constants above. It is compared by string value in equals and in
     * featureClassesAreEqual.
     */
    public final String featureClass;
    public final int featureDescriptionId;
    public final int featureIconId;
    public final ServiceLevel minServiceLevel;
    public final boolean mIsNew;
    /**
     * Holds -1 when the feature was built without a verbose description; shouldShowMoreInfoOption
     * checks for that value.
     */
    public final int verboseDescriptionId;

    public Feature(String fc, int description, int icon) {
        // Chains through the four-int constructor, so the level becomes BASIC and isNew becomes
        // false.
        this(fc, description, -1, icon);
    }

    public Feature(String fc, int description, int icon, boolean isNew) {
        this(fc, description, -1, icon, ServiceLevel.BASIC, isNew);
    }

    public Feature(String fc, int description, int verboseDescription, int icon) {
        this(fc, description, verboseDescription, icon, ServiceLevel.BASIC, false);
    }

    public Feature(String fc, int description, int verboseDescription, int icon, boolean isNew) {
        this(fc, description, verboseDescription, icon, ServiceLevel.BASIC, isNew);
    }

    public Feature(String fc, int description, int verboseDescription, int icon, @NonNull ServiceLevel minServiceLevel) {
        this(fc, description, verboseDescription, icon, minServiceLevel, false);
    }

    public Feature(String fc, int description, int verboseDescription, int icon, @NonNull ServiceLevel minServiceLevel, boolean featureIsNew) {
        this.featureClass = fc;
        this.featureDescriptionId = description;
        this.verboseDescriptionId = verboseDescription;
        this.featureIconId = icon;
        this.minServiceLevel = minServiceLevel;
        this.mIsNew = featureIsNew;
    }

    public static boolean featureClassesAreEqual(Feature feature, String featureClass) {
        // Returns false if either argument is null. Otherwise it compares the class keys by string
        // content: a feature with key "OCR" and the string "OCR" give true.
        return !(feature == null || featureClass == null) && TextUtils.equals(feature.featureClass, featureClass);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Feature))
            return false;
        Feature rhs = (Feature) obj;
        // Only the class key and description id count. Two features that differ only in icon,
        // level or isNew are equal. The receiver's featureClass must be non-null here.
        return featureClass.equals(rhs.featureClass) && featureDescriptionId == rhs.featureDescriptionId;
    }

    @Override
    public int hashCode() {
        // Hashes the concatenated string, so class "OCR" with id 5 hashes "OCR5". Equal features
        // always build the same string, so this stays consistent with equals.
        return (featureClass + featureDescriptionId).hashCode();
    }

    public boolean shouldShowMoreInfoOption() {
        // -1 is the value the constructors use when no verbose description is given.
        return verboseDescriptionId != -1;
    }

    @Override
    public String toString() {
        // Prints only the class key, so features that differ in description or icon look the same
        // in logs.
        return "Feature{" +
                "featureClass='" + featureClass + '\'' +
                '}';
    }
}
