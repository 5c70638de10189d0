/*
 * Pairs a success flag with an error info value that is never null.
 */
package com.evernote.android.ce.javascript.commands

data class ApplyTemplatesFinishedArgument(val success: Boolean,  val error: ApplyTemplatesFinishedErrorInfo)
