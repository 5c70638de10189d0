/*
 * Maps each variation constant to a fixed integer code and back through the TEnum interface. The
 * constructor stores the code, getValue returns it, and findByValue turns a code into its constant
 * with a switch.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

public enum TsdVariation implements TEnum {
  DIALOG_VAR1(1),
  FULLSCREEN1BUTTON_DISMISS(2),
  FULLSCREEN1BUTTON_NODISMISS(3),
  FULLSCREEN1BUTTON_TIERPATH(4),
  FULLSCREEN1BUTTON_VAR2(5),
  FULLSCREEN3BUTTONS_DEFAULT(6),
  FULLSCREEN3BUTTONS_DISMISS(7),
  FULLSCREEN3BUTTONS_NODISMISS(8),
  /**
   * Declared out of numeric order, so ordinal() and getValue() differ: this constant has ordinal 8
   * but value 14, and TEST_UNSUPPORTED has ordinal 19 but value 15. Only getValue() gives the code
   * that findByValue accepts.
   */
  FULLSCREEN3BUTTONS_BEFOREFLE(14),
  MODAL_DEFAULT(9),
  NOTIFICATION_ASPIRATIONAL(10),
  NOTIFICATION_STORAGE(11),
  SHEET_ASPIRATIONAL(12),
  SHEET_STORAGE(13),
  BANNER_LEARNMORE(16),
  BANNER_UPGRADE(17),
  FULLSCREEN_SINGLESDAY(18),
  FULLSCREEN_DISCOUNT(19),
  FULLSCREEN_NEWYEAR(20),
  TEST_UNSUPPORTED(15);

  private final int value;

  private TsdVariation(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return this.value;
  }

  /**
   * Codes 1 through 20 each map to exactly one constant. Any other int, including 0 or a negative,
   * falls to the default and yields null, so callers must check the result before using it.
   */
  public static TsdVariation findByValue(int value) {
    switch (value) {
      case 1:
        return DIALOG_VAR1;
      case 2:
        return FULLSCREEN1BUTTON_DISMISS;
      case 3:
        return FULLSCREEN1BUTTON_NODISMISS;
      case 4:
        return FULLSCREEN1BUTTON_TIERPATH;
      case 5:
        return FULLSCREEN1BUTTON_VAR2;
      case 6:
        return FULLSCREEN3BUTTONS_DEFAULT;
      case 7:
        return FULLSCREEN3BUTTONS_DISMISS;
      case 8:
        return FULLSCREEN3BUTTONS_NODISMISS;
      case 9:
        return MODAL_DEFAULT;
      case 10:
        return NOTIFICATION_ASPIRATIONAL;
      case 11:
        return NOTIFICATION_STORAGE;
      case 12:
        return SHEET_ASPIRATIONAL;
      case 13:
        return SHEET_STORAGE;
      case 14:
        return FULLSCREEN3BUTTONS_BEFOREFLE;
      case 15:
        return TEST_UNSUPPORTED;
      case 16:
        return BANNER_LEARNMORE;
      case 17:
        return BANNER_UPGRADE;
      case 18:
        return FULLSCREEN_SINGLESDAY;
      case 19:
        return FULLSCREEN_DISCOUNT;
      case 20:
        return FULLSCREEN_NEWYEAR;
      default:
        return null;
    }
  }
}
