/*
 * Holds five optional settings and moves them to and from a Thrift protocol stream, tracking for
 * each one whether it has a value. The three booleans record presence in a shared flag array,
 * while the string and the enum count as present exactly when non-null. The isSet methods read
 * whichever applies, and equals, the copy constructor and write all consult them, so an unset
 * field is skipped on output and ignored when comparing. read fills fields from a stream in any
 * order, and write emits the present fields in ascending id order, ending with a stop marker.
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
 * Settings the recipient of a shared notebook chose for it.
 */
public class NotebookRecipientSettings implements TBase<NotebookRecipientSettings> {
  /**
   * Struct name handed to writeStructBegin. The descriptors below pair each wire name with a type
   * and a numeric id, and the id, not the name, is what read switches on.
   */
  public static final TStruct STRUCT_DESC = new TStruct("NotebookRecipientSettings");

  public static final TField REMINDER_NOTIFY_EMAIL_FIELD_DESC = new TField("reminderNotifyEmail", TType.BOOL, (short) 1);
  public static final TField REMINDER_NOTIFY_IN_APP_FIELD_DESC = new TField("reminderNotifyInApp", TType.BOOL, (short) 2);
  public static final TField IN_MY_LIST_FIELD_DESC = new TField("inMyList", TType.BOOL, (short) 3);
  public static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 4);
  /**
   * The enum travels as a 32-bit integer: write sends getValue() and read maps the number back
   * through RecipientStatus.findByValue.
   */
  public static final TField RECIPIENT_STATUS_FIELD_DESC = new TField("recipientStatus", TType.I32, (short) 5);

  /**
   * A primitive cannot be null, so false here does not mean absent; presence for these three
   * fields comes only from __isset_vector.
   */
  private boolean reminderNotifyEmail;
  private boolean reminderNotifyInApp;
  private boolean inMyList;
  private String stack;
  private RecipientStatus recipientStatus;

  // isset id assignments
  private static final int __REMINDERNOTIFYEMAIL_ISSET_ID = 0;
  private static final int __REMINDERNOTIFYINAPP_ISSET_ID = 1;
  private static final int __INMYLIST_ISSET_ID = 2;
  /**
   * Holds one slot per boolean field, indexed by the constants above: 0 for email, 1 for in-app
   * and 2 for the list flag. stack and recipientStatus have no slot because null marks them
   * absent. Every slot starts false, so a new instance has every field unset.
   */
  private boolean[] __isset_vector = new boolean[3];

  public NotebookRecipientSettings() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public NotebookRecipientSettings(NotebookRecipientSettings other) {
    // Copies the presence flags first so the copy reports the same set and unset fields. The
    // boolean values are copied even when unset, and equals and write then ignore them. The string
    // and enum references are assigned directly, not duplicated.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    this.reminderNotifyEmail = other.reminderNotifyEmail;
    this.reminderNotifyInApp = other.reminderNotifyInApp;
    this.inMyList = other.inMyList;
    if (other.isSetStack()) {
      this.stack = other.stack;
    }
    if (other.isSetRecipientStatus()) {
      this.recipientStatus = other.recipientStatus;
    }
  }

  public boolean isReminderNotifyEmail() {
    return this.reminderNotifyEmail;
  }

  public void setReminderNotifyEmail(boolean reminderNotifyEmail) {
    this.reminderNotifyEmail = reminderNotifyEmail;
    // Any assignment, false included, marks the field present. After setReminderNotifyEmail(false)
    // the field is written and compared, unlike on a fresh instance, whose flag is still clear.
    setReminderNotifyEmailIsSet(true);
  }

  /** Returns true if field reminderNotifyEmail is set (has been assigned a value) and false otherwise */
  public boolean isSetReminderNotifyEmail() {
    return __isset_vector[__REMINDERNOTIFYEMAIL_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored boolean untouched; it only hides the value from equals and
   * write.
   */
  public void setReminderNotifyEmailIsSet(boolean value) {
    __isset_vector[__REMINDERNOTIFYEMAIL_ISSET_ID] = value;
  }

  public boolean isReminderNotifyInApp() {
    return this.reminderNotifyInApp;
  }

  public void setReminderNotifyInApp(boolean reminderNotifyInApp) {
    this.reminderNotifyInApp = reminderNotifyInApp;
    setReminderNotifyInAppIsSet(true);
  }

  /** Returns true if field reminderNotifyInApp is set (has been assigned a value) and false otherwise */
  public boolean isSetReminderNotifyInApp() {
    return __isset_vector[__REMINDERNOTIFYINAPP_ISSET_ID];
  }

  public void setReminderNotifyInAppIsSet(boolean value) {
    __isset_vector[__REMINDERNOTIFYINAPP_ISSET_ID] = value;
  }

  public boolean isInMyList() {
    return this.inMyList;
  }

  public void setInMyList(boolean inMyList) {
    this.inMyList = inMyList;
    setInMyListIsSet(true);
  }

  /** Returns true if field inMyList is set (has been assigned a value) and false otherwise */
  public boolean isSetInMyList() {
    return __isset_vector[__INMYLIST_ISSET_ID];
  }

  public void setInMyListIsSet(boolean value) {
    __isset_vector[__INMYLIST_ISSET_ID] = value;
  }

  public String getStack() {
    return this.stack;
  }

  public void setStack(String stack) {
    // Passing null unsets the field, because isSetStack only tests for null.
    this.stack = stack;
  }

  /** Returns true if field stack is set (has been assigned a value) and false otherwise */
  public boolean isSetStack() {
    return this.stack != null;
  }

  /**
   * Only false has an effect, and it nulls the string. True cannot make a null string present, so
   * setStack with a value is the way to set it.
   */
  public void setStackIsSet(boolean value) {
    if (!value) {
      this.stack = null;
    }
  }

  public RecipientStatus getRecipientStatus() {
    return this.recipientStatus;
  }

  public void setRecipientStatus(RecipientStatus recipientStatus) {
    this.recipientStatus = recipientStatus;
  }

  /** Returns true if field recipientStatus is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipientStatus() {
    return this.recipientStatus != null;
  }

  public void setRecipientStatusIsSet(boolean value) {
    if (!value) {
      this.recipientStatus = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof NotebookRecipientSettings)
      return this.equals((NotebookRecipientSettings) that);
    return false;
  }

  /**
   * Compares the fields one by one. If neither side has a field set, that field is skipped
   * whatever the stored value. If only one side has it, the objects differ. Otherwise the values
   * must match. For example, a fresh instance and one after setInMyList(false) are unequal, even
   * though both hold false.
   */
  public boolean equals(NotebookRecipientSettings that) {
    if (that == null)
      return false;

    boolean this_present_reminderNotifyEmail = this.isSetReminderNotifyEmail();
    boolean that_present_reminderNotifyEmail = that.isSetReminderNotifyEmail();
    if (this_present_reminderNotifyEmail || that_present_reminderNotifyEmail) {
      if (!(this_present_reminderNotifyEmail && that_present_reminderNotifyEmail))
        return false;
      if (this.reminderNotifyEmail != that.reminderNotifyEmail)
        return false;
    }

    boolean this_present_reminderNotifyInApp = this.isSetReminderNotifyInApp();
    boolean that_present_reminderNotifyInApp = that.isSetReminderNotifyInApp();
    if (this_present_reminderNotifyInApp || that_present_reminderNotifyInApp) {
      if (!(this_present_reminderNotifyInApp && that_present_reminderNotifyInApp))
        return false;
      if (this.reminderNotifyInApp != that.reminderNotifyInApp)
        return false;
    }

    boolean this_present_inMyList = this.isSetInMyList();
    boolean that_present_inMyList = that.isSetInMyList();
    if (this_present_inMyList || that_present_inMyList) {
      if (!(this_present_inMyList && that_present_inMyList))
        return false;
      if (this.inMyList != that.inMyList)
        return false;
    }

    boolean this_present_stack = this.isSetStack();
    boolean that_present_stack = that.isSetStack();
    if (this_present_stack || that_present_stack) {
      if (!(this_present_stack && that_present_stack))
        return false;
      // Both strings are non-null at this point because both presence checks passed.
      if (!this.stack.equals(that.stack))
        return false;
    }

    boolean this_present_recipientStatus = this.isSetRecipientStatus();
    boolean that_present_recipientStatus = that.isSetRecipientStatus();
    if (this_present_recipientStatus || that_present_recipientStatus) {
      if (!(this_present_recipientStatus && that_present_recipientStatus))
        return false;
      if (!this.recipientStatus.equals(that.recipientStatus))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns 0, so equal instances always share a hash code, which keeps this
    // consistent with equals.
    return 0;
  }

  /**
   * Reads fields until a STOP marker and accepts them in any order. Fields are not reset first, so
   * reading into a used instance keeps earlier values for fields the stream omits, and a repeated
   * id overwrites the earlier value. An unknown id, or a known id with an unexpected wire type, is
   * skipped and leaves the field as it was.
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
        case 1: // REMINDER_NOTIFY_EMAIL
          if (field.type == TType.BOOL) {
            this.reminderNotifyEmail = iprot.readBool();
            setReminderNotifyEmailIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // REMINDER_NOTIFY_IN_APP
          if (field.type == TType.BOOL) {
            this.reminderNotifyInApp = iprot.readBool();
            setReminderNotifyInAppIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // IN_MY_LIST
          if (field.type == TType.BOOL) {
            this.inMyList = iprot.readBool();
            setInMyListIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // STACK
          if (field.type == TType.STRING) {
            this.stack = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // RECIPIENT_STATUS
          if (field.type == TType.I32) {
            // Whether the field counts as present afterwards depends on findByValue returning
            // non-null, since isSetRecipientStatus only tests for null.
            this.recipientStatus = RecipientStatus.findByValue(iprot.readI32());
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

  /**
   * Writes only the present fields, in ascending id order from 1 to 5, then the stop marker that
   * ends read's loop. An instance with nothing set produces just the struct framing and the stop.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetReminderNotifyEmail()) {
      oprot.writeFieldBegin(REMINDER_NOTIFY_EMAIL_FIELD_DESC);
      oprot.writeBool(this.reminderNotifyEmail);
      oprot.writeFieldEnd();
    }
    if (isSetReminderNotifyInApp()) {
      oprot.writeFieldBegin(REMINDER_NOTIFY_IN_APP_FIELD_DESC);
      oprot.writeBool(this.reminderNotifyInApp);
      oprot.writeFieldEnd();
    }
    if (isSetInMyList()) {
      oprot.writeFieldBegin(IN_MY_LIST_FIELD_DESC);
      oprot.writeBool(this.inMyList);
      oprot.writeFieldEnd();
    }
    if (isSetStack()) {
      oprot.writeFieldBegin(STACK_FIELD_DESC);
      oprot.writeString(this.stack);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientStatus()) {
      oprot.writeFieldBegin(RECIPIENT_STATUS_FIELD_DESC);
      oprot.writeI32(this.recipientStatus.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
