package com.evernote.android.pagecam

const val OF_DEFAULTS = 0x007F1F0F
const val OF_FEAT_DOCLOCATE = 0x00010000
const val OF_FEAT_AUTOROTATE = 0x00020000
const val OF_FEAT_DEWARP = 0x00040000
const val OF_FEAT_OPTPNG = 0x00080000
const val OF_FEAT_OCRTITLE = 0x00100000
const val OF_FEAT_OCR4URL = 0x00200000
const val OF_FEAT_3MFRAME = 0x00400000
/**
 * The literal needs the Long-to-Int conversion because bit 31 is the sign bit.
 */
const val OF_FEAT_OCRALL = 0x80000000.toInt()

const val OF_DOC_GENERIC = 0x00000100
const val OF_DOC_POSTIT = 0x00000200
const val OF_DOC_BIZCARD = 0x00000800
const val OF_DOC_MOLESKINE = 0x00000400
const val OF_DOC_WHITEBRD = 0x00001000

const val OF_PROC_PLAIN = 0x0001
const val OF_PROC_POSTER = 0x0002
const val OF_PROC_PHOTO = 0x0004
const val OF_PROC_VECTORIZE = 0x0008

const val OF_FEAT_DOCBLOCKS = 0x40000000
const val OF_FEAT_CREDITCARD = 0x10000000
const val OF_FEAT_DESCRIPTOR = 0x20000000
const val OF_MODE_OFFLINE = 0x01000000

/**
 * Mode values
 *
 * Please note that the native library has it's own definition of modes that is different to
 * the values here.
 *
 * Use [flags] to get native library compatible values.
 */
enum class PageCamMode {

    /**
     * Get both raw file and full transform
     */
    TRANSFORM,

    /**
     * Default parameters
     */
    AUTO,

    /**
     * Parameters preset for plain text documents (email, memo, etc.)
     */
    PLAIN,

    /**
     * Parameters preset for poster images (dark background, larger text)
     */
    POSTER,

    /**
     * Parameters preset for photos
     */
    PHOTO,

    /**
     * Parameters preset for post-it notes
     */
    POSTIT,

    /**
     * Parameters forcing full processing (use when auto-mode fails to produce the optimal result)
     */
    SCANNER;

    /**
     * Internal flag for the native library
     */
    val flags: Int
        get() {
            // Example: PLAIN 0x001F0D01 = OF_PROC_PLAIN | OF_DOC_GENERIC | OF_DOC_MOLESKINE |
            // OF_DOC_BIZCARD | OF_FEAT_DOCLOCATE | OF_FEAT_AUTOROTATE | OF_FEAT_DEWARP |
            // OF_FEAT_OPTPNG | OF_FEAT_OCRTITLE. TRANSFORM sets no bits.
            return when (this) {
                PageCamMode.TRANSFORM -> 0
                // Same value as OF_DEFAULTS, so the two must be changed together.
                PageCamMode.AUTO -> 0x007F1F0F
                PageCamMode.PLAIN -> 0x001F0D01
                PageCamMode.POSTER -> 0x003F0D02
                PageCamMode.PHOTO -> 0x00090104
                PageCamMode.POSTIT -> 0x00490300
                PageCamMode.SCANNER -> 0x003A0904
            }
        }
}
