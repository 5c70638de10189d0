/*
 * Groups the file header, the drawing header and the list of pen paths of one parsed pen-kit
 * document in a single holder with plain getters and setters.
 */
package com.evernote.eninkcontrol.reco.penkit;

import java.util.ArrayList;

public class PenkitDataInfo
{
  public PenkitFileHeader penkitFileHeader;
  public PenkitHeader penkitHeader;
  public ArrayList<PenkitPath> pathList = new ArrayList<PenkitPath>();

  /**
   * The given list is stored as is, replacing the empty list from the field initializer, so the
   * caller and this object share it.
   */
  public PenkitDataInfo(PenkitFileHeader penkitFileHeader, PenkitHeader penkitHeader, ArrayList<PenkitPath> pathList)
  {
    this.penkitFileHeader = penkitFileHeader;
    this.penkitHeader = penkitHeader;
    this.pathList = pathList;
  }

  /**
   * Returns the stored list itself, so changes made through it change this object.
   */
  public ArrayList<PenkitPath> getPathList()
  {
    return this.pathList;
  }

  public PenkitFileHeader getPenkitFileHeader()
  {
    return this.penkitFileHeader;
  }

  public PenkitHeader getPenkitHeader()
  {
    return this.penkitHeader;
  }

  public void setPathList(ArrayList<PenkitPath> pathList)
  {
    this.pathList = pathList;
  }

  public void setPenkitFileHeader(PenkitFileHeader penkitFileHeader)
  {
    this.penkitFileHeader = penkitFileHeader;
  }

  public void setPenkitHeader(PenkitHeader penkitHeader)
  {
    this.penkitHeader = penkitHeader;
  }
}
