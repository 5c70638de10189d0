/*
 * Implemented by objects that hand out a component; Components.findAny asks them.
 */
package com.evernote.android.arch.dagger

interface ComponentProvider<Component> {
    fun getComponent(): Component
}
