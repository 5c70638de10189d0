/*
 * Receives scan failures and accepted scan results from BleScanManager.
 */
package com.obnevio.bluetooth

import android.bluetooth.BluetoothDevice

interface BleScanResultCallback {

    fun onScanFailed(bleException: BleScanException)

    fun onScanResult(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray)

}
