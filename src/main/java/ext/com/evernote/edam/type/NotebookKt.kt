/*
 * Says whether a notebook may be moved into a container.
 */
package ext.com.evernote.edam.type

import com.evernote.edam.type.Notebook

/**
 * A notebook with no restrictions object is treated as not movable.
 */
fun Notebook.canMoveToContainer(): Boolean =
    restrictions?.canMoveToContainer() ?: false
