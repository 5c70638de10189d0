/*
 * Theme name strings, light and dark, for the light note editor.
 */
package com.obnevio.everconnection.quicknote.editor

const val THEME_LIGHT = "light"
const val THEME_DARK = "dark"
