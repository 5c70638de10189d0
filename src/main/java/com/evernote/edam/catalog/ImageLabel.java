/*
 * Lists the image labels with the integer each carries on the wire, and maps integers back to
 * labels when an Image is read.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TEnum;

public enum ImageLabel implements TEnum
{
  /**
   * NO_LABEL is declared last but carries 0, so ordinal() differs from the wire value; use
   * getValue.
   */
  CAROUSEL_PANE_MAIN_IMAGE(1),  CAROUSEL_PANE_TITLE_IMAGE(2),  CAROUSEL_PANE_BACKGROUND_IMAGE(3),  THUMBNAIL_IMAGE(4),  SELECTOR_IMAGE(5),  CAROUSEL_PANE_MAIN_IMAGE_CROPPED(6),  PRODUCT_PROFILE_IMAGE(7),  PRODUCT_PREVIEW_IMAGE(8),  NO_LABEL(0);
  
  private final int value;
  
  private ImageLabel(int value)
  {
    this.value = value;
  }
  
  /**
   * Any number outside 0 to 8 returns null rather than throwing.
   */
  public static ImageLabel findByValue(int value)
  {
    switch (value)
    {
    default: 
      return null;
    case 0: 
      return NO_LABEL;
    case 1: 
      return CAROUSEL_PANE_MAIN_IMAGE;
    case 2: 
      return CAROUSEL_PANE_TITLE_IMAGE;
    case 3: 
      return CAROUSEL_PANE_BACKGROUND_IMAGE;
    case 4: 
      return THUMBNAIL_IMAGE;
    case 5: 
      return SELECTOR_IMAGE;
    case 6: 
      return CAROUSEL_PANE_MAIN_IMAGE_CROPPED;
    case 7: 
      return PRODUCT_PROFILE_IMAGE;
    case 8: 
      return PRODUCT_PREVIEW_IMAGE;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
