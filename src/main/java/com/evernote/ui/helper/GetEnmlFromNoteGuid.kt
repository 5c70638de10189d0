/*
 * Reads a note's ENML through FileHelper into a string in 1024-char chunks. If opening or reading
 * throws, it logs and returns an empty string.
 */
package com.evernote.ui.helper

import com.evernote.provider.FileHelper
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import timber.log.Timber

object GetEnmlFromNoteGuid {
    fun getEnml(fileHelper: FileHelper, noteGuid: String, isLinked: Boolean): String {
        var input: InputStream? = null
        var reader: BufferedReader? = null
        try {
            input = fileHelper.readNoteEnml(noteGuid, isLinked)
            reader = BufferedReader(InputStreamReader(input))
            val stringBuilder = StringBuilder()
            val buffer = CharArray(1024)
            var read = 0

            // Only the chars actually read are appended, so a short last chunk does not carry
            // leftover buffer contents.
            while (reader.read(buffer).also { read = it } != -1) {
                stringBuilder.append(buffer, 0, read)
            }

            return stringBuilder.toString()

        } catch (e: Exception) {
            Timber.e("GetEnmlFromNoteGuid get enml error")
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and stream it wraps.
            reader?.close()
        }
        return ""
    }
}
