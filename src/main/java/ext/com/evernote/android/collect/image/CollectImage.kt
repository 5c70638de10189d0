/*
 * Returns the first image in the list whose id matches, or null when none does.
 */
package ext.com.evernote.android.collect.image

import com.evernote.android.collect.image.CollectImage

fun List<CollectImage>.getImageById(id: Int) = firstOrNull { it.id == id }
