// Stand-in for Radaee PDF's Document (not served): opens PDFs with android.graphics.pdf.PdfRenderer.
package com.radaee.pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Open* return 0 on success, -1 when a password is needed (not supported here), -10 when the file can't be read. */
public class Document {
    PdfRenderer renderer;
    private File tempFile;

    public int Open(String path, String password) {
        Close();
        // The password is never used, so an encrypted PDF always gives -1 here, whereas Radaee
        // opens it when the right password is given.
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
            return 0;
        } catch (SecurityException e) {
            return -1;
        } catch (IOException e) {
            return -10;
        }
    }

    public int OpenMem(byte[] data, String password) {
        Close();
        try {
            tempFile = File.createTempFile("radaee", ".pdf");
            try (OutputStream out = new FileOutputStream(tempFile)) {
                out.write(data);
            }
            return Open(tempFile.getAbsolutePath(), password);
        } catch (IOException e) {
            return -10;
        }
    }

    public int GetPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public Page GetPage(int pageno) {
        return renderer == null ? null : new Page(this, pageno);
    }

    /** The page width in points. */
    public float GetPageWidth(int pageno) {
        return pageSize(pageno)[0];
    }

    public float GetPageHeight(int pageno) {
        return pageSize(pageno)[1];
    }

    private float[] pageSize(int pageno) {
        if (renderer == null) {
            return new float[] {0, 0};
        }
        synchronized (renderer) {
            PdfRenderer.Page page = renderer.openPage(pageno);
            try {
                return new float[] {page.getWidth(), page.getHeight()};
            } finally {
                page.close();
            }
        }
    }

    public void Close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }
}
