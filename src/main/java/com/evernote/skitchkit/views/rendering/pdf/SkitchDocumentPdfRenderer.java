package com.evernote.skitchkit.views.rendering.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.SkitchDomTraverser;
import com.evernote.skitchkit.stamps.StampPdfRenderer;
import com.evernote.skitchkit.stamps.StampRenderer;
import com.evernote.skitchkit.stamps.vectors.VectorStampPdfRenderer;
import com.evernote.skitchkit.views.rendering.SkitchDocumentRenderer;
import com.evernote.skitchkit.views.rendering.filters.RenderFilter;
import com.evernote.skitchkit.views.rendering.pdf.summary.PageSnippetFinder;
import com.evernote.skitchkit.views.rendering.pdf.summary.PageSnippetFinderFactoryMethod;
import com.evernote.skitchkit.views.rendering.pdf.summary.Snippet;
import com.evernote.skitchkit.views.rendering.pdf.summary.SummaryPage;
import com.evernote.skitchkit.views.rendering.pdf.summary.SummaryPageBuilderFactoryMethod;
import com.evernote.skitchkit.views.rendering.shadowing.BitmapShadowCreator;
import com.evernote.skitchkit.views.rendering.shadowing.BitmapShadowCreatorFactoryMethod;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowedBitmap;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Class that handles rendering the SkitchDom objects to PDF.  Works by first
 * constructing an iText PdfStamper object and passing that in to render to.
 * PdfStamper contains an instance of PdfReader, which contains the actual
 * underlying pdf document.
 *
 */
public class SkitchDocumentPdfRenderer extends SkitchDomTraverser implements SkitchDocumentRenderer {

    public static final float TEXT_PDF_LINE_SPACE = 1.2f;
    /**
     * The outline pen width is this fraction of the font size, so 20pt text gets a 4.4 wide
     * outline.
     */
    public static final float TEXT_PDF_STROKE_RATIO = .22f;

    /**
     * Shadow drop in DOM units. It is multiplied by getPdfToDomScale before the canvas is
     * translated.
     */
    public static final float TEXT_SHADOW_OFFSET = 1.7f;
    public static final float TEXT_SHADOW_COLOR_OPACITY = .10f;
    /**
     * ARGB value handed to BaseColor. The shadow's opacity is set separately through
     * TEXT_SHADOW_COLOR_OPACITY in the graphics state.
     */
    public static final int TEXT_SHADOW_COLOR = 0x40000000;

    public PdfStamper mPdfStamper;
    /**
     * Over-content of the page being rendered, set by renderPdfPageToPdf. The execute methods
     * dereference it without a null check.
     */
    public PdfContentByte mCurCanvas;
    /**
     * Crop box of the current page, already rotated. Every page-space transform and scale reads
     * it.
     */
    public Rectangle mCurPdfPageRect;
    public SkitchDomDocument mCurDoc;
    /**
     * Frame of the current DOM document. It is the divisor when mapping DOM units to page units,
     * so a zero width or height gives an infinite scale.
     */
    public RectF mCurDomRect;

    public PdfReader mReader;
    public Document mOutputDocument;

    public ShadowInfo mShadowInfo;

    // only needed if we have shadowed vectors in the doc
    public BitmapShadowCreator mBitmapShadowCreator;
    public StampPdfRenderer mStampPdfRenderer;
    public FontManager mSkitchFontManager;


    /**
     * setRotateContents(true) makes iText compensate over-content for the page rotation. This
     * matches the rotated rectangle built in renderPdfPageToPdf.
     */
    public SkitchDocumentPdfRenderer(PdfRenderInfo pdfRenderInfo) {
        this.mPdfStamper = pdfRenderInfo.getPdfStamper();
        this.mPdfStamper.setRotateContents(true);
        this.mReader = pdfRenderInfo.getReader();
        this.mOutputDocument = pdfRenderInfo.getOutputDocument();
        this.mStampPdfRenderer = new VectorStampPdfRenderer(pdfRenderInfo.getResources());
        this.mSkitchFontManager = new FontManager();
    }

