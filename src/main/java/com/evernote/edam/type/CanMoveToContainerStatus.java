/*
 * Lists the outcomes of a move check, each paired with the fixed integer used when the status
 * travels inside CanMoveToContainerRestrictions.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Whether an entity may be moved into another container, and if not, why.
 */
public enum CanMoveToContainerStatus implements TEnum {
  CAN_BE_MOVED(1),
  INSUFFICIENT_ENTITY_PRIVILEGE(2),
  INSUFFICIENT_CONTAINER_PRIVILEGE(3);

  private final int value;

  private CanMoveToContainerStatus(int value) {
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
  public static CanMoveToContainerStatus findByValue(int value) { 
    switch (value) {
      case 1:
        return CAN_BE_MOVED;
      case 2:
        return INSUFFICIENT_ENTITY_PRIVILEGE;
      case 3:
        return INSUFFICIENT_CONTAINER_PRIVILEGE;
      default:
        // Integers outside 1 to 3 return null. CanMoveToContainerRestrictions.read stores that
        // null, which leaves its field unset.
        return null;
    }
  }
}
