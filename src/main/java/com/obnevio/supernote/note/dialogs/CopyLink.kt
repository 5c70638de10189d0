/*
 * Defines the copy link option from its label string and CopyLinkHandler.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.everconnection.R

object CopyLink : OptionOperation(R.string.copy_link, CopyLinkHandler)
