/*
 * Writes ENML text to a new temp file on the io scheduler and delivers the file's Uri through a
 * Single.
 */
package com.evernote.util

import android.net.Uri
import com.evernote.ui.helper.Utils
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.BufferedWriter
import java.io.FileWriter
import java.io.IOException

object EnmlUtils {
    fun saveEnmlContentToTempFile(content: String): Single<Uri> {
        return Single.create<Uri> {
            // Name is temp_ followed by the current millisecond count.
            val filename = "temp_" + System.currentTimeMillis() + ".enml"
            // A null file from createNewFile ends the Single with an IOException before any write.
            val enmlFile = Utils.createNewFile(filename, false) ?: return@create it.onError(IOException("enmlFile is null"))
            try {
                // use closes the writer even when append throws; any write error reaches onError
                // instead of onSuccess.
                BufferedWriter(FileWriter(enmlFile)).use {
                    it.append(content)
                }
                it.onSuccess(Uri.fromFile(enmlFile))
            } catch (t: Throwable) {
                it.onError(t)
            }
        }
                .subscribeOn(Schedulers.io())
    }
}
