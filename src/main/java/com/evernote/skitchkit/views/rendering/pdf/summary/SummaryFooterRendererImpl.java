/*
 * Draws the summary footer from right to left, starting at a given upper-right point. The brand
 * string is written right-aligned at that point, the logo stamp is drawn just to its left, and the
 * "created by" text is right-aligned to the left of the logo. Each element's measured or returned
 * width moves the x position leftward, so the calls must run in this order.
 */
package com.evernote.skitchkit.views.rendering.pdf.summary;

import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.R;
import com.evernote.skitchkit.stamps.vectors.PerfectStampCenter;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfig;
import com.evernote.skitchkit.views.rendering.pdf.CanvasPropertyConfigImpl;
import com.evernote.skitchkit.views.rendering.pdf.PdfDrawCommand;
import com.evernote.skitchkit.views.rendering.pdf.PdfEnumerablePath;
import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

public class SummaryFooterRendererImpl implements SummaryFooterRenderer {

    public static final float FOOTER_TEXT_SIZE = 18;

    /**
     * RGB colours without an alpha byte; the brand colour is also used to fill the logo.
     */
    public static final int SUMMARY_FOOTER_BRAND_TEXT_COLOR = 0xE52760;
    public static final int SUMMARY_FOOTER_TEXT_COLOR = 0x797979;

    public PdfContentByteTextWriter mWriter;
    public CanvasPropertyConfig mCanvasPropertyConfig;

    public SummaryFooterRendererImpl(PdfContentByteTextWriter writer)
    {
        mWriter = writer;
        mCanvasPropertyConfig = new CanvasPropertyConfigImpl();
    }

    @Override
    public void drawFooter(final PdfContentByte canvas, PointF upperRightPoint, final Resources resources) {

        mWriter.writeText(canvas, upperRightPoint, FOOTER_TEXT_SIZE, SUMMARY_FOOTER_BRAND_TEXT_COLOR, resources.getString(R.string.brand), Element.ALIGN_RIGHT, false, resources);

        // Uses the same size and non-bold flag as the brand write above, so the measured width
        // matches the drawn text and gives its left edge.
        float rightAlignmentPointX = upperRightPoint.x - mWriter.getTextWidth(canvas, FOOTER_TEXT_SIZE, resources.getString(R.string.brand), false, resources);

        float skitchLogoWidth = drawSkitchLogo(canvas, new PointF(rightAlignmentPointX, upperRightPoint.y));

        rightAlignmentPointX -= skitchLogoWidth;
        // Formatting with an empty string drops the placeholder from the "created by" resource
        // text.
        mWriter.writeText(canvas, new PointF(rightAlignmentPointX, upperRightPoint.y), FOOTER_TEXT_SIZE, SUMMARY_FOOTER_TEXT_COLOR, String.format(resources.getString(R.string.created_by), ""), Element.ALIGN_RIGHT, true, resources);

    }

    /**
     * Draws the stamp's vector path with its upper-right near the given point, scaled by 0.9 and
     * flipped vertically, then shifted left by 1.25 half-widths and down by half its height.
     * Returns 1.5 half-widths of the unscaled bounding box, e.g. width 40 returns 30, as the space
     * the caller steps left.
     */
    public final float drawSkitchLogo(PdfContentByte canvas, PointF logoUpperRightPos)
    {
        canvas.saveState();

        PerfectStampCenter stamp = new PerfectStampCenter();
        PdfEnumerablePath enumerablePath = new PdfEnumerablePath();
        enumerablePath.parsePath(stamp.getEnumerablePath().toString());

        canvas.transform(AffineTransform.getTranslateInstance(logoUpperRightPos.x, logoUpperRightPos.y));
        canvas.transform(AffineTransform.getScaleInstance(0.9f, -0.9f));

        float width = enumerablePath.getBoundingRect().width()/2;
        canvas.transform(AffineTransform.getTranslateInstance(-1.25f * width, -enumerablePath.getBoundingRect().height()/2));

        mCanvasPropertyConfig.setFillStrokeColor(canvas, SUMMARY_FOOTER_BRAND_TEXT_COLOR);
        mCanvasPropertyConfig.setLineWidthStyle(canvas, 1);
        List<PdfDrawCommand> commands = enumerablePath.getPdfDrawCommandFromRaw();
        // With no commands, the method restores state and reports zero width, so the caption is
        // not shifted.
        if (commands == null)
        {
            canvas.restoreState();
            return 0f;
        }
        for (int i=0; i < commands.size(); i++)
        {
            commands.get(i).draw(canvas);
        }

        // The commands only build the path; a single fill paints it in the brand colour.
        canvas.fill();
        canvas.restoreState();

        return width * 1.5f;
    }

}
