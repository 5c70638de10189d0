/*
 * Holds the path count given by a pen-kit drawing header; nothing here compares it with the path
 * list.
 */
package com.evernote.eninkcontrol.reco.penkit;

public class PenkitHeader
{
  public int pathsCount;

  public int getPathsCount()
  {
    return this.pathsCount;
  }

  public void setPathsCount(int pathsCount)
  {
    this.pathsCount = pathsCount;
  }
}
