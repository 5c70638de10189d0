/*
 * Turns Skitch JSON read from a Reader into a DOM. Both entry points build a Gson instance in
 * which SkitchDomNodeAdapter chooses the concrete node class and the shape deserializers fill in
 * arrows, rectangles, ellipses and lines. After reading, label text nodes are merged into the
 * stamps they label. The multi-page path also registers an instance creator for the
 * SkitchDomDocument interface, merges labels on every page, and then builds the page index.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomDocumentImpl;
import com.evernote.skitchkit.models.SkitchDomEllipseImpl;
import com.evernote.skitchkit.models.SkitchDomLineImpl;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.SkitchDomRectangleImpl;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchMultiPageDomDocumentImpl;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.SkitchTextLayerNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkitchDomDocumentParser {

    public SkitchDomDocument parse(Reader r) {
        // This instance is replaced by the result of fromJson below.
        SkitchDomDocument doc = new SkitchDomDocumentImpl();

        // Each adapter is registered for its exact type. The node adapter therefore runs only
        // where the declared type is SkitchDomNode, and all other classes fall back to Gson
        // reflection.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(SkitchDomNode.class, new SkitchDomNodeAdapter())
                .registerTypeAdapter(SkitchDomArrowImpl.class, new SkitchDomArrowParser())
                .registerTypeAdapter(SkitchDomRectangleImpl.class,
                        new SkitchDomRectangleParser())
                .registerTypeAdapter(SkitchDomEllipseImpl.class,
                        new SkitchDomEllipseParser())
                .registerTypeAdapter(SkitchDomLineImpl.class,
                        new SkitchDomLineParser())
                .create();

        doc = gson.fromJson(r, SkitchDomDocumentImpl.class);

        parseMergeLabels(doc);

        return doc;
    }

    /**
     * Works on the text layer only. For each text node with LABEL_TEXT style, it finds the sibling
     * whose guid equals the node's labelParent, copies the label's text into that sibling and
     * removes the label node. A CopyOnWriteArrayList iterates over a snapshot, so removing items
     * inside the loop does not throw.
     */
    public void parseMergeLabels(SkitchDomDocument doc) {

        SkitchDomNodeImpl textLayerNode = doc.getTextLayer();
        if (textLayerNode == null) {
            return;
        }

        CopyOnWriteArrayList<SkitchDomNode> children = textLayerNode.getChildren();

        SkitchDomNode key = null;
        SkitchDomNode stamp = null;

        for (SkitchDomNode skitchDomNode : children) {
            if (skitchDomNode instanceof SkitchDomText) {

                SkitchDomText textNode = (SkitchDomText) skitchDomNode;
                if (textNode.getTextStyle() != null && textNode.getTextStyle() == SkitchDomText.TextStyle.LABEL_TEXT) {

                    String labelParentGuid = textNode.getLabelParent();

                    key = skitchDomNode;
                    stamp = new SkitchDomStampImpl();
                    stamp.setGuid(labelParentGuid);

                    // The sibling is found with indexOf, comparing by equals against a probe stamp
                    // that carries only the guid. If no sibling matches, indexOf returns -1 and
                    // get throws. The node that is found must implement SkitchTextLayerNode, or
                    // the cast below throws.
                    SkitchDomNode parentNode = children.get(children.indexOf(stamp));

                    //Ok at this point, we've found a stamp that has a label associated with it, merge the labels text into the stamp
                    ((SkitchTextLayerNode) parentNode).setText(((SkitchDomText) key).getText());
                    //Remove the text layer items as it's no longer needed
                    children.remove(key);
                }
            }
        }
    }

    public SkitchMultipageDomDocument parserMutlipageDocument(Reader r) {

        SkitchMultiPageDomDocumentImpl doc = new SkitchMultiPageDomDocumentImpl();

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(SkitchDomNode.class, new SkitchDomNodeAdapter())
                .registerTypeAdapter(SkitchDomArrowImpl.class, new SkitchDomArrowParser())
                .registerTypeAdapter(SkitchDomRectangleImpl.class,
                        new SkitchDomRectangleParser())
                .registerTypeAdapter(SkitchDomEllipseImpl.class,
                        new SkitchDomEllipseParser())
                .registerTypeAdapter(SkitchDomLineImpl.class,
                        new SkitchDomLineParser())
                .registerTypeAdapter(SkitchDomDocument.class,
                        new SktichDomDocumentInstanceCreator())
                .create();

        doc = gson.fromJson(r, SkitchMultiPageDomDocumentImpl.class);

        CopyOnWriteArrayList<SkitchDomNode> children = doc.getChildren();
        for (SkitchDomNode node : children) {
            // Every top-level child is cast to SkitchDomDocument. A child of any other node type
            // makes this throw a ClassCastException.
            SkitchDomDocument pageDoc = (SkitchDomDocument) node;
            parseMergeLabels(pageDoc);
        }

        // Gson sets fields by reflection instead of calling setChildren, so the page index is
        // built explicitly here, after the labels have been merged.
        doc.indexChildren();

        return doc;

    }

}
