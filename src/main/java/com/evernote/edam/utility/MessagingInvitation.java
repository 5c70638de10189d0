/*
 * Holds one messaging invitation record as eleven optional fields and converts it to and from the
 * Thrift wire format. Object-typed fields count as set when they are non-null. The six primitive
 * fields keep a separate flag in __isset_vector, which each value setter raises and read raises as
 * it decodes. equals treats fields as matching only when their presence matches, read fills fields
 * from a field stream until a STOP marker, and write emits just the set fields in ascending id
 * order. The static descriptors at the end fix the names, wire types and ids that read and write
 * must agree on.
 */
package com.evernote.edam.utility;

import com.evernote.edam.type.ContactType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MessagingInvitation implements TBase<MessagingInvitation> {
    /**
     * These are flag indices into __isset_vector for the six primitive fields. The accessors below
     * use the literal indices 0 to 5, which match these values, so changing a value here means
     * changing the matching accessor as well.
     */
    public static final int __CREATED_ISSET_ID = 4;
    public static final int __FIRSTMSGSENTAT_ISSET_ID = 3;
    public static final int __INVITEDIDENTITYID_ISSET_ID = 1;
    public static final int __MSGCOUNT_ISSET_ID = 2;
    public static final int __SENDERUSERID_ISSET_ID = 0;
    public static final int __THREADID_ISSET_ID = 5;
    /**
     * Field descriptors are assigned in the static block at the end of the class, and write passes
     * them to writeFieldBegin.
     */
    public static final TField CREATED_FIELD_DESC;
    public static final TField FIRST_MSG_SENT_AT_FIELD_DESC;
    public static final TField ID_FIELD_DESC;
    public static final TField INVITED_CONTACT_ID_FIELD_DESC;
    public static final TField INVITED_CONTACT_TYPE_FIELD_DESC;
    public static final TField INVITED_IDENTITY_ID_FIELD_DESC;
    public static final TField MSG_COUNT_FIELD_DESC;
    public static final TStruct STRUCT_DESC;
    public static final TField SENDER_FULL_NAME_FIELD_DESC;
    public static final TField SENDER_PHOTO_FIELD_DESC;
    public static final TField SENDER_USER_ID_FIELD_DESC;
    public static final TField THREAD_ID_FIELD_DESC;
    /**
     * Primitive fields cannot be null, so whether they hold a real value is tracked only by their
     * flag in __isset_vector. A zero here may mean either unset or an explicit zero.
     */
    private long created;
    private long firstMsgSentAt;
    private String id;
    private String invitedContactId;
    private ContactType invitedContactType;
    private long invitedIdentityId;
    private int msgCount;
    private String senderFullName;
    private byte[] senderPhoto;
    private int senderUserId;
    private long threadId;
    /**
     * There is one presence flag per primitive field, indexed by the __..._ISSET_ID values.
     * Object-typed fields have no entry here because null already marks them absent.
     */
    private boolean[] __isset_vector;

    public MessagingInvitation() {
        // Allocates six flags, all false, so a new instance reports every primitive field unset;
        // object fields start null and so are unset too.
        this.__isset_vector = new boolean[6];
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Presence of the id is just non-null, so setId(null) also makes it unset.
     */
    public boolean isSetId() {
        return this.id != null;
    }

    /**
     * Only clearing has an effect: false nulls the field, while true leaves it unchanged because
     * an object field is present exactly when it is non-null.
     */
    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public int getSenderUserId() {
        return this.senderUserId;
    }

    /**
     * Setting the value also raises flag 0, so even an explicit 0 becomes present and will be
     * written and compared.
     */
    public void setSenderUserId(int senderUserId) {
        this.senderUserId = senderUserId;
        setSenderUserIdIsSet(true);
    }

    public boolean isSetSenderUserId() {
        return this.__isset_vector[0];
    }

    /**
     * Lowering the flag does not reset senderUserId. The old number stays in the field, but write
     * skips it and equals ignores it.
     */
    public void setSenderUserIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getSenderFullName() {
        return this.senderFullName;
    }

    public void setSenderFullName(String senderFullName) {
        this.senderFullName = senderFullName;
    }

    public boolean isSetSenderFullName() {
        return this.senderFullName != null;
    }

    public void setSenderFullNameIsSet(boolean value) {
        if (!value) {
            this.senderFullName = null;
        }
    }

    /**
     * Returns the same array reference held in the field, with no copy made here, so changes
     * through it alter this object's photo.
     */
    public byte[] getSenderPhoto() {
        return this.senderPhoto;
    }

    public void setSenderPhoto(byte[] senderPhoto) {
        this.senderPhoto = senderPhoto;
    }

    public boolean isSetSenderPhoto() {
        return this.senderPhoto != null;
    }

    public void setSenderPhotoIsSet(boolean value) {
        if (!value) {
            this.senderPhoto = null;
        }
    }

    public long getInvitedIdentityId() {
        return this.invitedIdentityId;
    }

    /**
     * Raises flag 1 alongside the value, the same pattern as every primitive setter in this class.
     */
    public void setInvitedIdentityId(long invitedIdentityId) {
        this.invitedIdentityId = invitedIdentityId;
        setInvitedIdentityIdIsSet(true);
    }

    public boolean isSetInvitedIdentityId() {
        return this.__isset_vector[1];
    }

    public void setInvitedIdentityIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public String getInvitedContactId() {
        return this.invitedContactId;
    }

    public void setInvitedContactId(String invitedContactId) {
        this.invitedContactId = invitedContactId;
    }

    public boolean isSetInvitedContactId() {
        return this.invitedContactId != null;
    }

    public void setInvitedContactIdIsSet(boolean value) {
        if (!value) {
            this.invitedContactId = null;
        }
    }

    public ContactType getInvitedContactType() {
        return this.invitedContactType;
    }

    public void setInvitedContactType(ContactType invitedContactType) {
        this.invitedContactType = invitedContactType;
    }

    public boolean isSetInvitedContactType() {
        return this.invitedContactType != null;
    }

    public void setInvitedContactTypeIsSet(boolean value) {
        if (!value) {
            this.invitedContactType = null;
        }
    }

    public int getMsgCount() {
        return this.msgCount;
    }

    /**
     * Raises flag 2, so setMsgCount(0) counts as present even though the field already held 0.
     */
    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
        setMsgCountIsSet(true);
    }

    public boolean isSetMsgCount() {
        return this.__isset_vector[2];
    }

    public void setMsgCountIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getFirstMsgSentAt() {
        return this.firstMsgSentAt;
    }

    public void setFirstMsgSentAt(long firstMsgSentAt) {
        this.firstMsgSentAt = firstMsgSentAt;
        setFirstMsgSentAtIsSet(true);
    }

    public boolean isSetFirstMsgSentAt() {
        return this.__isset_vector[3];
    }

    public void setFirstMsgSentAtIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public long getCreated() {
        return this.created;
    }

    /**
     * Raises flag 4; created and firstMsgSentAt (flag 3) are independent, and either may be set
     * without the other.
     */
    public void setCreated(long created) {
        this.created = created;
        setCreatedIsSet(true);
    }

    public boolean isSetCreated() {
        return this.__isset_vector[4];
    }

    public void setCreatedIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    public long getThreadId() {
        return this.threadId;
    }

    /**
     * Raises flag 5, the last index the six-element flag array holds.
     */
    public void setThreadId(long threadId) {
        this.threadId = threadId;
        setThreadIdIsSet(true);
    }

    public boolean isSetThreadId() {
        return this.__isset_vector[5];
    }

    public void setThreadIdIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also rejects null, returning false before any field is touched.
        if (!(object instanceof MessagingInvitation)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        MessagingInvitation that = (MessagingInvitation) object;
        boolean this_present_id = isSetId();
        boolean that_present_id = that.isSetId();
        // A field matches when it is unset on both sides, or set on both sides with equal values;
        // a field set on one side only is a mismatch. Each of the eleven fields is checked this
        // way in id order, returning at the first mismatch.
        if ((this_present_id || that_present_id) && !(this_present_id && that_present_id && this.id.equals(that.id))) {
            return false;
        }
        boolean this_present_senderUserId = isSetSenderUserId();
        boolean that_present_senderUserId = that.isSetSenderUserId();
        if ((this_present_senderUserId || that_present_senderUserId) && !(this_present_senderUserId && that_present_senderUserId && this.senderUserId == that.senderUserId)) {
            return false;
        }
        boolean this_present_senderFullName = isSetSenderFullName();
        boolean that_present_senderFullName = that.isSetSenderFullName();
        if ((this_present_senderFullName || that_present_senderFullName) && !(this_present_senderFullName && that_present_senderFullName && this.senderFullName.equals(that.senderFullName))) {
            return false;
        }
        boolean this_present_senderPhoto = isSetSenderPhoto();
        boolean that_present_senderPhoto = that.isSetSenderPhoto();
        // The photo arrays are compared by content through TBaseHelper.compareTo rather than by
        // reference, so two distinct arrays holding the same bytes count as equal.
        if ((this_present_senderPhoto || that_present_senderPhoto) && !(this_present_senderPhoto && that_present_senderPhoto && TBaseHelper.compareTo(this.senderPhoto, that.senderPhoto) == 0)) {
            return false;
        }
        boolean this_present_invitedIdentityId = isSetInvitedIdentityId();
        boolean that_present_invitedIdentityId = that.isSetInvitedIdentityId();
        if ((this_present_invitedIdentityId || that_present_invitedIdentityId) && !(this_present_invitedIdentityId && that_present_invitedIdentityId && this.invitedIdentityId == that.invitedIdentityId)) {
            return false;
        }
        boolean this_present_invitedContactId = isSetInvitedContactId();
        boolean that_present_invitedContactId = that.isSetInvitedContactId();
        if ((this_present_invitedContactId || that_present_invitedContactId) && !(this_present_invitedContactId && that_present_invitedContactId && this.invitedContactId.equals(that.invitedContactId))) {
            return false;
        }
        boolean this_present_invitedContactType = isSetInvitedContactType();
        boolean that_present_invitedContactType = that.isSetInvitedContactType();
        if ((this_present_invitedContactType || that_present_invitedContactType) && !(this_present_invitedContactType && that_present_invitedContactType && this.invitedContactType.equals(that.invitedContactType))) {
            return false;
        }
        boolean this_present_msgCount = isSetMsgCount();
        boolean that_present_msgCount = that.isSetMsgCount();
        // Presence counts even for equal numbers. One instance after setMsgCount(0) and a fresh
        // instance both hold msgCount 0, yet only the first has flag 2 raised, so equals returns
        // false.
        if ((this_present_msgCount || that_present_msgCount) && !(this_present_msgCount && that_present_msgCount && this.msgCount == that.msgCount)) {
            return false;
        }
        boolean this_present_firstMsgSentAt = isSetFirstMsgSentAt();
        boolean that_present_firstMsgSentAt = that.isSetFirstMsgSentAt();
        if ((this_present_firstMsgSentAt || that_present_firstMsgSentAt) && !(this_present_firstMsgSentAt && that_present_firstMsgSentAt && this.firstMsgSentAt == that.firstMsgSentAt)) {
            return false;
        }
        boolean this_present_created = isSetCreated();
        boolean that_present_created = that.isSetCreated();
        if ((this_present_created || that_present_created) && !(this_present_created && that_present_created && this.created == that.created)) {
            return false;
        }
        boolean this_present_threadId = isSetThreadId();
        boolean that_present_threadId = that.isSetThreadId();
        if ((this_present_threadId || that_present_threadId) && !(this_present_threadId && that_present_threadId && this.threadId == that.threadId)) {
            return false;
        }
        return true;
    }

    /**
     * Every instance hashes to 0, which stays consistent with equals whichever fields are set, and
     * places all instances in the same hash bucket.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Decodes fields in whatever order the stream gives them until the STOP marker. Fields absent
     * from the stream keep their current values and flags, so a fresh instance ends up holding
     * only what the stream carried.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // A STOP field opens no field, so the loop ends with readStructEnd and returns without
            // calling readFieldEnd.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    // A known id that arrives with an unexpected wire type is skipped rather than
                    // read, so its value is dropped and the field keeps its prior state.
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.id = iprot.readString();
                    break;
                case 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.senderUserId = iprot.readI32();
                    // Assigning the field directly bypasses setSenderUserId, so the flag must be
                    // raised here. Without it, write and equals would treat the decoded value as
                    // unset.
                    setSenderUserIdIsSet(true);
                    break;
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.senderFullName = iprot.readString();
                    break;
                case 4:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // senderPhoto travels as a STRING-typed field but is read as raw bytes,
                    // matching writeBinary in write.
                    this.senderPhoto = iprot.readBytes();
                    break;
                case 5:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.invitedIdentityId = iprot.readI64();
                    setInvitedIdentityIdIsSet(true);
                    break;
                case 6:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.invitedContactId = iprot.readString();
                    break;
                case 7:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // The decoded i32 is turned into a ContactType through findByValue; write
                    // sends it back as getValue.
                    this.invitedContactType = ContactType.findByValue(iprot.readI32());
                    break;
                case 8:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.msgCount = iprot.readI32();
                    setMsgCountIsSet(true);
                    break;
                case 9:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.firstMsgSentAt = iprot.readI64();
                    setFirstMsgSentAtIsSet(true);
                    break;
                case 10:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.created = iprot.readI64();
                    setCreatedIsSet(true);
                    break;
                case 11:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.threadId = iprot.readI64();
                    setThreadIdIsSet(true);
                    break;
                // Ids not listed here are skipped whole, so a stream carrying extra fields still
                // decodes the known ones.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes every field handled above, including skipped ones, before the next
            // readFieldBegin.
            iprot.readFieldEnd();
        }
    }

    /**
     * Emits only present fields, in ascending id order from 1 to 11, then a STOP marker that read
     * relies on to end its loop.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // For object fields the null test and the isSet check agree, so a null id is simply left
        // out of the output rather than written empty.
        if (this.id != null && isSetId()) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.id);
            oprot.writeFieldEnd();
        }
        // Primitive fields are written only when their flag is raised. A senderUserId of 0 set
        // through setSenderUserId is written, while the untouched default 0 is not.
        if (isSetSenderUserId()) {
            oprot.writeFieldBegin(SENDER_USER_ID_FIELD_DESC);
            oprot.writeI32(this.senderUserId);
            oprot.writeFieldEnd();
        }
        if (this.senderFullName != null && isSetSenderFullName()) {
            oprot.writeFieldBegin(SENDER_FULL_NAME_FIELD_DESC);
            oprot.writeString(this.senderFullName);
            oprot.writeFieldEnd();
        }
        if (this.senderPhoto != null && isSetSenderPhoto()) {
            oprot.writeFieldBegin(SENDER_PHOTO_FIELD_DESC);
            oprot.writeBinary(this.senderPhoto);
            oprot.writeFieldEnd();
        }
        if (isSetInvitedIdentityId()) {
            oprot.writeFieldBegin(INVITED_IDENTITY_ID_FIELD_DESC);
            oprot.writeI64(this.invitedIdentityId);
            oprot.writeFieldEnd();
        }
        if (this.invitedContactId != null && isSetInvitedContactId()) {
            oprot.writeFieldBegin(INVITED_CONTACT_ID_FIELD_DESC);
            oprot.writeString(this.invitedContactId);
            oprot.writeFieldEnd();
        }
        if (this.invitedContactType != null && isSetInvitedContactType()) {
            oprot.writeFieldBegin(INVITED_CONTACT_TYPE_FIELD_DESC);
            // The enum goes out as its integer value, the same form that read passes to
            // findByValue.
            oprot.writeI32(this.invitedContactType.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetMsgCount()) {
            oprot.writeFieldBegin(MSG_COUNT_FIELD_DESC);
            oprot.writeI32(this.msgCount);
            oprot.writeFieldEnd();
        }
        if (isSetFirstMsgSentAt()) {
            oprot.writeFieldBegin(FIRST_MSG_SENT_AT_FIELD_DESC);
            oprot.writeI64(this.firstMsgSentAt);
            oprot.writeFieldEnd();
        }
        if (isSetCreated()) {
            oprot.writeFieldBegin(CREATED_FIELD_DESC);
            oprot.writeI64(this.created);
            oprot.writeFieldEnd();
        }
        if (isSetThreadId()) {
            oprot.writeFieldBegin(THREAD_ID_FIELD_DESC);
            oprot.writeI64(this.threadId);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field list; read's loop returns only when it sees this marker.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    static {
        // Each descriptor pairs a field name with its wire type and id. These ids and types must
        // match the case labels and type checks in read, or the fields would be skipped on
        // decoding.
        STRUCT_DESC = new TStruct("MessagingInvitation");
        ID_FIELD_DESC = new TField("id", TType.STRING, (short) 1);
        SENDER_USER_ID_FIELD_DESC = new TField("senderUserId", TType.I32, (short) 2);
        SENDER_FULL_NAME_FIELD_DESC = new TField("senderFullName", TType.STRING, (short) 3);
        // senderPhoto is declared with the STRING type because binary values share the string wire
        // type, as read's type check for id 4 expects.
        SENDER_PHOTO_FIELD_DESC = new TField("senderPhoto", TType.STRING, (short) 4);
        INVITED_IDENTITY_ID_FIELD_DESC = new TField("invitedIdentityId", TType.I64, (short) 5);
        INVITED_CONTACT_ID_FIELD_DESC = new TField("invitedContactId", TType.STRING, (short) 6);
        INVITED_CONTACT_TYPE_FIELD_DESC = new TField("invitedContactType", TType.I32, (short) 7);
        MSG_COUNT_FIELD_DESC = new TField("msgCount", TType.I32, (short) 8);
        FIRST_MSG_SENT_AT_FIELD_DESC = new TField("firstMsgSentAt", TType.I64, (short) 9);
        CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 10);
        THREAD_ID_FIELD_DESC = new TField("threadId", TType.I64, (short) 11);
    }
}
