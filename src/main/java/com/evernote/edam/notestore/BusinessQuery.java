/*
 * Holds a query of four optional fields and converts it to and from a Thrift protocol stream. Each
 * setter stores a value and marks it present. Presence of the nested filter is simply a non-null
 * reference, while the int and the two booleans record presence in a boolean array indexed by the
 * ISSET_ID constants. write emits only present fields in id order and then a stop marker, and read
 * fills in whatever known ids arrive and marks them present. equals compares a field only when
 * both sides have it set, and returns false when only one side does.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class BusinessQuery implements TBase<BusinessQuery>  {

  // Constants
  public static final TStruct STRUCT_DESC = new TStruct("BusinessQuery");

  /**
   * Each id and wire type here must match the checks in read's switch. A field that arrives with a
   * matching id but a different type is skipped rather than read.
   */
  public static final TField FILTER_FIELD_DESC          = new TField("filter",           TType.STRUCT,  (short)1);
  public static final TField NUM_EXPERTS_FIELD_DESC     = new TField("numExperts",       TType.I32,   (short)2);
  public static final TField INCLUDE_NOTEBOOKS_FIELD_DESC = new TField("includeNotebooks", TType.BOOL, (short)3);
  public static final TField INCLUDE_NOTES_COUNTS_FIELD_DESC = new TField("includeNotesCounts", TType.BOOL, (short)4);


  // Member Variables
  private NoteFilter          filter;

  private int                 numExperts;

  /**
   * The false default is not marked present, so write leaves both booleans out until a setter or
   * read sets them.
   */
  private boolean             includeNotebooks = false;

  private boolean             includeNotesCounts = false;


  /**
   * Holds one slot for each primitive field. The filter needs no slot because null already means
   * absent.
   */
  private boolean[] __isset_vector = new boolean[3];
  public static final int __NUMEXPERTS_ISSET_ID            = 0;
  public static final int __INCLUDENOTEBOOKS_ISSET_ID      = 1;
  public static final int __INCLUDENOTESCOUNTS_ISSET_ID      = 2;

  // Constructors
  public BusinessQuery() {
  }

  // Accessors
  public NoteFilter          getFilter() { return filter; }
  public int                 getNumExperts() { return numExperts; }
  public boolean             isIncludeNotebooks() { return includeNotebooks; }
  public boolean             isIncludeNotesCounts() { return includeNotesCounts; }

  // Modifiers
  public void setFilter(NoteFilter filter_) { this.filter = filter_; }
  /**
   * Presence is marked even for 0, so setNumExperts(0) makes write emit the field.
   */
  public void setNumExperts(int numExperts_) {
    this.numExperts = numExperts_;
    setNumExpertsIsSet(true);
  }
  public void setIncludeNotebooks(boolean includeNotebooks_) {
    this.includeNotebooks = includeNotebooks_;
    setIncludeNotebooksIsSet(true);
  }
  public void setIncludeNotesCounts(boolean includeNotesCounts_) {
    this.includeNotesCounts = includeNotesCounts_;
    setIncludeNotesCountsIsSet(true);
  }

  // Presence checks
  public boolean isSetFilter()          { return this.filter != null; }
  public boolean isSetNumExperts()      { return __isset_vector[__NUMEXPERTS_ISSET_ID]; }
  public boolean isSetIncludeNotebooks(){ return __isset_vector[__INCLUDENOTEBOOKS_ISSET_ID]; }
  public boolean isSetIncludeNotesCounts(){ return __isset_vector[__INCLUDENOTESCOUNTS_ISSET_ID]; }

  // Presence setters
  public void setFilterIsSet(boolean set) {
    // This setter can only clear the filter. Passing true leaves it as it is, so presence still
    // depends on filter being non-null.
    if (!set) this.filter = null;
  }
  public void setNumExpertsIsSet(boolean set) {
    // Clearing presence keeps the stored number, but write and equals then ignore it.
    this.__isset_vector[__NUMEXPERTS_ISSET_ID] = set;
  }
  public void setIncludeNotebooksIsSet(boolean set){
    this.__isset_vector[__INCLUDENOTEBOOKS_ISSET_ID] = set;
  }
  public void setIncludeNotesCountsIsSet(boolean set){
    this.__isset_vector[__INCLUDENOTESCOUNTS_ISSET_ID] = set;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }

    if (that instanceof BusinessQuery == false) {
      return false;
    }

    if (this == that) {
      return true;
    }

    BusinessQuery query = (BusinessQuery) that;

    // A field counts only when it is set. For example, an object holding numExperts 5 after
    // setNumExpertsIsSet(false) equals one holding 0 that was never set.
    boolean this_present_filter = true && this.isSetFilter();
    boolean that_present_filter = true && query.isSetFilter();
    if (this_present_filter || that_present_filter) {
      if (!(this_present_filter && that_present_filter)) {
        return false;
      }
      // NoteFilter's own equals decides whether the filters match.
      if (!this.filter.equals(query.filter)) {
        return false;
      }
    }

    boolean this_present_numExperts = true && this.isSetNumExperts();
    boolean that_present_numExperts = true && query.isSetNumExperts();
    if (this_present_numExperts || that_present_numExperts) {
      if (!(this_present_numExperts && that_present_numExperts)) {
        return false;
      }
      if (this.numExperts != query.numExperts) {
        return false;
      }
    }

    boolean this_present_includeNotebooks = true && this.isSetIncludeNotebooks();
    boolean that_present_includeNotebooks = true && query.isSetIncludeNotebooks();
    if (this_present_includeNotebooks || that_present_includeNotebooks) {
      if (!(this_present_includeNotebooks && that_present_includeNotebooks)) {
        return false;
      }
      if (this.includeNotebooks != query.includeNotebooks) {
        return false;
      }
    }

    boolean this_present_includeNotesCounts = true && this.isSetIncludeNotesCounts();
    boolean that_present_includeNotesCounts = true && query.isSetIncludeNotesCounts();
    if (this_present_includeNotesCounts || that_present_includeNotesCounts) {
      if (!(this_present_includeNotesCounts && that_present_includeNotesCounts)) {
        return false;
      }
      if (this.includeNotesCounts != query.includeNotesCounts) {
        return false;
      }
    }


    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, so it agrees with equals whatever fields are set.
    return 0;
  }


  /**
   * Fields are not cleared first. A field absent from the stream keeps whatever value and presence
   * it had before the call.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id)
      {
        case 1: // FILTER
          if (field.type == TType.STRUCT) {
            // A fresh NoteFilter replaces any earlier one and reads its nested struct from the
            // same stream.
            this.filter = new NoteFilter();
            this.filter.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // NUM_EXPERTS
          if (field.type == TType.I32) {
            this.numExperts = iprot.readI32();
            setNumExpertsIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // INCLUDE_NOTEBOOKS
          if (field.type == TType.BOOL) {
            this.includeNotebooks = iprot.readBool();
            setIncludeNotebooksIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // INCLUDE_NOTES_COUNTS
          if (field.type == TType.BOOL) {
            this.includeNotesCounts = iprot.readBool();
            setIncludeNotesCountsIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // An unknown id is consumed together with its value, so the loop can go on to the next
        // field.
        default:
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * With nothing set, only the struct begin, the stop marker and the struct end are written.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetFilter()) {
      oprot.writeFieldBegin(FILTER_FIELD_DESC);
      this.filter.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.isSetNumExperts()) {
      oprot.writeFieldBegin(NUM_EXPERTS_FIELD_DESC);
      oprot.writeI32(this.numExperts);
      oprot.writeFieldEnd();
    }
    if (this.isSetIncludeNotebooks()) {
      oprot.writeFieldBegin(INCLUDE_NOTEBOOKS_FIELD_DESC);
      oprot.writeBool(this.includeNotebooks);
      oprot.writeFieldEnd();
    }
    if (this.isSetIncludeNotesCounts()) {
      oprot.writeFieldBegin(INCLUDE_NOTES_COUNTS_FIELD_DESC);
      oprot.writeBool(this.includeNotesCounts);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the reader's loop, so it must follow the last field.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
