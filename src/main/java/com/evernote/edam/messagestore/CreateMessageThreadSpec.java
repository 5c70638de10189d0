/*
 * Builds the request for a new thread: a nested Message struct, a list of Contact participants and
 * a groupThread flag. message and participants count as present when non-null, while the boolean
 * groupThread needs its own flag in __isset_vector. read and write hand the nested Message and
 * each Contact to their own read and write methods, in field order 1, 2, 3. validate checks
 * nothing, so any combination of fields may be sent.
 */
package com.evernote.edam.messagestore;

import com.evernote.edam.type.Contact;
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
 * Request to create a message thread with a first message.
 */
public class CreateMessageThreadSpec implements TBase<CreateMessageThreadSpec> {
  public static final TStruct STRUCT_DESC = new TStruct("CreateMessageThreadSpec");
  public static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRUCT, (short)1);
  public static final TField PARTICIPANTS_FIELD_DESC = new TField("participants", TType.LIST, (short)2);
  public static final TField GROUP_THREAD_FIELD_DESC = new TField("groupThread", TType.BOOL, (short)3);

  private Message message;
  private List<Contact> participants;
  /**
   * Holding false looks the same as unset unless isSetGroupThread is consulted.
   */
  private boolean groupThread;

  public static final int __GROUPTHREAD_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public CreateMessageThreadSpec() {
  }

  public Message getMessage() {
    return this.message;
  }

  public void setMessage(Message message) {
    this.message = message;
  }

  /** Returns true if field message is set (has been assigned a value) and false otherwise */
  public boolean isSetMessage() {
    return this.message != null;
  }

  public void setMessageIsSet(boolean value) {
    if (!value) {
      this.message = null;
    }
  }

  /**
   * Reports 0 both for an unset list and for an empty one; use isSetParticipants to tell them
   * apart, since write sends an empty list but omits a null one.
   */
  public int getParticipantsSize() {
    return (this.participants == null) ? 0 : this.participants.size();
  }

  /**
   * Creates the list on first use, so a null list becomes a one-element ArrayList after the first
   * call.
   */
  public void addToParticipants(Contact elem) {
    if (this.participants == null) {
      this.participants = new ArrayList<Contact>();
    }
    this.participants.add(elem);
  }

  /**
   * Returns the stored list itself, so changes made through it alter this object.
   */
  public List<Contact> getParticipants() {
    return this.participants;
  }

  /**
   * Keeps the caller's list without copying; later changes to that list show up here.
   */
  public void setParticipants(List<Contact> participants) {
    this.participants = participants;
  }

  /** Returns true if field participants is set (has been assigned a value) and false otherwise */
  public boolean isSetParticipants() {
    return this.participants != null;
  }

  public void setParticipantsIsSet(boolean value) {
    if (!value) {
      this.participants = null;
    }
  }

  public boolean isGroupThread() {
    return this.groupThread;
  }

  public void setGroupThread(boolean groupThread) {
    this.groupThread = groupThread;
    setGroupThreadIsSet(true);
  }

  /** Returns true if field groupThread is set (has been assigned a value) and false otherwise */
  public boolean isSetGroupThread() {
    return __isset_vector[__GROUPTHREAD_ISSET_ID];
  }

  public void setGroupThreadIsSet(boolean value) {
    __isset_vector[__GROUPTHREAD_ISSET_ID] = value;
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof CreateMessageThreadSpec)
      return this.equals((CreateMessageThreadSpec)that);
    return false;
  }

  public boolean equals(CreateMessageThreadSpec that) {
    if (that == null)
      return false;

    boolean this_present_message = true && this.isSetMessage();
    boolean that_present_message = true && that.isSetMessage();
    if (this_present_message || that_present_message) {
      if (!(this_present_message && that_present_message))
        return false;
      if (!this.message.equals(that.message))
        return false;
    }

    boolean this_present_participants = true && this.isSetParticipants();
    boolean that_present_participants = true && that.isSetParticipants();
    if (this_present_participants || that_present_participants) {
      if (!(this_present_participants && that_present_participants))
        return false;
      // List equality compares Contacts in order, so the same participants in a different order
      // are not equal.
      if (!this.participants.equals(that.participants))
        return false;
    }

    boolean this_present_groupThread = true && this.isSetGroupThread();
    boolean that_present_groupThread = true && that.isSetGroupThread();
    if (this_present_groupThread || that_present_groupThread) {
      if (!(this_present_groupThread && that_present_groupThread))
        return false;
      if (this.groupThread != that.groupThread)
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
        case 1: // MESSAGE
          if (field.type == TType.STRUCT) {
            // A fresh Message replaces any previous one, and its own read consumes the nested
            // struct up to its STOP.
            this.message = new Message();
            this.message.read(iprot);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PARTICIPANTS
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // The declared size is used as the initial capacity, and exactly that many Contacts
              // are then read, each through Contact.read.
              this.participants = new ArrayList<Contact>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                Contact _elem3 = new Contact();
                _elem3.read(iprot);
                this.participants.add(_elem3);
              }
              // readListEnd must follow the elements so the protocol is positioned at the next
              // field.
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // GROUP_THREAD
          if (field.type == TType.BOOL) {
            this.groupThread = iprot.readBool();
            // Marks groupThread present even when the value read is false.
            setGroupThreadIsSet(true);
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
    if (isSetMessage()) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      this.message.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetParticipants()) {
      oprot.writeFieldBegin(PARTICIPANTS_FIELD_DESC);
      {
        // The header declares STRUCT elements and the list's size, so the loop must write exactly
        // that many Contacts.
        oprot.writeListBegin(new TList(TType.STRUCT, this.participants.size()));
        for (Contact _iter4 : this.participants)
        {
          _iter4.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    // Without the flag, groupThread is omitted and a reader sees it unset rather than false.
    if (isSetGroupThread()) {
      oprot.writeFieldBegin(GROUP_THREAD_FIELD_DESC);
      oprot.writeBool(this.groupThread);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
