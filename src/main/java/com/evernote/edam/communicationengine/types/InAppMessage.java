/*
 * Models one in-app message as a Thrift struct with six optional fields and converts it to and
 * from a Thrift protocol. The fields are a string key, two enums (priority and placement) and
 * three nested structs (events, content and trigger). A field counts as set exactly when it is
 * non-null, so the isSet, unset and setXIsSet methods all act on that one reference and there are
 * no separate set flags. read fills fields from a protocol stream by field id, and write emits
 * only the non-null fields. The _Fields enum and the static metadata map let generic Thrift code
 * find fields by name or id and get or set them through getFieldValue and setFieldValue.
 */
package com.evernote.edam.communicationengine.types;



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
 * Both compareTo and equals walk the fields in id order: key, priority, events, content,
 * placement, trigger. Both treat an unset field as different from any set value.
 */
public class InAppMessage implements TReflectionBase<InAppMessage, InAppMessage._Fields>, Cloneable, Comparable<InAppMessage> {

    /**
     * Maps each field to its Thrift field id and its wire name. These ids must match the ids in
     * the TField descriptors below and the case labels in read.
     */
    public enum _Fields implements TFieldIdEnum {
        KEY((short) 1, "key"),
        PRIORITY((short) 2, "priority"),
        EVENTS((short) 3, "events"),
        CONTENT((short) 4, "content"),
        PLACEMENT((short) 5, "placement"),
        TRIGGER((short) 6, "trigger");

        /**
         * Filled once by the static block below from every constant, so findByName covers all six
         * names.
         */
        public static final Map<String, _Fields> byName = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Returns null for any name no constant uses, including a differently cased name, since
         * the HashMap lookup is exact.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        /**
         * Ids 1 to 6 map to the constants in declaration order. Any other id, such as 0 or 7,
         * returns null, and fieldForId passes that null straight back to its caller.
         */
        public static _Fields findByThriftId(int id) {
            if (id == 1) {
                return KEY;
            }
            if (id == 2) {
                return PRIORITY;
            }
            if (id == 3) {
                return EVENTS;
            }
            if (id == 4) {
                return CONTENT;
            }
            if (id == 5) {
                return PLACEMENT;
            }
            if (id != 6) {
                return null;
            }
            return TRIGGER;
        }

        /**
         * Turns the null from findByThriftId into an IllegalArgumentException naming the id; for
         * example, id 9 gives "Field 9 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int id) {
            _Fields findByThriftId = findByThriftId(id);
            if (findByThriftId != null) {
                return findByThriftId;
            }
            throw new IllegalArgumentException("Field " + id + " doesn't exist!");
        }

        @Override
        public String getFieldName() {
            return this._fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return this._thriftId;
        }
    }

    static {
        // Builds the per-field metadata that reflective Thrift code reads. Each entry records the
        // wire name, a requirement code shared by all six fields, and the value type. Enum fields
        // point at their enum class and struct fields at their struct class.
        EnumMap<_Fields, FieldMetaData> enumMap = new EnumMap<>(_Fields.class);
        // The key is described as a plain STRING carrying the type name MessageKey.
        enumMap.put(_Fields.KEY, new FieldMetaData("key", (byte) 3, new FieldValueMetaData(TType.STRING, "MessageKey")));
        enumMap.put(_Fields.PRIORITY, new FieldMetaData("priority", (byte) 3, new EnumMetaData(TType.ENUM, Priority.class)));
        enumMap.put(_Fields.EVENTS, new FieldMetaData("events", (byte) 3, new StructMetaData(TType.STRUCT, Events.class)));
        enumMap.put(_Fields.CONTENT, new FieldMetaData("content", (byte) 3, new StructMetaData(TType.STRUCT, MessageContent.class)));
        enumMap.put(_Fields.PLACEMENT, new FieldMetaData("placement", (byte) 3, new EnumMetaData(TType.ENUM, Placement.class)));
        enumMap.put(_Fields.TRIGGER, new FieldMetaData("trigger", (byte) 3, new StructMetaData(TType.STRUCT, Trigger.class)));
        // Wrapped as unmodifiable before publishing, so both the public metaDataMap and the map
        // registered with FieldMetaData reject changes.
        Map<_Fields, FieldMetaData> unmodifiableMap = Collections.unmodifiableMap(enumMap);
        metaDataMap = unmodifiableMap;
        // Registers the map under InAppMessage.class so that FieldMetaData lookups for this struct
        // class find it.
        FieldMetaData.addStructMetaDataMap(InAppMessage.class, unmodifiableMap);
    }

    /**
     * Leaves every field null, so a fresh instance has nothing set and write would emit only the
     * struct header and the stop marker.
     */
    public InAppMessage() {
    }

