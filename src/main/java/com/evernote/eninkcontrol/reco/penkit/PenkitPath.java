/*
 * Describes one drawn path: pen color, size, type and an ordered list of points. Points are
 * appended singly or in bulk to the same list that getSavePoints returns for reading.
 */
package com.evernote.eninkcontrol.reco.penkit;

import android.graphics.Color;

import com.evernote.eninkcontrol.store.PenkitUtils;

import java.util.ArrayList;
import java.util.List;

public class PenkitPath
{
  public int penColor;
  public float penSize;
  public int penType;
  public ArrayList<PenkitPoint> penkitPoints = new ArrayList<PenkitPoint>();

  public void addSavePoint(PenkitPoint point)
  {
    this.penkitPoints.add(point);
  }

  public int getPenColor()
  {
    return this.penColor;
  }

  public float getPenSize()
  {
    return this.penSize;
  }

  public int getPenType()
  {
    return this.penType;
  }

  public ArrayList<PenkitPoint> getSavePoints()
  {
    return this.penkitPoints;
  }

  // maps the source palette colors onto the app palette
  public void setPenColor(int color)
  {
    // Matching needs PenkitUtils.toHexColor to return exactly the lowercase '#rrggbb' form of
    // these literals; any other string, an uppercase one for example, takes the default branch.
    String hexColor = PenkitUtils.toHexColor(color);
    if ("#0069bc".equals(hexColor))
    {
      this.penColor = Color.parseColor("#00AAEE");
    }
    else if ("#d4261b".equals(hexColor))
    {
      this.penColor = Color.parseColor("#FA2A2D");
    }
    else if ("#1ea77b".equals(hexColor))
    {
      this.penColor = Color.parseColor("#47CC47");
    }
    else
    {
      // Every unmatched color lands here, so after this call penColor holds one of four fixed
      // values.
      this.penColor = Color.parseColor("#191918");
    }
  }

  public void setPenSize(float penSize)
  {
    this.penSize = penSize;
  }

  public void setPenType(int penType)
  {
    this.penType = penType;
  }

  public void addSavePoint(List<PenkitPoint> points)
  {
    // Appends all given points in order after any existing ones.
    this.penkitPoints.addAll(points);
  }
}
