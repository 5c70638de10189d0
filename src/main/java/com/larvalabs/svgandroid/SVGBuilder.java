package com.larvalabs.svgandroid;

import android.content.res.Resources;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVGParseException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds an {@link SVG} from an SVG document. Parsing and rendering are handed on to the AndroidSVG
 * library (com.caverock:androidsvg-aar), which records the drawing into a {@link Picture}.
 * The limits are the rectangle the picture was recorded into.
 */
public class SVGBuilder {

    private InputStream data;

    public SVGBuilder readFromResource(Resources resources, int resId) {
        this.data = resources.openRawResource(resId);
        return this;
    }

    /**
     * @throws IllegalArgumentException if the document is not valid SVG
     */
    public SVG build() {
        if (data == null) {
            throw new IllegalStateException("SVG input not specified. Call readFromResource() first.");
        }
        try {
            com.caverock.androidsvg.SVG document = com.caverock.androidsvg.SVG.getFromInputStream(data);
            Picture picture = document.renderToPicture();
            SVG svg = new SVG(picture, document.getDocumentViewBox());
            svg.setLimits(new RectF(0, 0, picture.getWidth(), picture.getHeight()));
            return svg;
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("SVG parse error", e);
        } finally {
            try {
                data.close();
            } catch (IOException ignored) {
                // nothing more to read
            }
            data = null;
        }
    }
}
