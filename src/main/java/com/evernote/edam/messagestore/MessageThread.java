/*
 * Holds one message thread's id, participant ids, snippet, threadMaxMessageId, group flag and
 * name, each optional, and moves them to and from a Thrift protocol. Primitive fields record
 * presence in __isset_vector, object fields by being non-null, and getters never check presence.
 * read fills fields and presence flags from the stream, write emits only present fields in
 * field-id order, and equals compares presence before values.
 */
package com.evernote.edam.messagestore;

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
 * A message thread as the server describes it.
 */
public class MessageThread implements TBase<MessageThread> {
  public static final TStruct STRUCT_DESC = new TStruct("MessageThread");
  /**
   * read's switch matches these same ids, so an id changed here must change there as well.
   */
  public static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short)1);
  public static final TField PARTICIPANT_IDS_FIELD_DESC = new TField("participantIds", TType.LIST, (short)2);
  public static final TField SNIPPET_FIELD_DESC = new TField("snippet", TType.STRING, (short)3);
  public static final TField THREAD_MAX_MESSAGE_ID_FIELD_DESC = new TField("threadMaxMessageId", TType.I64, (short)4);
  public static final TField GROUP_THREAD_FIELD_DESC = new TField("groupThread", TType.BOOL, (short)5);
  public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short)6);

  private long id;
  private List<Long> participantIds;
  private String snippet;
  private long threadMaxMessageId;
  private boolean groupThread;
  private String name;

  /**
   * Index of each primitive field's presence flag in __isset_vector; the array length must exceed
   * the highest index, 2.
   */
  public static final int __ID_ISSET_ID = 0;
  public static final int __THREADMAXMESSAGEID_ISSET_ID = 1;
  public static final int __GROUPTHREAD_ISSET_ID = 2;
  /**
   * Primitives cannot be null, so these flags are the only record of whether id,
   * threadMaxMessageId and groupThread hold a real value.
   */
  private boolean[] __isset_vector = new boolean[3];

  public MessageThread() {
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
    // Setting any value, including 0, marks id present, so it is then written and compared.
    setIdIsSet(true);
  }

  /** Returns true if field id is set (has been assigned a value) and false otherwise */
  public boolean isSetId() {
    return __isset_vector[__ID_ISSET_ID];
  }

  public void setIdIsSet(boolean value) {
    // Clearing the flag leaves the stored id unchanged, but write skips it and equals ignores it.
    __isset_vector[__ID_ISSET_ID] = value;
  }

  public int getParticipantIdsSize() {
    // An absent list reports size 0, the same as an empty one, although only the empty list counts
    // as present.
    return (this.participantIds == null) ? 0 : this.participantIds.size();
  }

  public void addToParticipantIds(Long elem) {
    // The list is created on first add, which also makes participantIds present.
    if (this.participantIds == null) {
      this.participantIds = new ArrayList<Long>();
    }
    this.participantIds.add(elem);
  }

  public List<Long> getParticipantIds() {
    return this.participantIds;
  }

  public void setParticipantIds(List<Long> participantIds) {
    // Stores the caller's list itself, so later changes to that list show up in this object; null
    // makes the field absent.
    this.participantIds = participantIds;
  }

  /** Returns true if field participantIds is set (has been assigned a value) and false otherwise */
  public boolean isSetParticipantIds() {
    return this.participantIds != null;
  }

  public void setParticipantIdsIsSet(boolean value) {
    // Only false has an effect; passing true cannot make a null field present.
    if (!value) {
      this.participantIds = null;
    }
  }

  public String getSnippet() {
    return this.snippet;
  }

  public void setSnippet(String snippet) {
    this.snippet = snippet;
  }

  /** Returns true if field snippet is set (has been assigned a value) and false otherwise */
  public boolean isSetSnippet() {
    return this.snippet != null;
  }

  public void setSnippetIsSet(boolean value) {
    if (!value) {
      this.snippet = null;
    }
  }

  public long getThreadMaxMessageId() {
    return this.threadMaxMessageId;
  }

  public void setThreadMaxMessageId(long threadMaxMessageId) {
    this.threadMaxMessageId = threadMaxMessageId;
    setThreadMaxMessageIdIsSet(true);
  }

  /** Returns true if field threadMaxMessageId is set (has been assigned a value) and false otherwise */
  public boolean isSetThreadMaxMessageId() {
    return __isset_vector[__THREADMAXMESSAGEID_ISSET_ID];
  }

  public void setThreadMaxMessageIdIsSet(boolean value) {
    __isset_vector[__THREADMAXMESSAGEID_ISSET_ID] = value;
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

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** Returns true if field name is set (has been assigned a value) and false otherwise */
  public boolean isSetName() {
    return this.name != null;
  }

  public void setNameIsSet(boolean value) {
    if (!value) {
      this.name = null;
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof MessageThread)
      return this.equals((MessageThread)that);
    return false;
  }

  public boolean equals(MessageThread that) {
    if (that == null)
      return false;

    // A field absent on both sides is skipped; present on one side only makes the objects unequal.
    // For example, setId(0) on one instance against a new one returns false even though both ids
    // read 0.
    boolean this_present_id = true && this.isSetId();
    boolean that_present_id = true && that.isSetId();
    if (this_present_id || that_present_id) {
      if (!(this_present_id && that_present_id))
        return false;
      if (this.id != that.id)
        return false;
    }

    boolean this_present_participantIds = true && this.isSetParticipantIds();
    boolean that_present_participantIds = true && that.isSetParticipantIds();
    if (this_present_participantIds || that_present_participantIds) {
      if (!(this_present_participantIds && that_present_participantIds))
        return false;
      // List equality compares the ids element by element in order, so the same participants in
      // another order are unequal.
      if (!this.participantIds.equals(that.participantIds))
        return false;
    }

    boolean this_present_snippet = true && this.isSetSnippet();
    boolean that_present_snippet = true && that.isSetSnippet();
    if (this_present_snippet || that_present_snippet) {
      if (!(this_present_snippet && that_present_snippet))
        return false;
      if (!this.snippet.equals(that.snippet))
        return false;
    }

    boolean this_present_threadMaxMessageId = true && this.isSetThreadMaxMessageId();
    boolean that_present_threadMaxMessageId = true && that.isSetThreadMaxMessageId();
    if (this_present_threadMaxMessageId || that_present_threadMaxMessageId) {
      if (!(this_present_threadMaxMessageId && that_present_threadMaxMessageId))
        return false;
      if (this.threadMaxMessageId != that.threadMaxMessageId)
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

    boolean this_present_name = true && this.isSetName();
    boolean that_present_name = true && that.isSetName();
    if (this_present_name || that_present_name) {
      if (!(this_present_name && that_present_name))
        return false;
      if (!this.name.equals(that.name))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Returning 0 for all instances stays consistent with equals, since equal objects then always
    // share a hash.
    return 0;
  }

  public void read(TProtocol iprot) throws TException {
    TField field;
    // read does not clear fields first, so a field missing from the stream keeps whatever value
    // and flag the object already had.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // ID
          // A known id with an unexpected wire type is skipped rather than read, leaving the field
          // as it was.
          if (field.type == TType.I64) {
            this.id = iprot.readI64();
            setIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // PARTICIPANT_IDS
          if (field.type == TType.LIST) {
            {
              TList _list1 = iprot.readListBegin();
              // The list is sized from the count in the list header and replaces any earlier list;
              // each element is read as an i64.
              this.participantIds = new ArrayList<Long>(_list1.size);
              for (int _i2 = 0; _i2 < _list1.size; ++_i2)
              {
                long _elem3 = iprot.readI64();
                this.participantIds.add(_elem3);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // SNIPPET
          if (field.type == TType.STRING) {
            // Object fields have no flag; assigning the string is what makes snippet present.
            this.snippet = iprot.readString();
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // THREAD_MAX_MESSAGE_ID
          if (field.type == TType.I64) {
            this.threadMaxMessageId = iprot.readI64();
            setThreadMaxMessageIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 5: // GROUP_THREAD
          if (field.type == TType.BOOL) {
            this.groupThread = iprot.readBool();
            // A false read from the stream still counts as present, unlike the default false of a
            // new object.
            setGroupThreadIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // NAME
          if (field.type == TType.STRING) {
            this.name = iprot.readString();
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
    // validate runs after the whole struct is consumed and has no checks, so read accepts input
    // with any subset of fields.
    validate();
  }

  public void write(TProtocol oprot) throws TException {
    validate();

    oprot.writeStructBegin(STRUCT_DESC);
    // Each field is written only when present, so an unset field is omitted from the output rather
    // than sent as a default.
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI64(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetParticipantIds()) {
      oprot.writeFieldBegin(PARTICIPANT_IDS_FIELD_DESC);
      {
        // The header declares i64 elements and the list's current size; each Long is unboxed for
        // writeI64, so the list must hold no null.
        oprot.writeListBegin(new TList(TType.I64, this.participantIds.size()));
        for (Long _iter4 : this.participantIds)
        {
          oprot.writeI64(_iter4);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetSnippet()) {
      oprot.writeFieldBegin(SNIPPET_FIELD_DESC);
      oprot.writeString(this.snippet);
      oprot.writeFieldEnd();
    }
    if (isSetThreadMaxMessageId()) {
      oprot.writeFieldBegin(THREAD_MAX_MESSAGE_ID_FIELD_DESC);
      oprot.writeI64(this.threadMaxMessageId);
      oprot.writeFieldEnd();
    }
    if (isSetGroupThread()) {
      oprot.writeFieldBegin(GROUP_THREAD_FIELD_DESC);
      oprot.writeBool(this.groupThread);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    // The stop marker ends the field list; read loops until it sees this marker.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  public void validate() throws TException {
    // check for required fields
  }

}
