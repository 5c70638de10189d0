/*
 * Builds a 640 by 480 markup page with one red line and one accept stamp, then puts it through
 * operations and JSON. The erase operation clears the markup, and unapply must restore one child
 * in each layer. The serializer's output is parsed back and compared field by field, including the
 * stamp that is merged with its label. Other tests cover an empty multi-page document, text
 * direction from characters, and a corner radius scaled from screen to page units.
 */
package com.evernote.skitchkit.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evernote.skitchkit.definitions.SkitchColor;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;
import com.evernote.skitchkit.operations.SkitchAddRoundedRectangleOperation;
import com.evernote.skitchkit.operations.SkitchEraseMarkupOperation;
import com.evernote.skitchkit.stamps.vectors.VectorAcceptStamp;
import com.evernote.skitchkit.views.active.RoundedRectangleBoundDrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.util.Map;

/**
 * A markup page: built, marked up and erased by operations and restored by undo; written as JSON and read
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkitchDomDocumentTest {

    /**
     * The line lands in the annotation layer and the stamp in the text layer, as the counts in the
     * erase test show.
     */
    private static SkitchDomDocument page() {
        SkitchDomDocument doc = new SkitchDomDocumentImpl(640, 480);

        SkitchDomLineImpl line = new SkitchDomLineImpl();
        line.setStartPoint(new SkitchDomPoint(10, 20));
        line.setEndPoint(new SkitchDomPoint(110, 220));
        // The path string and the two end points describe the same segment, from (10, 20) to (110,
        // 220).
        line.setPath("M 10 20 L 110 220");
        line.setLineWidth(4);
        line.setStrokeColor(new SkitchDomColor(SkitchColor.RED));
        doc.add(line);

        VectorAcceptStamp stamp = new VectorAcceptStamp();
        stamp.setFrame(new SkitchDomRect(50, 60, 100, 100));
        stamp.setTailAngleInDegrees(90);
        stamp.setText("looks good");
        doc.add(stamp);
        return doc;
    }

    @Test
    public void eraseOperationIsUndone() {
        SkitchDomDocument doc = page();
        assertEquals(1, doc.getAnnotationLayer().getChildren().size());
        assertEquals(1, doc.getTextLayer().getChildren().size());

        SkitchEraseMarkupOperation erase = new SkitchEraseMarkupOperation(doc);
        // apply removes all markup, so the page reports no annotations.
        erase.apply();
        assertFalse(doc.containsAnnotations());

        // unapply must put back a child in each layer, not just enough for containsAnnotations to
        // turn true.
        erase.unapply();
        assertTrue(doc.containsAnnotations());
        assertEquals(1, doc.getAnnotationLayer().getChildren().size());
        assertEquals(1, doc.getTextLayer().getChildren().size());
    }

    @Test
    public void documentIsWrittenAndReadBack() {
        SkitchDomDocument doc = page();
        // Kept from the source page so that its guid and label guid can be checked after writing.
        SkitchDomStamp stamp = (SkitchDomStamp) doc.getTextLayer().getChildren().get(0);

        String json = new SkitchDocumentSerializer().serialize(doc);
        // the label guid is set only while writing
        assertEquals(null, stamp.getLabelGuid());

        SkitchDomDocument read = new SkitchDomDocumentParser().parse(new StringReader(json));

        assertEquals(640f, read.getFrame().getWidth(), 0f);
        // No background was ever set on the page, so the parsed page reports an empty one.
        assertTrue(read.hasEmptyBackground());

        SkitchDomLine line = (SkitchDomLine) read.getAnnotationLayer().getChildren().get(0);
        assertEquals(110f, line.getEndPoint().getX(), 0f);
        assertEquals(4f, line.getLineWidth(), 0f);
        // The color comes back from SkitchDomColor as the SkitchColor constant.
        assertEquals(SkitchColor.RED, line.getColor());

        // the label text node is merged back into its stamp and removed
        assertEquals(1, read.getTextLayer().getChildren().size());
        SkitchDomStamp readStamp = (SkitchDomStamp) read.getTextLayer().getChildren().get(0);
        assertEquals(stamp.getGuid(), readStamp.getGuid());
        // A VectorAcceptStamp is read back as a plain stamp carrying this stamp name.
        assertEquals("com.evernote.skitch.approved", readStamp.getStampName());
        assertEquals("looks good", readStamp.getText());
        // The angle comes back boxed, so it is compared with Integer.valueOf(90).
        assertEquals(Integer.valueOf(90), readStamp.getTailAngleInDegrees());
        assertNotNull(readStamp.getFrame());
        assertEquals(50f, readStamp.getFrame().getX(), 0f);
    }

    @Test
    public void newPdfDocumentHasNoAnnotations() {
        // as the PDF loader makes it, before any page is looked up
        assertFalse(new SkitchMultiPageDomDocumentImpl().containsAnnotations());
    }

    @Test
    public void textDirectionFollowsFirstStrongCharacter() {
        // Digits and spaces carry no direction, so the first escaped letter decides right to left
        // even though Latin letters follow. In the second string the Latin letters come first and
        // decide left to right.
        assertEquals(SkitchDomText.TextDirection.RIGHT_TO_LEFT,
                SkitchDomText.TextDirection.getDirectionFromText("12 \u05e9\u05dc\u05d5\u05dd abc"));
        assertEquals(SkitchDomText.TextDirection.LEFT_TO_RIGHT,
                SkitchDomText.TextDirection.getDirectionFromText("abc \u05e9"));
    }

    @Test
    public void roundedRectangleDrawnWhileZoomedKeepsItsCornerRadiusInPageUnits() {
        SkitchDomDocument doc = page();
        RoundedRectangleBoundDrawingView drawn = new RoundedRectangleBoundDrawingView(10f);
        // A 100 by 60 rectangle in screen pixels, drawn by a view constructed with 10.
        drawn.mBoundingRect.set(0, 0, 100, 60);
        // zoomed in twice, so one screen pixel is half a page unit
        SkitchDomAdjustedMatrix screenToPage = new SkitchDomAdjustedMatrix();
        // A scale of 0.5 maps the 10 screen pixels of radius to 5 page units, the value checked
        // below.
        screenToPage.setScale(0.5f, 0.5f);

        SkitchAddRoundedRectangleOperation add = new SkitchAddRoundedRectangleOperation(drawn, screenToPage, doc);

        // The radius sits in a map nested under the key "extension" inside the node's extension
        // map.
        Map<?, ?> inner = (Map<?, ?>) add.mNode.getExtension().get("extension");
        assertEquals(5f, (Float) inner.get("cornerRadius"), 0f);
    }
}
