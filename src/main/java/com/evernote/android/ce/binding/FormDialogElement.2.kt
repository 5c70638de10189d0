package com.evernote.android.ce.binding

/**
 * These are the "type" values; the element adapter matches the same literals.
 */
private const val TEXT_INPUT = "textInput"
private const val WARNING_TEXT = "warningText"
private const val RADIO_INPUT = "radioInput"
private const val INFO_TEXT = "infoText"
