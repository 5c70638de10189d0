/*
 * Holds the save format version of a pen-kit file.
 */
package com.evernote.eninkcontrol.reco.penkit;

public class PenkitFileHeader
{
  public int version;

  public void setSaveVersion(int version)
  {
    this.version = version;
  }
}
