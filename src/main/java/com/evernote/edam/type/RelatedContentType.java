/*
 * Maps the three kinds of related content to the wire integers 1 to 3, and maps them back.
 * findByValue is the reverse of getValue and returns null for any other number, such as 0 or 4, so
 * callers decoding input must handle null.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Kind of a related content item.
 */
public enum RelatedContentType implements TEnum {
  NEWS_ARTICLE(1),
  PROFILE_PERSON(2),
  PROFILE_ORGANIZATION(3);

  private final int value;

  private RelatedContentType(int value) {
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
  public static RelatedContentType findByValue(int value) { 
    switch (value) {
      case 1:
        return NEWS_ARTICLE;
      case 2:
        return PROFILE_PERSON;
      case 3:
        return PROFILE_ORGANIZATION;
      default:
        return null;
    }
  }
}
