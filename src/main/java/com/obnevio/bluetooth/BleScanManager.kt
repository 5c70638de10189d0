/*
 * Runs a Bluetooth LE device scan for a limited time and passes each advertisement that survives
 * the configured filters to one client callback. Builder collects the callback, service UUID
 * strings, result filters, timeout and timeout handler, and the constructor copies them into
 * fields. startScanDevice uses the ScanCallback path when the device reports the BLE feature and
 * the LeScanCallback path otherwise, and both paths feed filterResult. stopScanDevice repeats the
 * same check so it stops the callback that was registered, and it cancels the pending timeout.
 * When the timeout fires, it calls stopScanDevice and then reports a failure.
 */
package com.obnevio.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.evernote.Evernote

/**
 * Milliseconds, so a scan runs for 30 seconds unless Builder.setTimeout changes it.
 */
const val DEFAULT_SCAN_TIMEOUT = 30000L

/**
 * Desc: 扫描管理类
 *
 */
class BleScanManager(context: Context?, builder: Builder) {

    private var mContext: Context? = null

    private var mScanResultCallBack: BleScanResultCallback? = null

    private var mScanFilterServiceList = mutableListOf<String>()

    private var mScanResultFilterList = mutableListOf<BleScanResultFilter>()

    private var mTimeout = DEFAULT_SCAN_TIMEOUT

    private var mTimeoutHandler: Handler? = null

    /**
     * Created once and kept in a field so that removeCallbacks in stopScanDevice matches the same
     * instance that startScanDevice posted.
     */
    private var mTimeOutRunnable = Runnable { scanTimeOut() }

    var isScanning = false

    /**
     * The lists are assigned, not copied, so later add calls on the same Builder also change what
     * this manager filters on.
     */
    init {
        mContext = context
        mScanResultCallBack = builder.scanResultCallback
        mScanFilterServiceList = builder.scanFilterServiceList
        mScanResultFilterList = builder.scanResultFilterList
        mTimeout = builder.timeout
        mTimeoutHandler = builder.timeoutHandler
    }

    private fun getMBluetoothAdapter(): BluetoothAdapter? {
        val bluetoothManager = mContext?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return bluetoothManager.adapter
    }

    private fun getMBluetoothLeScanner(): BluetoothLeScanner? {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter.bluetoothLeScanner
    }

