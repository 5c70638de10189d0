/*
 * Test-only extension functions that each forward to one ObservableViewModel lifecycle call, so
 * tests can drive create, start, stop and destroy directly without a real lifecycle owner.
 */
package com.evernote.android.arch.mvvm

import androidx.annotation.VisibleForTesting

@VisibleForTesting
fun ObservableViewModel<*, *>.createInstruction() {
    create()
}

@VisibleForTesting
fun ObservableViewModel<*, *>.destroyInstruction() {
    destroy()
}

@VisibleForTesting
fun ObservableViewModel<*, *>.startInstruction() {
    start()
}

@VisibleForTesting
fun ObservableViewModel<*, *>.stopInstruction() {
    stop()
}
