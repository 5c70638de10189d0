/*
 * Gson deserializer that builds an arrow node field by field from a JSON object. Each key is
 * optional, and an absent key leaves the field at its default value. The arrow's own geometry (end
 * point, start point and head size) is read from a nested "extension" object.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SkitchDomArrowParser implements JsonDeserializer<SkitchDomArrowImpl> {
    @Override
    public SkitchDomArrowImpl deserialize(JsonElement root,
                                          Type typeOfT,
                                          JsonDeserializationContext context) throws JsonParseException {

        SkitchDomArrowImpl impl = new SkitchDomArrowImpl();

        JsonObject rootObj = root.getAsJsonObject();
        // Only the fill color is read at the top level. A "strokeColor" key is not read by this
        // deserializer.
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

        // "extension" must be a JSON object. Gson's getAsJsonObject throws a ClassCastException
        // for any other kind of element.
        if (rootObj.has("extension")) {
            JsonObject ex = rootObj.getAsJsonObject("extension");
            if (ex.has("endPoint")) {
                // Points are handed back to the context, so any adapter registered for
                // SkitchDomPoint, or Gson's default reflection, decides how they are read.
                SkitchDomPoint point = context.deserialize(ex.get("endPoint"), SkitchDomPoint.class);
                impl.setEndPoint(point);
            }
            if (ex.has("startPoint")) {
                SkitchDomPoint point = context.deserialize(ex.get("startPoint"), SkitchDomPoint.class);
                impl.setStartPoint(point);
            }
            if (ex.has("toolArrowSize")) {
                impl.setToolArrowSize(ex.get("toolArrowSize").getAsFloat());
            }
        }

        return impl;
    }
}
