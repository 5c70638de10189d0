// Stand-in for Anko's TextView helper setTextResource (org.jetbrains.anko).
@file:JvmName("TextViews")

package org.jetbrains.anko

import android.widget.TextView

/** Sets the text from a string resource. */
fun TextView.setTextResource(resId: Int) = setText(resId)
