/*
 * Holds an optional prefix string and moves it to and from a Thrift protocol. Unset means null:
 * isSetPrefix tests for null, write omits field 1 when it is null, and equals treats two unset
 * prefixes as equal but unset versus set as different. read fills the field only when id 1 arrives
 * with string type and leaves it untouched otherwise, so reading into a reused instance can keep
 * an earlier prefix.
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
 * Prefix of the contacts findContacts looks for.
 */
public class ContactsQuery implements TBase<ContactsQuery> {
  public static final TStruct STRUCT_DESC = new TStruct("ContactsQuery");
  public static final TField PREFIX_FIELD_DESC = new TField("prefix", TType.STRING, (short)1);

  private String prefix;

  public ContactsQuery() {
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
   * Passing true does nothing; only setPrefix gives the field a value.
   */
  public void setPrefixIsSet(boolean value) {
    if (!value) {
      this.prefix = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ContactsQuery)
      return this.equals((ContactsQuery)that);
    return false;
  }

  public boolean equals(ContactsQuery that) {
    if (that == null)
      return false;

    boolean this_present_prefix = true && this.isSetPrefix();
    boolean that_present_prefix = true && that.isSetPrefix();
    // Both unset counts as a match, exactly one set means unequal, and both set compares the
    // strings, so an empty prefix differs from an unset one.
    if (this_present_prefix || that_present_prefix) {
      if (!(this_present_prefix && that_present_prefix))
        return false;
      if (!this.prefix.equals(that.prefix))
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
        case 1: // PREFIX
          // A field 1 with the wrong wire type is skipped, not read, leaving prefix as it was.
          if (field.type == TType.STRING) {
            this.prefix = iprot.readString();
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
    if (isSetPrefix()) {
      oprot.writeFieldBegin(PREFIX_FIELD_DESC);
      oprot.writeString(this.prefix);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