    //==============================================================================================
    // SkitchDocumentRenderer methods
    //==============================================================================================
    @Override
    public void renderDocument(SkitchDomDocument domDocument) {
        // nothing to do
    }

    @Override
    public void renderDocumentWithFilter(SkitchDomDocument domDocument,
                                         RenderFilter renderFilter) {
        // nothing to do
    }

    /**
     * Method that does the actual rendering of the dom document.
     *
     * @param domDocument the dom document to render
     * @param dstPdfPage  the pdf page to render the dom document into
     */
    public void renderPdfPageToPdf(SkitchDomDocument domDocument, int dstPdfPage) {

        // With no stamper, mCurCanvas keeps whatever value it already had.
        if (this.mPdfStamper != null) {
            this.mCurCanvas = this.mPdfStamper.getOverContent(dstPdfPage);
        }
        this.mCurDoc = domDocument;

        // iText page numbers start at 1, so dstPdfPage is 1-based.
        this.mCurPdfPageRect = this.mReader.getCropBox(dstPdfPage);

        // fall back to the page size when there is no crop box
        if (this.mCurPdfPageRect == null) {
            // getPageSizeWithRotation already accounts for rotation, so this branch needs no
            // rotate loop.
            this.mCurPdfPageRect = this.mReader.getPageSizeWithRotation(dstPdfPage);
        } else {
             // iText reports rotation in degrees as a multiple of 90. Each pass swaps width and
             // height, so 270 rotates three times and 0 leaves the box as is.
             float rotation = this.mReader.getPageRotation(dstPdfPage);

             // rotate the pdf page size to match the rotation, so if we are
             // at 90, swap the height and width, etc.
             while (rotation > 0) {
                this.mCurPdfPageRect = this.mCurPdfPageRect.rotate();
                rotation -= 90;
            }
        }

        if (this.mCurDoc != null) {
            // When domDocument is null, mCurDomRect keeps the previous page's frame.
            this.mCurDomRect = this.mCurDoc.getFrame().getRectF();
        }

        // traverse all the nodes
        super.traverseNodes(domDocument);

    }

    /**
     * Collects snippets from every page in page order into one list and draws one summary page
     * into the same stamper. A null document or a document with zero pages draws nothing.
     */
    public void renderSummary(SkitchMultipageDomDocument multipageDomDocument, Resources resources, Context context, Uri skitchFileUri, String filePath)
            throws Exception {
        List<Snippet> snippetsList = null;
        if (multipageDomDocument != null && multipageDomDocument.getNumberOfPages() >= 1) {
            // get a list of all dom nodes with transcribable text
            PageSnippetFinderFactoryMethod factoryMethod = new PageSnippetFinderFactoryMethod();
            for (int i = 0; i < multipageDomDocument.getNumberOfPages(); i++) {
                PageSnippetFinder pageSnippetFinder = factoryMethod.getInstance(multipageDomDocument.getPage(i));
                if (snippetsList == null) {
                    // The first page's list is reused and later pages are appended to it, so
                    // findSnippetsInDocument must return a mutable list.
                    snippetsList = pageSnippetFinder.findSnippetsInDocument();
                } else {
                    snippetsList.addAll(pageSnippetFinder.findSnippetsInDocument());
                }
            }

            // create a summary page representing the list and the document
            SummaryPage summaryPage = new SummaryPage();
            summaryPage.setSnippetList(snippetsList);
            summaryPage.setmSkitchMultipageDomDocument(multipageDomDocument);

            SummaryPageBuilderFactoryMethod summaryPageBuilderFactoryMethod = new SummaryPageBuilderFactoryMethod();

            // draw the pdf summary page
            summaryPageBuilderFactoryMethod.getInstance(this.mPdfStamper, summaryPage,
                    resources, context, skitchFileUri, filePath).buildSummary();
        }
    }

    @Override
    public void setRenderInsideFrame(boolean renderInsideFrame) {
        // nothing to do
    }

    @Override
    public boolean isRenderingShadows() {
        // Whether shadows appear actually depends on mShadowInfo being non-null, not on this flag.
        return true;  // always need to render shadows
    }
    @Override
    public void setRenderingShadows(boolean renderShadows) {
        // nothing to do
    }

