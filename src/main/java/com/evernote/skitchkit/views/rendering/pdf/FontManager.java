/*
 * Chooses fonts for PDF text on top of iText's FontSelector: every whitelisted font file that
 * exists and loads is registered as a selector font, and process splits text into a Phrase whose
 * chunks use those fonts. init builds mFontFiles, which getFontForString later walks to pick one
 * BaseFont that can measure the whole string.
 */
package com.evernote.skitchkit.views.rendering.pdf;

import com.evernote.skitchkit.models.SkitchDomText;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.FontSelector;
import com.itextpdf.text.pdf.languages.ArabicLigaturizer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * This is a simple font manager to use with iText. Fonts are loaded from the
 * whitelisted file system paths that exist.
 */
public class FontManager extends FontSelector {

    public List<File> mFontFiles;
    public List<String> mFontWhiteList;

    public FontManager() {
        mFontWhiteList = new StandardOrderedFontWhiteList();
        try {
            // The default constructor adds Helvetica before the whitelisted files; a load failure
            // is only printed, and init still runs.
            BaseFont bf = BaseFont.createFont("Helvetica", BaseFont.CP1252, BaseFont.EMBEDDED);
            Font font = new Font(bf);
            addFont(font);
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * This constructor adds no Helvetica font, so only whitelisted files that exist and load are
     * available.
     */
    public FontManager(List<String> whiteList) {
        mFontWhiteList = whiteList;
        init();
    }

    public static final int TEST_FONT_SIZE = 14;

    public List<File> getFontFiles() {
        LinkedList<File> ret = new LinkedList<File>();
        for (String fileName : mFontWhiteList) {
            File file = new File(fileName);
            // Missing paths are dropped without notice, while whitelist order is kept.
            if (file.exists()) {
                ret.add(file);
            }
        }
        return ret;
    }

    public BaseFont getFontForString(String content) throws NoFontFoundException {
        BaseFont supportedFont = null;

        // Every file is loaded again and a later match replaces an earlier one, so the last file
        // in whitelist order with a positive width at TEST_FONT_SIZE wins; empty content measures
        // 0 and ends in NoFontFoundException.
        for (File file : mFontFiles) {
            try {
                BaseFont font = BaseFont.createFont(file.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);

                if(font.getWidthPoint(content, TEST_FONT_SIZE) > 0) {
                    supportedFont = font;
                }
            } catch (Exception e) {
                // do nothing, we'll keep looking for a suitable font
            }
        }

        if(supportedFont == null) {
            throw new NoFontFoundException();
        } else {
            return supportedFont;
        }
    }

    public final void init() {
        mFontFiles = getFontFiles();

        for( File file : mFontFiles) {
            try {
                BaseFont font = BaseFont.createFont(file.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);

                addFont( new Font( font ));

            } catch (Exception e) {
                // skip fonts that cannot be loaded
            }
        }

    }

    public Phrase process(String text, boolean reverseForArabic) {
        // Direction is judged once for the whole string; the ligaturizer then joins Arabic letter
        // forms for that run direction before the selector assigns fonts.
        SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.getDirectionFromText(text);
        // run direction: 3 is right-to-left, 2 is left-to-right
        ArabicLigaturizer ligaturizer = (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) ? new ArabicLigaturizer(3, 0) : new ArabicLigaturizer(2, 0);
        Phrase ret = super.process(ligaturizer.process(text));

        // Right-to-left phrases are reversed when requested.
        if (reverseForArabic && direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
            // Reverses the order of the Phrase's chunks, not the characters inside each chunk.
            Collections.reverse(ret);
        }
        return ret;
    }

}
