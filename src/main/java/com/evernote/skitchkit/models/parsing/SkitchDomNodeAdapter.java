/*
 * Picks the concrete class for any value declared as SkitchDomNode by reading its "type" string,
 * then hands the same JSON back to the context under that class. Because the adapter is registered
 * for SkitchDomNode alone, this hand-back reaches the concrete class's own deserializer or
 * reflection and does not loop back here. Vectors are refined by the type inside "extension", and
 * a Bitmap that has an "extension" becomes a stamp. An unrecognised type yields null.
 */
package com.evernote.skitchkit.models.parsing;

import com.evernote.skitchkit.models.SkitchDomArrowImpl;
import com.evernote.skitchkit.models.SkitchDomBitmapImpl;
import com.evernote.skitchkit.models.SkitchDomDocumentImpl;
import com.evernote.skitchkit.models.SkitchDomEllipseImpl;
import com.evernote.skitchkit.models.SkitchDomLayer;
import com.evernote.skitchkit.models.SkitchDomLineImpl;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRectangleImpl;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.models.SkitchMultiPageDomDocumentImpl;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SkitchDomNodeAdapter implements JsonDeserializer<SkitchDomNode> {
    @Override
    public SkitchDomNode deserialize(JsonElement je,
                                     Type type,
                                     JsonDeserializationContext jdc) throws JsonParseException {

        // The element must be a JSON object with a "type" member. If "type" is missing, jsonType
        // is null and the next line throws a NullPointerException.
        final JsonElement jsonType = je.getAsJsonObject().get("type");
        final String typeStr = jsonType.getAsString();

        if (typeStr.equals("Layer")) {
            return jdc.deserialize(je, SkitchDomLayer.class);
        } else if (typeStr.equals("Text")) {

            // The text style is set after default deserialization, which overwrites whatever
            // reflection put in that field.
            SkitchDomTextImpl impl = jdc.deserialize(je, SkitchDomTextImpl.class);
            if (je.getAsJsonObject().has("textStyle")) {
                String textStyleStr = je.getAsJsonObject().get("textStyle").getAsString();
                impl.setTextStyle(SkitchDomText.TextStyle.getStyleFromString(textStyleStr));
            } else {
                // No style given: default to bubble text
                impl.setTextStyle(SkitchDomText.TextStyle.BUBBLE_TEXT);
            }

            return impl;

        } else if (typeStr.equals("Bitmap")) {
            // Only the presence of "extension" is checked here, not its contents.
            if (je.getAsJsonObject().has("extension")) {
                // NOTE: Stamps will be comming in here.
                return jdc.deserialize(je, SkitchDomStampImpl.class);
            } else {
                return jdc.deserialize(je, SkitchDomBitmapImpl.class);
            }

        } else if (typeStr.equals("Vector")) {

            if (je.getAsJsonObject().has("extension")) {
                JsonObject exthash = je.getAsJsonObject().get("extension").getAsJsonObject();
                JsonElement extypearr = exthash.get("type");
                // An extension with no "type" member still produces a plain vector.
                if (extypearr == null) {
                    return jdc.deserialize(je, SkitchDomVectorImpl.class);
                }
                String extype = extypearr.getAsString();
                if (extype.equals("Arrow")) {
                    return jdc.deserialize(je, SkitchDomArrowImpl.class);
                } else if (extype.equals("Polygon")) {
                    // "Polygon" maps to the rectangle class, whose deserializer reads the vertex
                    // list and the corner radius.
                    return jdc.deserialize(je, SkitchDomRectangleImpl.class);
                } else if (extype.equals("Ellipse")) {
                    return jdc.deserialize(je, SkitchDomEllipseImpl.class);
                } else if (extype.equals("Line")) {
                    return jdc.deserialize(je, SkitchDomLineImpl.class);
                } else {
                    return jdc.deserialize(je, SkitchDomVectorImpl.class);
                }

            } else {
                return jdc.deserialize(je, SkitchDomVectorImpl.class);
            }

        } else if (typeStr.equals("Stamp")) {
            return jdc.deserialize(je, SkitchDomStampImpl.class);
        } else if (typeStr.equals("MultiPageDocument")) {
            return jdc.deserialize(je, SkitchMultiPageDomDocumentImpl.class);
        } else if (typeStr.equals("Document")) {
            return jdc.deserialize(je, SkitchDomDocumentImpl.class);
        }

        // A node with an unrecognised type becomes null in whatever list or field contains it.
        return null;
    }

}
