package com.obnevio.bluetooth

/**
 * Why a BLE scan failed (e.g. a timeout or a scan error code name), handed to BleScanResultCallback.onScanFailed.
 */
class BleScanException(message: String) : Exception(message)
