/*
 * Writes the attributes of an image resource tag while note markup is rendered. It looks the
 * resource up by hash through the resource adapter, which must be an AndroidResourceAdapter. It
 * then sets a CSS class that depends on whether the image is ink, and copies width and height only
 * when the image fits the optional maximum area. All remaining attributes are copied except those
 * in a fixed omit set.
 */
package com.evernote.android.edam;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.database.type.Resource;
import com.evernote.enml.Area;
import com.evernote.enml.DefaultENMLTagWriter;
import com.evernote.enml.DisplayAdapter;
import com.evernote.enml.ResourceAdapter;
import com.evernote.enml.TagWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * XMLWriter wrapper for Android.
 */
public class AndroidENMLTagWriter extends DefaultENMLTagWriter {

    public static final Logger LOGGER = Logger.getLogger(AndroidENMLTagWriter.class);
    /**
     * Both sets are filled once in the static block below. The scaled set is a superset holding
     * class, hash, type, width and height.
     */
    public static Set<String> OMIT_ATTRIBUTE_SET = new HashSet<>();
    public static Set<String> OMIT_SCALED_ATTRIBUTE_SET = new HashSet<>();
    static {
        OMIT_ATTRIBUTE_SET.add("hash");
        OMIT_ATTRIBUTE_SET.add("type");
        OMIT_SCALED_ATTRIBUTE_SET.add("class");
        // This addAll comes after hash and type were added, so the scaled set inherits both of
        // them.
        OMIT_SCALED_ATTRIBUTE_SET.addAll(OMIT_ATTRIBUTE_SET);
        OMIT_SCALED_ATTRIBUTE_SET.add("width");
        OMIT_SCALED_ATTRIBUTE_SET.add("height");
    }

    /**
     * When maxArea is null, as with the two-argument constructor, width and height are never
     * written.
     */
    public final Area maxArea;

    public static final String INK_IMG_CLASS = "ink-img";
    public static final String PRETTY_IMG_CLASS = "pretty-img";

    public AndroidENMLTagWriter(ResourceAdapter resourceAdapter, DisplayAdapter displayAdapter, Area maxArea) {
        super(resourceAdapter, displayAdapter);
        this.maxArea = maxArea;
    }

    public AndroidENMLTagWriter(ResourceAdapter resourceAdapter, DisplayAdapter displayAdapter) {
        this(resourceAdapter, displayAdapter, null);
    }

    @Override
    public void writeImageResourceTagAttributes(Writer o, String hash, List<String> recognitionAreas, Map<String,String> attributes, String existingClasses) throws IOException {
        LOGGER.debug("writeImageResourceTagAttributes()");
        TagWriter tagWriter = new TagWriter(o);
        // The scaled set is always used, so class, width and height reach the output only through
        // the explicit branches below.
        Set<String> omitAttributes = OMIT_SCALED_ATTRIBUTE_SET;
        // The cast throws ClassCastException if the writer was built with any other
        // ResourceAdapter type.
        final AndroidResourceAdapter androidResourceAdapter = (AndroidResourceAdapter) resourceAdapter;
        final Resource resource = androidResourceAdapter.getResourceFromHash(hash);
        // For an unknown hash, no attributes are written at all.
        if (resource == null) {
            return;
        }
        // A resource without an ink signature gets "pretty-img long-clickable"; an ink resource
        // gets "ink-img".
        String resClass = resource.mInkSignature == null ? PRETTY_IMG_CLASS + " " + "long-clickable" : INK_IMG_CLASS;
        if (existingClasses == null || existingClasses.length() <= 0) {
            tagWriter.attribute("class", resClass);
        } else {
            // Any existing "long-clickable" is removed so it is neither duplicated nor kept on ink
            // images. For example, "foo long-clickable" on an ink image becomes "foo  ink-img".
            existingClasses = existingClasses.replace("long-clickable", "");
            tagWriter.attribute("class", existingClasses + " " + resClass);
        }

        Area imageArea = getResourceAdapter().getImageResourceArea(hash);
        // The image area is null for an unknown or zero-size resource, and the decision is left to
        // Area.contains.
        if (maxArea != null && maxArea.contains(imageArea)) {
            if (attributes.containsKey("width")) {
                tagWriter.attribute("width", attributes.get("width"));
            }
            if (attributes.containsKey("height")) {
                tagWriter.attribute("height", attributes.get("height"));
            }
        }

        // The remaining attributes are written in the map's iteration order.
        for (Map.Entry<String,String> entry : attributes.entrySet()) {
            if (!omitAttributes.contains(entry.getKey())) {
                tagWriter.attribute(entry.getKey(), entry.getValue());
            }
        }
    }
}
