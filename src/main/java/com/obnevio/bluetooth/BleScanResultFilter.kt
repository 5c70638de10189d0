/*
 * Decides whether BleScanManager passes a scan result to its callback.
 */
package com.obnevio.bluetooth

import android.bluetooth.BluetoothDevice

interface BleScanResultFilter {

    fun filter(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray): Boolean

}
