/*
 * Private string constants that hold the same three ids as CeApp.
 */
package com.evernote.android.ce.binding

private const val CE_ID = "ce"

private const val PESO_ID = "peso"

private const val TEMPLATE_MANAGER_ID = "templatemanager"
