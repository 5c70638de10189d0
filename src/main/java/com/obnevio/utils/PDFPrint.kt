/*
 * Renders a WebView's content into a PDF file through the platform print adapter, with no print
 * dialog. printPDFFile empties the target file, opens a descriptor on it and asks the WebView's
 * adapter to lay out A4 pages. The layout callback then calls onLayoutSuccess, which writes all
 * pages into that descriptor. Both callbacks are runtime-generated proxies. The fields carry the
 * adapter, descriptor, ranges and dex cache from printPDFFile to onLayoutSuccess, so
 * onLayoutSuccess must not run before printPDFFile has set them.
 */
package com.obnevio.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationHandler
import org.droidparts.dexmaker.stock.ProxyBuilder

class PDFPrint {
    lateinit var printAdapter: PrintDocumentAdapter
    var descriptor: ParcelFileDescriptor? = null
    lateinit var ranges: Array<PageRange>
    lateinit var dexCacheFile: File

    interface PDFSaveCallBack {
        fun success()
        fun failure()
    }

    @SuppressLint("NewApi")
    @Throws(IOException::class)
    fun getLayoutResultCallback(invocationHandler: InvocationHandler, dexCacheDir: File): PrintDocumentAdapter.LayoutResultCallback? {
        // ProxyBuilder generates a subclass at runtime, writes its dex into dexCacheDir, and
        // routes each call on it to invocationHandler.
        return ProxyBuilder.forClass(PrintDocumentAdapter.LayoutResultCallback::class.java)
                .dexCache(dexCacheDir).handler(invocationHandler).build()
    }

    @SuppressLint("NewApi")
    @Throws(IOException::class)
    fun getWriteResultCallback(invocationHandler: InvocationHandler, dexCacheDir: File): PrintDocumentAdapter.WriteResultCallback {
        return ProxyBuilder.forClass(PrintDocumentAdapter.WriteResultCallback::class.java)
                .dexCache(dexCacheDir).handler(invocationHandler).build()
    }

    fun printPDFFile(context: Context, webView: WebView?, file: File, callback: PDFSaveCallBack?) {
        if (webView == null) {
            callback?.failure()
            return
        }
        try {

            // App-private directory that holds the generated proxy classes.
            dexCacheFile = context.getDir("dex", Context.MODE_PRIVATE)
            if (!dexCacheFile.exists()) {
                dexCacheFile.mkdir()
            }

            // Deleting and recreating leaves the file empty before the adapter writes into it.
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE)
            val builder = PrintAttributes.Builder()
            val attributes = builder
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(PrintAttributes.Resolution("id", "print", 300, 300))
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build()
            ranges = arrayOf(PageRange.ALL_PAGES)
            printAdapter = webView.createPrintDocumentAdapter()
            printAdapter.onStart()
            // The same attributes serve as both old and new layout, and the cancellation signal is
            // never cancelled.
            printAdapter.onLayout(attributes, attributes, CancellationSignal(),
                    getLayoutResultCallback(InvocationHandler { _, method, _ ->
                        if (method.name == "onLayoutFinished") {
                            onLayoutSuccess(callback)
                        } else {
                            callback?.failure()
                        }
                        null
                    }, dexCacheFile.absoluteFile),
                    Bundle())
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.failure()
        }
    }

    @Throws(IOException::class)
    fun onLayoutSuccess(callback: PDFSaveCallBack?) {
        val writeResultCallback = getWriteResultCallback(InvocationHandler { _, method, _ ->
            if (method.name == "onWriteFinished") {
                callback?.success()
            } else {
                callback?.failure()
            }
            null
        }, dexCacheFile.absoluteFile)
        // Writes every page, as set in ranges, into the descriptor opened in printPDFFile.
        printAdapter.onWrite(ranges, descriptor, CancellationSignal(), writeResultCallback)
    }
}
