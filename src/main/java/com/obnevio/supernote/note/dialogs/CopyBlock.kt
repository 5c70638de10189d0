/*
 * Defines the copy block option from its label string and CopyBlockHandler.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.everconnection.R

object CopyBlock : OptionOperation(R.string.copy_block, CopyBlockHandler)
