package com.evernote.android.pagecam

/**
 * Rotations use their angle in degrees and flips use negative codes, so no two entries share a
 * value and lookups by value stay unambiguous.
 */
enum class PageCamTransformation(val value: Int) {

    /**
     * No transformation.
     */
    NOP(0),

    /**
     * Rotation by 90 degrees.
     */
    ROTATE_CCW(90),

    /**
     * Rotation by 180 degrees.
     */
    ROTATE_UD(180),

    /**
     * Rotation by 270 degrees.
     */
    ROTATE_CW(270),

    /**
     * Corresponds to image mirror by vertical axes.
     */
    FLIP_VERT(-1),

    /**
     * Corresponds to image mirror by horizontal axes.
     */
    FLIP_HORZ(-2);

    companion object {
        /**
         * Create PageCamTransformation from integer value corresponding to transformation type.
         * -90 maps to [ROTATE_CW], any other unknown value to [NOP].
         *
         * @param   value Integer value corresponding to transformation type.
         * @return Enum object
         */
        @JvmStatic
        fun fromValue(value: Int): PageCamTransformation {
            var transformation = PageCamTransformation.values()
                    .find { it.value == value }

            // -90 has no entry of its own but is the same turn as 270 degrees, so it maps to
            // ROTATE_CW.
            if (transformation == null && -90 == value) {
                transformation = ROTATE_CW
            } else if (transformation == null) {
                // Any other unmatched value, such as 45 or 360, falls back to NOP instead of
                // failing.
                transformation = NOP
            }

            return transformation
        }
    }

}
