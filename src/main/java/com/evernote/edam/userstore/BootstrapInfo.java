/*
 * Holds an optional list of BootstrapProfile entries and moves it over a Thrift protocol as field
 * 1. The list is created lazily by addToProfiles or replaced wholesale by setProfiles and read. A
 * null list counts as unset, which equals, write and getProfilesSize all respect.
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
 * Service profiles offered to this client.
 */
public class BootstrapInfo implements TBase<BootstrapInfo> {
  public static final TStruct STRUCT_DESC = new TStruct("BootstrapInfo");
  public static final TField PROFILES_FIELD_DESC = new TField("profiles", TType.LIST, (short)1);

  private List<BootstrapProfile> profiles;

  public BootstrapInfo() {
  }

  /**
   * Treats an unset list as empty, so callers can ask for the size without checking for null.
   */
  public int getProfilesSize() {
    return (this.profiles == null) ? 0 : this.profiles.size();
  }

  /**
   * Creates the list on the first add, so a fresh instance becomes set as soon as one profile is
   * added; elements keep call order.
   */
  public void addToProfiles(BootstrapProfile elem) {
    if (this.profiles == null) {
      this.profiles = new ArrayList<BootstrapProfile>();
    }
    this.profiles.add(elem);
  }

  /**
   * Returns the stored list itself, so changes made through it affect this instance; the result is
   * null when unset.
   */
  public List<BootstrapProfile> getProfiles() {
    return this.profiles;
  }

  public void setProfiles(List<BootstrapProfile> profiles) {
    this.profiles = profiles;
  }

  /** Returns true if field profiles is set (has been assigned a value) and false otherwise */
  public boolean isSetProfiles() {
    return this.profiles != null;
  }

  public void setProfilesIsSet(boolean value) {
    if (!value) {
      this.profiles = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof BootstrapInfo)
      return this.equals((BootstrapInfo)that);
    return false;
  }

  public boolean equals(BootstrapInfo that) {
    if (that == null)
      return false;

    boolean this_present_profiles = true && this.isSetProfiles();
    boolean that_present_profiles = true && that.isSetProfiles();
    if (this_present_profiles || that_present_profiles) {
      if (!(this_present_profiles && that_present_profiles))
        return false;
      // List equality is order-sensitive and compares elements with BootstrapProfile.equals; an
      // empty list and an unset one differ.
      if (!this.profiles.equals(that.profiles))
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
        case 1: // PROFILES
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // The element count from the list header sizes the new list, and exactly that many
              // profiles are then read; any earlier list is replaced, not appended to.
              this.profiles = new ArrayList<BootstrapProfile>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                BootstrapProfile _elem3 = new BootstrapProfile();
                _elem3.read(iprot);
                this.profiles.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            // A field 1 that is not a list is skipped whole, leaving profiles unchanged.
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
    if (isSetProfiles()) {
      oprot.writeFieldBegin(PROFILES_FIELD_DESC);
      {
        // The header carries STRUCT as the element type and the current size, which read uses as
        // its loop count. An empty list still writes a header with size 0.
        oprot.writeListBegin(new TList(TType.STRUCT, this.profiles.size()));
        for (BootstrapProfile _iter4 : this.profiles)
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
