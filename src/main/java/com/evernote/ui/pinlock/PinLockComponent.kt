/*
 * Its single method takes the activity instance whose members get filled in.
 */
package com.evernote.ui.pinlock

/**
 * Component that supplies PinLockActivity's injected members.
 */
interface PinLockComponent {

    fun inject(pinLockActivity: PinLockActivity)
}
