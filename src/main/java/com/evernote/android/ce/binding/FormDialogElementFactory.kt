/*
 * Lets a Moshi instance decode and encode FormDialogElement values through
 * FormDialogElementJsonAdapter.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Gives Moshi the adapter of the sealed [FormDialogElement] type, which picks the element class from
 * the "type" field. Other types are left to the other factories.
 */
class FormDialogElementFactory : JsonAdapter.Factory {

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null tells Moshi to try its next factory; annotated uses are declined, and
        // getRawType strips any type arguments before the class is checked.
        if (annotations.isNotEmpty() || Types.getRawType(type) != FormDialogElement::class.java) {
            return null
        }
        return FormDialogElementJsonAdapter(moshi)
    }
}
