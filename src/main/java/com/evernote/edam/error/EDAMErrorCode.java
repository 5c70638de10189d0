/*
 * Maps each failure reason to the fixed integer that travels on the wire, in both directions:
 * getValue gives the number to send and findByValue turns a received number back into a constant.
 * The codes run from 1 to 21 with no gaps.
 */
package com.evernote.edam.error;

import com.evernote.thrift.TEnum;

/**
 * Numeric codes that identify why a call failed, carried in EDAMUserException and
 * EDAMSystemException.
 */
public enum EDAMErrorCode implements TEnum {
  /**
   * Each constant's number is its wire value, not its ordinal: UNKNOWN is 1 while its ordinal is
   * 0, so encoding must use getValue rather than ordinal().
   */
  UNKNOWN(1),
  BAD_DATA_FORMAT(2),
  PERMISSION_DENIED(3),
  DATA_REQUIRED(4),
  LIMIT_REACHED(5),
  QUOTA_REACHED(6),
  INVALID_AUTH(7),
  AUTH_EXPIRED(8),
  DATA_CONFLICT(9),
  ENML_VALIDATION(10),
  SHARD_UNAVAILABLE(11),
  TOO_MANY(12),
  UNSUPPORTED_OPERATION(13),
  RATE_LIMIT_REACHED(14),
  BUSINESS_SECURITY_LOGIN_REQUIRED(15),
  OPENID_ALREADY_TAKEN(16),
  SSO_AUTHENTICATION_REQUIRED(17),
  USER_NOT_ASSOCIATED(18),
  USER_ALREADY_ASSOCIATED(19),
  ACCOUNT_CLEAR(20),
  USER_NOT_REGISTERED(21);

  private final int value;

  private EDAMErrorCode(int value) {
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
  public static EDAMErrorCode findByValue(int value) { 
    // Numbers outside 1 to 21, such as 0 or 22, return null rather than throwing, so callers
    // decoding a stream must handle a missing code.
    switch (value) {
      case 1:
        return UNKNOWN;
      case 2:
        return BAD_DATA_FORMAT;
      case 3:
        return PERMISSION_DENIED;
      case 4:
        return DATA_REQUIRED;
      case 5:
        return LIMIT_REACHED;
      case 6:
        return QUOTA_REACHED;
      case 7:
        return INVALID_AUTH;
      case 8:
        return AUTH_EXPIRED;
      case 9:
        return DATA_CONFLICT;
      case 10:
        return ENML_VALIDATION;
      case 11:
        return SHARD_UNAVAILABLE;
      case 12:
        return TOO_MANY;
      case 13:
        return UNSUPPORTED_OPERATION;
      case 14:
        return RATE_LIMIT_REACHED;
      case 15:
        return BUSINESS_SECURITY_LOGIN_REQUIRED;
      case 16:
        return OPENID_ALREADY_TAKEN;
      case 17:
        return SSO_AUTHENTICATION_REQUIRED;
      case 18:
        return USER_NOT_ASSOCIATED;
      case 19:
        return USER_ALREADY_ASSOCIATED;
      case 20:
        return ACCOUNT_CLEAR;
      case 21:
        return USER_NOT_REGISTERED;
      default:
        return null;
    }
  }
}
