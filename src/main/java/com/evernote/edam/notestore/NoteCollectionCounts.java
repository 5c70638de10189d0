/*
 * Holds a map from notebook guid strings to integer counts and moves it to and from a Thrift
 * protocol as field 1. The map stays absent until it is set, put into or read. Presence is just a
 * non-null map, so an empty map still counts as set and is written with zero entries. read fills
 * the map from the wire, write emits it only when present, and equals compares presence before
 * contents.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.Map;

/**
 * Number of notes in each notebook, by notebook guid.
 */
public class NoteCollectionCounts implements TBase<NoteCollectionCounts> {
  public static final TStruct STRUCT_DESC = new TStruct("NoteCollectionCounts");
  public static final TField NOTEBOOK_COUNTS_FIELD_DESC = new TField("notebookCounts", TType.MAP, (short)1);

  /**
   * Null means the field is unset; getNotebookCounts and setNotebookCounts hand over this map
   * itself, so changes made through either show in this object.
   */
  private Map<String,Integer> notebookCounts;

  public NoteCollectionCounts() {
  }

  public int getNotebookCountsSize() {
    return (this.notebookCounts == null) ? 0 : this.notebookCounts.size();
  }

  /**
   * Creates the map on first use, so putting one entry into an unset object makes the field set; a
   * repeated key replaces its earlier count.
   */
  public void putToNotebookCounts(String key, Integer val) {
    if (this.notebookCounts == null) {
      this.notebookCounts = new HashMap<String,Integer>();
    }
    this.notebookCounts.put(key, val);
  }

  public Map<String,Integer> getNotebookCounts() {
    return this.notebookCounts;
  }

  public void setNotebookCounts(Map<String,Integer> notebookCounts) {
    this.notebookCounts = notebookCounts;
  }

  /** Returns true if field notebookCounts is set (has been assigned a value) and false otherwise */
  public boolean isSetNotebookCounts() {
    return this.notebookCounts != null;
  }

  /**
   * Only false has an effect, clearing the map; true cannot mark the field set without a map, so
   * use setNotebookCounts or putToNotebookCounts for that.
   */
  public void setNotebookCountsIsSet(boolean value) {
    if (!value) {
      this.notebookCounts = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NoteCollectionCounts)
      return this.equals((NoteCollectionCounts)that);
    return false;
  }

  /**
   * Two objects with no map are equal, and if only one has a map they differ; otherwise Map.equals
   * decides, so entry order never matters.
   */
  public boolean equals(NoteCollectionCounts that) {
    if (that == null)
      return false;

    boolean this_present_notebookCounts = true && this.isSetNotebookCounts();
    boolean that_present_notebookCounts = true && that.isSetNotebookCounts();
    if (this_present_notebookCounts || that_present_notebookCounts) {
      if (!(this_present_notebookCounts && that_present_notebookCounts))
        return false;
      if (!this.notebookCounts.equals(that.notebookCounts))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Reads fields until the STOP marker; field 1 with any type other than MAP, and every other id,
   * is skipped. A field absent from the input leaves the current map untouched, and a repeated
   * field 1 replaces the map read before it.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // NOTEBOOK_COUNTS
          if (field.type == TType.MAP) {
            {
              TMap _map1 = iprot.readMapBegin();
              // Sizes the HashMap at twice the announced entry count, so the entries fit without
              // rehashing under the default load factor.
              this.notebookCounts = new HashMap<String,Integer>(2*_map1.size);
              for (int _i2 = 0; _i2 < _map1.size; ++_i2)
              {
                String _key3 = iprot.readString();
                int _val4 = iprot.readI32();
                this.notebookCounts.put(_key3, _val4);
              }
              iprot.readMapEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // An unset map writes no field at all, so a reader keeps its own map as it was; the map header
    // carries STRING keys, I32 values and the current size.
    if (isSetNotebookCounts()) {
      oprot.writeFieldBegin(NOTEBOOK_COUNTS_FIELD_DESC);
      {
        oprot.writeMapBegin(new TMap(TType.STRING, TType.I32, this.notebookCounts.size()));
        for (Map.Entry<String, Integer> _iter5 : this.notebookCounts.entrySet())
        {
          oprot.writeString(_iter5.getKey());
          oprot.writeI32(_iter5.getValue());
        }
        oprot.writeMapEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
