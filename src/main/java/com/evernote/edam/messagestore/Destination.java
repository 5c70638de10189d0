/*
 * Describes where a message is sent, as a Thrift struct holding an existing thread id, a list of
 * recipient Contacts, or both. The long thread id tracks presence in __isset_vector, while
 * recipients is present when non-null. validate checks nothing, so the code does not require
 * exactly one of the two; a Destination with neither still reads and writes as an empty struct.
 * read and write handle fields 1 and 2 in order and hand each Contact to its own read or write.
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
 * Where a message goes: an existing thread, or the contacts of a new thread.
 */
public class Destination implements TBase<Destination> {
  public static final TStruct STRUCT_DESC = new TStruct("Destination");
  public static final TField MESSAGE_THREAD_ID_FIELD_DESC = new TField("messageThreadId", TType.I64, (short)1);
  public static final TField RECIPIENTS_FIELD_DESC = new TField("recipients", TType.LIST, (short)2);

  private long messageThreadId;
  private List<Contact> recipients;

  public static final int __MESSAGETHREADID_ISSET_ID = 0;
  /**
   * Only messageThreadId needs a slot, since recipients can use null for unset.
   */
  private boolean[] __isset_vector = new boolean[1];

  public Destination() {
  }

  public long getMessageThreadId() {
    // Returns 0 when unset; call isSetMessageThreadId before treating the value as a real thread
    // id.
    return this.messageThreadId;
  }

  public void setMessageThreadId(long messageThreadId) {
    this.messageThreadId = messageThreadId;
    setMessageThreadIdIsSet(true);
  }

  /** Returns true if field messageThreadId is set (has been assigned a value) and false otherwise */
  public boolean isSetMessageThreadId() {
    return __isset_vector[__MESSAGETHREADID_ISSET_ID];
  }

  public void setMessageThreadIdIsSet(boolean value) {
    // Clearing keeps the old value in messageThreadId but hides it from write and equals.
    __isset_vector[__MESSAGETHREADID_ISSET_ID] = value;
  }

  public int getRecipientsSize() {
    // A missing list and an empty list both give 0 here, but write sends the empty list and omits
    // the null one.
    return (this.recipients == null) ? 0 : this.recipients.size();
  }

  /**
   * Creates the list lazily on the first add.
   */
  public void addToRecipients(Contact elem) {
    if (this.recipients == null) {
      this.recipients = new ArrayList<Contact>();
    }
    this.recipients.add(elem);
  }

  public List<Contact> getRecipients() {
    // Hands out the live list, not a copy.
    return this.recipients;
  }

  public void setRecipients(List<Contact> recipients) {
    this.recipients = recipients;
  }

  /** Returns true if field recipients is set (has been assigned a value) and false otherwise */
  public boolean isSetRecipients() {
    return this.recipients != null;
  }

  public void setRecipientsIsSet(boolean value) {
    if (!value) {
      this.recipients = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof Destination)
      return this.equals((Destination)that);
    return false;
  }

  public boolean equals(Destination that) {
    if (that == null)
      return false;

    boolean this_present_messageThreadId = true && this.isSetMessageThreadId();
    boolean that_present_messageThreadId = true && that.isSetMessageThreadId();
    if (this_present_messageThreadId || that_present_messageThreadId) {
      if (!(this_present_messageThreadId && that_present_messageThreadId))
        return false;
      // Thread ids are compared only when both sides have them set.
      if (this.messageThreadId != that.messageThreadId)
        return false;
    }

    boolean this_present_recipients = true && this.isSetRecipients();
    boolean that_present_recipients = true && that.isSetRecipients();
    if (this_present_recipients || that_present_recipients) {
      if (!(this_present_recipients && that_present_recipients))
        return false;
      // Compares recipients element by element, in order.
      if (!this.recipients.equals(that.recipients))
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
        case 1: // MESSAGE_THREAD_ID
          if (field.type == TType.I64) {
            this.messageThreadId = iprot.readI64();
            // Sets the flag along with the value so that a later write includes the id.
            setMessageThreadIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // RECIPIENTS
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // Any previous list is replaced, not appended to, so a stream that carries
              // recipients twice keeps only the last list.
              this.recipients = new ArrayList<Contact>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                Contact _elem3 = new Contact();
                _elem3.read(iprot);
                this.recipients.add(_elem3);
              }
              // Closing the list here lets readFieldEnd and the next readFieldBegin line up with
              // the stream.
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
    // An id of 0 that was explicitly set is still written; only the flag decides.
    if (isSetMessageThreadId()) {
      oprot.writeFieldBegin(MESSAGE_THREAD_ID_FIELD_DESC);
      oprot.writeI64(this.messageThreadId);
      oprot.writeFieldEnd();
    }
    if (isSetRecipients()) {
      oprot.writeFieldBegin(RECIPIENTS_FIELD_DESC);
      {
        // The header's size comes from the list, and the loop writes that many Contacts.
        oprot.writeListBegin(new TList(TType.STRUCT, this.recipients.size()));
        for (Contact _iter4 : this.recipients)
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
