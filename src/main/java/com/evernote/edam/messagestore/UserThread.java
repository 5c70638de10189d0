/*
 * Pairs a MessageThread struct with three long values (last read message id, highest deleted
 * message id and an event id) and moves them over Thrift as fields 1 to 4. The nested thread uses
 * null for unset, while the three longs share __isset_vector, one boolean each at indexes 0 to 2.
 * read fills each field it recognizes and raises its flag. write sends only the fields that are
 * set, in id order, and equals treats unset as distinct from any number.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A message thread together with the reading state of the current user.
 */
public class UserThread implements TBase<UserThread> {
  public static final TStruct STRUCT_DESC = new TStruct("UserThread");
  public static final TField MESSAGE_THREAD_FIELD_DESC = new TField("messageThread", TType.STRUCT, (short)1);
  public static final TField LAST_READ_MESSAGE_ID_FIELD_DESC = new TField("lastReadMessageId", TType.I64, (short)2);
  public static final TField MAX_DELETED_MESSAGE_ID_FIELD_DESC = new TField("maxDeletedMessageId", TType.I64, (short)3);
  public static final TField EVENT_ID_FIELD_DESC = new TField("eventId", TType.I64, (short)4);

  /**
   * Null means unset. The getter returns this same object, so changes made through it show up here
   * and in what write sends.
   */
  private MessageThread messageThread;
  private long lastReadMessageId;
  private long maxDeletedMessageId;
  private long eventId;

  /**
   * The flag indexes for the three primitive fields. The __isset_vector length must cover every
   * index listed here.
   */
  public static final int __LASTREADMESSAGEID_ISSET_ID = 0;
  public static final int __MAXDELETEDMESSAGEID_ISSET_ID = 1;
  public static final int __EVENTID_ISSET_ID = 2;
  private boolean[] __isset_vector = new boolean[3];

  public UserThread() {
  }

  public MessageThread getMessageThread() {
    return this.messageThread;
  }

  public void setMessageThread(MessageThread messageThread) {
    this.messageThread = messageThread;
  }

  /** Returns true if field messageThread is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageThread() {
    return this.messageThread != null;
  }

  public void setMessageThreadIsSet(boolean value) {
    if (!value) {
      this.messageThread = null;
    }
  }

  public long getLastReadMessageId() {
    return this.lastReadMessageId;
  }

  /**
   * Also raises the flag, so a value of 0 counts as present from then on.
   */
  public void setLastReadMessageId(long lastReadMessageId) {
    this.lastReadMessageId = lastReadMessageId;
    setLastReadMessageIdIsSet(true);
  }

