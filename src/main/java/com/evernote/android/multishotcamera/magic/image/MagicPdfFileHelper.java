/*
 * Owns a "pdf" subfolder of the folder it is given. It builds the output file from a localized
 * title that contains today's date, and deleteFile removes the whole subfolder, only logging any
 * failure.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.plurals.PlurrComponent;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class MagicPdfFileHelper {

    private final File mDir;

    public MagicPdfFileHelper(File dir) {
        mDir = new File(dir, "pdf");
    }

    /**
     * Delete the PDF files
     */
    public void deleteFile() {
        try {
            FileUtils.delete(mDir);
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * @param context A context
     * @return final PDF file
     */
    public File getPdfFile(@NonNull Context context) {
        // Slashes in the locale's date format are replaced with dashes so the date cannot act as a
        // path separator in the file name.
        String currentDate = DateFormat.getDateFormat(context).format(new Date()).replace('/', '-');
        String title = Components.INSTANCE.find(context, PlurrComponent.class)
            .plurr().format(R.string.amsc_default_pdf_title, "DATE", currentDate);
        // Only builds a path; neither the file nor the pdf folder is created here.
        return new File(mDir, title + ".pdf");
    }
}
