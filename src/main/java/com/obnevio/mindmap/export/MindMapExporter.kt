/*
 * Exports the mind map open in the rich-text editor as a PNG in the shared Pictures folder, once
 * storage permission is held. Two concurrent coroutines ask the editor's bridge for the rendered
 * image and for the root node's text, each through a callback wrapped as a suspending call. Both
 * results are awaited, then saveImg writes the bytes under the root text as the file name and asks
 * the media scanner to index it. A toast reports the result, and any error on the way, including a
 * timeout, gives the failure toast.
 */
package com.obnevio.mindmap.export

import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Base64
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.ToastUtils
import com.obnevio.audiotranscribe.functional.Either
import com.obnevio.audiotranscribe.functional.getOrElse
import com.obnevio.everconnection.R
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

internal object MindMapExporter {

    /**
     * Returns at once; the work runs in a GlobalScope coroutine, so it is not tied to any screen's
     * lifetime.
     */
    fun exportAsImage(ce: RichTextComposerCe) {
        if (Timber.isLoggable(3, null)) {
            Timber.rawLog(3, null, null, "mindmap export as image")
        }

        // This call does not wait for the user's answer to the request, so the export only runs on
        // a later call once permission is granted.
        if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE)
            return
        }

        // Read once and shared by both queries; when it is null each query yields null, which
        // later fails the export.
        val bridge = ce.mBridge
        GlobalScope.launch {
            // Yields the decoded bytes, or null: any throwable from the query or decoding is
            // wrapped in Left, and getOrElse is given null as the fallback.
            val imageData = async {
                val either: Either<Throwable, ByteArray> = try {
                    val value = if (bridge == null) {
                        null
                    } else {
                        val exportAsImageCommand = CeJavascriptCommand
                            .CeCommand.MIND_MAP_EXPORT_AS_IMAGE
                        val exportAsImageCommandBuilder = CeJavascriptCommand
                            .Builder(exportAsImageCommand)

                        withContext(Dispatchers.IO) {
                            // The editor may never answer, so give up after one second
                            withTimeoutOrNull(1000L) {
                                // Turns the callback-style queryCommandValue into a suspending
                                // call that the editor's reply string resumes.
                                suspendCancellableCoroutine<String?> { continuation ->
                                    bridge.queryCommandValue(
                                        exportAsImageCommandBuilder,
                                        false
                                    ) {
                                        if (Timber.isLoggable(3, null)) {
                                            Timber.rawLog(
                                                3, null, null,
                                                "queryCommandValue $exportAsImageCommand - $it"
                                            )
                                        }
                                        // If the timeout has already cancelled the continuation,
                                        // this late resume is ignored.
                                        continuation.resume(it)
                                    }
                                }
                            }
                        }
                    }
                    // The editor answers with a data URL, so "data:image/png;base64,<payload>"
                    // becomes "<payload>" before decoding.
                    Either.Right(
                        Base64.decode(
                            value?.replace("data:image/png;base64,", ""),
                            Base64.DEFAULT
                        )
                    )
                } catch (e: Throwable) {
                    Either.Left(e)
                }
                either.getOrElse(null)
            }

            val name = async {
                val either: Either<Throwable, String> = try {
                    val value = if (bridge == null) {
                        null
                    } else {
                        val rootNodeTextCommand = CeJavascriptCommand
                            .CeCommand.MIND_MAP_ROOT_NODE_TEXT
                        val rootNodeTextCommandBuilder = CeJavascriptCommand.Builder(rootNodeTextCommand)

                        withContext(Dispatchers.IO) {
                            // The editor may never answer, so give up after one second
                            withTimeoutOrNull(1000L) {
                                suspendCancellableCoroutine<String?> { continuation ->
                                    bridge.queryCommandValue(rootNodeTextCommandBuilder, false) {
                                        if (Timber.isLoggable(3, null)) {
                                            Timber.rawLog(
                                                3, null, null,
                                                "queryCommandValue $rootNodeTextCommand - $it"
                                            )
                                        }
                                        continuation.resume(it)
                                    }
                                }
                            }
                        }
                    }
                    // A null reply from a timeout or missing bridge throws here and lands in Left;
                    // an empty root text is replaced by a fixed fallback title.
                    Either.Right(value!!.ifEmpty { "无标题" })
                } catch (e: Throwable) {
                    Either.Left(e)
                }
                either.getOrElse(null)
            }

            val either: Either<Throwable, Unit> = try {
                // Both async blocks are already running, so awaiting in this order does not
                // serialize the queries; a null from either throws and leads to the failure toast.
                val title = name.await()!!
                val img = imageData.await()!!

                // check throws when saveImg reports Left, so a write error also reaches the catch
                // below.
                check(saveImg(title, img).isRight)
                Either.Right(Unit)
            } catch (e: Throwable) {
                Either.Left(e)
            }
            if (either is Either.Right) {
                ToastUtils.showToast(R.string.mindmap_image_saved)
            }
            if (either is Either.Left) {
                ToastUtils.showToast(R.string.mindmap_save_image_failed)
            }
        }
    }

    /**
     * Runs on the IO dispatcher and reports errors as Left instead of throwing.
     */
    suspend fun saveImg(name: String, imageData: ByteArray): Either<Throwable, Unit> {
        return withContext(Dispatchers.IO) {
            val either: Either<Throwable, Unit> = try {
                val context = Evernote.getEvernoteApplicationContext()
                val pictures = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                )
                // A root text of "Plan" becomes "Plan.png" before buildValidFatFilename processes
                // it.
                val fileName = "$name.png".run {
                    FileNameUtils.buildValidFatFilename(this)
                }
                val file = File(
                    pictures.absolutePath + "/" +
                            fileName
                ).run {
                    FileNameUtils.resolveDuplicateName(this)
                }

                file.createNewFile()
                file.writeBytes(imageData)

                // Let the media scanner pick up the new image so it shows in the gallery
                MediaScannerConnection.scanFile(
                    context, arrayOf(file.absolutePath), null
                ) { _, uri ->
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    // This callback runs after saveImg has already returned Right, so the scan's
                    // outcome does not change the toast.
                    mediaScanIntent.data = uri
                    context.sendBroadcast(mediaScanIntent)
                }
                Either.Right(Unit)
            } catch (e: Throwable) {
                Either.Left(e)
            }
            either
        }
    }
}
