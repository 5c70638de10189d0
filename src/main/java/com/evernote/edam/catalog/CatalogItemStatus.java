/*
 * Maps wire integers to item status constants. The enum declares no constants, so findByValue
 * yields null for every input and no instance exists to call getValue on.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TEnum;

/**
 * Status of a catalog item variant; read from the wire as an i32.
 */
public enum CatalogItemStatus implements TEnum {
  ;

  private final int value;

  private CatalogItemStatus(int value) {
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
  public static CatalogItemStatus findByValue(int value) { 
    // With no case labels, every value, 0 included, falls to default.
    switch (value) {
      default:
        return null;
    }
  }
}
