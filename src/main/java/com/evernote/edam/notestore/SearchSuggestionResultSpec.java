/*
 * Carries one optional int limit, maxTypeAheadSuggestions, over a Thrift protocol. Because an int
 * cannot be null, its set state lives in a one-slot __isset_vector that the setter and read raise.
 * write sends the number only when that flag is up, and equals compares the flags before the
 * values.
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
 * How many suggestions findSearchSuggestions returns.
 */
public class SearchSuggestionResultSpec implements TBase<SearchSuggestionResultSpec> {
  public static final TStruct STRUCT_DESC = new TStruct("SearchSuggestionResultSpec");
  public static final TField MAX_TYPE_AHEAD_SUGGESTIONS_FIELD_DESC = new TField("maxTypeAheadSuggestions", TType.I32, (short)1);

  private int maxTypeAheadSuggestions;

  /**
   * Index of the only slot in __isset_vector; the array length of 1 must match.
   */
  public static final int __MAXTYPEAHEADSUGGESTIONS_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public SearchSuggestionResultSpec() {
  }

  public int getMaxTypeAheadSuggestions() {
    return this.maxTypeAheadSuggestions;
  }

  /**
   * Raising the flag here means setMaxTypeAheadSuggestions(0) sends 0, while a fresh spec, also
   * holding 0, sends no field at all.
   */
  public void setMaxTypeAheadSuggestions(int maxTypeAheadSuggestions) {
    this.maxTypeAheadSuggestions = maxTypeAheadSuggestions;
    setMaxTypeAheadSuggestionsIsSet(true);
  }

  /** Returns true if field maxTypeAheadSuggestions is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxTypeAheadSuggestions() {
    return __isset_vector[__MAXTYPEAHEADSUGGESTIONS_ISSET_ID];
  }

  /**
   * Lowering the flag keeps the number, so the getter still returns it even though write and
   * equals treat the field as absent.
   */
  public void setMaxTypeAheadSuggestionsIsSet(boolean value) {
    __isset_vector[__MAXTYPEAHEADSUGGESTIONS_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SearchSuggestionResultSpec)
      return this.equals((SearchSuggestionResultSpec)that);
    return false;
  }

  public boolean equals(SearchSuggestionResultSpec that) {
    if (that == null)
      return false;

    // Example: a spec set to 5 and an unset spec compare unequal, while two unset specs compare
    // equal whatever numbers they hold.
    boolean this_present_maxTypeAheadSuggestions = true && this.isSetMaxTypeAheadSuggestions();
    boolean that_present_maxTypeAheadSuggestions = true && that.isSetMaxTypeAheadSuggestions();
    if (this_present_maxTypeAheadSuggestions || that_present_maxTypeAheadSuggestions) {
      if (!(this_present_maxTypeAheadSuggestions && that_present_maxTypeAheadSuggestions))
        return false;
      if (this.maxTypeAheadSuggestions != that.maxTypeAheadSuggestions)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance hashes to 0, which stays consistent with equals.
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
        case 1: // MAX_TYPE_AHEAD_SUGGESTIONS
          if (field.type == TType.I32) {
            // The field is assigned directly, so the flag is raised by hand. An id 1 that carries
            // another type is skipped, and the flag stays as it was.
            this.maxTypeAheadSuggestions = iprot.readI32();
            setMaxTypeAheadSuggestionsIsSet(true);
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
    // An unset limit is left out of the stream entirely rather than sent as 0.
    if (isSetMaxTypeAheadSuggestions()) {
      oprot.writeFieldBegin(MAX_TYPE_AHEAD_SUGGESTIONS_FIELD_DESC);
      oprot.writeI32(this.maxTypeAheadSuggestions);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
