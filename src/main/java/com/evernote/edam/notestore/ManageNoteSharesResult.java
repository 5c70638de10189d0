/*
 * Carries an optional list of error strings and converts it to and from a Thrift list of strings
 * under field id 1. A null list is the unset state: getErrorsSize reports 0 for it, addToErrors
 * creates it on first use, and write leaves the field out. An empty but non-null list is set, so
 * it is written as a zero-length list and equals tells it apart from null.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors of a manageNoteShares call; unset when every change was made.
 */
public class ManageNoteSharesResult implements TBase<ManageNoteSharesResult> {
  public static final TStruct STRUCT_DESC = new TStruct("ManageNoteSharesResult");
  public static final TField ERRORS_FIELD_DESC = new TField("errors", TType.LIST, (short)1);

  private List<String> errors;

  public ManageNoteSharesResult() {
  }

  /**
   * Returns 0 for both an unset and an empty list, so it cannot tell the two apart; isSetErrors
   * does.
   */
  public int getErrorsSize() {
    return (this.errors == null) ? 0 : this.errors.size();
  }

  /**
   * Creating the list lazily means the first add moves the field from unset to set.
   */
  public void addToErrors(String elem) {
    if (this.errors == null) {
      this.errors = new ArrayList<String>();
    }
    this.errors.add(elem);
  }

  /**
   * The returned list is the stored one, so adding to it changes what write sends.
   */
  public List<String> getErrors() {
    return this.errors;
  }

  public void setErrors(List<String> errors) {
    this.errors = errors;
  }

  /** Returns true if field errors is set (has been assigned a value) and false otherwise */
  public boolean isSetErrors() {
    return this.errors != null;
  }

  public void setErrorsIsSet(boolean value) {
    if (!value) {
      this.errors = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof ManageNoteSharesResult)
      return this.equals((ManageNoteSharesResult)that);
    return false;
  }

  public boolean equals(ManageNoteSharesResult that) {
    if (that == null)
      return false;

    boolean this_present_errors = true && this.isSetErrors();
    boolean that_present_errors = true && that.isSetErrors();
    if (this_present_errors || that_present_errors) {
      if (!(this_present_errors && that_present_errors))
        return false;
      // List equality is element by element and order-sensitive, so ["x","y"] and ["y","x"]
      // differ.
      if (!this.errors.equals(that.errors))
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
        case 1: // ERRORS
          if (field.type == TType.LIST) {
            {
              // The header's size presizes the ArrayList and bounds the loop; a header of size 2
              // leads to exactly two readString calls.
              TList _list1 = iprot.readListBegin();
              this.errors = new ArrayList<String>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                String _elem3 = iprot.readString();
                this.errors.add(_elem3);
              }
              iprot.readListEnd();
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
    if (isSetErrors()) {
      oprot.writeFieldBegin(ERRORS_FIELD_DESC);
      {
        // The header declares STRING elements and the current size, so the list must not change
        // between this call and the loop below.
        oprot.writeListBegin(new TList(TType.STRING, this.errors.size()));
        for (String _iter4 : this.errors)
        {
          oprot.writeString(_iter4);
        }
        oprot.writeListEnd();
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
