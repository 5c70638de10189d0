package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.rendering.pdf.FontManager;
import com.evernote.skitchkit.views.rendering.pdf.NoFontFoundException;
import com.evernote.skitchkit.views.rendering.pdf.StandardOrderedFontWhiteList;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.languages.ArabicLigaturizer;

/**
 * This utility class wraps
 * {@link com.itextpdf.text.pdf.PdfContentByte#showTextAligned(int, String, float, float, float)}
 * to represent text and width in a PDF to support a text writing character set.
 */
public class PdfContentByteTextWriter {

    public FontManager mSummaryItalicFontManager;
    public FontManager mSummaryBoldFontManager;

    public ArabicLigaturizer mArabicLigaturizer;

    /**
     * These are full paths. The list constructor stores them unprefixed as the first choice.
     */
    public static final String SUMMARY_FONT_PATH_BOLD = "/system/fonts/Roboto-Bold.ttf";
    public static final String SUMMARY_FONT_PATH_ITALIC = "/system/fonts/Roboto-Italic.ttf";

    public Resources mResources;

    /**
     * Constructor for class
     */
    public PdfContentByteTextWriter(Resources res) throws Exception {
        mResources = res;

        // Each manager gets its own list, with its summary font ahead of the standard fonts.
        StandardOrderedFontWhiteList whiteListed = new StandardOrderedFontWhiteList(SUMMARY_FONT_PATH_ITALIC);
        mSummaryItalicFontManager = new FontManager(whiteListed);

        whiteListed = new StandardOrderedFontWhiteList(SUMMARY_FONT_PATH_BOLD);
        mSummaryBoldFontManager = new FontManager(whiteListed);

        mArabicLigaturizer = new ArabicLigaturizer();
    }

    public final Phrase getFonts(boolean isItalic, Resources res, String text) throws Exception {

        // res is only checked for null here; it does not affect which font is chosen.
        if (res == null) {
            throw new NoFontFoundException();
        }

        if (isItalic) {
            return mSummaryItalicFontManager.process(text);
        }

        else {
            return mSummaryBoldFontManager.process(text);
        }

    }

    /**
     * Will properly get the width for a PDF object that can support LTR and RTL type languages
     * @param cb - {@link PdfContentByte} the text is meant for, not used for measuring
     * @param size - text size
     * @param text - text to render
     * @return width of the text, or 0 if no fonts could be found
     */
    public float getTextWidth(PdfContentByte cb, float size, String text, boolean isItalic, Resources res) {

        Phrase phrase = null;

        try {
            phrase = getFonts(isItalic, res, text);
        }  catch (Exception e) {
            e.printStackTrace();
            return 0f;
        }

        float width = 0;

        // The total is the sum of each chunk's width in that chunk's own font, all at the same
        // size.
        for (Chunk chunk : phrase.getChunks()){
            width +=  chunk.getFont().getBaseFont().getWidthPoint( chunk.getContent(), size);
        }

        return width;
    }

    /**
     * Will render text properly accounting for Right to Left or Left to Right text direction
     * @param cb - content byte to write the text to
     * @param origin - position of the text
     * @param fontSize - size of the font
     * @param color - fill color of the text
     * @param text - text to be rendered
     * @param textAlign - {@link com.itextpdf.text.Element}
     */
    public void writeText(PdfContentByte cb, PointF origin, float fontSize, int color, String text, int textAlign, boolean isItalic, Resources res) {
        cb.saveState();
        cb.beginText();

        Phrase phrase = null;
        try {
            phrase = getFonts(isItalic, res, text);
        }  catch (Exception e) {
            e.printStackTrace();
            cb.endText();
            cb.restoreState();
            return;
        }

        cb.setLineWidth(0);
        cb.setColorFill(new BaseColor(color));
        cb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
        int xOffset = 0;
        for (Chunk chunk : phrase.getChunks()) {
            String processedText = chunk.getContent();
            // Direction is decided per chunk. Only right-to-left chunks go through the
            // ligaturizer, which joins Arabic letters into their connected forms.
            SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.getDirectionFromText(processedText);
            if (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
                processedText = mArabicLigaturizer.process(processedText);
            }

            // The font is set per chunk because each chunk may come from a different font.
            cb.setFontAndSize(chunk.getFont().getBaseFont(), fontSize);
            cb.showTextAligned(textAlign, processedText, (float)(origin.x + xOffset), origin.y, 0);

            // Left-aligned chunks move right by their width. Any other alignment steps left, e.g.
            // 30- and 20-wide chunks start at x and x+30.
            if (textAlign == Element.ALIGN_LEFT) {
                xOffset += (chunk.getFont().getBaseFont().getWidthPoint(processedText, fontSize));
            }

            else {
                xOffset -= (chunk.getFont().getBaseFont().getWidthPoint(processedText, fontSize));
            }

        }
        cb.endText();
        cb.restoreState();
    }

}