    private fun isSupportBleBlueTooth(): Boolean {
        return Evernote.getEvernoteApplicationContext().packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    /**
     * Stops before reporting, so the scan and the pending timeout are already cleared if the
     * client starts a new scan from onScanFailed.
     */
    private fun scanTimeOut() {
        logi { "blescan device TimeOut" }
        stopScanDevice()
        mScanResultCallBack?.onScanFailed(BleScanException("扫描超时"))
    }

    private val mScanCallback: ScanCallback = object : ScanCallback() {
        // Only the four listed error codes reach the client; any other code is only logged.
        override fun onScanFailed(errorCode: Int) {
            logi { "blescan onScanFailed errorCode = $errorCode" }
            super.onScanFailed(errorCode)
            when (errorCode) {
                ScanCallback.SCAN_FAILED_ALREADY_STARTED -> {
                    mScanResultCallBack?.onScanFailed(BleScanException("ALREADY_STARTED"))
                }
                ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED -> {
                    mScanResultCallBack?.onScanFailed(BleScanException("APPLICATION_REGISTRATION_FAILED"))
                }
                ScanCallback.SCAN_FAILED_INTERNAL_ERROR -> {
                    mScanResultCallBack?.onScanFailed(BleScanException("INTERNAL_ERROR"))
                }
                ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED -> {
                    mScanResultCallBack?.onScanFailed(BleScanException("FEATURE_UNSUPPORTED"))
                }
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            // Exceptions from filterResult, including those thrown by client filters or the client
            // callback, are logged and dropped here instead of propagating out of the scan
            // callback.
            try {
                logi { "blescan filterResult" }
                filterResult(result.device, result.rssi, result.scanRecord?.bytes)
            } catch (e: Exception) {
                logi { "blescan onScanResult exception ex =  $e" }
            }
        }
    }

    private val mLeScanCallback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        logi { "blescan onLeScan device = $device" }
        filterResult(device, rssi, scanRecord)
    }

    /**
     * Results with no scan record are dropped. With no result filters, every result goes to the
     * client; otherwise onScanResult is called once for each filter that accepts the result.
     */
    private fun filterResult(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray?) {
        if (null == scanRecord) {
            logi { "blescan scanRecord is null" }
            return
        }
        if (mScanResultFilterList.size == 0) {
            mScanResultCallBack?.onScanResult(device, rssi, scanRecord)
        } else {
            for (scanResultFilter in mScanResultFilterList) {
                if (scanResultFilter.filter(device, rssi, scanRecord)) {
                    mScanResultCallBack?.onScanResult(device, rssi, scanRecord) ?: continue
                }
            }
        }

    }

    fun startScanDevice() {
        logi { "blescan start scan isSupportBleBlueTooth = ${isSupportBleBlueTooth()}" }
        isScanning = true;
        if (this.isSupportBleBlueTooth()) {
            logi { "blescan start scan device SDK_INT >= 21" }
            // Each UUID string becomes a service UUID filter, and a string that fails to parse
            // makes ParcelUuid.fromString throw uncaught. With no strings, the list is empty and
            // the scan is not narrowed by service.
            val filters: MutableList<ScanFilter> = mutableListOf()
            mScanFilterServiceList.forEach { uuid ->
                val filter = ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString(uuid))
                        .build()
                filters.add(filter)
            }
            // Low latency mode with a report delay of 0 delivers each result as soon as it is
            // found instead of batching results.
            val settings: ScanSettings = ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0L)
                    .build()
            getMBluetoothLeScanner()?.startScan(filters, settings, mScanCallback)
        } else {
            getMBluetoothAdapter()?.startLeScan(mLeScanCallback)
        }
        // Posted after either start path; with the default Builder handler, it runs on the main
        // looper after mTimeout milliseconds.
        mTimeoutHandler?.postDelayed(mTimeOutRunnable, mTimeout)
    }

    fun stopScanDevice() {
        logi { "blescan stopScanDevice" }
        try {
            isScanning = false
            // Removing the timeout here keeps a manual stop from being followed by a timeout
            // failure report.
            mTimeoutHandler?.removeCallbacks(mTimeOutRunnable)
            if (this.isSupportBleBlueTooth()) {
                logi { "blescan stop scan device SDK_INT >= 21" }
                getMBluetoothLeScanner()?.stopScan(mScanCallback)
            } else {
                getMBluetoothAdapter()?.stopLeScan(mLeScanCallback)
            }
        } catch (e: java.lang.Exception) {
            logi { "blescan stop scan device ex =  $e" }
            isScanning = false;
        }
    }

    class Builder {

        internal var scanResultCallback: BleScanResultCallback? = null

        var scanFilterServiceList = mutableListOf<String>()

        /**
         * The default handler is bound to the main looper, so the timeout runnable runs on the
         * main thread.
         */
        var timeoutHandler: Handler = Handler(Looper.getMainLooper())

        internal var timeout: Long = DEFAULT_SCAN_TIMEOUT

        var scanResultFilterList = mutableListOf<BleScanResultFilter>()

        fun setScanResultCallback(scanResultCallback: BleScanResultCallback): Builder {
            this.scanResultCallback = scanResultCallback
            return this
        }

        fun addScanServiceUUIDFilter(scanServiceUUIDFilter: String): Builder {
            this.scanFilterServiceList.add(scanServiceUUIDFilter)
            return this
        }

        fun setTimeout(timeout: Long): Builder {
            this.timeout = timeout
            return this
        }

        fun addScanResultFilter(scanResultFilter: BleScanResultFilter): Builder {
            this.scanResultFilterList.add(scanResultFilter)
            return this
        }

        /**
         * Each call makes a new manager that shares this Builder's mutable lists.
         */
        fun build(context: Context?): BleScanManager {
            return BleScanManager(context, this)
        }
    }

}
