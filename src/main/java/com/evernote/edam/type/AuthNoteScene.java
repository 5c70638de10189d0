package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Wire values run from 1 to 8 and travel as i32, so changing a number breaks messages already
 * encoded.
 */
public enum AuthNoteScene implements TEnum {
  NONE_SCENE(1),
  PERSONAL(2),
  SHARED_NOTE(3),
  SHARED_NOTEBOOK(4),
  SPACE(5),
  BUSINESS(6),
  PUBLIC_NOTE(7),
  PUBLIC_NOTEBOOK(8);


    private final int value;

    AuthNoteScene(int value) {
        this.value = value;
    }

  /**
   * Get the integer value of this enum value.
   */
  @Override
  public int getValue() {
    return value;
  }

  /**
   * Find the enum value by its integer value.
   * @return null if the value is not found.
   */
  public static AuthNoteScene findByValue(int value) { 
    switch (value) {
      case 1:
        return NONE_SCENE;
      case 2:
        return PERSONAL;
      case 3:
        return SHARED_NOTE;
      case 4:
        return SHARED_NOTEBOOK;
      case 5:
        return SPACE;
      case 6:
        return BUSINESS;
      case 7:
        return PUBLIC_NOTE;
      case 8:
        return PUBLIC_NOTEBOOK;
      // Any other number, 0 included, yields null, which read stores as an unset field.
      default:
        return null;
    }
  }
}
