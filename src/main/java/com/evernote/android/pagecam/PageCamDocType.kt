/*
 * Maps the detector's type string, quad confidence and text features to a PageCamDocType. Each
 * constant fixes the PageCamMode and output format used for that type.
 */
package com.evernote.android.pagecam

enum class PageCamDocType(val pageCamMode: PageCamMode, val outputFormat: PageCamOutputFormat) {
    PHOTO(PageCamMode.TRANSFORM, PageCamOutputFormat.JPEG),
    DOCUMENT(PageCamMode.PLAIN, PageCamOutputFormat.DEFAULT),
    COLOR_DOCUMENT(PageCamMode.POSTER, PageCamOutputFormat.DEFAULT),
    POST_IT(PageCamMode.POSTIT, PageCamOutputFormat.DEFAULT),
    BUSINESS_CARD(PageCamMode.AUTO, PageCamOutputFormat.DEFAULT),
    SCANNER(PageCamMode.SCANNER, PageCamOutputFormat.DEFAULT),
    PHOTO_TRANSFORMED(PageCamMode.PHOTO, PageCamOutputFormat.DEFAULT);

    companion object {
        /**
         * Compares the quad confidence with maxQuadConf. Below half of it, the type string is
         * ignored. At or above it, the parsed type wins, falling back to the processing type's
         * docType and then DOCUMENT. In between, the parsed type is used unless it is null or the
         * CPU reported PenDoc or Poster.
         */
        fun fromDetectedType(
            type: String,
            quad: PageCamQuad?,
            processingType: PageCamProcessingType?,
            docFeatures: PageCamDocFeatures,
            processingUnit: PageCamProcessingUnit
        ): PageCamDocType {
            var docType = fromString(type)
            val quadConf = quad?.confLevel ?: 0
            // Printed text with a title or query sets the threshold to 0, so any non-negative
            // confidence takes the top branch. Otherwise it is 60, giving the bands below 30, 30
            // to 59, and 60 and up.
            val maxQuadConf = if (docFeatures.textType == PageCamTextType.PRINTED)
                (if (docFeatures.title.isNullOrEmpty() && docFeatures.query.isNullOrEmpty()) 60 else 0)
            else
                60
            val result: PageCamDocType
            // Example: a null quad gives quadConf 0, which is below 30, so a CPU result with
            // printed text and no title becomes DOCUMENT and a GPU result becomes PHOTO.
            if (quadConf < (maxQuadConf / 2)) {
                result = if (processingUnit == PageCamProcessingUnit.GPU) {
                    PageCamDocType.PHOTO
                } else {
                    when {
                        docFeatures.textType == PageCamTextType.PRINTED -> PageCamDocType.DOCUMENT
                        else -> PageCamDocType.PHOTO
                    }
                }
            } else {
                if (quadConf >= maxQuadConf) {
                    result = if (docType == null) {
                        processingType?.docType ?: PageCamDocType.DOCUMENT
                    } else {
                        docType
                    }
                } else {
                    // Example: type Poster at confidence 45 on the CPU with handwritten text skips
                    // the parsed PHOTO and returns DOCUMENT.
                    if ((processingUnit != PageCamProcessingUnit.CPU ||
                                (type != "PenDoc" && type != "Poster")) && docType != null
                    ) {
                        result = docType
                    } else {
                        result = if (docFeatures.textType == PageCamTextType.HANDWRITTEN ||
                            docFeatures.textType == PageCamTextType.PRINTED
                        ) {
                            PageCamDocType.DOCUMENT
                        } else {
                            PageCamDocType.PHOTO
                        }
                    }

                }
            }
            return result
        }

        /**
         * Case-sensitive; Unspecified and Undefined give null so the caller falls back, and any
         * unlisted string, including Poster, gives PHOTO.
         */
        fun fromString(type: String): PageCamDocType? =
            when (type) {
                "Moleskine", "Letter", "Legal", "Whiteboard",
                "PenDoc", "Object", "A4", "Receipt", "BookPage"
                -> DOCUMENT

                "3MPostIt" -> POST_IT
                "3MPostItHolder" -> POST_IT
                "BusinessCard" -> BUSINESS_CARD
                "Unspecified", "Undefined" ->  null
                else -> PageCamDocType.PHOTO
            }

    }
}
