/*
 * Holds one business invitation record of twelve optional fields and converts it to and from a
 * Thrift protocol stream. Callers fill it through setters or read(), and write() emits only the
 * fields currently marked present. Presence is tracked in two ways: the six primitive fields each
 * own a slot in __isset_vector that their setters turn on, while the six string and enum fields
 * count as present whenever they are non-null. read(), write(), the copy constructor and equals
 * all use these same presence checks, so an unset field is skipped when serialising and treated as
 * absent when comparing.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class BusinessInvitation implements TBase<BusinessInvitation>{

  /**
   * A primitive cannot be null, so an unset businessId reads as 0; only the matching slot in
   * __isset_vector tells a stored 0 apart from an absent value.
   */
  private int businessId;
  private String email;
  private BusinessUserRole role;
  private BusinessInvitationStatus status;
  private int requesterId;
  private boolean fromWorkChat;
  private long created;
  private long mostRecentReminder;
  private int departmentId;
  private BusinessInvitationSource source;
  private String phoneNumber;
  private String applyname;

  /**
   * Each constant indexes one primitive field's slot in __isset_vector; there are six, matching
   * the array size of 6 below, so a new primitive field needs both a new index and a larger array.
   */
  public static final int __BUSINESSID_ISSET_ID = 0;
  public static final int __REQUESTERID_ISSET_ID = 1;
  public static final int __FROMWORKCHAT_ISSET_ID = 2;
  public static final int __CREATED_ISSET_ID = 3;
  public static final int __MOSTRECENTREMINDER_ISSET_ID = 4;
  public static final int __DEPARTMENTID_ISSET_ID = 5;
  /**
   * Covers the primitive fields only; the string and enum fields record absence by being null
   * instead.
   */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * Each descriptor pairs a field name with its wire type and numeric id; write() emits these ids,
   * and read() dispatches on the same ids 1 to 12, so the two must stay in step.
   */
  public static final TStruct STRUCT_DESC = new TStruct("BusinessInvitation");
  public static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short)1);
  public static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short)2);
  /**
   * Enum fields travel as I32 and are converted through each enum's getValue on write and
   * findByValue on read.
   */
  public static final TField ROLE_FIELD_DESC = new TField("role", TType.I32, (short)3);
  public static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short)4);
  public static final TField REQUESTER_ID_FIELD_DESC = new TField("requesterId", TType.I32, (short)5);
  public static final TField FROM_WORK_CHAT_FIELD_DESC = new TField("fromWorkChat", TType.BOOL, (short)6);
  public static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short)7);
  public static final TField MOST_RECENT_REMINDER_FIELD_DESC = new TField("mostRecentReminder", TType.I64, (short)8);
  public static final TField DEPARTMENT_ID_FIELD_DESC = new TField("departmentId", TType.I32, (short)9);
  public static final TField SOURCE_FIELD_DESC = new TField("source", TType.I32, (short)10);
  public static final TField PHONE_NUMBER_FIELD_DESC = new TField("phoneNumber", TType.STRING, (short)11);
  public static final TField APPLYNAME_FIELD_DESC = new TField("applyname", TType.STRING, (short) 12);

  /**
   * Leaves every field absent: object fields start null and every presence slot starts false, so
   * write() on a fresh instance emits an empty struct.
   */
  public  BusinessInvitation(){
  }

  public int getBusinessId() {
    return this.businessId;
  }

  public void setBusinessId(int businessId) {
    this.businessId = businessId;
    // Marking the field present is what lets write() emit it, even when the value is 0.
    setBusinessIdIsSet(true);
  }

  public boolean isSetBusinessId() {
    return __isset_vector[__BUSINESSID_ISSET_ID];
  }

  /**
   * Clearing the flag does not reset businessId; the old number stays in the field, but write()
   * and equals then ignore it.
   */
  public void setBusinessIdIsSet(boolean value) {
    __isset_vector[__BUSINESSID_ISSET_ID] = value;
  }

  public String getEmail() {
    return this.email;
  }

  /**
   * Passing null makes the field absent, since isSetEmail tests for non-null.
   */
  public void setEmail(String email) {
    this.email = email;
  }

  public boolean isSetEmail() {
    return this.email != null;
  }

  /**
   * Passing true has no effect, because presence follows from email being non-null; only false
   * changes state, by nulling the field.
   */
  public void setEmailIsSet(boolean value) {
    if (!value) {
      this.email = null;
    }
  }

  public BusinessUserRole getRole() {
    return this.role;
  }

  public void setRole(BusinessUserRole role) {
    this.role = role;
  }

  public boolean isSetRole() {
    return this.role != null;
  }

  public void setRoleIsSet(boolean value) {
    if (!value) {
      this.role = null;
    }
  }

  public BusinessInvitationStatus getStatus() {
    return this.status;
  }

  public void setStatus(BusinessInvitationStatus status) {
    this.status = status;
  }

  public boolean isSetStatus() {
    return this.status != null;
  }

  public void setStatusIsSet(boolean value) {
    if (!value) {
      this.status = null;
    }
  }

  public int getRequesterId() {
    return this.requesterId;
  }

  public void setRequesterId(int requesterId) {
    this.requesterId = requesterId;
    setRequesterIdIsSet(true);
  }

  public boolean isSetRequesterId() {
    return __isset_vector[__REQUESTERID_ISSET_ID];
  }

  public void setRequesterIdIsSet(boolean value) {
    __isset_vector[__REQUESTERID_ISSET_ID] = value;
  }

  /**
   * Returns false both when the field is unset and when it was explicitly set to false;
   * isSetFromWorkChat tells the two apart.
   */
  public boolean isFromWorkChat() {
    return this.fromWorkChat;
  }

  public void setFromWorkChat(boolean fromWorkChat) {
    this.fromWorkChat = fromWorkChat;
    setFromWorkChatIsSet(true);
  }

  public boolean isSetFromWorkChat() {
    return __isset_vector[__FROMWORKCHAT_ISSET_ID];
  }

  public void setFromWorkChatIsSet(boolean value) {
    __isset_vector[__FROMWORKCHAT_ISSET_ID] = value;
  }

  public long getCreated() {
    return this.created;
  }

  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }

  public boolean isSetCreated() {
    return __isset_vector[__CREATED_ISSET_ID];
  }

  public void setCreatedIsSet(boolean value) {
    __isset_vector[__CREATED_ISSET_ID] = value;
  }

  public long getMostRecentReminder() {
    return this.mostRecentReminder;
  }

  public void setMostRecentReminder(long mostRecentReminder) {
    this.mostRecentReminder = mostRecentReminder;
    setMostRecentReminderIsSet(true);
  }

  public boolean isSetMostRecentReminder() {
    return __isset_vector[__MOSTRECENTREMINDER_ISSET_ID];
  }

  public void setMostRecentReminderIsSet(boolean value) {
    __isset_vector[__MOSTRECENTREMINDER_ISSET_ID] = value;
  }

  public int getDepartmentId() {
    return this.departmentId;
  }

  public void setDepartmentId(int departmentId) {
    this.departmentId = departmentId;
    setDepartmentIdIsSet(true);
  }

  public boolean isSetDepartmentId() {
    return __isset_vector[__DEPARTMENTID_ISSET_ID];
  }

  public void setDepartmentIdIsSet(boolean value) {
    __isset_vector[__DEPARTMENTID_ISSET_ID] = value;
  }

  public BusinessInvitationSource getSource() {
    return this.source;
  }

  public void setSource(BusinessInvitationSource source) {
    this.source = source;
  }

  public boolean isSetSource() {
    return this.source != null;
  }

  public void setSourceIsSet(boolean value) {
    if (!value) {
      this.source = null;
    }
  }

  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public boolean isSetPhoneNumber() {
    return this.phoneNumber != null;
  }

  public void setPhoneNumberIsSet(boolean value) {
    if (!value) {
      this.phoneNumber = null;
    }
  }
  public String getApplyname() {
    return this.applyname;
  }

  public void setApplyname(String applyname) {
    this.applyname = applyname;
  }

  public boolean isSetApplyname() {
    return this.applyname != null;
  }

  public void setApplynameIsSet(boolean value) {
    if (!value) {
      this.applyname = null;
    }
  }

  /**
   * Reads field headers until a STOP marker and dispatches on the field id. A field whose id is
   * known but whose wire type differs from the expected one is skipped rather than failing. Fields
   * missing from the stream keep their previous values and presence flags, because nothing is
   * reset first, so reading into a reused instance merges with what it already held.
   */
  public void read(TProtocol iprot) throws TException {
    TField field;
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // STOP ends the struct; no readFieldEnd follows it, and the loop exits straight to
      // readStructEnd.
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.I32) {
            // Assigning the field directly bypasses setBusinessId, so the presence flag has to be
            // set explicitly on the next line, or write() would drop the value.
            this.businessId = iprot.readI32();
            setBusinessIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.email = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            // Whatever findByValue returns is stored; if it returns null for an unrecognised
            // number, role stays null and reads as absent.
            this.role = BusinessUserRole.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.I32) {
            this.status = BusinessInvitationStatus.findByValue(iprot.readI32());
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5:
          if (field.type == TType.I32) {
            this.requesterId = iprot.readI32();
            setRequesterIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6:
          if (field.type == TType.BOOL) {
            this.fromWorkChat = iprot.readBool();
            setFromWorkChatIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7:
          if (field.type == TType.I64) {
            this.created = iprot.readI64();
            setCreatedIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8:
          if (field.type == TType.I64) {
            this.mostRecentReminder = iprot.readI64();
            setMostRecentReminderIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9:
          if (field.type == TType.I32) {
            this.departmentId = iprot.readI32();
            setDepartmentIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 10:
          if (field.type == TType.I32) {
            // For source, findByValue maps only 0 and 1; any other number yields null. For
            // example, reading the value 2 here leaves source null, so isSetSource() returns false
            // and a later write() omits the field.
            this.source = BusinessInvitationSource.findByValue(iprot.readI32());
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 11:
          if (field.type == TType.STRING) {
            this.phoneNumber = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 12:
          if (field.type == TType.STRING) {
            this.applyname = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids outside 1 to 12 are consumed and dropped, so the next field header is read from
          // the right position in the stream.
          TProtocolUtil.skip(iprot, field.type);
      }
      // Runs after every field, including skipped ones, so that each readFieldBegin is balanced by
      // an end call.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
}

  /**
   * Emits fields in ascending id order, and only those reported present by their isSet check, then
   * ends with the STOP marker that read() waits for.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetBusinessId()) {
      oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
      oprot.writeI32(this.businessId);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(EMAIL_FIELD_DESC);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetRole()) {
      oprot.writeFieldBegin(ROLE_FIELD_DESC);
      // Enums are written as their integer value; the isSetRole check guarantees role is non-null
      // at this point.
      oprot.writeI32(this.role.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetStatus()) {
      oprot.writeFieldBegin(STATUS_FIELD_DESC);
      oprot.writeI32(this.status.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetRequesterId()) {
      oprot.writeFieldBegin(REQUESTER_ID_FIELD_DESC);
      oprot.writeI32(this.requesterId);
      oprot.writeFieldEnd();
    }
    if (isSetFromWorkChat()) {
      oprot.writeFieldBegin(FROM_WORK_CHAT_FIELD_DESC);
      oprot.writeBool(this.fromWorkChat);
      oprot.writeFieldEnd();
    }
    if (isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }
    if (isSetMostRecentReminder()) {
      oprot.writeFieldBegin(MOST_RECENT_REMINDER_FIELD_DESC);
      oprot.writeI64(this.mostRecentReminder);
      oprot.writeFieldEnd();
    }
    if (isSetDepartmentId()) {
      oprot.writeFieldBegin(DEPARTMENT_ID_FIELD_DESC);
      oprot.writeI32(this.departmentId);
      oprot.writeFieldEnd();
    }
    if (isSetSource()) {
      oprot.writeFieldBegin(SOURCE_FIELD_DESC);
      oprot.writeI32(this.source.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetPhoneNumber()) {
      oprot.writeFieldBegin(PHONE_NUMBER_FIELD_DESC);
      oprot.writeString(this.phoneNumber);
      oprot.writeFieldEnd();
    }
    if (isSetApplyname()) {
      oprot.writeFieldBegin(APPLYNAME_FIELD_DESC);
      oprot.writeString(this.applyname);
      oprot.writeFieldEnd();
    }
    // read() loops until it sees this STOP marker, so without it a reader would keep consuming
    // data past this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
  /**
   * Creates a copy of the given object.
   */
  public BusinessInvitation(com.evernote.edam.type.BusinessInvitation other) {
    // Presence flags are copied first and as a whole; both arrays have length 6 because each
    // instance creates its own array at field initialisation.
    boolean[] _other_isset_vector = other.__isset_vector;
    System.arraycopy(_other_isset_vector, 0, __isset_vector, 0, _other_isset_vector.length);
    // Primitive values are copied unconditionally; their flags have already come across with the
    // array, so an unset value is carried along but stays marked absent.
    this.businessId = other.businessId;
    if (other.isSetEmail()) {
      // Strings are immutable, so sharing the reference cannot let a later change to one object
      // show up in the other.
      this.email = other.email;
    }
    if (other.isSetRole()) {
      this.role = other.role;
    }
    if (other.isSetStatus()) {
      this.status = other.status;
    }
    this.requesterId = other.requesterId;
    this.fromWorkChat = other.fromWorkChat;
    this.created = other.created;
    this.mostRecentReminder = other.mostRecentReminder;
    this.departmentId = other.departmentId;
    if (other.isSetSource()) {
      this.source = other.source;
    }
    if (other.isSetPhoneNumber()) {
      this.phoneNumber = other.phoneNumber;
    }
    if (other.isSetApplyname()) {
      this.applyname = other.applyname;
    }
  }

  /**
   * Two instances are equal when every field has the same presence in both and, where present, the
   * same value. A field absent on both sides is ignored even if its stored primitive differs: if
   * both have businessId unset but hold 5 and 9, that field still compares equal.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (! (that instanceof BusinessInvitation))
      return false;
    if (this == that)
      return true;
    com.evernote.edam.type.BusinessInvitation other = (com.evernote.edam.type.BusinessInvitation)that;
    // The leading true has no effect; the result is just the presence check.
    boolean this_present_businessId = true && this.isSetBusinessId();
    boolean that_present_businessId = true && other.isSetBusinessId();
    // If only one side has the field, the objects differ; the value comparison runs only when both
    // have it, which also keeps equals from being called on a null reference.
    if (this_present_businessId || that_present_businessId) {
      if (!(this_present_businessId && that_present_businessId))
        return false;
      if (!(this.businessId == other.businessId))
        return false;
    }

    boolean this_present_email = true && this.isSetEmail();
    boolean that_present_email = true && other.isSetEmail();
    if (this_present_email || that_present_email) {
      if (!(this_present_email && that_present_email))
        return false;
      // String.equals is case-sensitive, so addresses that differ only in letter case are unequal.
      if (!(this.email.equals(other.email)))
        return false;
    }

    boolean this_present_role = true && this.isSetRole();
    boolean that_present_role = true && other.isSetRole();
    if (this_present_role || that_present_role) {
      if (!(this_present_role && that_present_role))
        return false;
      if (!(this.role.equals(other.role)))
        return false;
    }

    boolean this_present_status = true && this.isSetStatus();
    boolean that_present_status = true && other.isSetStatus();
    if (this_present_status || that_present_status) {
      if (!(this_present_status && that_present_status))
        return false;
      if (!(this.status.equals(other.status)))
        return false;
    }

    boolean this_present_requesterId = true && this.isSetRequesterId();
    boolean that_present_requesterId = true && other.isSetRequesterId();
    if (this_present_requesterId || that_present_requesterId) {
      if (!(this_present_requesterId && that_present_requesterId))
        return false;
      if (!(this.requesterId == other.requesterId))
        return false;
    }

    boolean this_present_fromWorkChat = true && this.isSetFromWorkChat();
    boolean that_present_fromWorkChat = true && other.isSetFromWorkChat();
    if (this_present_fromWorkChat || that_present_fromWorkChat) {
      if (!(this_present_fromWorkChat && that_present_fromWorkChat))
        return false;
      if (!(this.fromWorkChat == other.fromWorkChat))
        return false;
    }

    boolean this_present_created = true && this.isSetCreated();
    boolean that_present_created = true && other.isSetCreated();
    if (this_present_created || that_present_created) {
      if (!(this_present_created && that_present_created))
        return false;
      if (!(this.created == other.created))
        return false;
    }

    boolean this_present_mostRecentReminder = true && this.isSetMostRecentReminder();
    boolean that_present_mostRecentReminder = true && other.isSetMostRecentReminder();
    if (this_present_mostRecentReminder || that_present_mostRecentReminder) {
      if (!(this_present_mostRecentReminder && that_present_mostRecentReminder))
        return false;
      if (!(this.mostRecentReminder == other.mostRecentReminder))
        return false;
    }

    boolean this_present_departmentId = true && this.isSetDepartmentId();
    boolean that_present_departmentId = true && other.isSetDepartmentId();
    if (this_present_departmentId || that_present_departmentId) {
      if (!(this_present_departmentId && that_present_departmentId))
        return false;
      if (!(this.departmentId == other.departmentId))
        return false;
    }

    boolean this_present_source = true && this.isSetSource();
    boolean that_present_source = true && other.isSetSource();
    if (this_present_source || that_present_source) {
      if (!(this_present_source && that_present_source))
        return false;
      // For enum constants, equals is the same as identity, so this compares the two constants
      // directly.
      if (!(this.source.equals(other.source))) {
        return false;
      }
    }

    boolean this_present_phoneNumber = true && this.isSetPhoneNumber();
    boolean that_present_phoneNumber = true && other.isSetPhoneNumber();
    if (this_present_phoneNumber || that_present_phoneNumber) {
      if (!(this_present_phoneNumber && that_present_phoneNumber))
        return false;
      if (!(this.phoneNumber.equals(other.phoneNumber))) {
        return false;
      }
    }

    boolean this_present_applyname = true && this.isSetApplyname();
    boolean that_present_applyname = true && other.isSetApplyname();
    if (this_present_applyname || that_present_applyname) {
      if (!(this_present_applyname && that_present_applyname))
        return false;
      if (!(this.applyname.equals(other.applyname))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns the same constant for every instance, which stays consistent with equals whatever the
   * field values are.
   */
  @Override
  public int hashCode() {
    return 0;
  }
}
