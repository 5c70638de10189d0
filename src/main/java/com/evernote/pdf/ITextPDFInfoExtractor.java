package com.evernote.pdf;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class will retrieve the page attributes of an itext PDF file
 */
public class ITextPDFInfoExtractor implements PDFInfoExtractor {
    /**
     * The file attributes, cached per file.  Each entry holds one PDFAttributes per page.
     */
    public Map<File, List<PDFAttributes>> mFileAttributes = new HashMap<>();

    /**
     * This method will return the attributes of a PDF file based on the file.  This method will open and read the PDF file
     * and will determine the following:
     *
     * <ol>
     * <li>The page sizes</li>
     * <li>The size of the crop box</li>
     * <li>The number of pages</li>
     * <li>The rotation of each page</li>
     * </ol>
     *
     * @param file The file of the PDF that needs to be parsed.
     * @throws IOException If the PDF file cannot be read.
     * @return Will return null if the file is null or does not have any pages.  Will return
     * a list of PDFAttributes where each entry is one page.
     */
    @Override
    public List<PDFAttributes> getPdfInfo(File file) throws IOException {
        if (file == null) {
            return null;
        }

        // The lock covers only map access. Two threads can parse the same file at once, and the
        // later put replaces the earlier list.
        synchronized (mFileAttributes) {
            // Entries are never removed, so a file that changes on disk keeps returning its first
            // result.
            if (mFileAttributes.containsKey(file)) {
                return mFileAttributes.get(file);
            }
        }

        PdfReader reader = new PdfReader((file.getAbsolutePath()), new String("").getBytes());

        // Reject empty file
        if (reader.getNumberOfPages() < 1) {
            // Empty documents are not cached, so each call reopens them.
            reader.close();
            return null;
        }

        List<PDFAttributes> list = new ArrayList<>();

        PdfRectangleConverter converter = new PdfRectangleConverter();

        // For each page, gather information about the PDF page
        for (int pageNumber = 1; pageNumber <= reader.getNumberOfPages(); pageNumber++) {
            PDFAttributes attr = new PDFAttributes();
            attr.setMediaBox(converter.convertPdfRectangleToRectF(reader.getPageSize(pageNumber)));
            attr.setCropBox(converter.convertPdfRectangleToRectF(reader.getCropBox(pageNumber)));

            attr.setRotation(reader.getPageRotation(pageNumber));
            attr.setPageNumber(pageNumber);
            list.add(attr);
        }

        // Later cache hits return this same list instance to every caller.
        synchronized (mFileAttributes) {
            mFileAttributes.put(file, list);
        }

        // Close the file!
        reader.close();

        return list;
    }
}
