/*
 * Gson serializer that writes a text style value as a JSON string primitive.
 */
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.SkitchDomText;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes the text style as its string form.
 */
public class SkitchTextStyleSerializer implements JsonSerializer<SkitchDomText.TextStyle> {

    @Override
    public JsonElement serialize(SkitchDomText.TextStyle src, Type type, JsonSerializationContext context) {
        // Emits the value's toString output, so overriding toString on the enum changes the stored
        // JSON.
        return new JsonPrimitive(src.toString());
    }

}
