/*
 * Downloads an editor archive, unpacks it into external storage and reports the file URL of its
 * entry page. It reuses an earlier unpacked copy when the download URL is unchanged.
 * fetchDynamicEditor compares the URL in the wrapper's cache file with the current one, then
 * either answers from disk or calls downloadCommonEditor. That method fetches on an IO thread,
 * writes the zip, calls unzip and records the URL. All names and folders come from the
 * EditorWrapper passed in, so the same steps serve any subclass, and results arrive only through
 * DownloadEditorCallback.
 */
package com.evernote.android.ce.dynamicEditor

import android.annotation.SuppressLint
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.evernote.android.utils.FileUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.Util
import okio.buffer
import okio.sink
import timber.log.Timber

class DynamicEditorProcessor {
    val TAG = "DynamicEditorManager"
    val dynamicEditorData: DynamicEditorConfiguration
    constructor(dynamicEditorData: DynamicEditorConfiguration) {
        this.dynamicEditorData = dynamicEditorData
    }

     /**
      * Returns "3" when isForceReportSpacyClient() is true and "2" otherwise; downloadCommonEditor
      * sends this value on every request.
      */
     fun getXFeatureVersion() = if (dynamicEditorData.isForceReportSpacyClient()) DynamicEditorConstant.X_FEATURE_VERSION_3 else DynamicEditorConstant.X_FEATURE_VERSION_2

    /**
     * An empty path counts as nothing to delete and returns true without touching the disk;
     * otherwise the result comes from FileUtils.deleteDirectory.
     */
    fun deleteCeEditorDirectory(filePath: String): Boolean {
        return if (!TextUtils.isEmpty(filePath)) {
            FileUtils.deleteDirectory(filePath)
        } else
            true
    }

