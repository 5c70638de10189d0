/*
 * Gson serializer that writes a text alignment value as a JSON string primitive.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.SkitchDomText;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the alignment as its string form.
 */
public class SkitchTextAlignmentSerializer implements JsonSerializer<SkitchDomText.Alignment> {

    @Override
    public JsonElement serialize(SkitchDomText.Alignment src, Type type, JsonSerializationContext context) {
        // Uses toString instead of Gson's default enum naming, so the stored text is however the
        // enum renders itself.
        return new JsonPrimitive(src.toString());
    }

}
