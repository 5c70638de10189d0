/*
 * Writes a page object to a file as InkML XML and reads it back with a SAX parser, either on the
 * calling thread or on a new thread started for each save. A page queued for a background save
 * stays in _pagesOnSave from the moment it is queued until its thread has written the file.
 * loadPageFromMetafile returns that in-memory page instead of parsing the file, so a load during a
 * background save gets the live object. Write failures reach the ink control's exception callback,
 * and an optional listener receives a boolean result.
 */
package com.evernote.eninkcontrol.store;

import android.util.Xml;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.model.PageObject;
import com.evernote.eninkcontrol.pageview.ViewedPage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class PageMetadataService {
    public static final String TAG = "PageMetadataService";
    public static final boolean DEBUG = false;
    public final static int FORMAT_BPLIST = 1;
    public final static int FORMAT_JSON = 2;
    public final static int FORMAT_INKML = 3;

    /**
     * Fixed to InkML, and the save path only ever calls encodeToInkML, so the BPLIST and JSON
     * constants are not acted on here.
     */
    public static final int METADATA_FORMAT = FORMAT_INKML;
    public StoreController _store = null;
    /**
     * Guarded by this object's monitor: savePageMetafileAsynch adds to it and onPageSavedAsynch
     * removes from it after the write.
     */
    public ArrayList<ViewedPage> _pagesOnSave = new ArrayList<ViewedPage>();


    public PageMetadataService(StoreController store) {
        _store = store;
    }

    /**
     * Plain concatenation with no separator, for example noteKey "n1" and pageName "p2" give
     * "n1p2".
     */
    public static String getCompoundName(String noteKey, String pageName) {
        return noteKey + pageName;
    }

    /**
     * Checks pages being saved first, matching on notebook id and page name, and otherwise parses
     * the file. Returns null if the file is null or absent, or if parsing throws, in which case
     * the exception is reported.
     */
    public PageObject loadPageFromMetafile(long padId, String pageName, File file) {
        PageObject fromMetaData = null;

        synchronized (this) {
            for (ViewedPage onSave : _pagesOnSave) {
                if (onSave._notebookId == padId && pageName.equals(onSave._page.getPageName())) {
                    return onSave._page;
                }
            }
        }

        if (file != null && file.exists()) {
            System.nanoTime();
            // Sibling file in the metafile's directory, named from the fixed prefix plus the page
            // name, handed to createPageObject with the stream.
            File pageFile = new File(file.getParentFile(), "penkit_yx_to_penkit_file_" + pageName);
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                InputStream pageInputStream = new BufferedInputStream(new FileInputStream(file), 16 * 1024);

                fromMetaData = PageObject.createPageObject(reader, pageInputStream, pageFile);

                pageInputStream.close();
            }
            catch (Exception e) {
                _store._inkControl.onInkControlException(new ENInkException("Failed to read page : "+file.getAbsolutePath(), false, e));
            }
        }

        return fromMetaData;
    }

    /**
     * Called by SaveThread once the file is written, so later loads of this page parse the file
     * again.
     */
    public synchronized void onPageSavedAsynch(ViewedPage page) {
        _pagesOnSave.remove(page);
    }
    public void savePageMetafile(ViewedPage page, File file, boolean syncMetafile, IPageSaveListener listener) {

        if (syncMetafile) {
            savePageMetafileSynch(page, file, listener);
        }
        else {
            savePageMetafileAsynch(page, file, listener);
        }

    }

    /**
     * The page is listed before the thread starts, so a load issued right after this call already
     * finds it.
     */
    public synchronized void savePageMetafileAsynch(ViewedPage page, File file, IPageSaveListener listener) {
        _pagesOnSave.add(page);

        new SaveThread(this, page, file, listener);
    }

    /**
     * The page write lock covers only the encoding. The listener is called after unlocking, on
     * whichever thread ran this method.
     */
    public final void savePageMetafileSynch(ViewedPage page, File file, IPageSaveListener listener) {
        boolean bres = true;

        page.lockPageForWriting();
        try {
            bres = savePageMetafileSynchNoLock(page._page, file);
        }
        finally {
            page.unlockPageAfterWriting();
        }

        if (listener != null) {
            listener.onMetadataSaveComplete(bres);
        }

    }

    /**
     * Returns false if opening, encoding or flushing throws. A failure only while closing is still
     * logged and reported, but leaves the result true.
     */
    public boolean savePageMetafileSynchNoLock(PageObject page, File file) {
        boolean bRet = true;
        Exception error = null;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file), 16 * 1024);
            try{
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(new OutputStreamWriter(out));
                // Declares UTF-8 and standalone="yes" in the XML prolog.
                serializer.startDocument("UTF-8", true);

                page.encodeToInkML(serializer);

                serializer.endDocument();
                out.flush();
            }
            catch (Throwable t) {
                // Closes the stream before rethrowing so the file handle is released. The outer
                // catch then marks the save as failed.
                out.close();
                throw t;
            }
        }
        catch (Exception ex) {
            bRet = false;
            error = ex;
        }

        // a failure while closing after a successful write is reported but keeps the result
        if (error == null) {
            try {
                out.close();
            }
            catch (Exception ex) {
                error = ex;
            }
        }

        if (error != null) {
            Logger.v("============= saveNotebookPage(): pageName:" +  page.getPageName() + " exception:", error);
            _store._inkControl.onInkControlException(new ENInkException("saveNotebookPage(): pageName:" +  page.getPageName() + " exception:", false, error));
        }

        return bRet;
    }

    public interface IPageSaveListener {

        public void onMetadataSaveComplete(boolean success);
    }

    /**
     * The constructor starts the thread itself, so creating the object is all it takes to run the
     * save.
     */
    public class SaveThread extends Thread {


        public ViewedPage _page = null;
        public File _file = null;
        public PageMetadataService _service = null;
        public IPageSaveListener _listener;

        public SaveThread(PageMetadataService metadataService, ViewedPage page, File file, IPageSaveListener listener) {
            super();

            _page = page;
            _file = file;
            _service = metadataService;
            _listener = listener;
            this.start();
        }

        public void run() {

            // The page stays write-locked until it has also been removed from _pagesOnSave.
            _page.lockPageForWriting();
            try {
                savePageMetafileSynch(_page, _file, _listener);
                _service.onPageSavedAsynch(_page);
            }
            finally {
                _page.unlockPageAfterWriting();
            }


        }


    }
    ;

}
