/*
 * Abstract stroke type in the page item hierarchy. It fixes the item type to PAGEITEM_TYPE_STROKE
 * and reports isStroke as true, which layer code checks before casting an item to a stroke. It
 * declares the geometry, styling, shape and rendering operations every stroke provides. All the
 * static factories return VectorInkStroke, so every stroke made through them is that one class.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Path;
import android.util.JsonReader;

import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.reco.penkit.PenkitPoint;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageLayerStrokeObject extends PageLayerItemObject {


    public abstract boolean isClosed();

    /**
     * Creates a stroke with the given line width and colour. The other factories copy an existing
     * stroke or decode one from a binary plist, a JSONObject or a JsonReader.
     */
    public static PageLayerStrokeObject createPageLayerStrokeObject(float lineWidth, int lineColor) {
        return new VectorInkStroke(lineWidth, lineColor);
    }

    public static PageLayerStrokeObject createPageLayerStrokeObject(PageLayerStrokeObject stroke) {
        return new VectorInkStroke(stroke);
    }

    public static PageLayerStrokeObject createPageLayerStrokeObject(BPListObject obj) {
        return new VectorInkStroke(obj);
    }

    public static PageLayerStrokeObject createPageLayerStrokeObject(JSONObject obj) throws JSONException {
        return new VectorInkStroke(obj);
    }

    public static PageLayerStrokeObject createPageLayerStrokeObject(JsonReader reader, boolean bNoObjectBrackets) throws JSONException {
        return new VectorInkStroke(reader, bNoObjectBrackets);
    }

    /**
     * Passes the stroke type tag to the item base class, so subclasses get it without choosing it.
     */
    public PageLayerStrokeObject() {
        super(PageLayerItemObject.PAGEITEM_TYPE_STROKE);
    }

    public abstract int getStrokeType();

    public abstract List<PenkitPoint> getStrokeLists();

    public abstract Path getStrokePath();

    public abstract float[] getStrokePoints();

    public abstract float[] getCache();

    public abstract void setColor(int color);

    public abstract void setFillColor(int color);

    public abstract float getFixedWidth();

    public abstract void setFixedWidth(float fixedLineWidth);

    public abstract boolean updateToShape(int[] strokes, Matrix matrix);

    public abstract void generatePointsCache(VectorInkCommandPointilizer pointilizer, float scale);

    public abstract int getAdjustedShapePoint(float xPos, float yPos, float tolerance, int subtreeIndex, float[] out_strokePoints);

    public abstract List<VectorInkCommand> getCommands();

    public abstract float fillSubStrokePath(int subtreeIndex, Path path);

    public abstract boolean isEmpty();

    public abstract void clear();

    public abstract void clearPath();

    public abstract void setClosed(boolean closed);

    /**
     * PageLayerObjectImpl relies on this returning true before casting an item to VectorInkStroke
     * or PageLayerStrokeObject.
     */
    @Override
    public boolean isStroke() {
        return true;
    }

    public abstract void addCommand(VectorInkCommand command);

    @Override
    public abstract PURectF getBoundingRect();

    @Override
    public abstract boolean isUnderPoint(PURectF pathRect);

    @Override
    public abstract boolean isSelected();

    @Override
    public abstract void setSelected(boolean selected);

    public abstract int getColor();

    public abstract int getFillColor();

    public abstract float[] getPointsToRender(VectorInkCommandPointilizer pointilizer, float mmPerInch, int left, boolean useCache, boolean drawBoundingRectData);

    public abstract boolean hasCache();

}
