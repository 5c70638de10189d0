/*
 * Groups one matched LoginIdentity with an optional list of LoginIdentity objects. They are
 * serialized as Thrift field 1, a nested struct, and field 2, a list of structs. read and write
 * make each nested identity call its own read or write on the same protocol, so the nested stop
 * marker ends that identity before this struct continues. Both fields are unset when null. An
 * empty list still counts as set and is written with size 0.
 */
package com.evernote.edam.userstore;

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
 * The identity a login name matched, and all identities of that user.
 */
public class LoginIdentityInfo implements TBase<LoginIdentityInfo> {
  public static final TStruct STRUCT_DESC = new TStruct("LoginIdentityInfo");
  public static final TField IDENTITY_FIELD_DESC = new TField("identity", TType.STRUCT, (short)1);
  public static final TField IDENTITIES_FIELD_DESC = new TField("identities", TType.LIST, (short)2);

  private LoginIdentity identity;
  private List<LoginIdentity> identities;

  public LoginIdentityInfo() {
  }

  public LoginIdentity getIdentity() {
    return this.identity;
  }

  public void setIdentity(LoginIdentity identity) {
    this.identity = identity;
  }

  /** Returns true if field identity is set (has been assigned a value) and false otherwise */
  public boolean isSetIdentity() {
    return this.identity != null;
  }

  public void setIdentityIsSet(boolean value) {
    if (!value) {
      this.identity = null;
    }
  }

  /**
   * Treats an unset list as empty, so callers get 0 instead of a null dereference.
   */
  public int getIdentitiesSize() {
    return (this.identities == null) ? 0 : this.identities.size();
  }

  /**
   * Creates the list on first use, so after one call the list field counts as set. Elements are
   * appended in call order, and write keeps that order.
   */
  public void addToIdentities(LoginIdentity elem) {
    if (this.identities == null) {
      this.identities = new ArrayList<LoginIdentity>();
    }
    this.identities.add(elem);
  }

  /**
   * Returns the held list itself, not a copy, so changes made through it show up in later write
   * and equals calls.
   */
  public List<LoginIdentity> getIdentities() {
    return this.identities;
  }

  public void setIdentities(List<LoginIdentity> identities) {
    this.identities = identities;
  }

  /** Returns true if field identities is set (has been assigned a value) and false otherwise */
  public boolean isSetIdentities() {
    return this.identities != null;
  }

  public void setIdentitiesIsSet(boolean value) {
    if (!value) {
      this.identities = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LoginIdentityInfo)
      return this.equals((LoginIdentityInfo)that);
    return false;
  }

  /**
   * List equality goes element by element, in order, using LoginIdentity.equals. The same
   * identities in a different order make the objects unequal.
   */
  public boolean equals(LoginIdentityInfo that) {
    if (that == null)
      return false;

    boolean this_present_identity = true && this.isSetIdentity();
    boolean that_present_identity = true && that.isSetIdentity();
    if (this_present_identity || that_present_identity) {
      if (!(this_present_identity && that_present_identity))
        return false;
      if (!this.identity.equals(that.identity))
        return false;
    }

    boolean this_present_identities = true && this.isSetIdentities();
    boolean that_present_identities = true && that.isSetIdentities();
    if (this_present_identities || that_present_identities) {
      if (!(this_present_identities && that_present_identities))
        return false;
      if (!this.identities.equals(that.identities))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returning 0 for all instances keeps this consistent with equals.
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
        case 1: // IDENTITY
          if (field.type == TType.STRUCT) {
            this.identity = new LoginIdentity();
            this.identity.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // IDENTITIES
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // The header's element count sizes the new list. Reading replaces any list held
              // before rather than appending to it.
              this.identities = new ArrayList<LoginIdentity>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                // Each element is a fresh LoginIdentity that reads its own fields up to its stop
                // marker, leaving the stream at the next element.
                LoginIdentity _elem3 = new LoginIdentity();
                _elem3.read(iprot);
                this.identities.add(_elem3);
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
    if (isSetIdentity()) {
      oprot.writeFieldBegin(IDENTITY_FIELD_DESC);
      this.identity.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetIdentities()) {
      oprot.writeFieldBegin(IDENTITIES_FIELD_DESC);
      {
        // The list header declares STRUCT elements and takes its count from size(). That count
        // must match the number of writes in the loop below, or readers cannot parse the list.
        oprot.writeListBegin(new TList(TType.STRUCT, this.identities.size()));
        for (LoginIdentity _iter4 : this.identities)
        {
          _iter4.write(oprot);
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
