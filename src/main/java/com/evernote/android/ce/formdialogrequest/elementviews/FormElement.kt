/*
 * Sealed FrameLayout base, so the set of form-dialog element views stays closed to outside
 * subclasses.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

sealed class FormElement(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr)
