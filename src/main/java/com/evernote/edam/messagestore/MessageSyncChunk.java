/*
 * Holds one batch of message-store sync data and moves it to and from a Thrift protocol: two
 * 64-bit event ids plus lists of user threads, messages, identities and thread changes. Callers
 * fill it through setters or the addTo methods, then write() emits only the fields marked present,
 * while read() rebuilds it field by field from a stream. A long cannot be null, so presence of the
 * two longs is tracked in a two-slot boolean vector. Each list counts as present exactly when it
 * is non-null. The same presence rules decide what write() sends and what equals() compares.
 */
package com.evernote.edam.messagestore;

import com.evernote.edam.type.Identity;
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

public class MessageSyncChunk implements TBase<MessageSyncChunk> {
  public static final TStruct STRUCT_DESC = new TStruct("MessageSyncChunk");
  
  /**
   * read() matches incoming fields against these ids and wire types, and write() tags output with
   * them, so both ends of a stream must agree on the id and type of each field.
   */
  public static final TField CHUNK_MAX_EVENT_ID_FIELD_DESC = new TField("chunkMaxEventId", TType.I64, (short)1);
  public static final TField USER_MAX_EVENT_ID_FIELD_DESC = new TField("userMaxEventId", TType.I64, (short)2);
  public static final TField THREADS_FIELD_DESC = new TField("threads", TType.LIST, (short)3);
  public static final TField MESSAGES_FIELD_DESC = new TField("messages", TType.LIST, (short)4);
  public static final TField IDENTITIES_FIELD_DESC = new TField("identities", TType.LIST, (short)5);
  public static final TField THREAD_CHANGES_FIELD_DESC = new TField("threadChanges", TType.LIST, (short)6);

  private long chunkMaxEventId;
  /**
   * Index into __isset_vector for chunkMaxEventId. The two ISSET ids must stay distinct and below
   * the vector length of 2.
   */
  public static final int __CHUNKMAXEVENTID_ISSET_ID = 0;
  private long userMaxEventId;
  public static final int __USERMAXEVENTID_ISSET_ID = 1;
  private List<UserThread> threads;
  private List<Message> messages;
  private List<Identity> identities;
  private List<MessageThreadChange> threadChanges;

  /**
   * Presence flags for the two long fields, because a stored 0 cannot be told apart from a value
   * never assigned. The list fields use null for the same purpose.
   */
  private boolean[] __isset_vector = new boolean[2];

  public MessageSyncChunk() {
  }

  public long getChunkMaxEventId() {
    return this.chunkMaxEventId;
  }

  /**
   * Assigning through the setter also marks the field present, so it is written and compared even
   * when the value is 0.
   */
  public void setChunkMaxEventId(long chunkMaxEventId) {
    this.chunkMaxEventId = chunkMaxEventId;
    setChunkMaxEventIdIsSet(true);
  }

  /** Returns true if field chunkMaxEventId is set (has been assigned a value) and false otherwise */
  public boolean isSetChunkMaxEventId() {
    return __isset_vector[__CHUNKMAXEVENTID_ISSET_ID];
  }

  /**
   * Clearing the flag keeps the stored number but makes write() omit it and equals() treat it as
   * absent.
   */
  public void setChunkMaxEventIdIsSet(boolean __value) {
    __isset_vector[__CHUNKMAXEVENTID_ISSET_ID] = __value;
  }

  public long getUserMaxEventId() {
    return this.userMaxEventId;
  }

  public void setUserMaxEventId(long userMaxEventId) {
    this.userMaxEventId = userMaxEventId;
    setUserMaxEventIdIsSet(true);
  }

  /** Returns true if field userMaxEventId is set (has been assigned a value) and false otherwise */
  public boolean isSetUserMaxEventId() {
    return __isset_vector[__USERMAXEVENTID_ISSET_ID];
  }

  public void setUserMaxEventIdIsSet(boolean __value) {
    __isset_vector[__USERMAXEVENTID_ISSET_ID] = __value;
  }

  /**
   * Returns the stored list itself, so changes the caller makes to it show up in this chunk and in
   * the next write().
   */
  public List<UserThread> getThreads() {
    return this.threads;
  }

  public void setThreads(List<UserThread> threads) {
    this.threads = threads;
  }

  /** Returns true if field threads is set (has been assigned a value) and false otherwise */
  public boolean isSetThreads() {
    return this.threads != null;
  }

