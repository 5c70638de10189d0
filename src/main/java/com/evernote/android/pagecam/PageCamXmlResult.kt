package com.evernote.android.pagecam

/**
 * Object containing the result of the image processing.
 *
 * Use [PageCamPostIt.fromXmlResult] to convert XML to PostIt object.
 *
 * @param   docType Document type
 * @param   processingType Processing type
 * @param   processingSubType Processing subtype
 * @param   stickers List of smart tags
 * @param   documentArea Quadrilateral with document corners
 * @param   docFeatures [PageCamDocFeatures] object
 * @param   processingUnit [PageCamProcessingUnit] object
 * @param   xml XML description received from the Page Cam library.
 */
data class PageCamXmlResult(val docType: PageCamDocType,
                            val processingType: PageCamProcessingType,
                            val processingSubType: String?,
                            val stickers: List<PageCamSmartTag>,
                            val documentArea: PageCamQuad?,
                            val docFeatures: PageCamDocFeatures,
                            val processingUnit: PageCamProcessingUnit,
                            val xml: String) {

    /**
     * Built on first access and then cached, using Kotlin's default synchronized lazy. Because it
     * is declared in the body, it plays no part in equals, hashCode, toString or copy.
     */
    val postIt: PageCamPostIt by lazy { PageCamPostIt.fromXmlResult(this) }
}
