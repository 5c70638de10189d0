/*
 * Gson deserializer for straight-line nodes. It copies the optional fill color, path, stroke color
 * and line width from the top level of the JSON. It reads the start and end points from the nested
 * "extension" object. Absent keys leave their fields at default values.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomLineImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SkitchDomLineParser implements JsonDeserializer<SkitchDomLineImpl> {

    @Override
    public SkitchDomLineImpl deserialize(JsonElement root,
                                           Type typeOfT,
                                           JsonDeserializationContext context) throws JsonParseException {

        SkitchDomLineImpl impl = new SkitchDomLineImpl();

        JsonObject rootObj = root.getAsJsonObject();
        if (rootObj.has("fillColor")) {
            SkitchDomColor fillColor = context.deserialize(rootObj.getAsJsonObject("fillColor"),
                    SkitchDomColor.class);
            impl.setFillColor(fillColor);
        }

        if (rootObj.has("path")) {
            impl.setPath(rootObj.get("path").getAsString());
        }
        if (rootObj.has("strokeColor")) {
            // Despite its name, this local holds the stroke color and is stored with
            // setStrokeColor.
            SkitchDomColor fillColor = context.deserialize(rootObj.getAsJsonObject("strokeColor"),
                    SkitchDomColor.class);
            impl.setStrokeColor(fillColor);
        }

        if (rootObj.has("lineWidth")) {
            impl.setLineWidth(rootObj.get("lineWidth").getAsFloat());
        }

        // Each point is optional and set independently, so a line can come out with only one
        // endpoint set.
        if (rootObj.has("extension")) {
            JsonObject ex = rootObj.getAsJsonObject("extension");
            if (ex.has("endPoint")) {
                SkitchDomPoint point = context.deserialize(ex.get("endPoint"), SkitchDomPoint.class);
                impl.setEndPoint(point);
            }
            if (ex.has("startPoint")) {
                SkitchDomPoint point = context.deserialize(ex.get("startPoint"), SkitchDomPoint.class);
                impl.setStartPoint(point);
            }
        }

        return impl;
    }

}
