/*
 * Maps a message placement between Java constants and the i32 carried on the wire: getValue gives
 * the integer and findByValue maps it back. No constants are declared, so findByValue returns null
 * for every integer.
 */
package com.evernote.edam.communicationengine.types;

import com.evernote.thrift.TEnum;

/**
 * Where an in-app message is shown; read from the wire as an i32.
 */
public enum Placement implements TEnum {
  ;

  private final int value;

  private Placement(int value) {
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
  public static Placement findByValue(int value) { 
    switch (value) {
      default:
        return null;
    }
  }
}
