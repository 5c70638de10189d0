/*
 * Holds one summary record as a Thrift struct with eight optional fields (two strings, one 32-bit
 * integer and five 64-bit integers) and moves it to and from a TProtocol. The six primitive fields
 * record presence in a boolean array. The two string fields count as present whenever they are
 * non-null. The typed setters store a value and mark it present, and read does the same as each
 * tagged field arrives. Write emits only present fields and equals compares only present fields,
 * so presence decides both what crosses the wire and what counts toward equality.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MessageSum implements TBase<MessageSum> {
    private long createdAt;
    private String cosPath;
    private long id;
    /**
     * Presence flags for the six primitive fields, indexed by the __*_ISSET_ID constants: 0 id, 1
     * senderId, 2 createdAt, 3 successCount, 4 failedCount, 5 totalCount. A false slot means the
     * field is absent even when its stored value is nonzero, and a primitive cannot be null, so
     * these flags are its only record of presence.
     */
    private boolean[] __isset_vector = new boolean[6];
    public static final int __FAILEDCOUNT_ISSET_ID = 4;
    public static final int __ID_ISSET_ID = 0;
    /**
     * Each descriptor pairs a field name with its wire type and numeric tag. Read switches on the
     * same tags (1 to 8) and type checks, and write hands these descriptors to writeFieldBegin, so
     * a change to a tag or type here must be matched in read.
     */
    public static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short) 5);
    public static final TField COS_PATH_FIELD_DESC = new TField("cosPath", TType.STRING, (short) 3);
    public static final int __CREATEDAT_ISSET_ID = 2;
    public static final int __SENDERID_ISSET_ID = 1;
    public static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short) 1);
    public static final TStruct STRUCT_DESC = new TStruct("MessageSum");
    public static final int __TOTALCOUNT_ISSET_ID = 5;
    public static final TField SENDER_ID_FIELD_DESC = new TField("senderId", TType.I32, (short) 2);
    public static final TField CREATED_AT_FIELD_DESC = new TField("createdAt", TType.I64, (short) 4);
    public static final TField TOTAL_COUNT_FIELD_DESC = new TField("totalCount", TType.I64, (short) 8);
    public static final int __SUCCESSCOUNT_ISSET_ID = 3;
    public static final TField FAILED_COUNT_FIELD_DESC = new TField("failedCount", TType.I64, (short) 7);
    private long failedCount;
    private String content;
    private int senderId;
    public static final TField SUCCESS_COUNT_FIELD_DESC = new TField("successCount", TType.I64, (short) 6);
    private long successCount;
    private long totalCount;

    /**
     * Only toggles the flag and leaves the stored id alone, so clearing and then setting the flag
     * again brings back the old value rather than zero.
     */
    public void setIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Strings carry presence as non-null, so false drops the value and true does nothing; a caller
     * must use setContent to make the field present.
     */
    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    /**
     * Returns the same value for every instance, which stays consistent with equals because any
     * two equal objects then share a hash code.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    /**
     * Passing null makes cosPath absent, so write omits it and equals treats it as unset.
     */
    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public void setCosPathIsSet(boolean value) {
        if (!value) {
            this.cosPath = null;
        }
    }

    public long getId() {
        return this.id;
    }

    public String getContent() {
        return this.content;
    }

    public boolean isSetId() {
        return this.__isset_vector[0];
    }

    public void setSenderIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Compares field by field in tag order. A field counts only when at least one side has it
     * present, and then both sides must have it present with equal values. Fields absent on both
     * sides are ignored, so an object whose id flag is off but whose stored id is 5 equals one
     * whose id flag is off and whose stored id is 0. A null argument fails the instanceof test and
     * gives false.
     */
    public boolean equals(Object that) {
        if (!(that instanceof MessageSum)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MessageSum otherBean = (MessageSum) that;
        boolean this_present_id = isSetId();
        boolean that_present_id = otherBean.isSetId();
        if (this_present_id || that_present_id) {
            if (!this_present_id || !that_present_id) {
                return false;
            }
            if (this.id != otherBean.id) {
                return false;
            }
        }
        boolean this_present_senderId = isSetSenderId();
        boolean that_present_senderId = otherBean.isSetSenderId();
        if (this_present_senderId || that_present_senderId) {
            if (!this_present_senderId || !that_present_senderId) {
                return false;
            }
            if (this.senderId != otherBean.senderId) {
                return false;
            }
        }
        boolean this_present_cosPath = isSetCosPath();
        boolean that_present_cosPath = otherBean.isSetCosPath();
        if (this_present_cosPath || that_present_cosPath) {
            if (!this_present_cosPath || !that_present_cosPath) {
                return false;
            }
            // Both strings are known non-null here, since string presence means non-null, so this
            // call cannot throw.
            if (!this.cosPath.equals(otherBean.cosPath)) {
                return false;
            }
        }
        boolean this_present_createdAt = isSetCreatedAt();
        boolean that_present_createdAt = otherBean.isSetCreatedAt();
        if (this_present_createdAt || that_present_createdAt) {
            if (!this_present_createdAt || !that_present_createdAt) {
                return false;
            }
            if (this.createdAt != otherBean.createdAt) {
                return false;
            }
        }
        boolean this_present_content = isSetContent();
        boolean that_present_content = otherBean.isSetContent();
        if (this_present_content || that_present_content) {
            if (!this_present_content || !that_present_content) {
                return false;
            }
            if (!this.content.equals(otherBean.content)) {
                return false;
            }
        }
        boolean this_present_successCount = isSetSuccessCount();
        boolean that_present_successCount = otherBean.isSetSuccessCount();
        if (this_present_successCount || that_present_successCount) {
            if (!this_present_successCount || !that_present_successCount) {
                return false;
            }
            if (this.successCount != otherBean.successCount) {
                return false;
            }
        }
        boolean this_present_failedCount = isSetFailedCount();
        boolean that_present_failedCount = otherBean.isSetFailedCount();
        if (this_present_failedCount || that_present_failedCount) {
            if (!this_present_failedCount || !that_present_failedCount) {
                return false;
            }
            if (this.failedCount != otherBean.failedCount) {
                return false;
            }
        }
        boolean this_present_totalCount = isSetTotalCount();
        boolean that_present_totalCount = otherBean.isSetTotalCount();
        if (this_present_totalCount || that_present_totalCount) {
            if (!this_present_totalCount || !that_present_totalCount) {
                return false;
            }
            if (this.totalCount != otherBean.totalCount) {
                return false;
            }
        }
        return true;
    }

    public boolean isSetCosPath() {
        return this.cosPath != null;
    }

    public long getTotalCount() {
        return this.totalCount;
    }

    public int getSenderId() {
        return this.senderId;
    }

    /**
     * Like the other flag setters, this changes only slot 2 and never touches the stored createdAt
     * value.
     */
    public void setCreatedAtIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isSetSenderId() {
        return this.__isset_vector[1];
    }

    /**
     * Setters for primitive fields store the value and raise its flag together, so even a count of
     * 0 is written and compared rather than treated as missing.
     */
    public void setSuccessCount(long successCount) {
        this.successCount = successCount;
        setSuccessCountIsSet(true);
    }

    public void setSuccessCountIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isSetCreatedAt() {
        return this.__isset_vector[2];
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
        setTotalCountIsSet(true);
    }

    public boolean isSetSuccessCount() {
        return this.__isset_vector[3];
    }

    public void setFailedCountIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    /**
     * Reads tagged fields until the STOP marker, accepting them in any order. Existing values are
     * not cleared first, so a field absent from the input keeps what this object held before. A
     * repeated tag overwrites the earlier value.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case (short) 1:
                    // A known tag arriving with an unexpected wire type is skipped rather than
                    // read, so that field keeps its previous value and flag while the stream stays
                    // aligned.
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.id = iprot.readI64();
                    setIdIsSet(true);
                    break;
                case (short) 2:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.senderId = iprot.readI32();
                    setSenderIdIsSet(true);
                    break;
                case (short) 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // No flag is raised here because a non-null string is present by itself.
                    this.cosPath = iprot.readString();
                    break;
                case (short) 4:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.createdAt = iprot.readI64();
                    setCreatedAtIsSet(true);
                    break;
                case (short) 5:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.content = iprot.readString();
                    break;
                case (short) 6:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.successCount = iprot.readI64();
                    setSuccessCountIsSet(true);
                    break;
                case (short) 7:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.failedCount = iprot.readI64();
                    setFailedCountIsSet(true);
                    break;
                case (short) 8:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.totalCount = iprot.readI64();
                    setTotalCountIsSet(true);
                    break;
                // Unknown tags are skipped, so input carrying fields beyond tag 8 still decodes.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Runs after every case, skipped ones included, to close the field before the next
            // header is read.
            iprot.readFieldEnd();
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
        setCreatedAtIsSet(true);
    }

    public boolean isSetFailedCount() {
        return this.__isset_vector[4];
    }

    /**
     * Emits present fields in tag order 1 to 8 and then the stop marker that read waits for. An
     * object with nothing set writes only the struct begin, the stop marker and the struct end.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        boolean isset_id = isSetId();
        if (isset_id) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeI64(this.id);
            oprot.writeFieldEnd();
        }
        boolean isset_senderId = isSetSenderId();
        if (isset_senderId) {
            oprot.writeFieldBegin(SENDER_ID_FIELD_DESC);
            oprot.writeI32(this.senderId);
            oprot.writeFieldEnd();
        }
        boolean isset_cosPath = isSetCosPath();
        if (isset_cosPath) {
            oprot.writeFieldBegin(COS_PATH_FIELD_DESC);
            oprot.writeString(this.cosPath);
            oprot.writeFieldEnd();
        }
        boolean isset_createdAt = isSetCreatedAt();
        if (isset_createdAt) {
            oprot.writeFieldBegin(CREATED_AT_FIELD_DESC);
            oprot.writeI64(this.createdAt);
            oprot.writeFieldEnd();
        }
        boolean isset_content = isSetContent();
        if (isset_content) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            oprot.writeString(this.content);
            oprot.writeFieldEnd();
        }
        boolean isset_successCount = isSetSuccessCount();
        if (isset_successCount) {
            oprot.writeFieldBegin(SUCCESS_COUNT_FIELD_DESC);
            oprot.writeI64(this.successCount);
            oprot.writeFieldEnd();
        }
        boolean isset_failedCount = isSetFailedCount();
        if (isset_failedCount) {
            oprot.writeFieldBegin(FAILED_COUNT_FIELD_DESC);
            oprot.writeI64(this.failedCount);
            oprot.writeFieldEnd();
        }
        boolean isset_totalCount = isSetTotalCount();
        if (isset_totalCount) {
            oprot.writeFieldBegin(TOTAL_COUNT_FIELD_DESC);
            oprot.writeI64(this.totalCount);
            oprot.writeFieldEnd();
        }
        // Without this marker a reader's loop would never see TType.STOP and would run into
        // whatever follows the struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    public String getCosPath() {
        return this.cosPath;
    }

    public long getFailedCount() {
        return this.failedCount;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
        setSenderIdIsSet(true);
    }

    public void setFailedCount(long failedCount) {
        this.failedCount = failedCount;
        setFailedCountIsSet(true);
    }

    /**
     * Slot 5 is the last of the six flags; the index here must agree with __TOTALCOUNT_ISSET_ID
     * and with isSetTotalCount.
     */
    public void setTotalCountIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    public boolean isSetTotalCount() {
        return this.__isset_vector[5];
    }

    /**
     * Any long is accepted, including 0 and negatives; the flag, not the value, marks the id as
     * present.
     */
    public void setId(long id) {
        this.id = id;
        setIdIsSet(true);
    }

    public long getSuccessCount() {
        return this.successCount;
    }
}
