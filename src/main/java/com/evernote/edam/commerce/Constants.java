/*
 * Limits and regex patterns for commerce input: lengths of address fields, encrypted card data,
 * SKUs, comments and a corporation name, counts of cart items and quantities, and formats for
 * phones, locales and delivery dates. Each MIN/MAX pair gives an inclusive range for a length or
 * count.
 */
package com.evernote.edam.commerce;

public class Constants {

  /**
   * A MIN of 0 allows an empty value; names, lines, cities and states may be up to 50 long, and
   * postal codes and phones up to 20.
   */
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_NAME_MIN_LENGTH = 0;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_NAME_MAX_LENGTH = 50;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_LINE_MIN_LENGTH = 0;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_LINE_MAX_LENGTH = 50;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_CITY_MIN_LENGTH = 0;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_CITY_MAX_LENGTH = 50;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_STATE_MIN_LENGTH = 0;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_STATE_MAX_LENGTH = 50;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_POSTAL_CODE_MIN_LENGTH = 0;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_POSTAL_CODE_MAX_LENGTH = 20;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_CONTACT_PHONE_MIN_LENGTH = 0;
  public static final int EDAM_MARKET_COMMERCE_ADDRESS_CONTACT_PHONE_MAX_LENGTH = 20;
  /**
   * Unlike the address fields, the encrypted card has a nonzero minimum, so its length must be 400
   * to 1000.
   */
  public static final int EDAM_MARKET_COMMERCE_PAYMENT_METHOD_ENCRYPTED_CARD_MIN_LENGTH = 400;
  public static final int EDAM_MARKET_COMMERCE_PAYMENT_METHOD_ENCRYPTED_CARD_MAX_LENGTH = 1000;
  /**
   * Matches exactly 11 digits with a leading 1.
   */
  public static final String EDAM_MARKET_COMMERCE_ADDRESS_CHINESE_MOBILE_PHONE_PATTERN = "^1[0-9]{10}$";
  /**
   * Two or three letters, optionally followed by "-" or "_" and two letters; "en_US" and "zh-CN"
   * match, but "eng-USA" does not.
   */
  public static final String EDAM_MARKET_COMMERCE_LOCALE_PATTERN = "^[a-zA-Z]{2,3}([-_][a-zA-Z]{2})?$";
  public static final String EDAM_MARKET_COMMERCE_CART_SCHEDULED_DELIVERY_DATE_PATTERN = "^[0-9]{8}$";
  public static final int EDAM_MARKET_COMMERCE_CART_ITEM_SKU_MIN_LENGTH = 1;
  public static final int EDAM_MARKET_COMMERCE_CART_ITEM_SKU_MAX_LENGTH = 64;
  /**
   * A cart holds 0 to 10000 items, and each item's quantity is 1 to 999.
   */
  public static final int EDAM_MARKET_COMMERCE_CART_MIN_ITEMS = 0;
  public static final int EDAM_MARKET_COMMERCE_CART_MAX_ITEMS = 10000;
  public static final int EDAM_MARKET_COMMERCE_CART_ITEM_MIN_QUANTITY = 1;
  public static final int EDAM_MARKET_COMMERCE_CART_ITEM_MAX_QUANTITY = 999;
  public static final int EDAM_MARKET_COMMERCE_CART_COMMENT_MIN_LENGTH = 0;
  public static final int EDAM_MARKET_COMMERCE_CART_COMMENT_MAX_LENGTH = 500;
  public static final int EDAM_MARKET_COMMERCE_FAPIAO_CORPORATION_NAME_MAX_LENGTH = 255;

}
