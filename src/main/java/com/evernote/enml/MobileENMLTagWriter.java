/*
 * Writes the attributes of an image resource tag for mobile display. Every image gets the
 * pretty-img class, appended after any given classes. Explicit width and height survive only when
 * the image area, looked up through the resource adapter, fits inside maxArea. All other tag
 * attributes pass through unless they are in the scaled omit set, which the static initializer
 * builds once.
 */
package com.evernote.enml;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of ENMLTagWriter that is specific to Evernote Mobile Apps
 */
public class MobileENMLTagWriter extends DefaultENMLTagWriter {
  public static Set<String> OMIT_ATTRIBUTE_SET = new HashSet<String>();
  public static Set<String> OMIT_SCALED_ATTRIBUTE_SET = new HashSet<String>();

  static {
    OMIT_ATTRIBUTE_SET.add("hash");
    OMIT_ATTRIBUTE_SET.add("type");

    // class is omitted from the tag's attributes because the method always writes its own class
    // attribute first; letting the tag's class through would give a second one.
    OMIT_SCALED_ATTRIBUTE_SET.add("class");
    OMIT_SCALED_ATTRIBUTE_SET.addAll(OMIT_ATTRIBUTE_SET);
    OMIT_SCALED_ATTRIBUTE_SET.add("width");
    OMIT_SCALED_ATTRIBUTE_SET.add("height");
  }

  /**
   * When null, width and height are never written, because they are also in the omit set.
   */
  public final Area maxArea;

  public static final String PRETTY_IMG_CLASS = "pretty-img";

  public MobileENMLTagWriter(ResourceAdapter resourceAdapter,
                             DisplayAdapter displayAdapter) {
    this(resourceAdapter, displayAdapter, null);
  }

  public MobileENMLTagWriter(ResourceAdapter resourceAdapter,
                             DisplayAdapter displayAdapter,
                             Area maxArea) {
    super(resourceAdapter, displayAdapter);
    this.maxArea = maxArea;
  }

  @Override
  public void writeImageResourceTagAttributes(Writer writer,
                                              String resourceGuid,
                                              List<String> resourceParams,
                                              Map<String, String> tagAttributes,
                                              String cssClasses) throws IOException {
    // Doesn't have any pending open starts, so just use writeAttribute directly
    TagWriter tagWriter = new TagWriter(writer);

    // This is always the scaled set, so width and height can reach the output only through the
    // containment check below. Example: width 800 and height 600 on an image that fits inside
    // maxArea are written once each; on an image that does not fit, neither is written.
    Set<String> omitAttrSet = OMIT_SCALED_ATTRIBUTE_SET;

    if (cssClasses != null && cssClasses.length() > 0) {
      // Example: cssClasses "a b" gives class="a b pretty-img".
      tagWriter.attribute("class", cssClasses + " " + PRETTY_IMG_CLASS);
    } else {
      tagWriter.attribute("class", PRETTY_IMG_CLASS);
    }
    Area area = getResourceAdapter().getImageResourceArea(resourceGuid);
    // Explicit width and height are only kept when the image fits within the maximum area
    if (this.maxArea != null && this.maxArea.contains(area)) {
      if (tagAttributes.containsKey("width")) {
        tagWriter.attribute("width", tagAttributes.get("width"));
      }
      if (tagAttributes.containsKey("height")) {
        tagWriter.attribute("height", tagAttributes.get("height"));
      }
    }

    // Attributes are written in the map's iteration order.
    for (Map.Entry<String, String> entry : tagAttributes.entrySet()) {
      String attrName = entry.getKey();
      if (!omitAttrSet.contains(attrName)) {
        tagWriter.attribute(attrName, entry.getValue());
      }
    }
  }
}
