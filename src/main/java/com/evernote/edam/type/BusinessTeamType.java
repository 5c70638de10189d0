package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Types of a business team.
 */
public enum BusinessTeamType implements TEnum {
  /**
   * Numbering starts at 1, so 0 does not map to any team type.
   */
  SALE_TEAM(1),
  TECH_TEAM(2),
  MARKET_TEAM(3),
  EDUCATION_TEAM(4),
  LEGAL_TEAM(5),
  OTHER(6),
  SELF(7);

  private final int value;

  private BusinessTeamType(int value) {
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
  public static BusinessTeamType findByValue(int value) { 
    // Any number outside 1..7, including 0, returns null, and callers must handle that null.
    switch (value) {
      case 1:
        return SALE_TEAM;
      case 2:
        return TECH_TEAM;
      case 3:
        return MARKET_TEAM;
      case 4:
        return EDUCATION_TEAM;
      case 5:
        return LEGAL_TEAM;
      case 6:
        return OTHER;
      case 7:
        return SELF;
      default:
        return null;
    }
  }
}
