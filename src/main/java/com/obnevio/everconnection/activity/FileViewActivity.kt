/*
 * Shows one attachment as a tappable card that either downloads the file or opens it in another
 * app. onCreate copies the intent extras into FileViewViewModel and calls its init before binding
 * views, so fileName and fileTypeIconResId are ready when initView reads them. Observers are
 * attached last. Download state comes back through three LiveData values: isDownloaded swaps the
 * icon and size text, isDownloading dims the card and shows the overlay, and downloadProgress
 * fills the overlay.
 */
package com.obnevio.everconnection.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.everconnection.BuildConfig
import com.obnevio.everconnection.R
import com.obnevio.everconnection.viewmodel.FileViewViewModel
import com.obnevio.everconnection.widget.ProgressView
import java.io.File

class FileViewActivity : EvernoteFragmentActivity() {
    /**
     * viewModels() scopes this to the activity so it outlives configuration changes. initData
     * still rewrites its fields on every onCreate.
     */
    private val viewModel: FileViewViewModel by viewModels()
    /**
     * These four views are assigned in initView, and any code touching them must run after it.
     */
    private lateinit var clFile: ConstraintLayout
    private lateinit var tvFileSize: TextView
    private lateinit var ivDownload: ImageView
    private lateinit var progressView: ProgressView

    companion object {
        const val EXTRA_RESOURCE_GUID = "resource_guid"
        const val EXTRA_FILE_NAME = "file_name"
        const val EXTRA_FILE_URL = "file_url"
        const val EXTRA_FILE_TYPE = "file_type"
        const val EXTRA_FILE_HASH = "file_hash"
        const val EXTRA_FILE_MIME = "file_mime"
        const val EXTRA_FILE_SIZE = "file_size"
    }

    /**
     * A missing string extra becomes an empty string and a missing size becomes 0, so the view
     * model never gets null. init() runs last so it sees every field.
     */
    fun initData() {
        viewModel.resourceGuid = intent.getStringExtra(EXTRA_RESOURCE_GUID) ?: ""
        viewModel.fileName = intent.getStringExtra(EXTRA_FILE_NAME) ?: ""
        viewModel.fileUrl = intent.getStringExtra(EXTRA_FILE_URL) ?: ""
        viewModel.fileType = intent.getStringExtra(EXTRA_FILE_TYPE) ?: ""
        viewModel.fileHash = intent.getStringExtra(EXTRA_FILE_HASH) ?: ""
        viewModel.fileMime = intent.getStringExtra(EXTRA_FILE_MIME) ?: ""
        viewModel.fileSize = intent.getLongExtra(EXTRA_FILE_SIZE, 0L)
        viewModel.init()
    }

    fun initObserver() {
        // Before download, the formatted size is wrapped in the yx_file_down string next to a
        // visible download icon. After download, the size is shown alone and the icon is hidden.
        viewModel.isDownloaded.observe(this) {
            ivDownload.visibility = if (it) {
                View.GONE
            } else {
                View.VISIBLE
            }
            if (it) {
                tvFileSize.text = viewModel.formatFileSize
            } else {
                tvFileSize.text = getString(R.string.yx_file_down, viewModel.formatFileSize)
            }
        }
        viewModel.isDownloading.observe(this) {
            if (it) {
                // The card is dimmed while the progress overlay is shown on top of it.
                clFile.alpha = 0.6f
                progressView.visibility = View.VISIBLE
            } else {
                clFile.alpha = 1f
                progressView.visibility = View.GONE
            }
        }
        viewModel.downloadProgress.observe(this) {
            // Values are drawn against the maximum of 100 set in initView.
            progressView.currentProgress = it
        }
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_file_name).text = viewModel.fileName
        findViewById<ImageView>(R.id.iv_file_type).setImageResource(viewModel.fileTypeIconResId)
        findViewById<View>(R.id.iv_back).setOnClickListener {
            finish()
        }
        clFile = findViewById(R.id.cl_file)
        tvFileSize = findViewById(R.id.tv_file_size)
        ivDownload = findViewById(R.id.iv_download)
        progressView = findViewById(R.id.progress_view)
        // With a maximum of 100, the progress is a percentage. It starts at 0 so the overlay
        // begins empty.
        progressView.setMaxProgress(100)
        progressView.setProgressColor(Color.parseColor("#56333333"))
        progressView.currentProgress = 0
        clFile.setOnClickListener {
            // Comparing with true treats a LiveData with no value yet (null) as not downloaded, so
            // a tap then starts a download.
            if (viewModel.isDownloaded.value == true) {
                openFile()
            } else {
                viewModel.downloadFile()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initView()
        initObserver()
    }

    /**
     * From Android N on, the file is shared through FileProvider with the application ID as its
     * authority, which must match the provider declared in the manifest. Older versions pass a
     * plain file URI. The read grant lets the receiving app open the content URI. If no app
     * handles the type, startActivity throws ActivityNotFoundException.
     */
    fun openFile() {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val file = File(viewModel.filePath)
        val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(applicationContext, BuildConfig.APPLICATION_ID, file)
        } else {
            Uri.fromFile(file)
        }
        intent.setDataAndType(contentUri, viewModel.fileMime)
        startActivity(intent)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_file_view
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}
