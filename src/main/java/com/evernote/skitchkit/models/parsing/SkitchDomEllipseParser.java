/*
 * Gson deserializer for ellipse nodes. It copies the optional fill color, stroke color, path and
 * line width from the top level of the JSON. It reads the center, both radii and theta from the
 * nested "extension" object. A key that is absent leaves that field at its default value.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomEllipseImpl;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SkitchDomEllipseParser implements JsonDeserializer<SkitchDomEllipseImpl> {
    @Override
    public SkitchDomEllipseImpl deserialize(JsonElement root,
                                            Type typeOfT,
                                            JsonDeserializationContext context) throws JsonParseException {

        SkitchDomEllipseImpl impl = new SkitchDomEllipseImpl();

        JsonObject rootObj = root.getAsJsonObject();
        if (rootObj.has("fillColor")) {
            SkitchDomColor fillColor = context.deserialize(rootObj.getAsJsonObject("fillColor"),
                    SkitchDomColor.class);
            impl.setFillColor(fillColor);
        }
        if (rootObj.has("strokeColor")) {
            SkitchDomColor strokeColor = context.deserialize(rootObj.getAsJsonObject("strokeColor"),
                    SkitchDomColor.class);
            impl.setStrokeColor(strokeColor);
        }

        if (rootObj.has("path")) {
            impl.setPath(rootObj.get("path").getAsString());
        }

        if (rootObj.has("lineWidth")) {
            impl.setLineWidth(rootObj.get("lineWidth").getAsFloat());
        }

        if (rootObj.has("extension")) {
            JsonObject ex = rootObj.getAsJsonObject("extension");

            if (ex.has("center")) {
                // "center" must be a JSON object. getAsJsonObject throws for any other kind of
                // element.
                SkitchDomPoint point = context.deserialize(ex.get("center").getAsJsonObject(), SkitchDomPoint.class);
                impl.setCenter(point);
            }

            // The has checks are case-sensitive, so only the exact keys "xradius" and "yradius"
            // are read.
            if (ex.has("xradius")) {
                impl.setXRadius(ex.get("xradius").getAsFloat());
            }
            if (ex.has("yradius")) {
                impl.setYRadius(ex.get("yradius").getAsFloat());
            }
            if (ex.has("theta")) {
                // The theta value is stored exactly as given, with no unit conversion here.
                impl.setTheta(ex.get("theta").getAsFloat());
            }
        }

        return impl;
    }
}
