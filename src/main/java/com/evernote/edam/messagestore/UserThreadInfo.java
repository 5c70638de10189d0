/*
 * Holds a Thrift-serializable record made of a list of messages, a more-results flag and a list of
 * thread changes, which travel as field ids 1, 2 and 3. A list counts as present when it is
 * non-null. The boolean counts as present when its slot in a one-element flag array is set. Both
 * equals and write check presence, so an unset field differs from an empty or false one. read
 * fills the fields from a protocol stream until a STOP marker, and write emits only the present
 * fields and then a stop marker.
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
import java.util.Iterator;
import java.util.List;

/**
 * 
 *            A view of the all message threads the current user is a participant in.
 */
public class UserThreadInfo implements TBase<UserThreadInfo>
{
    /**
     * Index of the hasMore presence flag in __isset_vector, though the accessors use slot 0
     * directly rather than this constant.
     */
    public static final int __HASMORE_ISSET_ID = 0;
    public static final TStruct STRUCT_DESC = new TStruct("UserThreadInfo");
    /**
     * Field ids 1, 2 and 3 in these descriptors are the numbers read() switches on, so changing
     * one makes already-encoded data land in the wrong field or be skipped.
     */
    public static final TField MESSAGES_FIELD_DESC = new TField("messages", TType.LIST, (short) 1);
    public static final TField HAS_MORE_FIELD_DESC = new TField("hasMore", TType.BOOL, (short) 2);
    public static final TField THREAD_CHANGES_FIELD_DESC = new TField("threadChanges", TType.LIST, (short) 3);
    private List<Message> messages;
    private boolean hasMore;
    private List<MessageThreadChange> threadChanges;
    /**
     * Presence flag for the primitive field, needed because a boolean cannot be null, so false
     * alone cannot tell "never set" from "set to false".
     */
    private boolean[] __isset_vector = new boolean[1];

    /**
     * Creates the list on first use, so adding the first message also makes messages count as set.
     */
    public void addToMessages(Message message) {
        if (this.messages == null) {
            this.messages = new ArrayList();
        }
        this.messages.add(message);
    }

    public void addToThreadChanges(MessageThreadChange messagethreadchange) {
        if (this.threadChanges == null) {
            this.threadChanges = new ArrayList();
        }
        this.threadChanges.add(messagethreadchange);
    }

    /**
     * Fields match only when unset in both objects, or set in both with equal values. For example,
     * an unset hasMore (default false) does not equal a hasMore explicitly set to false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserThreadInfo)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        UserThreadInfo userThreadInfo = (UserThreadInfo) obj;
        boolean thisSetMessages = isSetMessages();
        boolean otherSetMessages = userThreadInfo.isSetMessages();
        if ((thisSetMessages || otherSetMessages) && (!thisSetMessages || !otherSetMessages || !this.messages.equals(userThreadInfo.messages))) {
            return false;
        }
        boolean thisSetHasMore = isSetHasMore();
        boolean otherSetHasMore = userThreadInfo.isSetHasMore();
        if ((thisSetHasMore || otherSetHasMore) && (!thisSetHasMore || !otherSetHasMore || this.hasMore != userThreadInfo.hasMore)) {
            return false;
        }
        boolean thisSetThreadChanges = isSetThreadChanges();
        boolean otherSetThreadChanges = userThreadInfo.isSetThreadChanges();
        if (thisSetThreadChanges || otherSetThreadChanges) {
            return thisSetThreadChanges && otherSetThreadChanges && this.threadChanges.equals(userThreadInfo.threadChanges);
        }
        return true;
    }

    public List<Message> getMessages() {
        return this.messages;
    }

    public List<MessageThreadChange> getThreadChanges() {
        return this.threadChanges;
    }

    @Override
    public int hashCode() {
        // Every instance returns 0, so objects that are equal still hash equally.
        return 0;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public boolean isSetHasMore() {
        return this.__isset_vector[0];
    }

    public boolean isSetMessages() {
        return this.messages != null;
    }

    public boolean isSetThreadChanges() {
        return this.threadChanges != null;
    }

    /**
     * Fields missing from the stream keep whatever value this object already held, because nothing
     * is cleared before reading.
     */
    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case 1:
                        // A known id arriving with the wrong wire type is skipped rather than
                        // rejected, leaving the field unchanged.
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            TList messageList = iprot.readListBegin();
                            // Replaces any existing list, presized to the announced count; the
                            // element type in the list header is not checked before each element
                            // is read as a Message.
                            this.messages = new ArrayList(messageList.size);
                            for (int i = 0; i < messageList.size; i++) {
                                Message message = new Message();
                                message.read(iprot);
                                this.messages.add(message);
                            }
                            iprot.readListEnd();
                            break;
                        }
                    case 2:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.hasMore = iprot.readBool();
                            // Without this flag, write and equals would treat the value just read
                            // as absent.
                            setHasMoreIsSet(true);
                            break;
                        }
                    case 3:
                        if (field.type != TType.LIST) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            TList changeList = iprot.readListBegin();
                            this.threadChanges = new ArrayList(changeList.size);
                            for (int i = 0; i < changeList.size; i++) {
                                MessageThreadChange messageThreadChange = new MessageThreadChange();
                                messageThreadChange.read(iprot);
                                this.threadChanges.add(messageThreadChange);
                            }
                            iprot.readListEnd();
                            break;
                        }
                    // Unknown ids are skipped, so input carrying extra fields still reads.
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Called after every field, including skipped ones, to keep the protocol's field
                // framing balanced.
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                return;
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Marking presence here means a later write sends the value even when it is false.
        setHasMoreIsSet(true);
    }

    public void setHasMoreIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Stores the caller's list by reference, so later changes to it show here; passing null unsets
     * the field.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    /**
     * Passing true does nothing, since only assigning a list can mark it set; passing false drops
     * the list.
     */
    public void setMessagesIsSet(boolean value) {
        if (value) {
            return;
        }
        this.messages = null;
    }

    public void setThreadChanges(List<MessageThreadChange> threadChanges) {
        this.threadChanges = threadChanges;
    }

    public void setThreadChangesIsSet(boolean value) {
        if (value) {
            return;
        }
        this.threadChanges = null;
    }

    /**
     * Writes present fields in id order. The closing writeFieldStop is what ends the field loop in
     * read().
     */
    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.messages != null && isSetMessages()) {
            oprot.writeFieldBegin(MESSAGES_FIELD_DESC);
            // The header carries the list's size at this moment, so the element loop must write
            // exactly that many structs.
            oprot.writeListBegin(new TList(TType.STRUCT, this.messages.size()));
            Iterator<Message> messageIterator = this.messages.iterator();
            while (messageIterator.hasNext()) {
                messageIterator.next().write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        // An unflagged hasMore is omitted, so a reader sees it as absent rather than false.
        if (isSetHasMore()) {
            oprot.writeFieldBegin(HAS_MORE_FIELD_DESC);
            oprot.writeBool(this.hasMore);
            oprot.writeFieldEnd();
        }
        // A null threadChanges is omitted, while an empty list is sent as a zero-length list and
        // reads back as set.
        if (this.threadChanges != null && isSetThreadChanges()) {
            oprot.writeFieldBegin(THREAD_CHANGES_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.threadChanges.size()));
            Iterator<MessageThreadChange> changeIterator = this.threadChanges.iterator();
            while (changeIterator.hasNext()) {
                changeIterator.next().write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
