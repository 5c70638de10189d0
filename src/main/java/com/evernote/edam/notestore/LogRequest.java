/*
 * Pairs two optional nested structs, a SearchRecord under id 1 and a SearchExitInfo under id 2,
 * and serializes them by delegating to their own read and write. Null stands for unset in both
 * fields: write leaves a null field out entirely, equals treats null on both sides as a match, and
 * the IsSet setters can only clear. Reading goes field by field in whatever order the stream
 * gives, building a fresh nested object for each recognised struct field and skipping anything
 * else.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Search log sent to the server.
 */
public class LogRequest implements TBase<LogRequest> {
  public static final TStruct STRUCT_DESC = new TStruct("LogRequest");
  public static final TField SEARCH_RECORD_FIELD_DESC = new TField("searchRecord", TType.STRUCT, (short)1);
  public static final TField EXIT_INFO_FIELD_DESC = new TField("exitInfo", TType.STRUCT, (short)2);

  /**
   * Held by reference; the getter hands out the same object, so changes made through it show up in
   * later writes and comparisons.
   */
  private SearchRecord searchRecord;
  private SearchExitInfo exitInfo;

  public LogRequest() {
  }

  public SearchRecord getSearchRecord() {
    return this.searchRecord;
  }

  public void setSearchRecord(SearchRecord searchRecord) {
    this.searchRecord = searchRecord;
  }

  /** Returns true if field searchRecord is set (has been assigned a value) and false otherwise */
  public boolean isSetSearchRecord() {
    return this.searchRecord != null;
  }

  /**
   * Only false has an effect, clearing the record; true leaves a null field null.
   */
  public void setSearchRecordIsSet(boolean value) {
    if (!value) {
      this.searchRecord = null;
    }
  }

  public SearchExitInfo getExitInfo() {
    return this.exitInfo;
  }

  public void setExitInfo(SearchExitInfo exitInfo) {
    this.exitInfo = exitInfo;
  }

  /** Returns true if field exitInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetExitInfo() {
    return this.exitInfo != null;
  }

  public void setExitInfoIsSet(boolean value) {
    if (!value) {
      this.exitInfo = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LogRequest)
      return this.equals((LogRequest)that);
    return false;
  }

  public boolean equals(LogRequest that) {
    if (that == null)
      return false;

    boolean this_present_searchRecord = true && this.isSetSearchRecord();
    boolean that_present_searchRecord = true && that.isSetSearchRecord();
    // Presence is compared before content so the nested equals is never called on a null
    // reference; a record set on only one side makes the two requests unequal.
    if (this_present_searchRecord || that_present_searchRecord) {
      if (!(this_present_searchRecord && that_present_searchRecord))
        return false;
      if (!this.searchRecord.equals(that.searchRecord))
        return false;
    }

    boolean this_present_exitInfo = true && this.isSetExitInfo();
    boolean that_present_exitInfo = true && that.isSetExitInfo();
    if (this_present_exitInfo || that_present_exitInfo) {
      if (!(this_present_exitInfo && that_present_exitInfo))
        return false;
      if (!this.exitInfo.equals(that.exitInfo))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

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
        case 1: // SEARCH_RECORD
          // A new SearchRecord is allocated for every occurrence, so if field 1 appears twice the
          // second one wins and the first object is dropped.
          if (field.type == TType.STRUCT) {
            this.searchRecord = new SearchRecord();
            this.searchRecord.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // EXIT_INFO
          if (field.type == TType.STRUCT) {
            this.exitInfo = new SearchExitInfo();
            this.exitInfo.read(iprot);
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
    // Fields go out in id order, each wrapped in field begin and end markers around the nested
    // struct's own encoding.
    if (isSetSearchRecord()) {
      oprot.writeFieldBegin(SEARCH_RECORD_FIELD_DESC);
      this.searchRecord.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetExitInfo()) {
      oprot.writeFieldBegin(EXIT_INFO_FIELD_DESC);
      this.exitInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop field closes the struct; read relies on it to leave its loop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
