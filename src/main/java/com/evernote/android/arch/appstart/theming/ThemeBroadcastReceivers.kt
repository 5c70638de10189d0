/*
 * Broadcast action shared by the theme change sender and every receiver registration.
 */
package com.evernote.android.arch.appstart.theming

const val INTENT_FILTER_ACTION = "com.evernote.util.darktheme.THEME_ACTION"
