package com.evernote.ui.templates.gallery.beans

import java.io.Serializable

/**
 * What applying a template produced: a note, a notebook, a space or a space notebook. Passed
 * between screens as a serializable intent extra.
 */
sealed class TemplateApplyResult : Serializable
