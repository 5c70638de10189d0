package com.evernote.pdf;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * This interface is meant to allow access to a variety of PDF libraries.  The goal here is to abstract the process
 * of parsing the PDF from the libraries that can parse the PDF.  The library will extract the attributes of a PDF
 * document such as the page properties and will return the results to the caller.
 *
 * Try to keep the implementations of this interface as threadsafe as possible.
 */
public interface PDFInfoExtractor {
    /**
     * This method will parse a file and return an array of page attributes.
     *
     * @param file The file of the PDF that needs to be parsed.
     * @throws IOException If the PDF file cannot be read.
     * @return This method should return null if the file does not have any pages or if the PDF file is not valid.
     * This method should return a list of PDFAttributes where each entry is one page.
     */
    public List<PDFAttributes> getPdfInfo(File file) throws IOException;
}
