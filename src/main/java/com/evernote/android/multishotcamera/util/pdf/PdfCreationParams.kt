/*
 * Pairs a PDF format with creation, handing itself to a PdfHelper that returns the file as a
 * Single.
 */
package com.evernote.android.multishotcamera.util.pdf

import android.content.ContextWrapper

import io.reactivex.Single

import java.io.File

data class PdfCreationParams(val format: PdfFormat) {
    fun create(contextWrapper: ContextWrapper): Single<File> {
        return PdfHelper(contextWrapper)
                .createPdf(this)
    }
}
