/*
 * Describes a change to one thread's membership: a long thread id, a list of Contact structs to
 * add and a list of long ids to remove, carried as Thrift fields 1 to 3. The primitive thread id
 * cannot be null, so a flag in __isset_vector records whether it was assigned. The two lists use
 * null for unset and are created on first use by their addTo methods. read fills the fields in
 * whatever order they arrive and skips unknown ids. write sends only the fields that are set, and
 * equals compares field by field using the same set tests.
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
 * Participants to add to and remove from a message thread.
 */
public class UpdateParticipantsSpec implements TBase<UpdateParticipantsSpec> {
  public static final TStruct STRUCT_DESC = new TStruct("UpdateParticipantsSpec");
  public static final TField THREAD_ID_FIELD_DESC = new TField("threadId", TType.I64, (short)1);
  public static final TField PARTICIPANTS_TO_ADD_FIELD_DESC = new TField("participantsToAdd", TType.LIST, (short)2);
  public static final TField PARTICIPANTS_TO_REMOVE_FIELD_DESC = new TField("participantsToRemove", TType.LIST, (short)3);

  /**
   * Defaults to 0, so use isSetThreadId to tell a real 0 from a value that was never assigned.
   */
  private long threadId;
  private List<Contact> participantsToAdd;
  private List<Long> participantsToRemove;

  /**
   * The index of threadId's flag in __isset_vector. The array has one slot because threadId is the
   * only primitive field.
   */
  public static final int __THREADID_ISSET_ID = 0;
  private boolean[] __isset_vector = new boolean[1];

  public UpdateParticipantsSpec() {
  }

  public long getThreadId() {
    return this.threadId;
  }

  /**
   * Setting the value also raises its flag, so even 0 is then written and compared.
   */
  public void setThreadId(long threadId) {
    this.threadId = threadId;
    setThreadIdIsSet(true);
  }

  /** Returns true if field threadId is set (has been assigned a value) and false otherwise */
  public boolean isSetThreadId() {
    return __isset_vector[__THREADID_ISSET_ID];
  }

  /**
   * Clearing the flag leaves the stored number in place, but write and equals ignore it until the
   * flag is raised again.
   */
  public void setThreadIdIsSet(boolean value) {
    __isset_vector[__THREADID_ISSET_ID] = value;
  }

  public int getParticipantsToAddSize() {
    // Gives 0 both for an unset list and for an empty one.
    return (this.participantsToAdd == null) ? 0 : this.participantsToAdd.size();
  }

  /**
   * Creates an ArrayList on the first call, so adding to an unset spec turns the field into a
   * one-element list.
   */
  public void addToParticipantsToAdd(Contact elem) {
    if (this.participantsToAdd == null) {
      this.participantsToAdd = new ArrayList<Contact>();
    }
    this.participantsToAdd.add(elem);
  }

  public List<Contact> getParticipantsToAdd() {
    return this.participantsToAdd;
  }

  public void setParticipantsToAdd(List<Contact> participantsToAdd) {
    this.participantsToAdd = participantsToAdd;
  }

  /** Returns true if field participantsToAdd is set (has been assigned a value) and false otherwise */
  public boolean isSetParticipantsToAdd() {
    return this.participantsToAdd != null;
  }

  /**
   * Passing true does nothing; the list counts as set only once one is assigned or added to.
   */
  public void setParticipantsToAddIsSet(boolean value) {
    if (!value) {
      this.participantsToAdd = null;
    }
  }

  public int getParticipantsToRemoveSize() {
    return (this.participantsToRemove == null) ? 0 : this.participantsToRemove.size();
  }

  /**
   * Takes a boxed Long. Elements keep insertion order, and duplicates are kept.
   */
  public void addToParticipantsToRemove(Long elem) {
    if (this.participantsToRemove == null) {
      this.participantsToRemove = new ArrayList<Long>();
    }
    this.participantsToRemove.add(elem);
  }

  public List<Long> getParticipantsToRemove() {
    return this.participantsToRemove;
  }

  public void setParticipantsToRemove(List<Long> participantsToRemove) {
    this.participantsToRemove = participantsToRemove;
  }

