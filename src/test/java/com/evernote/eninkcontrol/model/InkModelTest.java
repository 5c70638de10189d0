package com.evernote.eninkcontrol.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Undo footprint of an edit list, an arrow stroke stored as a binary plist and read back, and the
 * point scale applied to line widths.
 */
public class InkModelTest {

    @Test
    public void footprintOfEditListIsComputed() {
        assertEquals(0, PageObject.footprintOfEditList(
                Collections.singletonList(PageEdit.pageEditForDeletingLayerAtIndex(0))));
    }

    @Test
    public void arrowKeepsItsControlPointsWhenSaved() {
        VectorInkStroke arrow = new VectorInkStroke(2f, 0xFF000000);
        arrow._strokeType = VectorInkStroke.STROKE_TYPE_SHAPE_ARROW;
        arrow.addCommand(VectorInkCommand.moveTo(0f, 0f, 2f, 0));
        // a head of sharp corners: each curve has its control point at its end
        for (int ii = 1; ii <= 5; ii++) {
            arrow.addCommand(VectorInkCommand.curveToPoint(10f * ii, 5f * (ii % 2), 10f * ii, 5f * (ii % 2), 2f, 0));
        }

        List<VectorInkCommand> read = new VectorInkStroke(arrow.encodeToBPList()).getCommands();

        assertEquals(6, read.size());
        for (int ii = 1; ii <= 5; ii++) {
            VectorInkCommand cmd = read.get(ii);
            assertEquals(VectorInkCommand.COMMAND_CURVETO, cmd._operation);
            assertEquals(10f * ii, cmd._pt2.x, 0f);
            assertEquals(5f * (ii % 2), cmd._pt2.y, 0f);
            assertEquals(VectorInkCommand.COMMAND_CURVETO, arrow.getCommands().get(ii)._operation);
        }
    }

    @Test
    public void lineWidthsAreScaledLikeCurveWidths() {
        VectorInkCommandPointilizer pointilizer = new VectorInkCommandPointilizer(1f, 2f, 100, 100,
                VectorInkCommandPointilizer.FOR_POINTS_RENDERER);
        float[] pts = pointilizer.generatePoints(Arrays.asList(VectorInkCommand.moveTo(0f, 0f, 4f, 0),
                VectorInkCommand.lineTo(10f, 0f, 4f, 0)), 0, false, false);
        assertEquals(8f, pts[2], 0f);
    }
}
