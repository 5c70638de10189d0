// Stand-in for iText 5's ArabicLigaturizer (com.itextpdf.text.pdf.languages), handing on to OpenPDF (com.lowagie.text).
package com.itextpdf.text.pdf.languages;

import java.text.Bidi;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Replaces Arabic letters by their contextual forms and ligatures (OpenPDF's shaping), then puts
 * the text in visual order for left-to-right drawing (Unicode bidi, with the run direction as the
 * paragraph direction).
 */
public class ArabicLigaturizer {
    /** Run directions, as in PdfWriter. */
    private static final int RUN_DIRECTION_RTL = 3;

    private final int options;
    private final int runDirection;

    public ArabicLigaturizer() {
        this(RUN_DIRECTION_RTL, 0);
    }

    public ArabicLigaturizer(int runDirection, int options) {
        this.runDirection = runDirection;
        this.options = options;
    }

    public String process(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        char[] src = s.toCharArray();
        char[] dest = new char[src.length];
        int length;
        try {
            // Shaping calls OpenPDF's private arabic_shape by reflection, throwing
            // IllegalStateException when it can't, unlike iText, which shapes in its own code.
            Method shape = com.lowagie.text.pdf.ArabicLigaturizer.class.getDeclaredMethod("arabic_shape",
                    char[].class, int.class, int.class, char[].class, int.class, int.class, int.class);
            shape.setAccessible(true);
            length = (Integer) shape.invoke(null, src, 0, src.length, dest, 0, dest.length, options);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("OpenPDF's Arabic shaping is not available", e);
        }
        return toVisualOrder(new String(dest, 0, length));
    }

    private String toVisualOrder(String text) {
        Bidi bidi = new Bidi(text, runDirection == RUN_DIRECTION_RTL
                ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT);
        int runCount = bidi.getRunCount();
        byte[] levels = new byte[runCount];
        Object[] runs = new Object[runCount];
        for (int i = 0; i < runCount; i++) {
            String run = text.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
            levels[i] = (byte) bidi.getRunLevel(i);
            // A right-to-left run is only reversed, so brackets in it are not mirrored as iText's
            // bidi does.
            runs[i] = levels[i] % 2 == 1 ? new StringBuilder(run).reverse().toString() : run;
        }
        Bidi.reorderVisually(levels, 0, runs, 0, runCount);
        StringBuilder visual = new StringBuilder(text.length());
        for (Object run : runs) {
            visual.append(run);
        }
        return visual.toString();
    }
}