  /** Returns true if field participantsToRemove is set (has been assigned a value) and false otherwise */
  public boolean isSetParticipantsToRemove() {
    return this.participantsToRemove != null;
  }

  /**
   * As with the add list, only false has an effect, and it drops the whole list.
   */
  public void setParticipantsToRemoveIsSet(boolean value) {
    if (!value) {
      this.participantsToRemove = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof UpdateParticipantsSpec)
      return this.equals((UpdateParticipantsSpec)that);
    return false;
  }

  public boolean equals(UpdateParticipantsSpec that) {
    if (that == null)
      return false;

    boolean this_present_threadId = true && this.isSetThreadId();
    boolean that_present_threadId = true && that.isSetThreadId();
    // The thread ids are compared only when both flags are set. For example, two specs whose flags
    // were cleared while holding 7 and 9 still count as equal.
    if (this_present_threadId || that_present_threadId) {
      if (!(this_present_threadId && that_present_threadId))
        return false;
      if (this.threadId != that.threadId)
        return false;
    }

    boolean this_present_participantsToAdd = true && this.isSetParticipantsToAdd();
    boolean that_present_participantsToAdd = true && that.isSetParticipantsToAdd();
    if (this_present_participantsToAdd || that_present_participantsToAdd) {
      if (!(this_present_participantsToAdd && that_present_participantsToAdd))
        return false;
      // List.equals depends on order, so [a, b] and [b, a] count as unequal even if they hold the
      // same contacts.
      if (!this.participantsToAdd.equals(that.participantsToAdd))
        return false;
    }

    boolean this_present_participantsToRemove = true && this.isSetParticipantsToRemove();
    boolean that_present_participantsToRemove = true && that.isSetParticipantsToRemove();
    if (this_present_participantsToRemove || that_present_participantsToRemove) {
      if (!(this_present_participantsToRemove && that_present_participantsToRemove))
        return false;
      if (!this.participantsToRemove.equals(that.participantsToRemove))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Always 0, consistent with equals, but every spec shares one hash bucket.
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
        case 1: // THREAD_ID
          if (field.type == TType.I64) {
            // Reading the id also raises its flag, so a 0 that arrives on the wire is kept as set.
            this.threadId = iprot.readI64();
            setThreadIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PARTICIPANTS_TO_ADD
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // The list is presized to the announced count. Each Contact reads its own nested
              // struct up to that struct's STOP before the next element begins.
              this.participantsToAdd = new ArrayList<Contact>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                Contact _elem3 = new Contact();
                _elem3.read(iprot);
                this.participantsToAdd.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            // A field with a list id but the wrong wire type is skipped, and the field keeps
            // whatever value it held before.
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // PARTICIPANTS_TO_REMOVE
          if (field.type == TType.LIST) {
            {
              TList _list4 = iprot.readListBegin();
              // Each id is read as an i64 and autoboxed into the list in the order received.
              this.participantsToRemove = new ArrayList<Long>(_list4.size);
              for (int _i5 = 0; _i5 < _list4.size; ++_i5)
              {
                long _elem6 = iprot.readI64();
                this.participantsToRemove.add(_elem6);
              }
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
    // Fields are always written in id order 1, 2, 3, no matter in what order they were set; read
    // accepts any order.
    if (isSetThreadId()) {
      oprot.writeFieldBegin(THREAD_ID_FIELD_DESC);
      oprot.writeI64(this.threadId);
      oprot.writeFieldEnd();
    }
    if (isSetParticipantsToAdd()) {
      oprot.writeFieldBegin(PARTICIPANTS_TO_ADD_FIELD_DESC);
      {
        // The list header declares STRUCT elements and the count before the contacts follow.
        oprot.writeListBegin(new TList(TType.STRUCT, this.participantsToAdd.size()));
        for (Contact _iter7 : this.participantsToAdd)
        {
          _iter7.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetParticipantsToRemove()) {
      oprot.writeFieldBegin(PARTICIPANTS_TO_REMOVE_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.I64, this.participantsToRemove.size()));
        for (Long _iter8 : this.participantsToRemove)
        {
          // Each Long is unboxed to a primitive i64 as it is written.
          oprot.writeI64(_iter8);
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