  /**
   * Only false has an effect, nulling the list. True leaves the field unchanged, so presence is
   * gained only by assigning a list or adding an element.
   */
  public void setThreadsIsSet(boolean __value) {
    if (!__value) {
      this.threads = null;
    }
  }

  /**
   * Creates an empty ArrayList on first use, so after one call isSetThreads() is true and the
   * element will be written.
   */
  public void addToThreads(UserThread elem) {
    if (this.threads == null) {
      this.threads = new ArrayList<UserThread>();
    }
    this.threads.add(elem);
  }

  public List<Message> getMessages() {
    return this.messages;
  }

  public void setMessages(List<Message> messages) {
    this.messages = messages;
  }

  /** Returns true if field messages is set (has been assigned a value) and false otherwise */
  public boolean isSetMessages() {
    return this.messages != null;
  }

  public void setMessagesIsSet(boolean __value) {
    if (!__value) {
      this.messages = null;
    }
  }

  public void addToMessages(Message elem) {
    if (this.messages == null) {
      this.messages = new ArrayList<Message>();
    }
    this.messages.add(elem);
  }

  public List<Identity> getIdentities() {
    return this.identities;
  }

  public void setIdentities(List<Identity> identities) {
    this.identities = identities;
  }

  /** Returns true if field identities is set (has been assigned a value) and false otherwise */
  public boolean isSetIdentities() {
    return this.identities != null;
  }

  public void setIdentitiesIsSet(boolean __value) {
    if (!__value) {
      this.identities = null;
    }
  }

  public void addToIdentities(Identity elem) {
    if (this.identities == null) {
      this.identities = new ArrayList<Identity>();
    }
    this.identities.add(elem);
  }

  public List<MessageThreadChange> getThreadChanges() {
    return this.threadChanges;
  }

  public void setThreadChanges(List<MessageThreadChange> threadChanges) {
    this.threadChanges = threadChanges;
  }

  /** Returns true if field threadChanges is set (has been assigned a value) and false otherwise */
  public boolean isSetThreadChanges() {
    return this.threadChanges != null;
  }

  public void setThreadChangesIsSet(boolean __value) {
    if (!__value) {
      this.threadChanges = null;
    }
  }

  public void addToThreadChanges(MessageThreadChange elem) {
    if (this.threadChanges == null) {
      this.threadChanges = new ArrayList<MessageThreadChange>();
    }
    this.threadChanges.add(elem);
  }

