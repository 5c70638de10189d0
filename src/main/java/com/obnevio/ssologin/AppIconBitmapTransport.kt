/*
 * Binder wrapper that hands one icon bitmap to a remote caller through getBitmap.
 */
package com.obnevio.ssologin

import android.graphics.Bitmap

//实现AIDL 大Bitmap传输
class AppIconBitmapTransport(private val appIcon: Bitmap) : ITransportBitmap.Stub() {
    override fun getBitmap(): Bitmap {
        return appIcon;
    }
}