    /**
     * Stores each argument by reference without copying. Passing null for an argument leaves that
     * field unset.
     */
    public InAppMessage(String key, Priority priority, Events events, MessageContent messageContent, Placement placement, Trigger trigger) {
        this();
        this.key = key;
        this.priority = priority;
        this.events = events;
        this.content = messageContent;
        this.placement = placement;
        this.trigger = trigger;
    }

    /**
     * Copies only the fields that are set on the source. Strings and enum values are shared, while
     * events, content and trigger are rebuilt through their own copy constructors, so this
     * instance holds new nested objects. A null argument throws NullPointerException at the first
     * isSetKey call.
     */
    public InAppMessage(InAppMessage inAppMessage) {
        if (inAppMessage.isSetKey()) {
            this.key = inAppMessage.key;
        }
        if (inAppMessage.isSetPriority()) {
            this.priority = inAppMessage.priority;
        }
        if (inAppMessage.isSetEvents()) {
            this.events = new Events(inAppMessage.events);
        }
        if (inAppMessage.isSetContent()) {
            this.content = new MessageContent(inAppMessage.content);
        }
        if (inAppMessage.isSetPlacement()) {
            this.placement = inAppMessage.placement;
        }
        if (inAppMessage.isSetTrigger()) {
            this.trigger = new Trigger(inAppMessage.trigger);
        }
    }

    /**
     * Resets all six fields to null, after which every isSet method returns false.
     */
    public void clear() {
        this.key = null;
        this.priority = null;
        this.events = null;
        this.content = null;
        this.placement = null;
        this.trigger = null;
    }

    public MessageContent getContent() {
        return this.content;
    }

    public Events getEvents() {
        return this.events;
    }

