/*
 * Holds one method, which is called with the fragment instance whose fields are to be filled.
 */
package com.evernote.ui.pinlock

/**
 * Component that supplies the injected members of PinLockActivity's fingerprint fragment.
 */
interface FingerprintFragmentComponent {

    fun inject(fingerprintFragment: PinLockActivity.FingerprintFragment)
}
