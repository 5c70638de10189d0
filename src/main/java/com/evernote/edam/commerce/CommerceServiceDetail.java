/*
 * Holds one commerce service entry as a Thrift struct with three optional fields: a service type,
 * a label and a hosted page URL. A null field counts as unset. read decodes fields by id from a
 * TProtocol and skips unknown ids or unexpected wire types. write emits only the set fields and
 * then a stop marker, so a round trip keeps which fields were present. equals compares set/unset
 * state first and then values.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class CommerceServiceDetail implements TBase<CommerceServiceDetail>{
  /**
   * The ids 1, 2 and 3 and the wire types of these descriptors must match the cases in read;
   * changing them breaks the exchange with peers using the same struct.
   */
  public static final TStruct STRUCT_DESC = new TStruct("CommerceServiceDetail");
  public static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)1);
  public static final TField LABEL_FIELD_DESC = new TField("label", TType.I32, (short)2);
  public static final TField HOSTED_PAGE_URL_FIELD_DESC = new TField("hostedPageUrl", TType.STRING, (short)3);

  /**
   * Service type of the service.
   * 
   */
  private CommerceServiceType type;
  /**
   * The label of the service.
   * 
   */
  private CommerceServiceLabelType label;
  /**
   * Page URL.
   * 
   */
  private String hostedPageUrl;

  public CommerceServiceDetail() {
  }

  /**
   * Copies references; the enums and String are immutable, and setters replace references, so
   * later changes to clone do not reach this copy. A null clone throws NullPointerException.
   */
  public CommerceServiceDetail(CommerceServiceDetail clone) {
    if (clone.isSetType()) {
      this.type = clone.type;
    }
    if (clone.isSetLabel()) {
      this.label = clone.label;
    }
    if (clone.isSetHostedPageUrl()) {
      this.hostedPageUrl = clone.hostedPageUrl;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof CommerceServiceDetail)) {
      return false;
    }
    if (this == that) {
      return true;
    }

    CommerceServiceDetail o = (CommerceServiceDetail)that;

    // The "true &&" has no effect. If both sides are unset the field counts as equal; if only one
    // is set the objects differ; if both are set the values are compared.
    boolean this_present_type = true && isSetType();
    boolean that_present_type = true && o.isSetType();
    if (this_present_type || that_present_type) {
      if (!(this_present_type && that_present_type))
        return false;
      if (!this.type.equals(o.type))
        return false;
    }

    boolean this_present_label = true && isSetLabel();
    boolean that_present_label = true && o.isSetLabel();
    if (this_present_label || that_present_label) {
      if (!(this_present_label && that_present_label))
        return false;
      if (!this.label.equals(o.label))
        return false;
    }

    boolean this_present_hostedPageUrl = true && isSetHostedPageUrl();
    boolean that_present_hostedPageUrl = true && o.isSetHostedPageUrl();
    if (this_present_hostedPageUrl || that_present_hostedPageUrl) {
      if (!(this_present_hostedPageUrl && that_present_hostedPageUrl))
        return false;
      if (!this.hostedPageUrl.equals(o.hostedPageUrl))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returns 0 for every instance, which keeps the equals/hashCode contract because equal objects
    // always get the same hash.
    return 0;
  }

  /**
   * Service type of the service.
   * 
   * @see CommerceServiceType
   */
  public CommerceServiceType getType() {
    return this.type;
  }

  /**
   * Service type of the service.
   * 
   * @see CommerceServiceType
   */
  public void setType(CommerceServiceType type) {
    this.type = type;
  }

  // Returns true if field type is set (has been assigned a value) and false otherwise
  public boolean isSetType() {
    return this.type != null;
  }

  /**
   * Passing true does nothing; only false clears the field to null.
   */
  public void setTypeIsSet(boolean value) {
    if (!value) {
      this.type = null;
    }
  }

  /**
   * The label of the service.
   * 
   * @see CommerceServiceLabelType
   */
  public CommerceServiceLabelType getLabel() {
    return this.label;
  }

  /**
   * The label of the service.
   * 
   * @see CommerceServiceLabelType
   */
  public void setLabel(CommerceServiceLabelType label) {
    this.label = label;
  }

  // Returns true if field label is set (has been assigned a value) and false otherwise
  public boolean isSetLabel() {
    return this.label != null;
  }

  public void setLabelIsSet(boolean value) {
    if (!value) {
      this.label = null;
    }
  }

  /**
   * Page URL.
   * 
   */
  public String getHostedPageUrl() {
    return this.hostedPageUrl;
  }

  /**
   * Page URL.
   * 
   */
  public void setHostedPageUrl(String hostedPageUrl) {
    this.hostedPageUrl = hostedPageUrl;
  }

  // Returns true if field hostedPageUrl is set (has been assigned a value) and false otherwise
  public boolean isSetHostedPageUrl() {
    return this.hostedPageUrl != null;
  }

  public void setHostedPageUrlIsSet(boolean value) {
    if (!value) {
      this.hostedPageUrl = null;
    }
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I32) {
            // findByValue returns null for numbers it does not know. For example, 5 has no
            // CommerceServiceType, so type stays null, isSetType reports false and write later
            // omits the field.
            this.type = CommerceServiceType.findByValue(iprot.readI32());
          } else {
            // A field with the right id but the wrong wire type is skipped rather than failing the
            // whole read.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.I32) {
            this.label = CommerceServiceLabelType.findByValue(iprot.readI32());
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            this.hostedPageUrl = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown ids are skipped, so a sender with extra fields can still be read.
          TProtocolUtil.skip(iprot, field.type);
          break;
      }

      // The loop ends only on a STOP field, which write emits through writeFieldStop.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);

    // Unset fields are not written at all, so the reader sees them as absent rather than as null
    // values.
    if (this.isSetType()) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }

    if (this.isSetLabel()) {
      oprot.writeFieldBegin(LABEL_FIELD_DESC);
      oprot.writeI32(this.label.getValue());
      oprot.writeFieldEnd();
    }

    if (this.isSetHostedPageUrl()) {
      oprot.writeFieldBegin(HOSTED_PAGE_URL_FIELD_DESC);
      oprot.writeString(this.hostedPageUrl);
      oprot.writeFieldEnd();
    }

    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