    /**
     * Dispatches to the plain getter for the field, so an unset field yields null rather than a
     * default value. A null field argument throws NullPointerException from the switch on the
     * enum.
     */
    @Override
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case KEY:
                return getKey();
            case PRIORITY:
                return getPriority();
            case EVENTS:
                return getEvents();
            case CONTENT:
                return getContent();
            case PLACEMENT:
                return getPlacement();
            case TRIGGER:
                return getTrigger();
            default:
                throw new IllegalStateException();
        }
    }

    public String getKey() {
        return this.key;
    }

    public Placement getPlacement() {
        return this.placement;
    }

    public Priority getPriority() {
        return this.priority;
    }

    public Trigger getTrigger() {
        return this.trigger;
    }

    /**
     * Unlike getFieldValue, this rejects a null field up front with IllegalArgumentException.
     */
    @Override
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case KEY:
                return isSetKey();
            case PRIORITY:
                return isSetPriority();
            case EVENTS:
                return isSetEvents();
            case CONTENT:
                return isSetContent();
            case PLACEMENT:
                return isSetPlacement();
            case TRIGGER:
                return isSetTrigger();
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSetContent() {
        return this.content != null;
    }

    public boolean isSetEvents() {
        return this.events != null;
    }

    public boolean isSetKey() {
        return this.key != null;
    }

    public boolean isSetPlacement() {
        return this.placement != null;
    }

    public boolean isSetPriority() {
        return this.priority != null;
    }

    public boolean isSetTrigger() {
        return this.trigger != null;
    }

    /**
     * Reads fields until the STOP marker, matching each one by numeric id and expected wire type.
     * A field with an unknown id or a mismatched type, such as id 2 sent as a STRING, is skipped
     * with TProtocolUtil.skip, which keeps the stream aligned for the next field. Fields absent
     * from the stream keep their previous values, so reading into a reused instance can mix old
     * and new data unless clear is called first.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            // Each pass of the loop consumes one field header. For every non-stop field, including
            // skipped ones, the readFieldEnd after the switch must pair with it.
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType != TType.STOP) {
                switch (field.id) {
                    case 1:
                        if (fieldType != TType.STRING) {
                            TProtocolUtil.skip(iprot, fieldType);
                            break;
                        } else {
                            this.key = iprot.readString();
                            break;
                        }
                    case 2:
                        if (fieldType != TType.I32) {
                            TProtocolUtil.skip(iprot, fieldType);
                            break;
                        } else {
                            // Converts the wire int through Priority.findByValue and stores
                            // whatever that lookup returns for the number.
                            this.priority = Priority.findByValue(iprot.readI32());
                            break;
                        }
                    case 3:
                        if (fieldType != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, fieldType);
                            break;
                        } else {
                            // The nested struct is created and attached first; its own read then
                            // consumes the nested field data from the same protocol.
                            Events events = new Events();
                            this.events = events;
                            events.read(iprot);
                            break;
                        }
                    case 4:
                        if (fieldType != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, fieldType);
                            break;
                        } else {
                            MessageContent messageContent = new MessageContent();
                            this.content = messageContent;
                            messageContent.read(iprot);
                            break;
                        }
                    case 5:
                        if (fieldType != TType.I32) {
                            TProtocolUtil.skip(iprot, fieldType);
                            break;
                        } else {
                            // Uses the same int-to-enum conversion as priority, this time through
                            // Placement.findByValue.
                            this.placement = Placement.findByValue(iprot.readI32());
                            break;
                        }
                    case 6:
                        if (fieldType != TType.STRUCT) {
                            TProtocolUtil.skip(iprot, fieldType);
                            break;
                        } else {
                            Trigger trigger = new Trigger();
                            this.trigger = trigger;
                            trigger.read(iprot);
                            break;
                        }
                    // Ids outside 1 to 6 are skipped whatever their type, so data carrying extra
                    // fields can still be read.
                    default:
                        TProtocolUtil.skip(iprot, fieldType);
                        break;
                }
                iprot.readFieldEnd();
            } else {
                // The STOP marker ends the struct, and readStructEnd is called only here, after
                // the last field.
                iprot.readStructEnd();
                return;
            }
        }
    }

    public void setContent(MessageContent messageContent) {
        this.content = messageContent;
    }

    /**
     * Passing true does nothing, because a field becomes set only by being given a non-null value.
     * Passing false clears it, the same as unsetContent; the other setXIsSet methods follow the
     * same rule.
     */
    public void setContentIsSet(boolean value) {
        if (!value) {
            this.content = null;
        }
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public void setEventsIsSet(boolean value) {
        if (!value) {
            this.events = null;
        }
    }

    /**
     * A null value routes to the matching unset method, and a non-null value is cast to the
     * field's type, so a value of the wrong type throws ClassCastException. A null field argument
     * throws NullPointerException from the switch.
     */
    @Override
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case KEY:
                if (value != null) {
                    setKey((String) value);
                    return;
                } else {
                    unsetKey();
                    return;
                }
            case PRIORITY:
                if (value != null) {
                    setPriority((Priority) value);
                    return;
                } else {
                    unsetPriority();
                    return;
                }
            case EVENTS:
                if (value != null) {
                    setEvents((Events) value);
                    return;
                } else {
                    unsetEvents();
                    return;
                }
            case CONTENT:
                if (value != null) {
                    setContent((MessageContent) value);
                    return;
                } else {
                    unsetContent();
                    return;
                }
            case PLACEMENT:
                if (value != null) {
                    setPlacement((Placement) value);
                    return;
                } else {
                    unsetPlacement();
                    return;
                }
            case TRIGGER:
                if (value != null) {
                    setTrigger((Trigger) value);
                    return;
                } else {
                    unsetTrigger();
                    return;
                }
            default:
                return;
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyIsSet(boolean value) {
        if (!value) {
            this.key = null;
        }
    }

    public void setPlacement(Placement placement) {
        this.placement = placement;
    }

    public void setPlacementIsSet(boolean value) {
        if (!value) {
            this.placement = null;
        }
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setPriorityIsSet(boolean value) {
        if (!value) {
            this.priority = null;
        }
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }

    public void setTriggerIsSet(boolean value) {
        if (!value) {
            this.trigger = null;
        }
    }

    /**
     * Lists all six fields in id order and prints null for unset ones; nested structs and enums
     * use their own toString. For example, a message with only key "k" set prints
     * InAppMessage(key:k, priority:null, events:null, content:null, placement:null, trigger:null).
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("InAppMessage(").append("key:");
        String key = this.key;
        if (key == null) {
            sb.append("null");
        } else {
            sb.append(key);
        }
        sb.append(", ");
        sb.append("priority:");
        Priority priority = this.priority;
        if (priority == null) {
            sb.append("null");
        } else {
            sb.append(priority);
        }
        sb.append(", ");
        sb.append("events:");
        Events events = this.events;
        if (events == null) {
            sb.append("null");
        } else {
            sb.append(events);
        }
        sb.append(", ");
        sb.append("content:");
        MessageContent messageContent = this.content;
        if (messageContent == null) {
            sb.append("null");
        } else {
            sb.append(messageContent);
        }
        sb.append(", ");
        sb.append("placement:");
        Placement placement = this.placement;
        if (placement == null) {
            sb.append("null");
        } else {
            sb.append(placement);
        }
        sb.append(", ");
        sb.append("trigger:");
        Trigger trigger = this.trigger;
        if (trigger == null) {
            sb.append("null");
        } else {
            sb.append(trigger);
        }
        sb.append(")");
        return sb.toString();
    }

    public void unsetContent() {
        this.content = null;
    }

    public void unsetEvents() {
        this.events = null;
    }

    public void unsetKey() {
        this.key = null;
    }

    public void unsetPlacement() {
        this.placement = null;
    }

    public void unsetPriority() {
        this.priority = null;
    }

    public void unsetTrigger() {
        this.trigger = null;
    }

    /**
     * Writes the struct header, then each non-null field in id order 1 to 6 with its descriptor,
     * then the stop marker that read looks for. Unset fields are omitted entirely rather than
     * written as null. Enum fields go out as their I32 number from getValue, which matches the I32
     * check in read.
     */
    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.key != null) {
            oprot.writeFieldBegin(KEY_FIELD_DESC);
            oprot.writeString(this.key);
            oprot.writeFieldEnd();
        }
        if (this.priority != null) {
            oprot.writeFieldBegin(PRIORITY_FIELD_DESC);
            oprot.writeI32(this.priority.getValue());
            oprot.writeFieldEnd();
        }
        if (this.events != null) {
            oprot.writeFieldBegin(EVENTS_FIELD_DESC);
            this.events.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.content != null) {
            oprot.writeFieldBegin(CONTENT_FIELD_DESC);
            this.content.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.placement != null) {
            oprot.writeFieldBegin(PLACEMENT_FIELD_DESC);
            oprot.writeI32(this.placement.getValue());
            oprot.writeFieldEnd();
        }
        if (this.trigger != null) {
            oprot.writeFieldBegin(TRIGGER_FIELD_DESC);
            this.trigger.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Descriptors used by write. Each name, wire type and id must agree with _Fields and with the
     * type checks in read, or read will skip the written field.
     */
    public static final TStruct STRUCT_DESC = new TStruct("InAppMessage");
    public static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 1);
    public static final TField PRIORITY_FIELD_DESC = new TField("priority", TType.I32, (short) 2);
    public static final TField EVENTS_FIELD_DESC = new TField("events", TType.STRUCT, (short) 3);
    public static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRUCT, (short) 4);
    public static final TField PLACEMENT_FIELD_DESC = new TField("placement", TType.I32, (short) 5);
    public static final TField TRIGGER_FIELD_DESC = new TField("trigger", TType.STRUCT, (short) 6);
    /**
     * Assigned once, in the static block near the top of the class.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    private Events events;
    private MessageContent content;
    private String key;
    private Placement placement;
    private Priority priority;
    private Trigger trigger;

    /**
     * Orders first by class name when the runtime classes differ, then field by field in id order.
     * For each field, an unset value sorts before a set one, and two set values are compared with
     * TBaseHelper.compareTo; the first nonzero result wins. For example, if this has no key and
     * the other has key "a", comparing Boolean false with true gives -1, so this sorts first
     * without any later field being looked at. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(InAppMessage inAppMessage) {
        int compareTo;
        if (!getClass().equals(inAppMessage.getClass())) {
            return getClass().getName().compareTo(inAppMessage.getClass().getName());
        }
        compareTo = Boolean.valueOf(isSetKey()).compareTo(Boolean.valueOf(inAppMessage.isSetKey()));
        if (compareTo != 0) {
            return compareTo;
        }
        // Values are compared only when both sides are set, because the check just above has
        // already returned when exactly one side is.
        if (isSetKey() && (compareTo = TBaseHelper.compareTo(this.key, inAppMessage.key)) != 0) {
            return compareTo;
        }
        compareTo = Boolean.valueOf(isSetPriority()).compareTo(Boolean.valueOf(inAppMessage.isSetPriority()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (isSetPriority() && (compareTo = TBaseHelper.compareTo(this.priority, inAppMessage.priority)) != 0) {
            return compareTo;
        }
        compareTo = Boolean.valueOf(isSetEvents()).compareTo(Boolean.valueOf(inAppMessage.isSetEvents()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (isSetEvents() && (compareTo = TBaseHelper.compareTo(this.events, inAppMessage.events)) != 0) {
            return compareTo;
        }
        compareTo = Boolean.valueOf(isSetContent()).compareTo(Boolean.valueOf(inAppMessage.isSetContent()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (isSetContent() && (compareTo = TBaseHelper.compareTo(this.content, inAppMessage.content)) != 0) {
            return compareTo;
        }
        compareTo = Boolean.valueOf(isSetPlacement()).compareTo(Boolean.valueOf(inAppMessage.isSetPlacement()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (isSetPlacement() && (compareTo = TBaseHelper.compareTo(this.placement, inAppMessage.placement)) != 0) {
            return compareTo;
        }
        compareTo = Boolean.valueOf(isSetTrigger()).compareTo(Boolean.valueOf(inAppMessage.isSetTrigger()));
        if (compareTo != 0) {
            return compareTo;
        }
        // For the last field the check is inverted: it returns 0 directly when trigger is unset on
        // both sides or the two triggers compare equal.
        if (!isSetTrigger() || (compareTo = TBaseHelper.compareTo(this.trigger, inAppMessage.trigger)) == 0) {
            return 0;
        }
        return compareTo;
    }

    /**
     * Goes through the copy constructor, so the nested structs are rebuilt rather than shared.
     */
    public InAppMessage deepCopy() {
        return new InAppMessage(this);
    }

    /**
     * Returns false for null or any object that is not an InAppMessage, then compares the six
     * fields in id order. A field unset on both sides counts as equal, and a field set on only one
     * side makes the objects unequal. When both are set, the result defers to that value's equals.
     * For example, two instances that differ only in trigger, which is null on one of them, return
     * false at the last check.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InAppMessage)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        InAppMessage inAppMessage = (InAppMessage) obj;
        boolean isSetKey = isSetKey();
        boolean otherIsSetKey = inAppMessage.isSetKey();
        // Read this condition as: if either side is set, both must be set and equal, otherwise
        // return false.
        if ((isSetKey || otherIsSetKey) && (!isSetKey || !otherIsSetKey || !this.key.equals(inAppMessage.key))) {
            return false;
        }
        boolean isSetPriority = isSetPriority();
        boolean otherIsSetPriority = inAppMessage.isSetPriority();
        if ((isSetPriority || otherIsSetPriority) && (!isSetPriority || !otherIsSetPriority || !this.priority.equals(inAppMessage.priority))) {
            return false;
        }
        boolean isSetEvents = isSetEvents();
        boolean otherIsSetEvents = inAppMessage.isSetEvents();
        if ((isSetEvents || otherIsSetEvents) && (!isSetEvents || !otherIsSetEvents || !this.events.equals(inAppMessage.events))) {
            return false;
        }
        boolean isSetContent = isSetContent();
        boolean otherIsSetContent = inAppMessage.isSetContent();
        if ((isSetContent || otherIsSetContent) && (!isSetContent || !otherIsSetContent || !this.content.equals(inAppMessage.content))) {
            return false;
        }
        boolean isSetPlacement = isSetPlacement();
        boolean otherIsSetPlacement = inAppMessage.isSetPlacement();
        if ((isSetPlacement || otherIsSetPlacement) && (!isSetPlacement || !otherIsSetPlacement || !this.placement.equals(inAppMessage.placement))) {
            return false;
        }
        boolean isSetTrigger = isSetTrigger();
        boolean otherIsSetTrigger = inAppMessage.isSetTrigger();
        if (isSetTrigger || otherIsSetTrigger) {
            return isSetTrigger && otherIsSetTrigger && this.trigger.equals(inAppMessage.trigger);
        }
        return true;
    }

    /**
     * Delegates to _Fields.findByThriftId, so an unknown id returns null rather than throwing.
     */
    @Override
    public _Fields fieldForId(int id) {
        return _Fields.findByThriftId(id);
    }

    public int hashCode() {
        return 0;
    }
}
