package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomLayer;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serializes a layer. On text layers every stamp with text is also written as a separate
 * text node placed before the other children, and the stamp refers to it by its label guid
 * while it is being serialized.
 */
public class SkitchStampTextMacHack implements JsonSerializer<SkitchDomLayer> {

    /**
     * Stamps are changed while serializing: each stamp with text gets a label guid for the
     * duration and ends with a null label guid, whatever it held before.
     */
    @Override
    public JsonElement serialize(SkitchDomLayer src, Type typeOfSrc,
            JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        root.addProperty("type", src.getType());
        root.addProperty("layerId", src.getLayerId());
        root.addProperty("guid", src.getGuid());
        
        if (src.isTextLayer()) {
            // stamps with text get an additional text node of their own
            CopyOnWriteArrayList<SkitchDomNode> children = new CopyOnWriteArrayList<SkitchDomNode>(src.getChildren());
            List<SkitchDomTextImpl> additionalTextNodes = new LinkedList<SkitchDomTextImpl>();
            List<SkitchDomStamp> textStamps = new LinkedList<SkitchDomStamp>();
            for(SkitchDomNode node:children) {
                if (node instanceof SkitchDomStamp) {
                    SkitchDomStamp stamp = (SkitchDomStamp) node;
                    if (stamp.getText() != null) {
                        // The new text node is built from the stamp and given a fresh default
                        // font. Its guid becomes the stamp's label guid.
                        SkitchDomTextImpl text = new SkitchDomTextImpl(stamp);
                        text.setFont(new SkitchDomFont());
                        additionalTextNodes.add(text);
                        stamp.setLabelGuid(text.getGuid());
                        textStamps.add(stamp);
                    }
                }
            }
            // Only the copy is modified, so the layer's own child list is untouched. The text
            // nodes go first, in the order of their stamps.
            children.addAll(0, additionalTextNodes);
            
            // Must run while the label guids are still set, so that the stamps write them.
            root.add("children", context.serialize(children));
            
            // clear the label references set above
            for(SkitchDomStamp stamp:textStamps) {
                stamp.setLabelGuid(null);
            }            
        } else {
            root.add("children", context.serialize(src.getChildren()));
        }
        
        return root;
    }

}
