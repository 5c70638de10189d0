/*
 * Downloads one attachment into per-user storage and reports its state to the UI through three
 * LiveData values: downloading, downloaded and progress percent. Callers set the file fields
 * before anything reads filePath. init checks for a complete local copy. downloadFile sends an
 * authenticated GET on the IO dispatcher and hands a successful response to saveFile. saveFile
 * streams the body to disk, posting progress, then marks the file downloaded or deletes it.
 */
package com.obnevio.everconnection.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.everconnection.R
import com.obnevio.everconnection.util.EverConnectionFileUtil
import com.obnevio.httprequest.HttpRequest

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.Response

import timber.log.Timber

class FileViewViewModel : ViewModel() {
    var fileSize: Long = 0L
    var resourceGuid: String = ""
    var fileName: String = ""
    var fileUrl: String = ""
    var fileType: String = ""
    var fileHash: String = ""
    var fileMime: String = ""
    /**
     * Computed once, on first access, so resourceGuid and fileHash must already be set; changing
     * them later does not move the path. Reading it also creates the directory.
     */
    val filePath: String by lazy {
        getDownloadPah()
    }

    private val _isDownloaded = MutableLiveData<Boolean>(false)

    private val _isDownloading = MutableLiveData<Boolean>(false)

    private val _downloadProgress = MutableLiveData<Int>(0)

    /**
     * Uses value rather than postValue, so this must be called on the main thread. The "auth"
     * header carries the current account's token.
     */
    fun downloadFile() {
        _isDownloading.value = true
        _downloadProgress.value = 0
        Timber.i("文件下载 url：${fileUrl}，文件保存路径：${filePath}")
        val request = Request.Builder().header("auth", Global.accountManager().account.authToken)
            .url(fileUrl).build()
        viewModelScope.launch(Dispatchers.IO) {
            val call = HttpRequest.getInstance().httpClient.newCall(request)
            val response = try {
                call.execute()
            } catch (e: IOException) {
                Timber.e("下载 $fileName 失败: ${e.message}")
                null
            }
            if (response?.isSuccessful == true) {
                // Passes the launching scope so the copy loop stops when viewModelScope is
                // cancelled.
                saveFile(this, response)
            } else {
                withContext(Dispatchers.Main) {
                    _isDownloading.value = false
                    ToastUtils.showToast(R.string.yx_download_failed)
                }
            }
        }
    }

    /**
     * Produces <user path>/<resourceGuid>/<fileHash>, creating the directory only when it is not
     * already one.
     */
    fun getDownloadPah(): String {
        val dirPath = "${EverConnectionFileUtil.getUserPath()}/$resourceGuid"
        val file = File(dirPath)
        if (!file.isDirectory) {
            file.mkdirs()
        }
        return "$dirPath/${fileHash}"
    }


    val downloadProgress: LiveData<Int>
        get() = _downloadProgress

    /**
     * Any fileType not listed falls back to the generic icon.
     */
    val fileTypeIconResId: Int
        get() = when (fileType) {
            "excel" -> R.drawable.ic_file_excel
            "pdf" -> R.drawable.ic_file_pdf
            "ppt" -> R.drawable.ic_file_ppt
            "video" -> R.drawable.ic_file_video
            "work" -> R.drawable.ic_file_word
            else -> R.drawable.ic_file_other
        }

    /**
     * Units are powers of 1024, for example 1536 gives 1536/1024 = "1.5KB", and 500 gives
     * "500.0B".
     */
    val formatFileSize: String
        get() {
            val KB = 1024f
            val MB = KB * KB
            val GB = MB * KB
            return when {
                fileSize < KB -> {
                    String.format("%.1f", fileSize.toFloat()) + "B"
                }
                fileSize < MB -> {
                    String.format("%.1f", fileSize / KB) + "KB"
                }
                fileSize < GB -> {
                    String.format("%.1f", fileSize / MB) + "M"
                }
                else -> {
                    String.format("%.1f", fileSize / GB) + "G"
                }
            }
        }

    // Marks the file as downloaded when a complete local copy exists, otherwise removes any partial file.
    fun init() {
        val file = File(filePath)
        // Any length mismatch counts as a partial copy.
        if (file.exists() && fileSize == file.length()) {
            _isDownloaded.value = true
        } else {
            file.delete()
        }
    }

    val isDownloaded: LiveData<Boolean>
        get() = _isDownloaded

    val isDownloading: LiveData<Boolean>
        get() = _isDownloading

    suspend fun saveFile(
        scope: CoroutineScope,
        response: Response
    ) {
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = response.body()!!.byteStream()
            outputStream = FileOutputStream(File(filePath))
            val buff = ByteArray(1024 * 8)
            var len = 0
            var downloadSize: Long = 0
            // Ends when read returns -1 at end of stream or when the scope is no longer active. A
            // stopped loop leaves downloadSize short, so the size check fails and the file is
            // deleted.
            while (inputStream.read(buff).also { len = it } >= 0 && scope.isActive) {
                outputStream.write(buff, 0, len)
                downloadSize += len
                // postValue because this runs on an IO thread; 8192 of 16384 bytes posts 50.
                _downloadProgress.postValue(((100 * downloadSize) / fileSize).toInt())
            }
            outputStream.flush()
            // Rejects bodies that are shorter or longer than the expected fileSize.
            if (downloadSize != fileSize) {
                throw Exception("download filed: downloadSize != fileSize, downloadSize: $downloadSize, fileSize: $fileSize")
            }
            _isDownloaded.postValue(true)
            Timber.i("下载 $fileName 成功")
        } catch (e: Throwable) {
            Timber.e("下载 $fileName 失败: ${e.message}")
            File(filePath).delete()
            withContext(Dispatchers.Main) {
                ToastUtils.showToast(R.string.yx_download_failed)
            }
        }
        // Cleared on both success and failure. Each stream is then closed in its own try, so a
        // failing close does not skip the other.
        _isDownloading.postValue(false)
        try {
            inputStream?.close()
        } catch (e: Throwable) {
            // Ignored
        }
        try {
            outputStream?.close()
        } catch (e: Throwable) {
            // Ignored
        }
    }
}
