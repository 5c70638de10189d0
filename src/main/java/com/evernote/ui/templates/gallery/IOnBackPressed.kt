/*
 * Contract for components that handle a back press and return a Boolean result.
 */
package com.evernote.ui.templates.gallery

interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
