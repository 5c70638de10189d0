/*
 * Writes image tag attributes. When scaled, the tag's own width and height are dropped and
 * replaced by dimensions fitted to maxArea, but only when the image is larger than maxArea. When
 * not scaled, only hash and type are dropped.
 */
package com.evernote.enml;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Specialization of the default writer that will scale down the image data using the width and
 * height tag values in order to only display the required rendered image size.
 */
public class ScaledResourceENMLTagWriter extends DefaultENMLTagWriter {

  public static Set<String> OMIT_ATTRIBUTE_SET = new HashSet<String>();
  public static Set<String> OMIT_SCALED_ATTRIBUTE_SET = new HashSet<String>();

  static {
    OMIT_ATTRIBUTE_SET.add("hash");
    OMIT_ATTRIBUTE_SET.add("type");

    OMIT_SCALED_ATTRIBUTE_SET.addAll(OMIT_ATTRIBUTE_SET);
    OMIT_SCALED_ATTRIBUTE_SET.add("width");
    OMIT_SCALED_ATTRIBUTE_SET.add("height");
  }

  public final boolean scaled;
  public final Area maxArea;

  /**
   * maxArea must be non-null when scaled is true, because contains is called on it whenever the
   * adapter returns an area.
   */
  public ScaledResourceENMLTagWriter(boolean scaled, Area maxArea, ResourceAdapter resourceAdapter) {
    super(resourceAdapter);
    this.scaled = scaled;
    this.maxArea = maxArea;
  }

  @Override
  public void writeImageResourceTagAttributes(Writer writer, String resourceGuid,
      List<String> resourceParams, Map<String, String> tagAttributes,
      String cssClasses) throws IOException {
    // Doesn't have any pending open starts, so just use writeAttribute directly
    TagWriter tagWriter = new TagWriter(writer);
    Set<String> omitAttrSet = OMIT_ATTRIBUTE_SET;
    if (scaled) {
      omitAttrSet = OMIT_SCALED_ATTRIBUTE_SET;
      Area area = getResourceAdapter().getImageResourceArea(resourceGuid);
      // With no known area, width and height are still omitted below, so the tag carries no size
      // at all.
      if (area != null) {
        // An image that already fits also loses its width and height, leaving it at its natural
        // size.
        if (!maxArea.contains(area)) {
          area = area.fitTo(maxArea);
          tagWriter.attribute("width", area.width);
          tagWriter.attribute("height", area.height);
        }
      }
    }
    if (cssClasses != null && cssClasses.length() > 0) {
      // The static writeAttribute escapes the classes. The tag's own class attribute is not in
      // either omit set, so it still goes through the loop.
      TagWriter.writeAttribute(writer, "class", cssClasses);
    }
    for (Map.Entry<String, String> entry : tagAttributes.entrySet()) {
      String attrName = entry.getKey();
      if (!omitAttrSet.contains(attrName)) {
        tagWriter.attribute(attrName, entry.getValue());
      }
    }
  }
}
