/*
 * Carries a prefix string and an optional NoteFilter for transfer over a Thrift protocol. Both
 * fields count as set while non-null. read fills them by field id from a stream, write sends only
 * the set ones in id order, and equals treats two unset fields as equal. The NoteFilter travels as
 * a nested struct that reads and writes itself on the same protocol.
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
 * Prefix to complete, and the filter of the search it belongs to.
 */
public class SearchSuggestionQuery implements TBase<SearchSuggestionQuery> {
  public static final TStruct STRUCT_DESC = new TStruct("SearchSuggestionQuery");
  public static final TField PREFIX_FIELD_DESC = new TField("prefix", TType.STRING, (short)1);
  public static final TField CONTEXT_FILTER_FIELD_DESC = new TField("contextFilter", TType.STRUCT, (short)2);

  private String prefix;
  private NoteFilter contextFilter;

  public SearchSuggestionQuery() {
  }

  public String getPrefix() {
    return this.prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  /** Returns true if field prefix is set (has been assigned a value) and false otherwise */
  public boolean isSetPrefix() {
    return this.prefix != null;
  }

  /**
   * Only false has an effect, nulling the prefix; true cannot mark a null prefix as set.
   */
  public void setPrefixIsSet(boolean value) {
    if (!value) {
      this.prefix = null;
    }
  }

  public NoteFilter getContextFilter() {
    return this.contextFilter;
  }

  public void setContextFilter(NoteFilter contextFilter) {
    this.contextFilter = contextFilter;
  }

  /** Returns true if field contextFilter is set (has been assigned a value) and false otherwise */
  public boolean isSetContextFilter() {
    return this.contextFilter != null;
  }

  public void setContextFilterIsSet(boolean value) {
    if (!value) {
      this.contextFilter = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof SearchSuggestionQuery)
      return this.equals((SearchSuggestionQuery)that);
    return false;
  }

  public boolean equals(SearchSuggestionQuery that) {
    if (that == null)
      return false;

    boolean this_present_prefix = true && this.isSetPrefix();
    boolean that_present_prefix = true && that.isSetPrefix();
    if (this_present_prefix || that_present_prefix) {
      if (!(this_present_prefix && that_present_prefix))
        return false;
      // Runs only when both prefixes are present, so neither side is null.
      if (!this.prefix.equals(that.prefix))
        return false;
    }

    boolean this_present_contextFilter = true && this.isSetContextFilter();
    boolean that_present_contextFilter = true && that.isSetContextFilter();
    if (this_present_contextFilter || that_present_contextFilter) {
      if (!(this_present_contextFilter && that_present_contextFilter))
        return false;
      // Filter comparison is delegated to NoteFilter.equals.
      if (!this.contextFilter.equals(that.contextFilter))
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
      // Loops until STOP. Ids other than 1 and 2, and known ids with a different type, are skipped
      // so the stream stays aligned. Fields are not reset beforehand, so an omitted field keeps
      // any earlier value.
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // PREFIX
          if (field.type == TType.STRING) {
            this.prefix = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // CONTEXT_FILTER
          if (field.type == TType.STRUCT) {
            // A new NoteFilter is created on each read, replacing any previous filter, and
            // consumes the nested struct up to its own STOP.
            this.contextFilter = new NoteFilter();
            this.contextFilter.read(iprot);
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

  /**
   * Field headers go out only for set fields, so an unset prefix is missing from the stream rather
   * than sent empty. The final field stop ends the struct for the loop in read.
   */
  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetPrefix()) {
      oprot.writeFieldBegin(PREFIX_FIELD_DESC);
      oprot.writeString(this.prefix);
      oprot.writeFieldEnd();
    }
    if (isSetContextFilter()) {
      oprot.writeFieldBegin(CONTEXT_FILTER_FIELD_DESC);
      this.contextFilter.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
