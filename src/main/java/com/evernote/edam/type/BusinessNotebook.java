/*
 * Holds three optional fields for a notebook: a description string, a privilege level and a
 * recommended flag. Presence of the two reference fields is a non-null test. The primitive boolean
 * gets a slot in an isset array instead. read fills the fields from a Thrift protocol and write
 * emits only the present ones, in field-id order, followed by STOP. equals compares presence first
 * and only then values.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * How a notebook is published to the business library.
 */
public class BusinessNotebook implements TBase<BusinessNotebook> {
  public static final TStruct STRUCT_DESC = new TStruct("BusinessNotebook");

  public static final TField NOTEBOOK_DESCRIPTION_FIELD_DESC = new TField("notebookDescription", TType.STRING, (short) 1);
  public static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 2);
  public static final TField RECOMMENDED_FIELD_DESC = new TField("recommended", TType.BOOL, (short) 3);

  private String notebookDescription;
  /**
   * Holds whatever findByValue returns for the integer read from the wire; a null result leaves
   * the field unset.
   */
  private SharedNotebookPrivilegeLevel privilege;
  private boolean recommended;

  // isset id assignments
  private static final int __RECOMMENDED_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public BusinessNotebook() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public BusinessNotebook(BusinessNotebook other) {
    // A String and an enum constant are immutable, so sharing the references gives an independent
    // copy.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetNotebookDescription()) {
      this.notebookDescription = other.notebookDescription;
    }
    if (other.isSetPrivilege()) {
      this.privilege = other.privilege;
    }
    // Copied whatever its presence, because the flags copied above already say whether it counts.
    this.recommended = other.recommended;
  }

  public String getNotebookDescription() {
    return this.notebookDescription;
  }

  public void setNotebookDescription(String notebookDescription) {
    // Passing null clears the field, since presence is nothing more than a non-null check.
    this.notebookDescription = notebookDescription;
  }

  /** Returns true if field notebookDescription is set (has been assigned a value) and false otherwise */
  public boolean isSetNotebookDescription() {
    return this.notebookDescription != null;
  }

  public void setNotebookDescriptionIsSet(boolean value) {
    // Passing true changes nothing; a reference field becomes set only when a non-null value is
    // assigned.
    if (!value) {
      this.notebookDescription = null;
    }
  }

  public SharedNotebookPrivilegeLevel getPrivilege() {
    return this.privilege;
  }

  public void setPrivilege(SharedNotebookPrivilegeLevel privilege) {
    this.privilege = privilege;
  }

  /** Returns true if field privilege is set (has been assigned a value) and false otherwise */
  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public void setPrivilegeIsSet(boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  public boolean isRecommended() {
    return this.recommended;
  }

  public void setRecommended(boolean recommended) {
    this.recommended = recommended;
    // The flag lets write send false, which would otherwise be indistinguishable from never
    // assigned.
    setRecommendedIsSet(true);
  }

  /** Returns true if field recommended is set (has been assigned a value) and false otherwise */
  public boolean isSetRecommended() {
    return __isset_vector[__RECOMMENDED_ISSET_ID];
  }

  public void setRecommendedIsSet(boolean value) {
    __isset_vector[__RECOMMENDED_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof BusinessNotebook)
      return this.equals((BusinessNotebook) that);
    return false;
  }

  public boolean equals(BusinessNotebook that) {
    if (that == null)
      return false;

    boolean this_present_notebookDescription = this.isSetNotebookDescription();
    boolean that_present_notebookDescription = that.isSetNotebookDescription();
    if (this_present_notebookDescription || that_present_notebookDescription) {
      if (!(this_present_notebookDescription && that_present_notebookDescription))
        return false;
      // Both sides are present here, so both strings are non-null when compared.
      if (!this.notebookDescription.equals(that.notebookDescription))
        return false;
    }

    boolean this_present_privilege = this.isSetPrivilege();
    boolean that_present_privilege = that.isSetPrivilege();
    if (this_present_privilege || that_present_privilege) {
      if (!(this_present_privilege && that_present_privilege))
        return false;
      if (!this.privilege.equals(that.privilege))
        return false;
    }

    // Example: one instance with setRecommended(false) and one never set both hold false, yet they
    // compare unequal because only one is present.
    boolean this_present_recommended = this.isSetRecommended();
    boolean that_present_recommended = that.isSetRecommended();
    if (this_present_recommended || that_present_recommended) {
      if (!(this_present_recommended && that_present_recommended))
        return false;
      if (this.recommended != that.recommended)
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
      switch (field.id) {
        case 1: // NOTEBOOK_DESCRIPTION
          if (field.type == TType.STRING) {
            // No flag call is needed; the non-null string itself marks the field present.
            this.notebookDescription = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PRIVILEGE
          if (field.type == TType.I32) {
            // The enum travels as an int, converted here through findByValue.
            this.privilege = SharedNotebookPrivilegeLevel.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // RECOMMENDED
          if (field.type == TType.BOOL) {
            this.recommended = iprot.readBool();
            // Unlike the string and enum cases, a boolean must raise its flag explicitly to count
            // as present.
            setRecommendedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Fields with ids other than 1 to 3 are skipped and dropped, so write never re-emits
          // them.
          TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetNotebookDescription()) {
      oprot.writeFieldBegin(NOTEBOOK_DESCRIPTION_FIELD_DESC);
      oprot.writeString(this.notebookDescription);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      // Mirror of read: the constant's integer from getValue is what goes on the wire.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetRecommended()) {
      oprot.writeFieldBegin(RECOMMENDED_FIELD_DESC);
      oprot.writeBool(this.recommended);
      oprot.writeFieldEnd();
    }
    // STOP ends the struct; read's loop relies on it to stop.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
