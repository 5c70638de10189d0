/*
 * Wraps one optional suggestion string for transfer over a Thrift protocol. The string counts as
 * set while non-null. read fills it from field id 1 and skips anything else, and write emits it
 * only when set, followed by a field stop. equals treats two unset texts as equal.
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
 * One type-ahead suggestion.
 */
public class SearchSuggestion implements TBase<SearchSuggestion> {
  public static final TStruct STRUCT_DESC = new TStruct("SearchSuggestion");
  public static final TField SUGGESTION_TEXT_FIELD_DESC = new TField("suggestionText", TType.STRING, (short)1);

  private String suggestionText;

  public SearchSuggestion() {
  }

  public String getSuggestionText() {
    return this.suggestionText;
  }

  public void setSuggestionText(String suggestionText) {
    this.suggestionText = suggestionText;
  }

  /** Returns true if field suggestionText is set (has been assigned a value) and false otherwise */
  public boolean isSetSuggestionText() {
    return this.suggestionText != null;
  }

  /**
   * Passing true is ignored; only assigning a non-null string makes the field set.
   */
  public void setSuggestionTextIsSet(boolean value) {
    if (!value) {
      this.suggestionText = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SearchSuggestion)
      return this.equals((SearchSuggestion)that);
    return false;
  }

  public boolean equals(SearchSuggestion that) {
    if (that == null)
      return false;

    boolean this_present_suggestionText = true && this.isSetSuggestionText();
    boolean that_present_suggestionText = true && that.isSetSuggestionText();
    if (this_present_suggestionText || that_present_suggestionText) {
      if (!(this_present_suggestionText && that_present_suggestionText))
        return false;
      // Reached only when both texts are non-null, so String.equals never sees null here.
      if (!this.suggestionText.equals(that.suggestionText))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same 0 for all instances, which stays consistent with equals.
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
      // An id 1 that carries a non-string type is skipped like an unknown id, leaving
      // suggestionText as it was.
      switch (field.id)
      {
        case 1: // SUGGESTION_TEXT
          if (field.type == TType.STRING) {
            this.suggestionText = iprot.readString();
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
    // validate performs no checks, so a suggestion without text reads and writes without error.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetSuggestionText()) {
      oprot.writeFieldBegin(SUGGESTION_TEXT_FIELD_DESC);
      oprot.writeString(this.suggestionText);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
