/*
 * Maps each way a related content item may be opened to a fixed wire integer, and maps it back.
 * findByValue is the reverse of getValue and returns null for any number it does not know, such as
 * 2 or 0.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * How a related content item may be opened.
 */
public enum RelatedContentAccess implements TEnum {
  DIRECT_LINK_EMBEDDED_VIEW(1);

  private final int value;

  private RelatedContentAccess(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static RelatedContentAccess findByValue(int value) { 
    switch (value) {
      case 1:
        return DIRECT_LINK_EMBEDDED_VIEW;
      default:
        return null;
    }
  }
}
