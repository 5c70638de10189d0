/*
 * Carries two optional strings, en and zh, and serializes them as Thrift fields 1 and 2. Each
 * field is unset exactly when it is null. write emits only the set fields, in id order, then a
 * stop marker. read accepts the fields in any order and skips ids it does not know. equals
 * compares each field by the same set-or-unset rule.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A text in English and in Chinese.
 */
public class LocalizedString implements TBase<LocalizedString> {
  public static final TStruct STRUCT_DESC = new TStruct("LocalizedString");
  public static final TField EN_FIELD_DESC = new TField("en", TType.STRING, (short)1);
  public static final TField ZH_FIELD_DESC = new TField("zh", TType.STRING, (short)2);

  private String en;
  private String zh;

  public LocalizedString() {
  }

  public String getEn() {
    return this.en;
  }

  public void setEn(String en) {
    this.en = en;
  }

  /** Returns true if field en is set (has been assigned a value) and false otherwise */
  public boolean isSetEn() {
    return this.en != null;
  }

  /**
   * Only false has an effect, clearing en. A string field becomes set only when non-null text is
   * assigned.
   */
  public void setEnIsSet(boolean value) {
    if (!value) {
      this.en = null;
    }
  }

  public String getZh() {
    return this.zh;
  }

  public void setZh(String zh) {
    this.zh = zh;
  }

  /** Returns true if field zh is set (has been assigned a value) and false otherwise */
  public boolean isSetZh() {
    return this.zh != null;
  }

  /**
   * As with setEnIsSet, true leaves zh unchanged.
   */
  public void setZhIsSet(boolean value) {
    if (!value) {
      this.zh = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof LocalizedString)
      return this.equals((LocalizedString)that);
    return false;
  }

  /**
   * Fields are checked en first, then zh. For example, if en holds equal text in both objects but
   * zh is set only in this one, the zh check returns false.
   */
  public boolean equals(LocalizedString that) {
    if (that == null)
      return false;

    boolean this_present_en = true && this.isSetEn();
    boolean that_present_en = true && that.isSetEn();
    if (this_present_en || that_present_en) {
      if (!(this_present_en && that_present_en))
        return false;
      if (!this.en.equals(that.en))
        return false;
    }

    boolean this_present_zh = true && this.isSetZh();
    boolean that_present_zh = true && that.isSetZh();
    if (this_present_zh || that_present_zh) {
      if (!(this_present_zh && that_present_zh))
        return false;
      if (!this.zh.equals(that.zh))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // A constant 0 keeps hashCode consistent with equals for any mix of set fields.
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // A STOP field type ends the struct. Every other field, known or not, is consumed inside the
      // loop, so the next readFieldBegin starts on a field header.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // EN
          if (field.type == TType.STRING) {
            this.en = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // ZH
          if (field.type == TType.STRING) {
            this.zh = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids other than 1 and 2 are skipped whole, so messages with extra fields still parse
          // and those fields are dropped.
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
    if (isSetEn()) {
      oprot.writeFieldBegin(EN_FIELD_DESC);
      oprot.writeString(this.en);
      oprot.writeFieldEnd();
    }
    if (isSetZh()) {
      oprot.writeFieldBegin(ZH_FIELD_DESC);
      oprot.writeString(this.zh);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