    @Override
    public void setModelToViewMatrix(SkitchDomAdjustedMatrix modelToViewMatrix) {
        // nothing to do
    }

    @Override
    public SkitchDomAdjustedMatrix getModelToViewMatrix() {
        // No view matrix is used. The mapping to PDF space is rebuilt for each node from the page
        // and DOM rects.
        return null;
    }

    @Override
    public void setStampRenderer(StampRenderer stampRenderer) {
        // nothing to do
    }

    @Override
    public void setShadowInfo(ShadowInfo shadowInfo) {
        this.mShadowInfo = shadowInfo;
    }
    @Override
    public ShadowInfo getShadowInfo() {
        return this.mShadowInfo;
    }
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // nothing to do
    }
    @Override
    public StampRenderer getStampRenderer() {
        // Stamps are drawn by mStampPdfRenderer, not by a StampRenderer.
        return null;
    }

    //==============================================================================================
    // Nodes for our traversal
    //==============================================================================================

    @Override
    public void execute(SkitchDomNode n) {
    }


    @Override
    public void execute(SkitchDomVector vector) {
        // draw the vector
        renderVector(vector);
    }

    @Override
    public void execute(SkitchDomArrow arrow) {
        // arrows/vectors have the same basic render properties
        renderVector(arrow);
    }

    @Override
    public void execute(SkitchDomText text) {
        this.mCurCanvas.saveState();

        // render the text
        if (text == null || text.getTextStyle() == SkitchDomText.TextStyle.LABEL_TEXT) {
            // no labels for pdfs
            this.mCurCanvas.restoreState();
            return;
        }

        try {

            // render the shadow, shifted down and drawn as a faint outline beneath the text
            if ((getShadowInfo() != null) &&
                    (text.getTextStyle() != SkitchDomText.TextStyle.PARAGRAPH_TEXT)) {
                // Nested save so the shadow's opacity and translation do not reach the outline and
                // fill passes.
                this.mCurCanvas.saveState();
                addTransparency(TEXT_SHADOW_COLOR_OPACITY);
                // PDF y grows upward, so a negative y moves the shadow down.
                this.mCurCanvas.transform(AffineTransform.getTranslateInstance(0, -TEXT_SHADOW_OFFSET * getPdfToDomScale()));
                writeTextToPdf(text, new BaseColor(TEXT_SHADOW_COLOR), false);
                this.mCurCanvas.restoreState();
            }

            // Bubble text gets an outline in its stroke color first. The fill pass drawn
            // afterwards covers the inner half of that outline.
            if (text.getTextStyle() == SkitchDomText.TextStyle.BUBBLE_TEXT) {
                writeTextToPdf(text, new BaseColor(text.getStrokeColor().argb()), false);
            }

            // The fill pass is drawn last so it sits on top of the shadow and the outline.
            writeTextToPdf(text, new BaseColor(text.getFillColor().argb()), true);
        } catch (Exception e) {
            // A failure here only skips the remaining text passes. The outer restoreState below
            // still runs.
            e.printStackTrace();
        }

        this.mCurCanvas.restoreState();
    }

    @Override
    public void execute(SkitchDomBitmap bitmap) {
    }

    @Override
    public void execute(SkitchDomStamp stamp) {
        // Same page translate and Y flip as in renderVector, but without the DOM-to-page scale.
        // The stamp renderer receives the DOM frame plus the page height.
        this.mCurCanvas.saveState();

        // Account for the position of the PDF page in the PDF document.
        // Skitch content lives with respect to the origin of the PDF
        // crop box and not the PDF lower-left external origin of the
        // media box.
        this.mCurCanvas.transform(AffineTransform.getTranslateInstance(this.mCurPdfPageRect.getLeft(), this.mCurPdfPageRect.getBottom()));

        // Now flip the Y-axis so the origin sits in the top-left corner as SKD expects
        this.mCurCanvas.transform(AffineTransform.getTranslateInstance(0, this.mCurPdfPageRect.getHeight()));
        this.mCurCanvas.transform(AffineTransform.getScaleInstance(1, -1));

        this.mStampPdfRenderer.render(this.mCurCanvas, stamp, stamp.getFrame().getRectF(), this.mCurPdfPageRect.getHeight());

        this.mCurCanvas.restoreState();
    }

    //==============================================================================================
    // Vector rendering helpers
    //==============================================================================================

    /**
     * Renders an SkitchDomVector object to PDF.
     *
     * @param domVector the dom vector to render
     */
    public final void renderVector(SkitchDomVector domVector) {
        boolean strokeSet = false;
        boolean fillSet = false;

        this.mCurCanvas.saveState();

        if (domVector.getStrokeColor() != null) {
            strokeSet = true;
        }
        if (domVector.getFillColor() != null) {
            fillSet = true;
        }

        // Only arrows receive a shadow.
        boolean isArrow = domVector instanceof SkitchDomArrow ? true : false;

        // Account for the position of the PDF page in the PDF document.
        // Skitch content lives with respect to the origin of the PDF
        // crop box and not the PDF lower-left external origin of the
        // media box.
        this.mCurCanvas.transform(AffineTransform.getTranslateInstance(this.mCurPdfPageRect.getLeft(), this.mCurPdfPageRect.getBottom()));

        // Now flip the Y-axis so the origin sits in the top-left corner as SKD expects
        this.mCurCanvas.transform(AffineTransform.getTranslateInstance(0, this.mCurPdfPageRect.getHeight()));
        // After translating up by the height and negating y, a DOM point maps to y = bottom +
        // height - y. DOM y 0 therefore lands on the top edge of the crop box.
        this.mCurCanvas.transform(AffineTransform.getScaleInstance(1, -1));

        if (this.mCurDoc != null) {
            // Maps DOM units to page units per axis. For example, a 612x792 page with a 306x396
            // DOM gives 2 on both axes, and unequal aspect ratios stretch the content. When
            // mCurDoc is null, DOM units are drawn as points.
            this.mCurCanvas.transform(AffineTransform.getScaleInstance(this.mCurPdfPageRect.getWidth() / this.mCurDomRect.width(),
                    this.mCurPdfPageRect.getHeight() / this.mCurDomRect.height()));
        }

        // skitch shadows only need to be drawn below arrows in PDF-rendered skitch docs
        if (isArrow && getShadowInfo() != null) {
            // The shadow is placed before the stroke and fill state is set. It lands beneath the
            // vector and does not inherit the vector's color or opacity.
            addVectorShadow(domVector);
        }

        if (strokeSet) {
            setLineStyle(domVector.getLineWidth());
            // Alphas of 0.9 or more are drawn fully opaque. addTransparency sets both opacities,
            // so when a fill is also present its alpha overrides this one.
            if (domVector.getStrokeColor().getAlpha() < .9f) {
                addTransparency(domVector.getStrokeColor().getAlpha());
            }
            this.mCurCanvas.setColorStroke(new BaseColor(domVector.getStrokeColor().argb()));
        }

        if (fillSet) {
            if (domVector.getFillColor().getAlpha() < .9f) {
                addTransparency(domVector.getFillColor().getAlpha());
            }
            this.mCurCanvas.setColorFill(new BaseColor(domVector.getFillColor().argb()));
        }

        // draw the vector
        drawPathCommands(domVector);
        // The path must be fully built before a painting operator is emitted.
        setDrawCommand(strokeSet, fillSet);

        this.mCurCanvas.restoreState();

    }



    /**
     * Method that sets the transparency for the vectors stroke and fill
     * when transparency was set.
     *
     * @param opacity the opacity to use, must be between 0 and 1 inclusive
     */
    public final void addTransparency(float opacity) {
        // Sets fill and stroke opacity together. The last call within a saved state wins.
        PdfGState gstate = new PdfGState();
        gstate.setFillOpacity(opacity); //transparency
        gstate.setStrokeOpacity(opacity);
        this.mCurCanvas.setGState(gstate);
    }

    /**
     * Method that handles drawing the path portion of the vector
     *
     * @param vector the dom vector to be drawn
     */
    public final void drawPathCommands(SkitchDomVector vector) {
        PdfEnumerablePath pdfEnumerablePath = new PdfEnumerablePath();

        // pass the path to the enumerable path so we can get draw commands out of it
        pdfEnumerablePath.parsePath(vector.getPath());

        List<PdfDrawCommand> list = pdfEnumerablePath.getPdfDrawCommandFromRaw();


        // With no canvas or no commands, nothing is added to the path.
        if (this.mCurCanvas != null && list != null) {
            for (int i = 0; i < list.size(); i++) {
                PdfDrawCommand pdfDrawCommand = list.get(i);
                pdfDrawCommand.draw(this.mCurCanvas);
            }
        }
    }


    /**
     * Method that sets the line style for the vector.  For now we are using
     * only round caps and round joins.
     *
     * @param lineWidth the pen width to use with the color
     */
    public final void setLineStyle(float lineWidth) {
        this.mCurCanvas.setLineWidth(lineWidth);
        this.mCurCanvas.setLineCap(PdfContentByte.LINE_CAP_ROUND);
        this.mCurCanvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
    }

    /**
     * Set draw command on the sketch
     *
     * @param bStroke whether it has stroke
     * @param bFill   whether it has fill
     */
    public final void setDrawCommand(boolean bStroke, boolean bFill) {
        // When neither stroke nor fill is set, no painting operator is emitted.
        if (bStroke) {
            if (bFill) {
                this.mCurCanvas.fillStroke();
            } else {
                this.mCurCanvas.stroke();
            }
        } else {
            if (bFill) {
                this.mCurCanvas.fill();
            }
        }
    }

    public final void addVectorShadow(SkitchDomVector vector) {
        this.mCurCanvas.saveState();

        // Opacity is one minus the shadow color's alpha fraction: an alpha of 64 gives 1 - 64/255
        // = 0.75.
        this.addTransparency(1.0f - ((float) Color.alpha(this.mShadowInfo.getShadowColor()) / 255.0f));

        // get the pdf path and compute its size
        PdfEnumerablePath pdfEnumerablePath = new PdfEnumerablePath();
        pdfEnumerablePath.parsePath(vector.getPath());

        // The bounds are in the path's DOM units and are used below to place the shadow image.
        RectF bounds = pdfEnumerablePath.getBoundingRect();

        // the current space is flipped, so flip back before placing the shadow image
        this.mCurCanvas.transform(AffineTransform.getTranslateInstance(0, this.mCurPdfPageRect.getHeight()));
        this.mCurCanvas.transform(AffineTransform.getScaleInstance(1.0, -1.0));

        // Created lazily on the first arrow shadow. Its paint is taken from mShadowInfo at that
        // moment.
        if (mBitmapShadowCreator == null) {
            initShadowCreator();
        }

        // Radius and vertical offset are scaled like the text shadow. The horizontal offset is
        // always 0.
        ShadowedBitmap shadowBitmap = mBitmapShadowCreator.getShadowForPath(vector.getAndroidPath(),
                mShadowInfo.getShadowRadius() * getPdfToDomScale(),
                0,
                mShadowInfo.getShadowOffset() * getPdfToDomScale());

        if (shadowBitmap == null) {
            this.mCurCanvas.restoreState();
            return;
        }

        Bitmap toDraw = shadowBitmap.getShadowBitmap();
        if (toDraw == null) {
            this.mCurCanvas.restoreState();
            return;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG keeps the shadow's alpha, and Android ignores the quality value for PNG.
        toDraw.compress(Bitmap.CompressFormat.PNG, 100, stream);

        try {
            Image image = Image.getInstance(stream.toByteArray());

            // compensate for page translation and flip the y when drawing
            image.setAbsolutePosition((float) (bounds.left - shadowBitmap.getXTranslate()),
                    (float) (this.mCurPdfPageRect.getHeight() - bounds.bottom - shadowBitmap.getYTranslate()));
            this.mCurCanvas.addImage(image);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bitmap is recycled once its PNG bytes are taken and is not used again.
        toDraw.recycle();
        this.mCurCanvas.restoreState();
    }


    //==============================================================================================
    // Text rendering helpers
    //==============================================================================================

    /**
     * Method that does the actual writing of text on to the PDF.
     *
     * @param domText   the text object to paint
     * @param fillColor the fill color to use for the text
     * @param fill      whether or not to fill with this color - outline if false
     *
     * @throws DocumentException
     * @throws IOException
     */
    public final void writeTextToPdf(SkitchDomText domText, BaseColor fillColor, boolean fill) throws DocumentException, IOException {
        BaseFont font;

        String textToDraw = domText.getText();
        SkitchDomPoint topleft = domText.getOrigin();
        float fontSize = domText.getFont().getSize();
        int alignment = PdfContentByte.ALIGN_LEFT;
        if (domText.getDirection() == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
            alignment = PdfContentByte.ALIGN_RIGHT;
        }

        this.mCurCanvas.saveState();
        this.mCurCanvas.beginText();

        // fall back to Helvetica Bold when no font supports the string
        try {
            // The fallback is the standard Helvetica-Bold with CP1252 encoding, not embedded.
            font = this.mSkitchFontManager.getFontForString(domText.getText());
        } catch (NoFontFoundException e) {
            font = BaseFont.createFont("Helvetica-Bold", BaseFont.CP1252, false);
        }

        // Only sets the initial text state. Each chunk below sets its own font.
        this.mCurCanvas.setFontAndSize(font, fontSize);

        if (fill) {
            // Fill mode: glyphs are filled and no outline is drawn.
            this.mCurCanvas.setLineWidth(0);
            this.mCurCanvas.setColorFill(fillColor);
            this.mCurCanvas.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
        } else {
            // Stroke mode draws the glyph outlines only, with round caps and joins like vectors.
            this.mCurCanvas.setLineWidth(TEXT_PDF_STROKE_RATIO * fontSize);
            this.mCurCanvas.setLineCap(PdfContentByte.LINE_CAP_ROUND);
            this.mCurCanvas.setLineJoin(PdfContentByte.LINE_JOIN_ROUND);
            this.mCurCanvas.setColorStroke(fillColor);
            this.mCurCanvas.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_STROKE);
        }

        float left = topleft.getX();
        float top = topleft.getY();
        // String.split drops trailing empty lines, and a carriage return stays part of its line.
        String[] lines = textToDraw.split("\n");
        float yOffsetFromTop = 0;

        // Converts the top-down DOM y into a bottom-up baseline origin using the page height.
        float yOffset = this.mCurPdfPageRect.getHeight() - top;

        // right aligned text is drawn from the right edge of its longest line
        if (alignment == PdfContentByte.ALIGN_RIGHT) {
            // Right-aligned lines are anchored at the left origin plus the width of the widest
            // line.
            left = getOriginForRightAlignedText(lines, left, fontSize);
        }

        int curLine = 1;

        if (this.mCurDoc != null) {
            this.mCurCanvas.transform(AffineTransform.getTranslateInstance(this.mCurPdfPageRect.getLeft(), this.mCurPdfPageRect.getBottom()));
            // scale from domRect to pdfRect before rotation happens
            this.mCurCanvas.transform(AffineTransform.getScaleInstance(this.mCurPdfPageRect.getWidth() / this.mCurDomRect.width(),
                    this.mCurPdfPageRect.getHeight() / this.mCurDomRect.height()));

            // Together with yOffset this puts the first baseline reference at domHeight - top. For
            // example, page height 792, DOM height 396 and top 100 give 692 - 396 = 296 = 396 -
            // 100, which the scale above maps to 592 on the page.
            this.mCurCanvas.transform(AffineTransform.getTranslateInstance(0, this.mCurDomRect.height() - this.mCurPdfPageRect.getHeight()));
        }
        for (String l : lines) {
            // The baseline of line n sits n * (fontSize + 1.2) below yOffset.
            yOffsetFromTop = yOffset - (fontSize + TEXT_PDF_LINE_SPACE) * curLine;

            int xOffset = 0;

            // get a list of phrases in this line of text in order to print them one
            // by one with the appropriate font
            Phrase phrase = this.mSkitchFontManager.process(l, true);

            List<Chunk> chunks = phrase.getChunks();

            for (Chunk chunk : chunks) {

                // line by line, chunk by chunk print the text
                this.mCurCanvas.setFontAndSize(chunk.getFont().getBaseFont(), fontSize);

                // When right-aligned, each chunk ends at the current x and x then moves left by
                // its width, so chunks fill leftward from the anchor.
                this.mCurCanvas.showTextAligned(alignment, chunk.getContent(), left + xOffset, yOffsetFromTop, 0);
                float chunkWidth = chunk.getFont().getBaseFont().getWidthPoint(chunk.getContent(), fontSize);

                if (alignment == PdfContentByte.ALIGN_RIGHT) {
                    xOffset = (int) (xOffset - chunkWidth);
                } else {
                    xOffset = (int) (xOffset + chunkWidth);
                }
            }

            curLine++;
        }

        this.mCurCanvas.endText();
        this.mCurCanvas.restoreState();
    }

    /**
     * Method that gets the placement for the right origin for right aligned text.  Since right
     * aligned text has a right edge of just the text, we need to find out how long the longest
     * line is measurement wise and return that as the origin.
     *
     * @param lines    the array of lines in the text
     * @param left     the left edge origin
     * @param fontSize the fontSize to print the text with
     *
     * @return the position for the right origin for the text.
     */
    public final float getOriginForRightAlignedText(String[] lines, float left, float fontSize) {

        // An empty lines array leaves -1 here, which moves the origin one unit left.
        float maxLineLength = -1;

        for (String l : lines) {
            float testLeft = 0;

            Phrase phrase = this.mSkitchFontManager.process(l);

            List<Chunk> chunks = phrase.getChunks();

            for (Chunk chunk : chunks) {

                float chunkWidth = chunk.getFont().getBaseFont().getWidthPoint(chunk.getContent(), fontSize);
                testLeft += chunkWidth;
            }

            maxLineLength = Math.max(testLeft, maxLineLength);
        }

        // The returned x is the right edge the right-aligned lines are drawn against.
        return left + maxLineLength;
    }


    //==============================================================================================
    // Shadowing helpers
    //==============================================================================================

    /**
     * Method that sets up the paint object we use to create shadows and initializes our shadow
     * creator.
     */
    public final void initShadowCreator() {
        mBitmapShadowCreator = new BitmapShadowCreatorFactoryMethod().getInstance();

        Paint shadowPaint = getPaintForShadow();
        mBitmapShadowCreator.setPaint(shadowPaint);
    }

    /**
     * Method that sets up the paint object used to create shadows.
     *
     * @return the paint object to use to draw a shadow
     */
    public final Paint getPaintForShadow() {

        Paint shadowPaint = new Paint();
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setAntiAlias(true);
        // The style is FILL, so the cap and stroke width do not affect the shadow shape.
        shadowPaint.setStrokeCap(Paint.Cap.BUTT);
        shadowPaint.setStrokeWidth(0);
        shadowPaint.setStyle(Paint.Style.FILL);

        if (this.mShadowInfo != null) {
            shadowPaint.setColor(this.mShadowInfo.getShadowColor());

            // no horizontal shift, only the vertical shadow offset
            shadowPaint.setShadowLayer(this.mShadowInfo.getShadowRadius(),
                    0,
                    this.mShadowInfo.getShadowOffset(),
                    this.mShadowInfo.getShadowColor());

        }

        return shadowPaint;
    }

    public final float getPdfToDomScale() {
        // This is a ratio of areas, not of sides. A 612x792 page over a 306x396 DOM gives 4, while
        // each axis scales by 2. A DOM with zero area yields infinity.
        float pdfScale = (this.mCurPdfPageRect.getHeight() *
                this.mCurPdfPageRect.getWidth()) /
                (this.mCurDomRect.height() * this.mCurDomRect.width());
        return pdfScale;
    }
}
