/*
 * Maps the three placements FULLSCREEN, BANNER and CARD to the i32 values 1, 2 and 3 used on the
 * wire. getValue gives a constant's integer and findByValue maps it back, returning null for any
 * other integer, e.g. 0 or 4.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TEnum;

/**
 * Where an in-app message is shown. Passed between screens by value.
 */
public enum CommEnginePlacement implements TEnum {
  FULLSCREEN(1),
  BANNER(2),
  CARD(3);

  private final int value;

  private CommEnginePlacement(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Finds the constant with the given integer value.
   * @return null if the value is not found.
   */
  public static CommEnginePlacement findByValue(int value) { 
    switch (value) {
      case 1:
        return FULLSCREEN;
      case 2:
        return BANNER;
      case 3:
        return CARD;
      default:
        return null;
    }
  }
}
