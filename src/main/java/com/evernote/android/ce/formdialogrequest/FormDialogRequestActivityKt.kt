/*
 * Typed Intent accessors for the form request and response parcelable extras, used by the
 * launcher, the activity, its module and callers reading the result. Getters return null when the
 * extra is missing. The file name annotation gives Java callers a fixed class name for these
 * functions.
 */
@file:JvmName("FormDialogRequestActivityKt")

package com.evernote.android.ce.formdialogrequest

import android.content.Intent

import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.FormDialogResponse

private const val EXTRA_FORM_DIALOG_REQUEST = "EXTRA_FORM_DIALOG_REQUEST"

var Intent.formDialogRequest: FormDialogRequest?
    get() = getParcelableExtra(EXTRA_FORM_DIALOG_REQUEST)
    set(value) {
        putExtra(EXTRA_FORM_DIALOG_REQUEST, value)
    }

private const val EXTRA_FORM_DIALOG_RESPONSE = "EXTRA_FORM_DIALOG_RESPONSE"

var Intent.formDialogResponse: FormDialogResponse?
    get() = getParcelableExtra(EXTRA_FORM_DIALOG_RESPONSE)
    set(value) {
        putExtra(EXTRA_FORM_DIALOG_RESPONSE, value)
    }

/**
 * Public, unlike the two private keys, so code outside this file can use it.
 */
const val EXTRA_SHOW_FULL_SCREEN = "EXTRA_SHOW_FULL_SCREEN"

/**
 * Function form of [formDialogResponse] for callers that read it as getFormDialogResponse().
 */
@JvmName("formDialogResponseOf")
fun Intent.getFormDialogResponse(): FormDialogResponse? = formDialogResponse
