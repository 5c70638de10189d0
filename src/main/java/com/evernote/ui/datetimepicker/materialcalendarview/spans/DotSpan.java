package com.evernote.ui.datetimepicker.materialcalendarview.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draw a dot underneath a calendar day. Sizes and color can be customized
 */
@SuppressWarnings("unused")
public class DotSpan implements LineBackgroundSpan {
  /**
   * Radius is in the same units as the canvas coordinates, not converted from dp.
   */
  public static final float DEFAULT_RADIUS = 3;
  public final float radius;
  /**
   * A color of 0 means the dot uses the paint's current color.
   */
  public final int color;

  /**
   * Create a span to draw a dot using the default radius and color
   */
  public DotSpan() {
    this.radius = DEFAULT_RADIUS;
    this.color = 0;
  }

  /**
   * Create a span to draw a dot
   *
   * @param radius radius for the dot
   */
  public DotSpan(float radius) {
    this.radius = radius;
    this.color = 0;
  }

  /**
   * Create a span to draw a dot using default radius
   *
   * @param color color of the dot
   */
  public DotSpan(int color) {
    this.radius = DEFAULT_RADIUS;
    this.color = color;
  }

  /**
   * Create a span to draw a dot
   *
   * @param radius radius for the dot
   * @param color  color for the dot
   */
  public DotSpan(float radius, int color) {
    this.radius = radius;
    this.color = color;
  }

  @Override
  public void drawBackground(
      Canvas canvas, Paint paint,
      int left, int right, int top, int baseline, int bottom,
      CharSequence charSequence,
      int start, int end, int lineNumber
  ) {
    final int oldColor = paint.getColor();
    // A color of 0 leaves the text paint's color as it is.
    if (color != 0) {
      paint.setColor(color);
    }
    // The center x uses integer division, e.g. left 10 and right 25 give 17. The center sits one
    // radius below bottom, so the dot's top touches the line bottom.
    canvas.drawCircle((left + right) / 2, bottom + radius, radius, paint);
    // The paint is shared with the text drawing, so its color must be restored afterwards.
    paint.setColor(oldColor);
  }
}
