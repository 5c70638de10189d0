/*
 * Pairs tax types with their i32 wire values; with no constants declared, findByValue has nothing
 * to return but null.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

/**
 * Tax type of an order or checkout cost; read from the wire as an i32.
 */
public enum TaxType implements TEnum {
  ;

  private final int value;

  private TaxType(int value) {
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
  public static TaxType findByValue(int value) { 
    // Every value, negatives included, takes this branch.
    switch (value) {
      default:
        return null;
    }
  }
}
