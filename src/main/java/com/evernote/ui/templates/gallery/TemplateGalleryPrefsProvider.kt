/*
 * An empty class that Dagger provides as one shared instance.
 */
package com.evernote.ui.templates.gallery

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TemplateGalleryPrefsProvider @Inject constructor()
