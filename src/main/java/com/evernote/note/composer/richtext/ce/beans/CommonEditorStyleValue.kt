/*
 * Holds one set of rich text editor style values; Gson maps lowercase JSON keys such as fontname
 * and forecolor onto these fields, and unset fields keep false, empty or null.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommonEditorStyleValue(
        var annotate: Boolean = false,
        var heading: String = "",
        @SerializedName("fontname") var fontName: String? = null,
        @SerializedName("fontsize") var fontSize: Int? = null,
        @SerializedName("forecolor") var foreColor: String? = null,
        @SerializedName("insertunorderedlist") var insertUnorderedList: String? = null,
        @SerializedName("highlight") var highlight: String? = null,
        @SerializedName("lineheight") var lineHeight: String? = null
)
