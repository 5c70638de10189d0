/*
 * Models a placed image on a page: its frame rect in page units, its natural size, a frame style
 * and a quarter-turn rotation of the image resource. The other geometry is derived from
 * _imageFrame. opaqueFrame grows it by FRAME_WIDTH for the framed style, and drawingFrame grows
 * that again by DROP_SHADOW_DIMENSION; bounds and rotation center both use opaqueFrame. The four
 * fields are written and read through binary plist, JSONObject and streaming JSON, each on top of
 * the PageLayer base encoding. Setters wrap a real change in notifyWillChange, setDirty and
 * notifyDidChangeWithInverseEditContext, and skip all three when the value is unchanged.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListObject;
import com.evernote.eninkcontrol.util.ExceptionHelper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings({"unused", "WeakerAccess"}) public class ImagePageLayer extends PageLayer<ImagePageLayer> {
    // Frame style codes stored in _frameType. selectionRectForImageRect reports any other value
    // through ExceptionHelper.badMeta; the frame methods treat it as unframed.
    public static final int FRAMETYPE_NONE = 0;
    public static final int FRAMETYPE_THIN_WITH_SHADOW = 1;
    public static final int ROTATION_NONE = 0;

    public static final String TAG = "ImagePageLayer";
    // Clockwise degrees for the resource rotation, so a counter-clockwise quarter turn is stored
    // as 270.
    public static final int ROTATION_90CW = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_90CCW = 270;
    // Keys shared by the plist, JSONObject and stream encodings, so renaming one makes previously
    // stored layers lose that field.
    public static final String META_ATTR_FRAMETYPE = "frameType";
    public static final String META_ATTR_IMGFRAME = "imageFrame";
    public static final String META_ATTR_IMGSIZE = "imageSize";
    public static final String META_ATTR_ROTATION = "resourceRotation";

    // Page-unit outsets added on every side: the border around the image, then the shadow margin
    // beyond the border used only for drawing.
    public static final int FRAME_WIDTH = 5;
    public static final int DROP_SHADOW_DIMENSION = 14;

    public int _frameType = FRAMETYPE_NONE;
    // setImageFrame copies into this object, but the decode methods replace it with a new
    // instance.
    public PURectF _imageFrame = new PURectF();
    // Holds width in x and height in y, as setNaturalImageSize assigns them.
    public PUSizeF _naturalImageSize = new PUSizeF();
    public int _resourceRotation = ROTATION_NONE;

    // The size goes to the PageLayer constructor only; this class's own _naturalImageSize keeps
    // its default value here.
    public ImagePageLayer(PUSizeF naturalImageSize) {
        super(naturalImageSize);
    }

    //DEEP COPY CONSTRUCTOR
    public ImagePageLayer(ImagePageLayer source) {
        // Base fields are copied first, then the image fields; set() copies values into this
        // layer's own frame and size objects, so the copy shares neither with the source.
        super(source);
        _frameType = source._frameType;
        _imageFrame.set(source._imageFrame);
        _naturalImageSize.set(source._naturalImageSize);
        _resourceRotation = source._resourceRotation;
    }

    // The base part comes from the implicit PageLayer constructor, and decodeFromBPList then fills
    // both base and image fields.
    public ImagePageLayer(BPListObject dict) {
        decodeFromBPList(dict);
    }

    // When skipBrace is true, the caller has already consumed the opening brace and will consume
    // the closing one.
    public ImagePageLayer(JsonReader reader, boolean skipBrace) throws JSONException {
        readJSON(reader, skipBrace);
    }

    // Unframed returns the same instance that was passed in, not a copy. Framed returns a new rect
    // grown by FRAME_WIDTH on each side, so (10,10,110,60) becomes (5,5,115,65). Unknown styles
    // are reported and fall back to the input rect.
    public static PURectF selectionRectForImageRect(PURectF imageRect, int frameType) {
        PURectF retval;
        if (frameType == FRAMETYPE_NONE) {
            retval = imageRect;
        } else if (frameType == FRAMETYPE_THIN_WITH_SHADOW) {
            retval = new PURectF(imageRect);
            retval.inset(-FRAME_WIDTH, -FRAME_WIDTH);
        } else {
            ExceptionHelper.badMeta(TAG, "bad FrameType=" + frameType);
            retval = imageRect;
        }

        return retval;
    }

    public boolean adjustResourceRotation(float fAngle) {
        // Subtracts fAngle from the current rotation, adding 360 first so a turn of up to 360
        // stays non-negative, and adds 0.5 before truncating to round. With rotation 0 and fAngle
        // 90 this gives 270. With rotation 90 and fAngle 89.7 it gives (int)360.8 = 360, which
        // wraps to 0.
        int angle = (int) (_resourceRotation + 360 - fAngle + 0.5F);
        angle = angle % 360;

        // A result such as 45 leaves the rotation untouched and returns false; true is returned
        // both when the rotation changes and when it already matched.
        if (angle % 90 != 0) // only allow 90 degree increments.
        {
            Logger.v("============= adjustResourceRotation(): rotation angle is not allowed");
            return false;
        }

        Logger.v("============= adjustResourceRotation(): angle=" + angle + " _resourceRotation=" + _resourceRotation + "fAngle=" + fAngle);

        if (angle != _resourceRotation) {
            notifyWillChange();
            _resourceRotation = angle;
            setDirty();
            notifyDidChangeWithInverseEditContext(null);
        }

        return true;
    }

    @Override
    public void decodeFromBPList(BPListObject dict) {
        // Base fields are decoded first; the cast requires the plist object to be a dictionary.
        super.decodeFromBPList(dict);
        BPListDictObject layerDict = (BPListDictObject) dict;

        _frameType = layerDict.getInt(META_ATTR_FRAMETYPE);
        // Creates new frame and size objects, so anyone holding the old _imageFrame keeps the
        // stale instance.
        _imageFrame = new PURectF(layerDict, META_ATTR_IMGFRAME);
        _naturalImageSize = new PUSizeF(layerDict, META_ATTR_IMGSIZE);
        _resourceRotation = layerDict.getInt(META_ATTR_ROTATION);
    }

    @Override
    public void decodeFromJSON(JSONObject json) throws JSONException {
        super.decodeFromJSON(json);
        // org.json getInt throws JSONException when a key is missing or is not a number, so every
        // image key is required here.
        _frameType = json.getInt(META_ATTR_FRAMETYPE);
        _imageFrame = new PURectF(json, META_ATTR_IMGFRAME);
        _naturalImageSize = new PUSizeF(json, META_ATTR_IMGSIZE);
        _resourceRotation = json.getInt(META_ATTR_ROTATION);
    }

    // For the framed style this is opaqueFrame plus DROP_SHADOW_DIMENSION on each side: image
    // (10,10,110,60) gives opaque (5,5,115,65) and drawing rect (-9,-9,129,79). For other styles
    // it equals opaqueFrame, which for an unknown style is the live _imageFrame.
    public PURectF drawingFrame() {
        PURectF rFrame;
        if (_frameType == FRAMETYPE_NONE) {
            rFrame = opaqueFrame();
        } else if (_frameType == FRAMETYPE_THIN_WITH_SHADOW) {
            rFrame = opaqueFrame();
            rFrame.inset(-DROP_SHADOW_DIMENSION, -DROP_SHADOW_DIMENSION);
        } else {
            rFrame = opaqueFrame();
        }

        return rFrame;
    }

    @Override
    public BPListObject encodeToBPList() {
        // The base encoding must return a dictionary; the image keys are added to that same
        // dictionary.
        BPListDictObject dict = (BPListDictObject) super.encodeToBPList();
        dict.putInt(META_ATTR_FRAMETYPE, _frameType);
        dict.putPURect(META_ATTR_IMGFRAME, _imageFrame);
        dict.putPUSize(META_ATTR_IMGSIZE, _naturalImageSize);
        dict.putInt(META_ATTR_ROTATION, _resourceRotation);

        return dict;
    }

    @Override
    public JSONObject encodeToJSON() throws JSONException {
        JSONObject dict = super.encodeToJSON();
        dict.put(META_ATTR_FRAMETYPE, _frameType);
        _imageFrame.encodeToJSON(dict, META_ATTR_IMGFRAME);
        _naturalImageSize.encodeToJSON(dict, META_ATTR_IMGSIZE);
        dict.put(META_ATTR_ROTATION, _resourceRotation);

        return dict;
    }

    //PageLayer method
    @Override
    public PageLayer drawableLayerForRect(PURectF rectInPU) {
        //pud we need to handle resourceRotation here?
        if (android.graphics.RectF.intersects(rectInPU, _imageFrame)) {
            // The overlap test uses the bare _imageFrame, so a rect touching only the border or
            // shadow yields null. Touching edges don't count, because RectF.intersects needs
            // strict overlap.
            ImagePageLayer newLayer = new ImagePageLayer(this);
            return newLayer;
        }

        return null;
    }

    @Override
    public PURectF getBoundingRect() {
        // Covers the border but not the drop shadow, which drawingFrame adds.
        return opaqueFrame();
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends only on whether a resource id is set, not on the frame size.
        return _resourceId == null;
    }

    @Override
    public void addLayerItem(PageLayerItemObject itemObject) {

    }

    @Override
    public List<? extends PageLayerItemObject> getLayerItems() {
        // An image layer holds no items, and callers get null rather than an empty list.
        return null;
    }

    @Override
    public boolean containsItem(PageLayerItemObject itemObject) {
        return false;
    }

    @Override
    public boolean replaceLayerItem(PageLayerItemObject oldItem, PageLayerItemObject newItem) {
        return false;
    }

    @Override
    public void scaleTraceWidths(float scale) {

    }

    @Override
    public boolean isImageLayer() {
        return true;
    }

    // Unframed and framed styles return a new rect, the framed one grown by FRAME_WIDTH. Unknown
    // styles return _imageFrame itself, so a caller that mutates the result changes the layer.
    public PURectF opaqueFrame() {
        PURectF rFrame;
        if (_frameType == FRAMETYPE_NONE) {
            rFrame = new PURectF(_imageFrame);
        } else if (_frameType == FRAMETYPE_THIN_WITH_SHADOW) {
            rFrame = new PURectF(_imageFrame);
            rFrame.inset(-FRAME_WIDTH, -FRAME_WIDTH);
        } else {
            rFrame = _imageFrame;
        }

        return rFrame;
    }

    @Override
    public boolean  pointInsideLayer(float x, float y) {
        // Hit testing uses the bare image rect, so taps on the border miss.
        return _imageFrame.contains(x, y);
    }

    @Override
    public void readJSON(JsonReader reader, boolean skipBegin) throws JSONException {
        // IOException is rethrown as JSONException without the original cause.
        try {
            if (!skipBegin) {
                reader.beginObject();
            }

            while (reader.hasNext()) {
                String name = reader.nextName();
                // Keys not handled here go to the base readJSONValue, and any it also declines are
                // skipped, so unknown keys don't stop parsing. Frame and size are parsed in place
                // from the toString form that writeJSON emits.
                if (name.equals(META_ATTR_FRAMETYPE)) {
                    _frameType = reader.nextInt();
                } else if (name.equals(META_ATTR_IMGFRAME)) {
                    _imageFrame.fromString(reader.nextString());
                } else if (name.equals(META_ATTR_IMGSIZE)) {
                    _naturalImageSize.fromString(reader.nextString());
                } else if (name.equals(META_ATTR_ROTATION)) {
                    _resourceRotation = reader.nextInt();
                } else {
                    if (!super.readJSONValue(reader, name)) {
                        reader.skipValue();
                    }
                }
            }

            if (!skipBegin) {
                reader.endObject();
            }
        } catch (IOException e) {
            throw new JSONException("ImagePageLayer:readJSON: IOException");
        }
    }

    public void rotateWithAngle(int angle) {
        // Only remainders of 90 and 270 swap the frame's sides; 0, 180 and negative remainders
        // such as -90 keep the frame as it is.
        int iAngle = angle % 360;
        if (iAngle != 0 && iAngle != 180) {
            if (iAngle == 90) {
                // Width and height swap around the unchanged center. Frame (0,0,100,40) has center
                // (50,20); turned 90 it becomes (30,-30,70,70).
                float width = _imageFrame.height();
                float height = _imageFrame.width();
                float top = _imageFrame.centerY() - height / 2.0F;
                float left = _imageFrame.centerX() - width / 2.0F;
                setImageFrame(new PURectF(left, top, left + width, top + height));
            } else if (iAngle == 270) {
                float width = _imageFrame.height();
                float height = _imageFrame.width();
                float top = _imageFrame.centerY() - height / 2.0F;
                float left = _imageFrame.centerX() - width / 2.0F;
                setImageFrame(new PURectF(left, top, left + width, top + height));
            }
        }
        // The remainder is added to the resource rotation and wrapped: 270 turned 180 gives 450 %
        // 360 = 90.
        setResourceRotation(resourceRotationAfterDegreesRotation(_resourceRotation, iAngle));
    }

    public static int resourceRotationAfterDegreesRotation(int resourceRotation, int angleInDegrees) {
        // An angle of 0 returns the input as is, without the % 360 wrap.
        if (angleInDegrees == ROTATION_NONE) {
            return resourceRotation;
        }

        int angle = (resourceRotation + angleInDegrees) % 360;
        return angle;
    }

    public PUPointF rotationCenter() {
        // The border outset is the same on every side, so this is also the center of _imageFrame.
        android.graphics.RectF frame = opaqueFrame();
        PUPointF center = new PUPointF(frame.centerX(), frame.centerY());

        return center;
    }

    public void setImageFrame(PURectF rFrame) {
        // Returning early on an equal frame avoids a notification and dirty mark. Values are
        // copied into the existing _imageFrame, so the caller keeps ownership of rFrame.
        if (rFrame.equals(_imageFrame)) {
            return;
        }
        notifyWillChange();
        _imageFrame.set(rFrame);
        setDirty();
        notifyDidChangeWithInverseEditContext(null);
    }

    public void setNaturalImageSize(float width, float height) {
        // Exact float comparison; any difference, however small, counts as a change.
        if (width == _naturalImageSize.x && height == _naturalImageSize.y) {
            return;
        }
        notifyWillChange();
        _naturalImageSize.x = width;
        _naturalImageSize.y = height;
        setDirty();
        notifyDidChangeWithInverseEditContext(null);
    }

    public void setResourceRotation(int resourceRotation) {
        // Wrapping before the comparison makes 450 and 90 the same value, so passing 450 when 90
        // is stored does nothing.
        resourceRotation = resourceRotation % 360;
        if (_resourceRotation == resourceRotation) {
            return;
        }
        notifyWillChange();
        _resourceRotation = resourceRotation;
        setDirty();
        notifyDidChangeWithInverseEditContext(null);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("<%s: ", this.getClass().getName()));
        if (_uuid != null) {
            sb.append(String.format("; uuid = %s", _uuid));
        }
        if (_resourceId != null) {
            sb.append(String.format("; resourceId = %s", _resourceId));
        }

        // Locale.US keeps a '.' decimal separator whatever the device locale.
        sb.append(String.format(Locale.US, "; imageframe = (%f, %f, %f, %f)>", _imageFrame.left, _imageFrame.top, _imageFrame.right, _imageFrame.bottom));
        return sb.toString();
    }

    @Override
    public boolean writeJSON(JsonWriter writer, boolean skipBegin) throws JSONException {
        try {
            if (!skipBegin) {
                writer.beginObject();
            }

            // The base writes its fields with skipBegin true into the same object, so the output
            // has a single brace pair holding base and image keys.
            super.writeJSON(writer, true);

            writer.name(META_ATTR_FRAMETYPE).value(_frameType);
            writer.name(META_ATTR_IMGFRAME).value(_imageFrame.toString());
            writer.name(META_ATTR_IMGSIZE).value(_naturalImageSize.toString());
            writer.name(META_ATTR_ROTATION).value(_resourceRotation);

            if (!skipBegin) {
                writer.endObject();
            }
        } catch (IOException e) {
            throw new JSONException("InkPageLayer:writeJSON: IOException");
        }

        return true;
    }

    // Writes nothing to the serializer.
    @Override
    public void encodeToInkML(XmlSerializer serializer) throws IOException {

    }

    // Reads nothing from the parser.
    @Override
    public void decodeFromInkML(XMLReader parser, ContentHandler proxy, String uri, String localName, Attributes attrs) throws SAXException {

    }

}
