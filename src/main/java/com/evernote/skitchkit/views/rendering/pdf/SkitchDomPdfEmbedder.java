package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStream;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Class that handles the embedding of the Dom document in to a Pdf document
 *
 */
public class SkitchDomPdfEmbedder {

    /**
     * The extractor looks up these names to recognise and read back an embedded document. Renaming
     * them breaks reading PDFs that were already written.
     */
    public static final String SKITCH_DICTIONARY_IREF = "XXSkitch";
    public static final String SKITCH_DICTIONARY = "SkitchInfo";
    public static final String ORIGINAL_FILE_SIZE_KEY = "OriginalPdfSize"; 
    public static final String DOM_DOC_KEY = "SkitchDom";


    /**
     * Method that embeds the Dom document in to the pdf held by the stamper.
     * 
     * @param domDocument the dom document to embed
     * @param writer the stamper to write to
     * 
     * @throws IOException
     * @throws InvalidParameterException  if writer is null
     */
    public void embedDomDocument(SkitchMultipageDomDocument domDocument, PdfStamper writer) throws IOException, InvalidParameterException {
        
        if (writer == null) {
            throw new InvalidParameterException("writer cannot be null");
        }

        PdfDictionary pdfCatalog = writer.getReader().getCatalog();
        
        PdfDictionary domDict = new PdfDictionary(new PdfName(SKITCH_DICTIONARY));
        // Length of the source file before anything is appended. The extractor copies this many
        // bytes to restore the plain PDF.
        PdfNumber originalPdfSize = new PdfNumber(writer.getReader().getFileLength());
        
        // Reserved first so the dictionary can point at the stream before the stream is written to
        // the body.
        PdfIndirectReference skitchDataReference = writer.getWriter().getPdfIndirectReference();
        
        PdfName domKey = new PdfName(DOM_DOC_KEY);

        // serialize the dom document into a string 
        String serializedDomDocument = new SkitchDocumentSerializer().serialize(domDocument);

        // create a pdf stream with the byte content of the skitch dom document
        PdfStream ds = new PdfStream(serializedDomDocument.getBytes());

        // at the Skitch dictionary, place a reference called "OriginalPdfSize"
        // which will be the size of the pdf document before any skitchdom
        // parts were written out.  place a reference to the skitch dom document
        // stream itself under the "SkitchDom" id
        domDict.put(new PdfName(ORIGINAL_FILE_SIZE_KEY), originalPdfSize );
        domDict.put(domKey, skitchDataReference);
        
        
        // place a reference in to the catalog dictionary to map to the skitch dictionary essentially
        // creating a reference which will identify the pdf as a skitch pdf
        PdfIndirectReference skitchInfoRef = writer.getWriter().getPdfIndirectReference();
        // The catalog is changed in place, then rewritten at its own reference so the new key
        // reaches the output.
        pdfCatalog.put(new PdfName(SKITCH_DICTIONARY_IREF), skitchInfoRef);

        // place the stream object and the skitch dictionary and the associated catalog dictionary
        // back to the document
        writer.getWriter().addToBody(ds, skitchDataReference);
        writer.getWriter().addToBody(domDict, skitchInfoRef);
        writer.getWriter().addToBody(pdfCatalog, pdfCatalog.getIndRef());
    }

}
