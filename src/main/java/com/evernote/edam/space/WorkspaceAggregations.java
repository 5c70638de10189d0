/*
 * Holds workspace totals as a Thrift struct and moves them to and from a TProtocol stream: two
 * 32-bit counts plus a 64-bit maxServiceUpdated value. The two counts are optional, with presence
 * kept in a boolean vector. maxServiceUpdated also has a flag, but write and equals treat it as
 * always present. The one-argument constructor sets maxServiceUpdated and its flag; read and the
 * setters fill in the rest.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class WorkspaceAggregations
  implements TBase<WorkspaceAggregations>
{
  /**
   * Indexes into __isset_vector. The isSet and setIsSet methods use the same numbers as literals,
   * so changing a constant here does not move its flag.
   */
  public static final int __MAXSERVICEUPDATED_ISSET_ID = 2;
  public static final int __NOTEBOOKSCOUNT_ISSET_ID = 0;
  public static final int __NOTESCOUNT_ISSET_ID = 1;
  public static final TField MAX_SERVICE_UPDATED_FIELD_DESC = new TField("maxServiceUpdated", TType.I64, (short)3);
  public static final TField NOTEBOOKS_COUNT_FIELD_DESC = new TField("notebooksCount", TType.I32, (short)1);
  public static final TField NOTES_COUNT_FIELD_DESC = new TField("notesCount", TType.I32, (short)2);
  public static final TStruct STRUCT_DESC = new TStruct("WorkspaceAggregations");
  private long maxServiceUpdated;
  private int notebooksCount;
  private int notesCount;
  // Tracks which primitive fields have been set, indexed by the __*_ISSET_ID constants
  private boolean[] __isset_vector = new boolean[3];
  
  public WorkspaceAggregations() {}
  
  /**
   * Stores maxServiceUpdated and marks it present, leaving both counts unset.
   */
  public WorkspaceAggregations(long maxServiceUpdated)
  {
    this();
    this.maxServiceUpdated = maxServiceUpdated;
    setMaxServiceUpdatedIsSet(true);
  }
  
  /**
   * Compares the two counts with presence taken into account, then compares maxServiceUpdated by
   * value alone, ignoring its flag. Example: two objects with no counts set, both holding
   * maxServiceUpdated 0, are equal whether or not either flag for that field is set.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof WorkspaceAggregations)) {
      return false;
    }
    if (this == o) {
      return true;
    }
    WorkspaceAggregations other = (WorkspaceAggregations)o;
    boolean thisSet = isSetNotebooksCount();
    boolean otherSet = other.isSetNotebooksCount();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (notebooksCount != other.notebooksCount))) {
      return false;
    }
    thisSet = isSetNotesCount();
    otherSet = other.isSetNotesCount();
    if ((thisSet != otherSet) || ((thisSet == true) && (otherSet == true) && (notesCount != other.notesCount))) {
      return false;
    }
    return maxServiceUpdated == other.maxServiceUpdated;
  }
  
  public long getMaxServiceUpdated()
  {
    return maxServiceUpdated;
  }
  
  public int getNotebooksCount()
  {
    return notebooksCount;
  }
  
  public int getNotesCount()
  {
    return notesCount;
  }
  
  /**
   * Returns the same value for every instance, so any two equal objects share a hash.
   */
  public int hashCode()
  {
    return 0;
  }
  
  public boolean isSetMaxServiceUpdated()
  {
    return __isset_vector[2];
  }
  
  public boolean isSetNotebooksCount()
  {
    return __isset_vector[0];
  }
  
  public boolean isSetNotesCount()
  {
    return __isset_vector[1];
  }
  
  /**
   * Reads until a STOP marker. Unknown ids or mismatched wire types are skipped, which consumes
   * their bytes and keeps the stream aligned. Each field that is read sets its flag. Fields
   * missing from the stream keep their previous values and flags.
   */
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      byte type = field.type;
      if (type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
      default: 
        TProtocolUtil.skip(protocol, type);
        break;
      case 1: 
        if (type == TType.I32)
        {
          notebooksCount = protocol.readI32();
          setNotebooksCountIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 2: 
        if (type == TType.I32)
        {
          notesCount = protocol.readI32();
          setNotesCountIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      case 3: 
        if (type == TType.I64)
        {
          maxServiceUpdated = protocol.readI64();
          setMaxServiceUpdatedIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, type);
        }
        break;
      }
      protocol.readFieldEnd();
    }
    protocol.readStructEnd();
  }
  
  public void setMaxServiceUpdated(long maxServiceUpdated)
  {
    this.maxServiceUpdated = maxServiceUpdated;
    setMaxServiceUpdatedIsSet(true);
  }
  
  public void setMaxServiceUpdatedIsSet(boolean value)
  {
    __isset_vector[2] = value;
  }
  
  public void setNotebooksCount(int notebooksCount)
  {
    this.notebooksCount = notebooksCount;
    setNotebooksCountIsSet(true);
  }
  
  public void setNotebooksCountIsSet(boolean value)
  {
    __isset_vector[0] = value;
  }
  
  public void setNotesCount(int notesCount)
  {
    this.notesCount = notesCount;
    setNotesCountIsSet(true);
  }
  
  public void setNotesCountIsSet(boolean value)
  {
    __isset_vector[1] = value;
  }
  
  /**
   * Writes the counts only when their flags are set. Field 3 is always written, so an object built
   * with the no-argument constructor still emits maxServiceUpdated as 0.
   */
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    if (isSetNotebooksCount())
    {
      protocol.writeFieldBegin(NOTEBOOKS_COUNT_FIELD_DESC);
      protocol.writeI32(notebooksCount);
      protocol.writeFieldEnd();
    }
    if (isSetNotesCount())
    {
      protocol.writeFieldBegin(NOTES_COUNT_FIELD_DESC);
      protocol.writeI32(notesCount);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldBegin(MAX_SERVICE_UPDATED_FIELD_DESC);
    protocol.writeI64(maxServiceUpdated);
    protocol.writeFieldEnd();
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
