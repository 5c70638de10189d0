package com.evernote.ui

/**
 * Picker row view types; the three values must stay distinct.
 */
const val GROUP_HEADER_VIEW_TYPE = 0x65

const val GROUP_NOTEBOOK_VIEW_TYPE = 0x66

const val GROUP_REMOVE_SPACE_VIEW_TYPE = 0x67
