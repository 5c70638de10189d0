/*
 * Converts between an i32 on the wire and a constant, but lists no constants, so the enum has no
 * instances.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

/**
 * Kind of entity pinned to a widget; read from the wire as an i32.
 */
public enum PinnedEntityType implements TEnum {
  ;

  private final int value;

  private PinnedEntityType(int value) {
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
  public static PinnedEntityType findByValue(int value) { 
    // With no cases, every integer returns null, so a decoded value never resolves to a constant
    // here.
    switch (value) {
      default:
        return null;
    }
  }
}
