package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.itextpdf.text.pdf.PRIndirectReference;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

/**
 * Class that handles the extraction of the Dom document in from a Pdf document
 *
 */
public class SkitchDomPdfExtractor {

    /**
     * Copy buffer size. Reads never ask for more than this.
     */
    public static final int NUM_BYTES_TO_READ = 4096;
    public static final int EOF = -1;


    /**
     * Method that extracts the Dom document from the input file and writes the
     * non-dom part of the file to the destination file.
     *
     * @param filePath        the file that contains the pdf
     * @param destinationFile the file to write the non-dom part of the pdf document to
     *
     * @return the extraction holding the dom document and the original file length.
     *
     * @throws IOException
     * @throws NotSkitchPdfException throws a NotSkitchPdfException if the PDF document that is opened
     *                               is not a skitch PDF document.
     */
    public PdfDomExtraction getDomExtractionFromPdf(File filePath, File destinationFile) throws IOException, NotSkitchPdfException {

        PdfReader pdfReader = new PdfReader(new RandomAccessFileOrArray(filePath.getAbsolutePath()), new String("").getBytes());

        PdfDomExtraction extraction = null;

        try {
            PdfDictionary pdfCatalog = pdfReader.getCatalog();

            // A missing catalog key is reported as NotSkitchPdfException.
            PRIndirectReference skitchRef = (PRIndirectReference) pdfCatalog.get(new PdfName(SkitchDomPdfEmbedder.SKITCH_DICTIONARY_IREF));

            if (skitchRef == null) {
                throw new NotSkitchPdfException();
            }

            PdfDictionary dict = (PdfDictionary) pdfReader.getPdfObject(skitchRef.getNumber());


            PdfNumber originalFileSizeNumber = (PdfNumber) dict.get(new PdfName(SkitchDomPdfEmbedder.ORIGINAL_FILE_SIZE_KEY));

            PRIndirectReference domDoctumentRef = (PRIndirectReference) dict.get(new PdfName(SkitchDomPdfEmbedder.DOM_DOC_KEY));

            PRStream domStream = (PRStream) pdfReader.getPdfObject(domDoctumentRef.getNumber());

            if (originalFileSizeNumber == null || domStream == null) {
                throw new NotSkitchPdfException();
            }

            // getStreamBytes returns the decoded stream content, with any filters removed.
            byte[] streamBytes = PdfReader.getStreamBytes(domStream);
            // Decodes with the platform default charset, matching the encoding used by the
            // embedder.
            String domDocument = new String(streamBytes);

            // create the extraction from the serialized document
            StringReader stringReader = new StringReader(domDocument);

            SkitchMultipageDomDocument doc = new SkitchDomDocumentParser().parserMutlipageDocument(stringReader);

            extraction = new PdfDomExtraction(originalFileSizeNumber.intValue(), doc);

        } finally {
            // always close the reader
            pdfReader.close();
        }

        // write the input file back out to the destination file
        writeOrigPdfBackOut(filePath, destinationFile, extraction.getOriginalFileLength());

        return extraction;
    }

    /**
     * Copies the first originalFileLength bytes of the source, which is the file length recorded
     * when the DOM was embedded.
     */
    public final void writeOrigPdfBackOut(File filePath, File destinationFile, int originalFileLength) throws IOException {
        InputStream in = new FileInputStream(filePath);
        OutputStream out = new FileOutputStream(destinationFile);

        try {
            byte[] buf = new byte[NUM_BYTES_TO_READ];

            int numBytesRemainingToRead = originalFileLength;

            while (numBytesRemainingToRead > 0) {
                // Each read is capped by the bytes still wanted: 10000 bytes are read as 4096,
                // 4096 and 1808.
                int bytesRead = in.read(buf, 0, Math.min(numBytesRemainingToRead, NUM_BYTES_TO_READ));

                // A source shorter than originalFileLength is copied only up to its end.
                if (bytesRead == EOF) {
                    // end of file reached before the original length was copied, stop the loop
                    break;
                }

                numBytesRemainingToRead -= bytesRead;

                out.write(buf, 0, bytesRead);
            }

            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

}