    /**
     * Runs the download in a Single subscribed on the IO scheduler and observed on the main
     * thread, so the callback fires on the main thread. Any run that yields no non-empty page URL
     * becomes callback.onError. That covers a non-zip content type, a caught exception, a failed
     * unzip, or an archive without the navigation page. saveToLocalUrl decides whether the URL is
     * written to saveToFilePath after unpacking.
     */
    @SuppressLint("CheckResult")
    fun downloadCommonEditor(
        editorWrapper: EditorWrapper,
        callback: DownloadEditorCallback,
        saveToLocalUrl: Boolean,
        saveToFilePath: File
    ) {
        Timber.i { "downloadCommonEditor for ${editorWrapper.editor}, url = ${editorWrapper.getEditorDownloadUrl()}" }
        Single.create<String> { emitter ->
            var ceFileUrl = ""
            val client = OkHttpClient()
            var out: FileOutputStream? = null
            var response: Response? = null
            var body: ResponseBody? = null
            try {
                val externalCommonEditorUrl = editorWrapper.getEditorDownloadUrl()
                val builder = Request.Builder()
                // With an empty URL the builder has no url, so build() throws. The catch below
                // swallows it, and the empty ceFileUrl leads to onError.
                if (!TextUtils.isEmpty(externalCommonEditorUrl)) {
                    builder.url(externalCommonEditorUrl)
                }
                builder.addHeader(
                    DynamicEditorConstant.X_FEATURE_VERSION_KEY,
                    getXFeatureVersion()
                )
                response = client.newCall(builder.build()).execute()
                body = response!!.body()

                if (response!!.isSuccessful && body != null) {
                    body!!.contentLength()

                    val mediaType = body!!.contentType()
                    if (mediaType != null) {
                        Log.e(TAG, mediaType.type() + "/" + mediaType.subtype())
                        val contentTypeStr = mediaType.subtype()
                        // Only a subtype containing "zip", such as application/zip, is unpacked.
                        // Any other type leaves ceFileUrl empty and ends in onError even though
                        // the HTTP call succeeded.
                        if (contentTypeStr.contains("zip")) {
                            val zipFileName = editorWrapper.getZipFileName()
                            val target = File(editorWrapper.editorBaseStoragePath, zipFileName)
                            out = FileOutputStream(target)
                            val fileSink = out.sink()
                            val buffer = fileSink.buffer()
                            val source = body!!.source()
                            buffer.writeAll(source)
                            buffer.flush()
                            // The archive is flushed and synced to the device before unzip opens
                            // it again from disk.
                            out.fd.sync()
                            buffer.close()

                            val unzipFolderName = editorWrapper.getUnzipFolderName()
                            val IndexPageFilePath = unzip(
                                target, editorWrapper.editorBaseStoragePath + "/" + unzipFolderName+"/", editorWrapper.getNavigationFileName()
                            )
                            ceFileUrl = IndexPageFilePath
                            // The zip is only a transfer file, so it is removed once unpacked and
                            // only the extracted folder remains.
                            if (target.exists()) {
                                target.delete()
                            }
                            //Save the downloaded url address to the cache file
                            if (saveToLocalUrl) {
                                // The URL is written only after unzip has returned without an
                                // exception, and fetchDynamicEditor later compares against it.
                                saveUrlToFile(saveToFilePath, editorWrapper.getEditorDownloadUrl())

                            }
                            if (!TextUtils.isEmpty(IndexPageFilePath)) {

                                Log.e(TAG, "ceFileUrl=$IndexPageFilePath")

                            }
                        }
                    }
                } else {//response.isSuccessful() && body != null
                    // A failed status or missing body goes to the subscriber's error path. The
                    // finally block still runs after this return and closes the body again.
                    Log.e(TAG, "HTTP Response code: " + response!!.code())
                    emitter.onError(Throwable())
                    Util.closeQuietly(body)
                    return@create
                }

            } catch (e: Exception) {
                // Exceptions are only printed. Execution then falls through to onSuccess with
                // ceFileUrl, which is still empty if the failure came before it was set, and the
                // subscriber turns an empty value into onError.
                e.printStackTrace()
            } finally {
                Util.closeQuietly(body)
                if (out != null) {
                    try {
                        out.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            emitter.onSuccess(ceFileUrl)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ path ->
                if (!TextUtils.isEmpty(path)) {
                    Log.e(TAG, "path=$path")
                    callback.onSuccess(path)
                } else {
                    callback.onError()
                }
            }, { e ->
                Log.e(TAG, "error=$e")
                callback.onError()
            })
    }

    fun fetchDynamicEditor(editorWrapper: EditorWrapper, callback: DownloadEditorCallback) {
        try {
            // editorBaseStoragePath can throw FileNotFoundException from the configuration; the
            // outer catch turns that and any other setup failure into onError.
            val editorBaseStoragePath = editorWrapper.editorBaseStoragePath
            val cachedUrlFileName = editorWrapper.getCachedUrlFileName()
            val editorFolderName = editorWrapper.getEditorFolderName()

            val editorFolderPath = "$editorBaseStoragePath/$editorFolderName"
            // The cache file sits in the base folder beside the editor folder, so deleting the
            // editor folder keeps the cached URL.
            val file = File(editorBaseStoragePath, cachedUrlFileName)
            if (!file.exists()) {//There is no file to cache the external editor address
                // Creating this parent also creates the base folder into which
                // downloadCommonEditor writes the zip.
                val folder = file.parentFile
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                downloadCommonEditor(editorWrapper, callback, true, file)
            } else {//There is an external editor link file, it needs to match the download link.
                //If there is, read and compare URL addresses
                val fileURL = readUrlToFile(file)
                if (fileURL == editorWrapper.getEditorDownloadUrl()) {

                    val IndexPageFileName = editorWrapper.getNavigationFileName()
                    // The page is looked up in the editor folder, so a hit depends on
                    // getEditorFolderName and getUnzipFolderName naming the same folder.
                    val IndexPageFile = File(editorFolderPath, IndexPageFileName)
                    if (IndexPageFile.exists()) {
                        val pathIndex = Uri.fromFile(IndexPageFile)
                        val pathIndexString = pathIndex.toString()
                        callback.onSuccess(pathIndexString)

                    } else {
                        // The URL is current but the unpacked page is gone, so the folder is
                        // cleared and fetched again; the saved URL is left unchanged.
                        deleteCeEditorDirectory(editorFolderPath)
                        downloadCommonEditor(editorWrapper, callback, false, file)
                    }
                } else {
                    //Clean up the previous folder
                    deleteCeEditorDirectory(editorFolderPath)
                    //Download again and update the cached URL.
                    downloadCommonEditor(editorWrapper, callback, true, file)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError()
        }

    }



    /**
     * Get URL
     */
    fun readUrlToFile(file: File): String {
        // If the read throws, this stays empty. An empty value differs from any non-empty download
        // URL, so it leads to a fresh download.
        var urlString = ""
        try {
            urlString = "" + FileUtils.readFromFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return urlString
    }

    /**
     * Save URL
     */
    fun saveUrlToFile(file: File, FileUrl: String?) {
        // A null URL writes nothing, and write errors are only printed.
        try {
            if (FileUrl != null) {
                FileUtils.saveToFile(file.absolutePath, FileUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * File decompression method
     *
     * @param zipFile
     * @param targetDirectory
     */

    @Throws(IOException::class)
    fun unzip(zipFile: File, targetDirectory: String, CEIndexPageName: String): String {
        var IndexFileUrl = ""
        val zis = ZipInputStream(
            BufferedInputStream(FileInputStream(zipFile))
        )
        try {
            var ze: ZipEntry?
            var size: Int
            // Each entry is copied in 8192-byte chunks until read returns -1 at the end of that
            // entry.
            val buffer = ByteArray(8192)
            while (true) {
                ze = zis.nextEntry
                if (ze == null) {
                    break
                }
                val file = File(targetDirectory, ze.name)
                // Skip entries that would resolve outside the target directory
                if (!file.canonicalPath.startsWith(File(targetDirectory).canonicalPath + File.separator)) {
                    Log.e(TAG, "Skipping zip entry outside target directory: " + ze.name)
                    continue
                }
                if (ze.name == CEIndexPageName) {
                    val pathIndex = Uri.fromFile(file)
                    val pathIndexString = pathIndex.toString()
                    IndexFileUrl = pathIndexString
                    Log.e(TAG, file.absolutePath)
                    Log.e(TAG, pathIndexString)
                }
                // A directory entry is created as itself, while a file entry gets its parent
                // created, since an archive need not list folders before their files.
                val dir = if (ze.isDirectory) file else file.parentFile
                // A failed mkdirs is only logged; the FileOutputStream below would then throw into
                // the catch.
                if (!dir.isDirectory && !dir.mkdirs()) {
                    Log.e(TAG, "Failed to ensure directory: " + dir + ".absolutePath")
                }
                if (ze.isDirectory)
                    continue
                val fout = FileOutputStream(file)

                try {
                    while (true) {
                        size = zis.read(buffer)
                        if (size == -1)
                            break
                        fout.write(buffer, 0, size)
                    }
                } finally {
                    fout.close()
                }
            }
        } catch (ze: Exception) {
            ze.printStackTrace()
            // The partly extracted folder is deleted before the exception is rethrown, so
            // downloadCommonEditor never sees a half-unpacked editor.
            deleteCeEditorDirectory(targetDirectory)
            throw ze
        } finally {
            zis.close()
        }
        return IndexFileUrl

    }

}
