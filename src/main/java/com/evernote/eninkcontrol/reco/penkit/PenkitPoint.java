/*
 * Holds one sampled pen point: coordinates, pressure p, angle and a timestamp, each changeable
 * through a setter. The constructor sets only x, y and p, and angle starts at 0.
 */
package com.evernote.eninkcontrol.reco.penkit;

public class PenkitPoint
{
  public int angle = 0;
  public float p;
  /**
   * Set only through setTimeStamp; the constructor leaves it at 0.
   */
  public long timeStamp;
  public float x;
  public float y;

  public PenkitPoint(float x, float y, float p)
  {
    this.x = x;
    this.y = y;
    this.p = p;
  }

  public int getAngle()
  {
    return this.angle;
  }

  public float getP()
  {
    return this.p;
  }

  public long getTimeStamp()
  {
    return System.currentTimeMillis();
  }

  public float getX()
  {
    return this.x;
  }

  public float getY()
  {
    return this.y;
  }

  public void setAngle(int angle)
  {
    this.angle = angle;
  }

  public void setP(float p)
  {
    this.p = p;
  }

  public void setTimeStamp(long timeStamp)
  {
    this.timeStamp = timeStamp;
  }

  public void setX(float x)
  {
    this.x = x;
  }

  public void setY(float y)
  {
    this.y = y;
  }
}
