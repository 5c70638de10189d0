/*
 * Holds a country, a language and an ordered list of HomeTile records, and moves them to and from
 * a Thrift protocol. read walks the fields until STOP and builds the tile list by reading each
 * HomeTile in turn. write emits the set fields in id order, with the tiles as a list of structs. A
 * field counts as set only when it is non-null, and equals, write and the copy constructor all
 * branch on these isSet checks.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MarketHomeView
  implements TBase<MarketHomeView> {
 
  public static final TStruct STRUCT_DESC = new TStruct("MarketHomeView");
  public static final TField COUNTRY_FIELD_DESC = new TField("country", TType.STRING, (short)1);
  public static final TField LANGUAGE_FIELD_DESC = new TField("language", TType.STRING, (short)2);
  public static final TField TILES_FIELD_DESC = new TField("tiles", TType.LIST, (short)3);
  private String country;
  private String language;
  /**
   * Null means unset; an empty list is set and is written as a zero-length list.
   */
  private List<HomeTile> tiles;
  
  public MarketHomeView() {}
  
  /**
   * Creates the list on first use, so calling this on a fresh view makes tiles set even if no
   * other field is.
   */
  public void addToTiles(HomeTile tile)
  {
    if (this.tiles == null) {
      this.tiles = new ArrayList();
    }
    this.tiles.add(tile);
  }
  
  /**
   * Tiles compare through List.equals, so order matters and each pair of HomeTile objects is
   * compared with their own equals. A view with an empty list differs from one with no list.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof MarketHomeView)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    MarketHomeView view = (MarketHomeView)other;
    boolean thisSetCountry = isSetCountry();
    boolean thatSetCountry = view.isSetCountry();
    if ((thisSetCountry) || (thatSetCountry))
    {
      if ((!thisSetCountry) || (!thatSetCountry)) {
        return false;
      }
      if (!this.country.equals(view.country)) {
        return false;
      }
    }
    boolean thisSetLanguage = isSetLanguage();
    boolean thatSetLanguage = view.isSetLanguage();
    if ((thisSetLanguage) || (thatSetLanguage))
    {
      if ((!thisSetLanguage) || (!thatSetLanguage)) {
        return false;
      }
      if (!this.language.equals(view.language)) {
        return false;
      }
    }
    boolean thisSetTiles = isSetTiles();
    boolean thatSetTiles = view.isSetTiles();
    if ((thisSetTiles) || (thatSetTiles))
    {
      if ((!thisSetTiles) || (!thatSetTiles)) {
        return false;
      }
      if (!this.tiles.equals(view.tiles)) {
        return false;
      }
    }
    return true;
  }
  
  public String getCountry()
  {
    return this.country;
  }
  
  public String getLanguage()
  {
    return this.language;
  }
  
  /**
   * Returns the stored list itself, so changes made through it show up in this view and in its
   * next write.
   */
  public List<HomeTile> getTiles()
  {
    return this.tiles;
  }
  
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetCountry()
  {
    return this.country != null;
  }
  
  public boolean isSetLanguage()
  {
    return this.language != null;
  }
  
  public boolean isSetTiles()
  {
    return this.tiles != null;
  }
  
  /**
   * Fields missing from the stream keep whatever this view already held, while a tiles field
   * replaces the old list wholesale rather than appending to it.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      if (field.type== TType.STOP)
      {
        protocol.readStructEnd();
        return;
      }
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, field.type);
        break;
      case 1: 
        if (field.type == TType.STRING)
        {
          this.country=protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2: 
        if (field.type == TType.STRING)
        {
          this.language=protocol.readString();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 3: 
        if (field.type == TType.LIST)
        {
          TList list = protocol.readListBegin();
          // The declared count sizes the list and bounds the loop. Each element is read as a
          // complete HomeTile struct, so a count of 3 consumes exactly three nested structs before
          // readListEnd.
          this.tiles = new ArrayList(list.size);
          for (int i = 0; i < list.size; i++)
          {
            HomeTile tile = new HomeTile();
            tile.read(protocol);
            this.tiles.add(tile);
          }
          protocol.readListEnd();
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
  }
  
  public void setCountry(String country)
  {
    this.country = country;
  }
  
  public void setCountryIsSet(boolean value)
  {
    if (!value) {
      this.country = null;
    }
  }
  
  public void setLanguage(String language)
  {
    this.language = language;
  }
  
  public void setLanguageIsSet(boolean value)
  {
    if (!value) {
      this.language = null;
    }
  }
  
  /**
   * Stores the caller's list reference, not a copy.
   */
  public void setTiles(List<HomeTile> tiles)
  {
    this.tiles = tiles;
  }
  
  public void setTilesIsSet(boolean value)
  {
    if (!value) {
      this.tiles = null;
    }
  }
  
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetCountry())
    {
      protocol.writeFieldBegin(COUNTRY_FIELD_DESC);
      protocol.writeString(this.country);
      protocol.writeFieldEnd();
    }
    if (isSetLanguage())
    {
      protocol.writeFieldBegin(LANGUAGE_FIELD_DESC);
      protocol.writeString(this.language);
      protocol.writeFieldEnd();
    }
    if (isSetTiles())
    {
      protocol.writeFieldBegin(TILES_FIELD_DESC);
      // The header records the element type and current size so a reader knows how many structs
      // follow. writeListEnd and writeFieldEnd run only once the iterator is exhausted.
      protocol.writeListBegin(new TList(TType.STRUCT, this.tiles.size()));
      Iterator iterator = this.tiles.iterator();
      for (;;)
      {
        if (!iterator.hasNext())
        {
          protocol.writeListEnd();
          protocol.writeFieldEnd();
          break;
        }
        HomeTile tile = (HomeTile)iterator.next();
        tile.write(protocol);
      }
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
  
  /**
   * Deep-copies the tiles through the HomeTile copy constructor so the two views share no tile
   * objects, while the country and language strings are shared. The return inside the loop is the
   * normal exit once the copy is complete.
   */
  public MarketHomeView(MarketHomeView other)
  {
    if (other.isSetCountry()) {
      this.country=other.country;
    }
    if (other.isSetLanguage()) {
      this.language=other.language;
    }
    if (other.isSetTiles())
    {
      ArrayList list = new ArrayList();
      Iterator iterator = other.tiles.iterator();
      for (;;)
      {
        if (!iterator.hasNext())
        {
          this.tiles=list;
          return;
        }
        HomeTile tile = (HomeTile)iterator.next();
        list.add(new HomeTile(tile));
      }
    }
  }
}
