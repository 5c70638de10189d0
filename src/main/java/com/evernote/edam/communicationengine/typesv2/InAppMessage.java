/*
 * Holds one in-app message record and moves it to and from a Thrift protocol stream. The record
 * has a key string, a priority and a placement from enums, a content struct, an offline flag and
 * an expiry number. Reference-typed fields count as present when non-null, while the two primitive
 * fields track presence in a shared boolean vector; equals, compareTo, write and toString all go
 * by those presence checks rather than the raw values. read fills fields by numeric id from the
 * stream, write emits only present fields in id order, and the nested _Fields enum maps between
 * ids, names and the generic get/set/isSet entry points.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TReflectionBase;
import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements Thrift's reflection interface so callers can reach fields generically through
 * _Fields, and Comparable so instances sort field by field; instances are mutable.
 */
public class InAppMessage implements TReflectionBase<InAppMessage, InAppMessage._Fields>, Cloneable, Comparable<InAppMessage> {
    /**
     * Struct name written at the start of every serialized message by write.
     */
    public static final TStruct STRUCT_DESC = new TStruct("InAppMessage");
    /**
     * Each descriptor pairs a field name with its wire type and numeric id; write emits these, and
     * read must see the same id and type (for example id 1 with STRING) or it skips the field.
     */
    public static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 1);
    public static final TField PRIORITY_FIELD_DESC = new TField("priority", TType.I32, (short) 2);
    public static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRUCT, (short) 3);
    public static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short) 4);
    public static final TField OFFLINE_FIELD_DESC = new TField("offline", TType.BOOL, (short) 5);
    public static final TField EXPIRES_FIELD_DESC = new TField("expires", TType.I64, (short) 6);
    /**
     * Slot indexes into __isset_vector: offline uses slot 0 and expires slot 1, and the accessors
     * below index the array with these same literal values.
     */
    public static final int __EXPIRES_ISSET_ID = 1;
    public static final int __OFFLINE_ISSET_ID = 0;
    /**
     * Read-only per-field metadata keyed by _Fields, giving each field's name, value type and, for
     * enum and struct fields, the Java class; the static block below registers it under
     * InAppMessage.class so reflective code can find it.
     */
    public static final Map<InAppMessage._Fields, FieldMetaData> metaDataMap = Collections.unmodifiableMap(new EnumMap<InAppMessage._Fields, FieldMetaData>(InAppMessage._Fields.class) {
        {
            this.put(InAppMessage._Fields.KEY, new FieldMetaData("key", (byte) 2, new FieldValueMetaData(TType.STRING, "MessageKey")));
            this.put(InAppMessage._Fields.PRIORITY, new FieldMetaData("priority", (byte) 2, new EnumMetaData(TType.ENUM, CommEnginePriority.class)));
            this.put(InAppMessage._Fields.CONTENT, new FieldMetaData("content", (byte) 2, new StructMetaData(TType.STRUCT, MessageContent.class)));
            this.put(InAppMessage._Fields.PLACEMENT, new FieldMetaData("placement", (byte) 2, new EnumMetaData(TType.ENUM, CommEnginePlacement.class)));
            this.put(InAppMessage._Fields.OFFLINE, new FieldMetaData("offline", (byte) 2, new FieldValueMetaData(TType.BOOL)));
            this.put(InAppMessage._Fields.EXPIRES, new FieldMetaData("expires", (byte) 2, new FieldValueMetaData(TType.I64)));
        }
    });

    static {
        FieldMetaData.addStructMetaDataMap(InAppMessage.class, metaDataMap);
    }

    /**
     * Presence flags for the two primitive fields, which have no null to mark absence; its length
     * of two must match the number of slot indexes above.
     */
    private boolean[] __isset_vector = new boolean[2];
    /**
     * key, content, priority and placement are present exactly when non-null; offline and expires
     * hold a value that only counts when its isset slot is true.
     */
    private String key;
    private MessageContent content;
    private CommEnginePriority priority;
    private CommEnginePlacement placement;
    private boolean offline;
    private long expires;

    /**
     * Leaves every field unset: references null, both isset slots false.
     */
    public InAppMessage() {
    }

    /**
     * Copies the presence flags first, then each present reference field; primitives are copied
     * even when unset, so leftover values carry over along with their flags. Content gets a new
     * MessageContent built from the other's, while the key string and enum constants are shared by
     * reference.
     */
    public InAppMessage(InAppMessage other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetKey()) {
            this.key = other.key;
        }

        if (other.isSetPriority()) {
            this.priority = other.priority;
        }

        if (other.isSetContent()) {
            this.content = new MessageContent(other.content);
        }

        if (other.isSetPlacement()) {
            this.placement = other.placement;
        }

        this.offline = other.offline;
        this.expires = other.expires;
    }

    /**
     * Returns a copy through the copy constructor, so the copy holds its own MessageContent object
     * and setting fields on the copy leaves this instance unchanged.
     */
    public InAppMessage deepCopy() {
        return new InAppMessage(this);
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Passing null here is the same as unsetKey, since presence is just a null check.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void unsetKey() {
        this.key = null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    /**
     * Only false has an effect, clearing the key; true cannot mark a null key present, so presence
     * comes only from storing a non-null value.
     */
    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }

    }

    public CommEnginePriority getPriority() {
        return this.priority;
    }

    /**
     * Null makes priority unset; when present, write sends the enum's getValue() number.
     */
    public void setPriority(CommEnginePriority priority) {
        this.priority = priority;
    }

    public void unsetPriority() {
        this.priority = null;
    }

    public boolean isSetPriority() {
        return this.priority != null;
    }

    public void setPriorityIsSet(boolean value) {
        if (!value) {
            this.priority = null;
        }

    }

    public MessageContent getContent() {
        return this.content;
    }

    /**
     * Stores the given object itself, so later changes through the caller's reference show up
     * here.
     */
    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void unsetContent() {
        this.content = null;
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    /**
     * As with the key, only false acts; it drops the content object.
     */
    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }

    }

    public CommEnginePlacement getPlacement() {
        return this.placement;
    }

    /**
     * Null makes placement unset; when present, write sends the enum's getValue() number.
     */
    public void setPlacement(CommEnginePlacement placement) {
        this.placement = placement;
    }

    public void unsetPlacement() {
        this.placement = null;
    }

    public boolean isSetPlacement() {
        return this.placement != null;
    }

    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }

    }

    /**
     * Returns the stored value even when unset: false on a new instance, but possibly a leftover
     * value after unsetOffline, so check isSetOffline first.
     */
    public boolean isOffline() {
        return this.offline;
    }

    /**
     * Marks presence too, so setOffline(false) counts as present and is serialized, unlike the
     * default false of a new instance, which is absent.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
        this.setOfflineIsSet(true);
    }

    /**
     * Clears only the flag; the old value stays in the field and is still returned by isOffline
     * and getFieldValue.
     */
    public void unsetOffline() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetOffline() {
        return this.__isset_vector[0];
    }

    public void setOfflineIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Like isOffline, returns 0 or a leftover value when unset.
     */
    public long getExpires() {
        return this.expires;
    }

    /**
     * Sets value and flag together, so setExpires(0) makes a present zero that write emits.
     */
    public void setExpires(long expires) {
        this.expires = expires;
        this.setExpiresIsSet(true);
    }

    /**
     * Clears only the presence flag, leaving the previous number in place.
     */
    public void unsetExpires() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetExpires() {
        return this.__isset_vector[1];
    }

    public void setExpiresIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Generic setter keyed by _Fields: null unsets the field, and any other value is cast to the
     * field's type, so a wrong type throws ClassCastException. For OFFLINE and EXPIRES the cast
     * unboxes Boolean and Long, so an Integer passed for EXPIRES fails rather than widening.
     */
    public void setFieldValue(InAppMessage._Fields field, Object value) {
        switch (field) {
            case KEY:
                if (value == null) {
                    this.unsetKey();
                } else {
                    this.setKey((String) value);
                }
                break;
            case PRIORITY:
                if (value == null) {
                    this.unsetPriority();
                } else {
                    this.setPriority((CommEnginePriority) value);
                }
                break;
            case CONTENT:
                if (value == null) {
                    this.unsetContent();
                } else {
                    this.setContent((MessageContent) value);
                }
                break;
            case PLACEMENT:
                if (value == null) {
                    this.unsetPlacement();
                } else {
                    this.setPlacement((CommEnginePlacement) value);
                }
                break;
            case OFFLINE:
                if (value == null) {
                    this.unsetOffline();
                } else {
                    this.setOffline((Boolean) value);
                }
                break;
            case EXPIRES:
                if (value == null) {
                    this.unsetExpires();
                } else {
                    this.setExpires((Long) value);
                }
        }

    }

    /**
     * Returns the raw value, boxing the primitives; unset primitives still come back as false, 0
     * or their leftover value, so pair this with isSet. A null field argument throws
     * NullPointerException from the enum switch.
     */
    public Object getFieldValue(InAppMessage._Fields field) {
        switch (field) {
            case KEY:
                return this.getKey();
            case PRIORITY:
                return this.getPriority();
            case CONTENT:
                return this.getContent();
            case PLACEMENT:
                return this.getPlacement();
            case OFFLINE:
                return this.isOffline();
            case EXPIRES:
                return this.getExpires();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike getFieldValue, rejects a null field with IllegalArgumentException before switching.
     */
    public boolean isSet(InAppMessage._Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch (field) {
                case KEY:
                    return this.isSetKey();
                case PRIORITY:
                    return this.isSetPriority();
                case CONTENT:
                    return this.isSetContent();
                case PLACEMENT:
                    return this.isSetPlacement();
                case OFFLINE:
                    return this.isSetOffline();
                case EXPIRES:
                    return this.isSetExpires();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Two instances are equal when each field has the same presence on both sides and, where
     * present on both, the same value; unset fields are never compared by value. For example, two
     * messages with offline unset are equal even if one still holds true from setOffline(true)
     * followed by unsetOffline().
     */
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else if (!(that instanceof InAppMessage)) {
            return false;
        } else if (this == that) {
            return true;
        } else {
            InAppMessage that1 = (InAppMessage) that;
            boolean this_present_key = this.isSetKey();
            boolean that_present_key = that1.isSetKey();
            if (this_present_key || that_present_key) {
                if (!this_present_key || !that_present_key) {
                    return false;
                }

                // The presence check above guarantees both keys are non-null here.
                if (!this.key.equals(that1.key)) {
                    return false;
                }
            }

            this_present_key = this.isSetPriority();
            that_present_key = that1.isSetPriority();
            if (this_present_key || that_present_key) {
                if (!this_present_key || !that_present_key) {
                    return false;
                }

                if (!this.priority.equals(that1.priority)) {
                    return false;
                }
            }

            this_present_key = this.isSetContent();
            that_present_key = that1.isSetContent();
            if (this_present_key || that_present_key) {
                if (!this_present_key || !that_present_key) {
                    return false;
                }

                // Delegates to MessageContent.equals for the nested struct.
                if (!this.content.equals(that1.content)) {
                    return false;
                }
            }

            this_present_key = this.isSetPlacement();
            that_present_key = that1.isSetPlacement();
            if (this_present_key || that_present_key) {
                if (!this_present_key || !that_present_key) {
                    return false;
                }

                if (!this.placement.equals(that1.placement)) {
                    return false;
                }
            }

            this_present_key = this.isSetOffline();
            that_present_key = that1.isSetOffline();
            if (this_present_key || that_present_key) {
                if (!this_present_key || !that_present_key) {
                    return false;
                }

                if (this.offline != that1.offline) {
                    return false;
                }
            }

            // Last field, so the outcome for expires decides the final result directly.
            this_present_key = this.isSetExpires();
            that_present_key = that1.isSetExpires();
            if (!this_present_key && !that_present_key) {
                return true;
            } else if (this_present_key && that_present_key) {
                if (this.expires != that1.expires) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Every instance hashes to 0, which stays consistent with equals because any two objects,
     * equal or not, share it.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Orders first by class name if the classes differ, then field by field in id order. For each
     * field, presence is compared first, and unset sorts before set because Boolean false precedes
     * true; values are compared only when both are set. For example, if this has a key and other
     * does not, true.compareTo(false) is positive, so this sorts after other.
     */
    public int compareTo(InAppMessage other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            // Once a field's presence matches, the isSet check below covers both sides, so the
            // values compared are non-null.
            int lastComparison = Boolean.valueOf(this.isSetKey()).compareTo(other.isSetKey());
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetKey()) {
                    lastComparison = TBaseHelper.compareTo(this.key, other.key);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetPriority()).compareTo(other.isSetPriority());
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetPriority()) {
                        lastComparison = TBaseHelper.compareTo(this.priority, other.priority);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetContent()).compareTo(other.isSetContent());
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetContent()) {
                            lastComparison = TBaseHelper.compareTo(this.content, other.content);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetPlacement()).compareTo(other.isSetPlacement());
                        if (lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if (this.isSetPlacement()) {
                                lastComparison = TBaseHelper.compareTo(this.placement, other.placement);
                                if (lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = Boolean.valueOf(this.isSetOffline()).compareTo(other.isSetOffline());
                            if (lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if (this.isSetOffline()) {
                                    lastComparison = TBaseHelper.compareTo(this.offline, other.offline);
                                    if (lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                lastComparison = Boolean.valueOf(this.isSetExpires()).compareTo(other.isSetExpires());
                                if (lastComparison != 0) {
                                    return lastComparison;
                                } else {
                                    if (this.isSetExpires()) {
                                        // Last field: reaching the final return 0 means every
                                        // field matched in presence and, where set, in value.
                                        lastComparison = TBaseHelper.compareTo(this.expires, other.expires);
                                        if (lastComparison != 0) {
                                            return lastComparison;
                                        }
                                    }

                                    return 0;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for any id outside 1 to 6.
     */
    public InAppMessage._Fields fieldForId(int fieldId) {
        return InAppMessage._Fields.findByThriftId(fieldId);
    }

    /**
     * Reads fields until the STOP marker, dispatching on numeric id; a field with an unknown id,
     * or with a wire type that differs from the expected one, is skipped rather than failing.
     * Fields absent from the stream keep whatever this instance already held, so reusing an object
     * without clear mixes old and new values.
     */
    public void read(TProtocol iprot) throws TException {
        TField schemeField;
        iprot.readStructBegin();

        while (true) {
            schemeField = iprot.readFieldBegin();
            // STOP ends the struct, and readStructEnd runs before returning to close it on the
            // protocol.
            if (schemeField.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }

            switch (schemeField.id) {
                case 1:
                    if (schemeField.type == TType.STRING) {
                        this.key = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 2:
                    if (schemeField.type == TType.I32) {
                        // The number is mapped through findByValue; if that yields null, the field
                        // reads as unset.
                        this.priority = CommEnginePriority.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 3:
                    if (schemeField.type == TType.STRUCT) {
                        // A fresh MessageContent reads its own nested struct from the same stream,
                        // replacing any earlier content.
                        this.content = new MessageContent();
                        this.content.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 4:
                    if (schemeField.type == TType.I32) {
                        this.placement = CommEnginePlacement.findByValue(iprot.readI32());
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 5:
                    if (schemeField.type == TType.BOOL) {
                        this.offline = iprot.readBool();
                        // Primitives must set their flag explicitly, since their value alone
                        // cannot show presence.
                        this.setOfflineIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                case 6:
                    if (schemeField.type == TType.I64) {
                        this.expires = iprot.readI64();
                        this.setExpiresIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    break;
                default:
                    // Unknown ids are consumed by skip so the next readFieldBegin starts at the
                    // following field.
                    TProtocolUtil.skip(iprot, schemeField.type);
            }

            // Every field header, matched or skipped, is closed here before the next one is read.
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes only present fields, in id order 1 through 6, then the stop marker that read looks
     * for; enums go out as their getValue() ints, and content writes itself as a nested struct. An
     * instance with nothing set serializes as just the struct framing and a stop.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.isSetKey()) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
            oprot.writeFieldEnd();
        }

        if (this.isSetPriority()) {
            oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
            // The number written here is what the receiving side's findByValue maps back to an
            // enum constant.
            oprot.writeI32(this.priority.getValue());
            oprot.writeFieldEnd();
        }

        if (this.isSetContent()) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            this.content.write(oprot);
            oprot.writeFieldEnd();
        }

        if (this.isSetPlacement()) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
            oprot.writeFieldEnd();
        }

        if (this.isSetOffline()) {
            oprot.writeFieldBegin(OFFLINE_FIELD_DESC);
            oprot.writeBool(this.offline);
            oprot.writeFieldEnd();
        }

        if (this.isSetExpires()) {
            oprot.writeFieldBegin(EXPIRES_FIELD_DESC);
            oprot.writeI64(this.expires);
            oprot.writeFieldEnd();
        }

        // Without this stop marker a reader's field loop would not know where the struct ends.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Returns to the same state as a new instance, resetting primitive values as well as their
     * flags so no leftover offline or expires value survives.
     */
    public void clear() {
        this.key = null;
        this.priority = null;
        this.content = null;
        this.placement = null;
        this.setOfflineIsSet(false);
        this.offline = false;
        this.setExpiresIsSet(false);
        this.expires = 0L;
    }

    /**
     * Lists only present fields as name:value pairs separated by ", ", for example
     * InAppMessage(key:abc, offline:true) when just those two are set; an instance with nothing
     * set prints InAppMessage(). Content is printed through MessageContent's own toString.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("InAppMessage(");
        // Tracks whether a separator is needed before the next present field.
        boolean first = true;
        if (this.isSetKey()) {
            sb.append("key:");
            if (this.key == null) {
                sb.append("null");
            } else {
                sb.append(this.key);
            }

            first = false;
        }

        if (this.isSetPriority()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("priority:");
            if (this.priority == null) {
                sb.append("null");
            } else {
                sb.append(this.priority);
            }

            first = false;
        }

        if (this.isSetContent()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("content:");
            if (this.content == null) {
                sb.append("null");
            } else {
                sb.append(this.content);
            }

            first = false;
        }

        if (this.isSetPlacement()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("placement:");
            if (this.placement == null) {
                sb.append("null");
            } else {
                sb.append(this.placement);
            }

            first = false;
        }

        if (this.isSetOffline()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("offline:");
            sb.append(this.offline);
            first = false;
        }

        if (this.isSetExpires()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("expires:");
            // Last field, so first need not be updated.
            sb.append(this.expires);
        }

        sb.append(")");
        return sb.toString();
    }

    /**
     * Maps each field to its numeric Thrift id and its name; the descriptors use the same ids, and
     * the generic accessors take these constants.
     */
    public static enum _Fields implements TFieldIdEnum {
        KEY((short) 1, "key"),
        PRIORITY((short) 2, "priority"),
        CONTENT((short) 3, "content"),
        PLACEMENT((short) 4, "placement"),
        OFFLINE((short) 5, "offline"),
        EXPIRES((short) 6, "expires");

        /**
         * Filled once by the static block at the end of the enum, keyed by field name; findByName
         * reads from it.
         */
        public static final Map<String, InAppMessage._Fields> byName = new HashMap<>();
        private final short _thriftId;
        private final String _fieldName;

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Returns null for unknown ids, so callers that need a field should use
         * findByThriftIdOrThrow.
         */
        public static InAppMessage._Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return KEY;
                case 2:
                    return PRIORITY;
                case 3:
                    return CONTENT;
                case 4:
                    return PLACEMENT;
                case 5:
                    return OFFLINE;
                case 6:
                    return EXPIRES;
                default:
                    return null;
            }
        }

        /**
         * Same lookup, but an unknown id such as 7 raises IllegalArgumentException naming it.
         */
        public static InAppMessage._Fields findByThriftIdOrThrow(int fieldId) {
            InAppMessage._Fields fields = findByThriftId(fieldId);
            if (fields == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            } else {
                return fields;
            }
        }

        /**
         * Exact, case-sensitive match on names such as "expires"; anything else returns null.
         */
        public static InAppMessage._Fields findByName(String name) {
            return byName.get(name);
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        static {
            // Runs after all constants exist, so every field's name is registered.
            for (InAppMessage._Fields field : EnumSet.allOf(InAppMessage._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }

        }
    }
}
