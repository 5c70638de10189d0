/*
 * Gson deserializer for polygon nodes stored as rectangles. It copies the optional fill color,
 * path, line width and stroke color from the top level of the JSON. It reads a corner radius
 * nested two levels deep and an ordered list of vertices from "extension". A key that is absent
 * leaves that field at its default value.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRectangleImpl;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SkitchDomRectangleParser implements JsonDeserializer<SkitchDomRectangleImpl> {

    @Override
    public SkitchDomRectangleImpl deserialize(JsonElement root,
                                              Type typeOfT,
                                              JsonDeserializationContext context) throws JsonParseException {

        SkitchDomRectangleImpl impl = new SkitchDomRectangleImpl();

        JsonObject rootObj = root.getAsJsonObject();
        if (rootObj.has("fillColor")) {
            SkitchDomColor fillColor = context.deserialize(rootObj.getAsJsonObject("fillColor"),
                    SkitchDomColor.class);
            impl.setFillColor(fillColor);
        }

        if (rootObj.has("path")) {
            impl.setPath(rootObj.get("path").getAsString());
        }

        if (rootObj.has("lineWidth")) {
            impl.setLineWidth(rootObj.get("lineWidth").getAsFloat());
        }
        if (rootObj.has("strokeColor")) {
            SkitchDomColor fillColor = context.deserialize(rootObj.getAsJsonObject("strokeColor"),
                    SkitchDomColor.class);
            impl.setStrokeColor(fillColor);
        }

        if (rootObj.has("extension")) {
            JsonObject ex = rootObj.getAsJsonObject("extension");
            // The corner radius sits at extension.extension.cornerRadius, one level deeper than
            // the vertices.
            if (ex.has("extension")) {
                JsonObject innerEx = ex.getAsJsonObject("extension");
                if (innerEx.has("cornerRadius")) {
                    impl.setCornerRadius(innerEx.get("cornerRadius").getAsFloat());
                }
            }
            if (ex.has("vertices")) {
                // "vertices" must be a JSON array. Each element is turned into a point through the
                // context, in array order.
                JsonArray verticesJson = ex.get("vertices").getAsJsonArray();
                Iterator<JsonElement> iterator = verticesJson.iterator();
                List<SkitchDomPoint> vertices = new LinkedList<SkitchDomPoint>();
                while (iterator.hasNext()) {
                    JsonElement next = iterator.next();
                    SkitchDomPoint point = context.deserialize(next, SkitchDomPoint.class);
                    vertices.add(point);
                }
                // toArray fills this array because it is exactly the right size. Example: a
                // four-element "vertices" array gives a four-point array, and an empty array gives
                // a zero-length array rather than null.
                SkitchDomPoint[] verticesArr = new SkitchDomPoint[vertices.size()];
                impl.setVertices(vertices.toArray(verticesArr));
            }
        }

        return impl;
    }
}
