/*
 * Maps post-it colours to and from an int code and to the colour name found in a PageCam result.
 * Both lookups fall back to NONE rather than failing.
 */
package com.evernote.android.pagecam

/**
 * Colour of a detected post-it note. Each colour is a distinct bit; [NONE] means no post-it was found.
 * [colorName] is the colour's name as PageCam reports it in the SubType of a post-it result.
 */
enum class PageCamPostIt(val value: Int, val colorName: String?) {
    NONE(0, null),
    ELEC_YELLOW(1, "ElectricYellow"),
    NEON_PINK(2, "NeonPink"),
    ELEC_BLUE(4, "ElectricBlue"),
    LIMEADE(8, "Limeade");

    companion object {
        /** The colour with this exact value, or [NONE]. */
        @JvmStatic
        fun fromInt(value: Int): PageCamPostIt = values().firstOrNull { it.value == value } ?: NONE

        /** The post-it colour of a post-it result (matched on its SubType, ignoring case), or [NONE]. */
        @JvmStatic
        fun fromXmlResult(result: PageCamXmlResult): PageCamPostIt {
            // Any result that is not a post-it yields NONE, even when it carries a subtype.
            if (result.docType != PageCamDocType.POST_IT) {
                return NONE
            }
            val subType = result.processingSubType ?: return NONE
            // NONE's null colorName never equals a non-null subType, so NONE is reached only
            // through the fallback.
            return values().firstOrNull { it.colorName.equals(subType, ignoreCase = true) } ?: NONE
        }
    }
}
