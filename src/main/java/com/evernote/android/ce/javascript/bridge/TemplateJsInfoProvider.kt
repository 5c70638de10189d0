/*
 * Derives, from a template's type and identifiers, the bridge name to use and a query-string
 * suffix.
 */
package com.evernote.android.ce.javascript.bridge

import android.text.TextUtils
import com.evernote.android.ce.javascript.templategallery.TemplateType

class TemplateJsInfoProvider(
    val templateType: TemplateType,
    val promo: Boolean,
    val seriesid: String,
    val subseriesId: String,
    val templateId: String
) {

    /**
     * SUPERNOTE templates get the super-template bridge, and every other type falls back to the
     * default name.
     */
    val bridgeName: String get() {
        return when (templateType) {
            TemplateType.SUPERNOTE -> KnownBridgeName.SUPER_TEMPLATE
            else -> KnownBridgeName.DEFAULT
        }
    }

    val suffix: String get() {
        // The suffix always opens with the promo flag, so each non-empty id is appended after an
        // ampersand; for example, promo=true, seriesid "s1", an empty subseriesId and templateId
        // "t9" give "?promo=true&seriesId=s1&templateId=t9".
        var suffix = "?promo=$promo"
        if (!TextUtils.isEmpty(seriesid)) {
            suffix = "$suffix&seriesId=$seriesid"
        }

        if (!TextUtils.isEmpty(subseriesId)) {
            suffix = if (!TextUtils.isEmpty(suffix)) {
                "$suffix&subseriesId=$subseriesId"
            } else {
                "subseriesId=$subseriesId"
            }
        }

        if (!TextUtils.isEmpty(templateId)) {
            suffix = if (!TextUtils.isEmpty(suffix)) {
                "$suffix&templateId=$templateId"
            } else {
                "templateId=$templateId"
            }
        }

        return suffix
    }
}