  /**
   * Loops over fields in whatever order they arrive, until the STOP marker. Unknown ids, and known
   * ids whose wire type does not match, are skipped rather than rejected, which keeps the stream
   * aligned. Fields missing from the input keep the value and presence this object already had.
   */
  public void read(TProtocol iprot) throws TException {
    TField __field;
    iprot.readStructBegin();
    while (true)
    {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) { 
        break;
      }
      switch (__field.id)
      {
        case 1: // CHUNK_MAX_EVENT_ID
          if (__field.type == TType.I64) {
            this.chunkMaxEventId = iprot.readI64();
            // Mirrors the setter. Without this flag, a value read from the wire would be dropped
            // by write() and ignored by equals().
            setChunkMaxEventIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2: // USER_MAX_EVENT_ID
          if (__field.type == TType.I64) {
            this.userMaxEventId = iprot.readI64();
            setUserMaxEventIdIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3: // THREADS
          if (__field.type == TType.LIST) {
            {
              TList threadList = iprot.readListBegin();
              // The list is replaced, not appended to, with a fresh ArrayList presized to the
              // announced count; for example, a header of size 3 makes three UserThread.read
              // calls. Each element decodes itself from the same protocol.
              this.threads = new ArrayList<UserThread>(threadList.size);
              for (int i = 0; i < threadList.size; ++i)
              {
                UserThread thread;
                thread = new UserThread();
                thread.read(iprot);
                this.threads.add(thread);
              }
              // Each readListEnd, and the readFieldEnd after the switch, must pair with its begin
              // call so the protocol's nesting stays in step.
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 4: // MESSAGES
          if (__field.type == TType.LIST) {
            {
              TList messageList = iprot.readListBegin();
              this.messages = new ArrayList<Message>(messageList.size);
              for (int i = 0; i < messageList.size; ++i)
              {
                Message message;
                message = new Message();
                message.read(iprot);
                this.messages.add(message);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 5: // IDENTITIES
          if (__field.type == TType.LIST) {
            {
              TList identityList = iprot.readListBegin();
              this.identities = new ArrayList<Identity>(identityList.size);
              for (int i = 0; i < identityList.size; ++i)
              {
                Identity identity;
                identity = new Identity();
                identity.read(iprot);
                this.identities.add(identity);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 6: // THREAD_CHANGES
          if (__field.type == TType.LIST) {
            {
              TList changeList = iprot.readListBegin();
              this.threadChanges = new ArrayList<MessageThreadChange>(changeList.size);
              for (int i = 0; i < changeList.size; ++i)
              {
                MessageThreadChange change;
                change = new MessageThreadChange();
                change.read(iprot);
                this.threadChanges.add(change);
              }
              iprot.readListEnd();
            }
          } else { 
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Skipping unknown ids lets a sender include fields this reader does not know without
        // ending the read.
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Emits present fields in id order, then the STOP marker that read() waits for to end its loop.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);

    if (isSetChunkMaxEventId()) {
      oprot.writeFieldBegin(CHUNK_MAX_EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.chunkMaxEventId);
      oprot.writeFieldEnd();
    }
    if (isSetUserMaxEventId()) {
      oprot.writeFieldBegin(USER_MAX_EVENT_ID_FIELD_DESC);
      oprot.writeI64(this.userMaxEventId);
      oprot.writeFieldEnd();
    }
    if (isSetThreads()) {
      oprot.writeFieldBegin(THREADS_FIELD_DESC);
      {
        // The header records element type STRUCT and the current size, so exactly that many
        // elements must follow. The list must not change while it is being written.
        oprot.writeListBegin(new TList(TType.STRUCT, this.threads.size()));
        for (UserThread thread : this.threads)        {
          thread.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetMessages()) {
      oprot.writeFieldBegin(MESSAGES_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRUCT, this.messages.size()));
        for (Message message : this.messages)        {
          message.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetIdentities()) {
      oprot.writeFieldBegin(IDENTITIES_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRUCT, this.identities.size()));
        for (Identity identity : this.identities)        {
          identity.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    if (isSetThreadChanges()) {
      oprot.writeFieldBegin(THREAD_CHANGES_FIELD_DESC);
      {
        oprot.writeListBegin(new TList(TType.STRUCT, this.threadChanges.size()));
        for (MessageThreadChange change : this.threadChanges)        {
          change.write(oprot);
        }
        oprot.writeListEnd();
      }
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof MessageSyncChunk))
      return false;
    if (this == that)
      return true;
    MessageSyncChunk other = (MessageSyncChunk)that;

    // The true && prefix does not change the result; the flag is just the presence check.
    boolean this_present_chunkMaxEventId = true && this.isSetChunkMaxEventId();
    boolean that_present_chunkMaxEventId = true && other.isSetChunkMaxEventId();
    if (this_present_chunkMaxEventId || that_present_chunkMaxEventId) {
      if (!(this_present_chunkMaxEventId && that_present_chunkMaxEventId))
        return false;
      if (this.chunkMaxEventId != other.chunkMaxEventId)
        return false;
    }

    boolean this_present_userMaxEventId = true && this.isSetUserMaxEventId();
    boolean that_present_userMaxEventId = true && other.isSetUserMaxEventId();
    if (this_present_userMaxEventId || that_present_userMaxEventId) {
      if (!(this_present_userMaxEventId && that_present_userMaxEventId))
        return false;
      if (this.userMaxEventId != other.userMaxEventId)
        return false;
    }

    boolean this_present_threads = true && this.isSetThreads();
    boolean that_present_threads = true && other.isSetThreads();
    if (this_present_threads || that_present_threads) {
      if (!(this_present_threads && that_present_threads))
        return false;
      if (!this.threads.equals(other.threads))
        return false;
    }

    boolean this_present_messages = true && this.isSetMessages();
    boolean that_present_messages = true && other.isSetMessages();
    if (this_present_messages || that_present_messages) {
      if (!(this_present_messages && that_present_messages))
        return false;
      if (!this.messages.equals(other.messages))
        return false;
    }

    boolean this_present_identities = true && this.isSetIdentities();
    boolean that_present_identities = true && other.isSetIdentities();
    if (this_present_identities || that_present_identities) {
      if (!(this_present_identities && that_present_identities))
        return false;
      if (!this.identities.equals(other.identities))
        return false;
    }

    boolean this_present_threadChanges = true && this.isSetThreadChanges();
    boolean that_present_threadChanges = true && other.isSetThreadChanges();
    if (this_present_threadChanges || that_present_threadChanges) {
      if (!(this_present_threadChanges && that_present_threadChanges))
        return false;
      if (!this.threadChanges.equals(other.threadChanges))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

}
