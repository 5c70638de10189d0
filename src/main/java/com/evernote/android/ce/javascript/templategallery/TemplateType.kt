/*
 * Template types, with NONE as the value for no type.
 */
package com.evernote.android.ce.javascript.templategallery

enum class TemplateType {
    UNO, SUPERNOTE, NONE
}
