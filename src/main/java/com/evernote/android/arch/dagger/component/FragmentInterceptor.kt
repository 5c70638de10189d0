/*
 * Lets Components.findAny supply a fragment's component; returning null passes.
 */
package com.evernote.android.arch.dagger.component

import androidx.fragment.app.Fragment

interface FragmentInterceptor<out T> {
    fun getComponent(fragment: Fragment): T?
}