  /** Returns true if field lastReadMessageId is set (has been assigned a value) and false otherwise */
  public boolean isSetLastReadMessageId() {
    return __isset_vector[__LASTREADMESSAGEID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored number, but write and equals then ignore it.
   */
  public void setLastReadMessageIdIsSet(boolean value) {
    __isset_vector[__LASTREADMESSAGEID_ISSET_ID] = value;
  }

  public long getMaxDeletedMessageId() {
    return this.maxDeletedMessageId;
  }

  public void setMaxDeletedMessageId(long maxDeletedMessageId) {
    this.maxDeletedMessageId = maxDeletedMessageId;
    setMaxDeletedMessageIdIsSet(true);
  }

  /** Returns true if field maxDeletedMessageId is set (has been assigned a value) and false otherwise */
  public boolean isSetMaxDeletedMessageId() {
    return __isset_vector[__MAXDELETEDMESSAGEID_ISSET_ID];
  }

  public void setMaxDeletedMessageIdIsSet(boolean value) {
    __isset_vector[__MAXDELETEDMESSAGEID_ISSET_ID] = value;
  }

  public long getEventId() {
    return this.eventId;
  }

  public void setEventId(long eventId) {
    this.eventId = eventId;
    setEventIdIsSet(true);
  }

  /** Returns true if field eventId is set (has been assigned a value) and false otherwise */
  public boolean isSetEventId() {
    return __isset_vector[__EVENTID_ISSET_ID];
  }

  public void setEventIdIsSet(boolean value) {
    __isset_vector[__EVENTID_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof UserThread)
      return this.equals((UserThread)that);
    return false;
  }

  public boolean equals(UserThread that) {
    if (that == null)
      return false;

    boolean this_present_messageThread = true && this.isSetMessageThread();
    boolean that_present_messageThread = true && that.isSetMessageThread();
    // When both threads are present, the comparison falls to MessageThread.equals.
    if (this_present_messageThread || that_present_messageThread) {
      if (!(this_present_messageThread && that_present_messageThread))
        return false;
      if (!this.messageThread.equals(that.messageThread))
        return false;
    }

    boolean this_present_lastReadMessageId = true && this.isSetLastReadMessageId();
    boolean that_present_lastReadMessageId = true && that.isSetLastReadMessageId();
    // A set 0 and an unset field both hold 0, yet they count as unequal, because presence is
    // checked before the numbers.
    if (this_present_lastReadMessageId || that_present_lastReadMessageId) {
      if (!(this_present_lastReadMessageId && that_present_lastReadMessageId))
        return false;
      if (this.lastReadMessageId != that.lastReadMessageId)
        return false;
    }

    boolean this_present_maxDeletedMessageId = true && this.isSetMaxDeletedMessageId();
    boolean that_present_maxDeletedMessageId = true && that.isSetMaxDeletedMessageId();
    if (this_present_maxDeletedMessageId || that_present_maxDeletedMessageId) {
      if (!(this_present_maxDeletedMessageId && that_present_maxDeletedMessageId))
        return false;
      if (this.maxDeletedMessageId != that.maxDeletedMessageId)
        return false;
    }

    boolean this_present_eventId = true && this.isSetEventId();
    boolean that_present_eventId = true && that.isSetEventId();
    if (this_present_eventId || that_present_eventId) {
      if (!(this_present_eventId && that_present_eventId))
        return false;
      if (this.eventId != that.eventId)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Always 0, which stays consistent with equals but puts every instance in one hash bucket.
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
        case 1: // MESSAGE_THREAD
          if (field.type == TType.STRUCT) {
            // A fresh MessageThread replaces any earlier one, and its read consumes the whole
            // nested struct so that the outer loop resumes at the next field.
            this.messageThread = new MessageThread();
            this.messageThread.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // LAST_READ_MESSAGE_ID
          if (field.type == TType.I64) {
            // The value and its flag are set together, just as setLastReadMessageId does.
            this.lastReadMessageId = iprot.readI64();
            setLastReadMessageIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // MAX_DELETED_MESSAGE_ID
          if (field.type == TType.I64) {
            this.maxDeletedMessageId = iprot.readI64();
            setMaxDeletedMessageIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // EVENT_ID
          if (field.type == TType.I64) {
            this.eventId = iprot.readI64();
            setEventIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Unknown field ids are skipped by type, so extra fields from a sender do not stop the
          // read.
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
    if (isSetMessageThread()) {
      oprot.writeFieldBegin(MESSAGE_THREAD_FIELD_DESC);
      // The nested struct writes its own fields and STOP marker between this field's begin and
      // end.
      this.messageThread.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetLastReadMessageId()) {
      oprot.writeFieldBegin(LAST_READ_MESSAGE_ID_FIELD_DESC);
      oprot.writeI64(this.lastReadMessageId);
      oprot.writeFieldEnd();
    }
    if (isSetMaxDeletedMessageId()) {
      oprot.writeFieldBegin(MAX_DELETED_MESSAGE_ID_FIELD_DESC);
      oprot.writeI64(this.maxDeletedMessageId);
      oprot.writeFieldEnd();
    }
    if (isSetEventId()) {
      oprot.writeFieldBegin(EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.eventId);
      oprot.writeFieldEnd();
    }
    // The STOP marker tells read where this struct's fields end.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
