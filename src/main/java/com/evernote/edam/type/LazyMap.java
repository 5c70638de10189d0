/*
 * Holds a Thrift struct with two optional string collections, a key set and a key-to-value map,
 * and moves it to and from a Thrift protocol. A field is present exactly when its reference is
 * non-null, and the copy constructor, equals and write all rely on that one rule to skip absent
 * fields. read fills fields from the stream by id, and write emits only the present ones followed
 * by a stop marker, so an object written and read back has the same fields set.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A string map that can come either as keys only or as full key/value pairs.
 */
public class LazyMap implements TBase<LazyMap> {
  public static final TStruct STRUCT_DESC = new TStruct("LazyMap");

  /**
   * Ids 1 and 2 here must stay equal to the case labels in read, which matches incoming fields by
   * id and skips ids it does not know.
   */
  public static final TField KEYS_ONLY_FIELD_DESC = new TField("keysOnly", TType.SET, (short) 1);
  public static final TField FULL_MAP_FIELD_DESC = new TField("fullMap", TType.MAP, (short) 2);

  private Set<String> keysOnly;
  private Map<String, String> fullMap;

  public LazyMap() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public LazyMap(LazyMap other) {
    // Both collections get fresh containers, so changes to the copy's set or map never reach
    // other; the strings themselves are shared, which is harmless because Java strings are
    // immutable.
    if (other.isSetKeysOnly()) {
      this.keysOnly = new HashSet<String>(other.keysOnly);
    }
    if (other.isSetFullMap()) {
      Map<String, String> __this__fullMap = new HashMap<String, String>();
      for (Map.Entry<String, String> other_element : other.fullMap.entrySet()) {
        __this__fullMap.put(other_element.getKey(), other_element.getValue());
      }
      this.fullMap = __this__fullMap;
    }
  }

  public Set<String> getKeysOnly() {
    return this.keysOnly;
  }

  /**
   * The set is stored by reference, so later changes the caller makes to it show through here.
   */
  public void setKeysOnly(Set<String> keysOnly) {
    this.keysOnly = keysOnly;
  }

  /** Returns true if field keysOnly is set (has been assigned a value) and false otherwise */
  public boolean isSetKeysOnly() {
    return this.keysOnly != null;
  }

  /**
   * Passing true does nothing: a field becomes present only when a non-null set is assigned.
   */
  public void setKeysOnlyIsSet(boolean value) {
    if (!value) {
      this.keysOnly = null;
    }
  }

  /**
   * Creates the map on first use, so calling this on an unset field also makes it present; a
   * repeated key replaces its earlier value.
   */
  public void putToFullMap(String key, String val) {
    if (this.fullMap == null) {
      this.fullMap = new HashMap<String, String>();
    }
    this.fullMap.put(key, val);
  }

  public Map<String, String> getFullMap() {
    return this.fullMap;
  }

  public void setFullMap(Map<String, String> fullMap) {
    this.fullMap = fullMap;
  }

  /** Returns true if field fullMap is set (has been assigned a value) and false otherwise */
  public boolean isSetFullMap() {
    return this.fullMap != null;
  }

  public void setFullMapIsSet(boolean value) {
    if (!value) {
      this.fullMap = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LazyMap)
      return this.equals((LazyMap) that);
    return false;
  }

  /**
   * Absent fields on both sides match, but a field present on only one side makes the objects
   * differ, so an empty set is not equal to no set at all.
   */
  public boolean equals(LazyMap that) {
    if (that == null)
      return false;

    boolean this_present_keysOnly = this.isSetKeysOnly();
    boolean that_present_keysOnly = that.isSetKeysOnly();
    if (this_present_keysOnly || that_present_keysOnly) {
      if (!(this_present_keysOnly && that_present_keysOnly))
        return false;
      if (!this.keysOnly.equals(that.keysOnly))
        return false;
    }

    boolean this_present_fullMap = this.isSetFullMap();
    boolean that_present_fullMap = that.isSetFullMap();
    if (this_present_fullMap || that_present_fullMap) {
      if (!(this_present_fullMap && that_present_fullMap))
        return false;
      if (!this.fullMap.equals(that.fullMap))
        return false;
    }

    return true;
  }

  /**
   * A constant hash keeps equals and hashCode consistent whatever fields are set.
   */
  @Override
  public int hashCode() {
    return 0;
  }

  /**
   * Fields missing from the stream keep their current values, because nothing is cleared first; a
   * field that appears twice replaces the earlier one.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1: // KEYS_ONLY
          if (field.type == TType.SET) {
            TSet _set1 = iprot.readSetBegin();
            // Twice the announced count leaves room for every element under the default load
            // factor, so the set never resizes while filling.
            Set<String> _c1 = new HashSet<String>(2 * _set1.size);
            for (int _i1 = 0; _i1 < _set1.size; ++_i1) {
              String _e1 = iprot.readString();
              _c1.add(_e1);
            }
            iprot.readSetEnd();
            this.keysOnly = _c1;
          } else { 
            // A known id with an unexpected wire type is skipped rather than failing the whole
            // read.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // FULL_MAP
          if (field.type == TType.MAP) {
            TMap _map2 = iprot.readMapBegin();
            Map<String, String> _c2 = new HashMap<String, String>(2 * _map2.size);
            for (int _i2 = 0; _i2 < _map2.size; ++_i2) {
              String _k2 = iprot.readString();
              String _v2 = iprot.readString();
              _c2.put(_k2, _v2);
            }
            iprot.readMapEnd();
            this.fullMap = _c2;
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
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetKeysOnly()) {
      oprot.writeFieldBegin(KEYS_ONLY_FIELD_DESC);
      oprot.writeSetBegin(new TSet(TType.STRING, this.keysOnly.size()));
      for (String _e3 : this.keysOnly) {
        oprot.writeString(_e3);
      }
      oprot.writeSetEnd();
      oprot.writeFieldEnd();
    }
    if (isSetFullMap()) {
      oprot.writeFieldBegin(FULL_MAP_FIELD_DESC);
      oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.fullMap.size()));
      for (Map.Entry<String, String> _en4 : this.fullMap.entrySet()) {
        oprot.writeString(_en4.getKey());
        oprot.writeString(_en4.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    // The stop marker ends the reader's field loop; without it read would keep consuming past this
    // struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
