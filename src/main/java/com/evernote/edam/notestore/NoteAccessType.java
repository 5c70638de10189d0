/*
 * Maps a note access type between its i32 wire code and enum constants: getValue gives a
 * constant's code, and findByValue turns a code read from the protocol into a constant or null.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TEnum;

/**
 * How a note was reached by a note authentication; read from the wire as an i32.
 */
public enum NoteAccessType implements TEnum {
  ;

  private final int value;

  private NoteAccessType(int value) {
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
  public static NoteAccessType findByValue(int value) { 
    switch (value) {
      default:
        return null;
    }
  }
}
