/*
 * Turns a shipment status i32 from the wire into an enum constant via findByValue, and back via
 * getValue; no constants are declared.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

/**
 * Status of an order shipment; read from the wire as an i32.
 */
public enum ShipmentStatus implements TEnum {
  ;

  private final int value;

  private ShipmentStatus(int value) {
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
  public static ShipmentStatus findByValue(int value) { 
    // No case matches any value, so callers always get null.
    switch (value) {
      default:
        return null;
    }
  }
}
