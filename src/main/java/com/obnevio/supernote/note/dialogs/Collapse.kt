/*
 * Defines the collapse option from its label string and CollapseHandler.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.everconnection.R

object Collapse : OptionOperation(R.string.collapse, CollapseHandler)
