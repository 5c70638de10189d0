/*
 * Screen counterpart of StampPdfRenderer that draws a stamp onto an Android Canvas through a
 * matrix-adjusting paint inside a display rectangle.
 */
package com.evernote.skitchkit.stamps;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.evernote.skitchkit.graphics.SkitchMatrixAdjustingPaint;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.rendering.shadowing.ShadowInfo;
import com.evernote.skitchkit.views.rendering.shadowing.Shadower;

public interface StampRenderer {
    void render(Canvas canvas, SkitchMatrixAdjustingPaint paint, SkitchDomStamp stamp, RectF displayRect,
                boolean showHandles, boolean forceUseOriginalResolution);
    void setShadowInfo(ShadowInfo shadowInfo);
    /**
     * Shadow settings and the shadower that uses them are set separately, before render is called.
     */
    void setStampShadower(Shadower stampShadower);
    
    String getDefaultText(SkitchDomStamp stamp);
}
