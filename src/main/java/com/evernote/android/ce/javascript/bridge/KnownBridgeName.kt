/*
 * Bridge names that TemplateJsInfoProvider picks between by template type.
 */
package com.evernote.android.ce.javascript.bridge

object KnownBridgeName {
	const val DEFAULT = "noteEditor"
	const val SUPER_TEMPLATE = "superTemplate"
}
