/*
 * Holds a record of nine optional fields (a guid string, three lists, locale and UI-language
 * strings, two int versions and a client-type enum) and moves it to and from a Thrift protocol
 * stream. Each object field counts as present when it is non-null, while the two int fields keep
 * presence in a two-slot boolean array, so setters, unsetters, clear, the copy constructor and
 * read must update value and flag together. read fills fields from the wire and write emits only
 * present fields in ascending field-id order. equals, compareTo and toString all test presence
 * first and only then compare or print values. The nested _Fields enum maps wire ids and names to
 * constants for the generic getFieldValue, setFieldValue and isSet accessors.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TReflectionBase;
import com.evernote.thrift.meta_data.EnumMetaData;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.meta_data.ListMetaData;
import com.evernote.thrift.meta_data.StructMetaData;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mutable and not synchronized; concurrent read, write or setter calls on one instance need
 * outside locking.
 */
public class MessageRequest implements TReflectionBase<MessageRequest, MessageRequest._Fields>, Cloneable, Comparable<MessageRequest> {
    /**
     * Slot in __isset_vector for commEngineJsVersion; the accessors below index the array with the
     * literal 0, so it must stay equal to this constant.
     */
    public static final int __COMMENGINEJSVERSION_ISSET_ID = 0;
    /**
     * Slot in __isset_vector for nativeClientVersion, read and written with the literal index 1 in
     * the accessors below.
     */
    public static final int __NATIVECLIENTVERSION_ISSET_ID = 1;
    /**
     * Per-field metadata keyed by _Fields, filled once in the static block and exposed read-only.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    public static final TStruct STRUCT_DESC = new TStruct("MessageRequest");
    /**
     * Wire descriptors pairing each field's name, Thrift type and id; write passes them to
     * writeFieldBegin, and the ids must match the case labels in read and the numbers in _Fields.
     */
    public static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    public static final TField KNOWN_MESSAGES_FIELD_DESC = new TField("knownMessages", TType.LIST, (short) 2);
    public static final TField SUPPORTED_PLACEMENTS_FIELD_DESC = new TField("supportedPlacements", TType.LIST, (short) 3);
    public static final TField EVENTS_FIELD_DESC = new TField("events", TType.LIST, (short) 4);
    public static final TField LOCALE_FIELD_DESC = new TField("locale", TType.STRING, (short) 5);
    public static final TField COMM_ENGINE_JS_VERSION_FIELD_DESC = new TField("commEngineJsVersion", TType.I32, (short) 6);
    public static final TField NATIVE_CLIENT_VERSION_FIELD_DESC = new TField("nativeClientVersion", TType.I32, (short) 7);
    public static final TField CLIENT_TYPE_FIELD_DESC = new TField("clientType", TType.I32, (short) 8);
    public static final TField UI_LANGUAGE_FIELD_DESC = new TField("uiLanguage", TType.STRING, (short) 9);
    private CommEngineClientType clientType;
    /**
     * A primitive cannot be null, so 0 here can mean either "set to 0" or "never set"; only
     * __isset_vector[0] tells them apart.
     */
    private int commEngineJsVersion;
    private List<Event> events;
    private String guid;
    private List<InAppMessageIdentifier> knownMessages;
    private String locale;
    private int nativeClientVersion;
    private List<CommEnginePlacement> supportedPlacements;
    private String uiLanguage;
    /**
     * Presence flags for the two int fields, indexed by the two ISSET_ID constants; every other
     * field uses non-null as its presence test.
     */
    private boolean[] __isset_vector = new boolean[2];

    static {
        // EnumMap keeps entries in _Fields declaration order, which is also ascending field-id
        // order.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.GUID, new FieldMetaData("guid", (byte) 2, new FieldValueMetaData(TType.STRING, "MessageRequestGuid")));
        // List fields record their element type too: struct metadata for the two struct lists and
        // enum metadata for the placement list.
        tmpMap.put(_Fields.KNOWN_MESSAGES, new FieldMetaData("knownMessages", (byte) 2, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, InAppMessageIdentifier.class))));
        tmpMap.put(_Fields.SUPPORTED_PLACEMENTS, new FieldMetaData("supportedPlacements", (byte) 2, new ListMetaData(TType.LIST, new EnumMetaData(TType.ENUM, CommEnginePlacement.class))));
        tmpMap.put(_Fields.EVENTS, new FieldMetaData("events", (byte) 2, new ListMetaData(TType.LIST, new StructMetaData(TType.STRUCT, Event.class))));
        tmpMap.put(_Fields.LOCALE, new FieldMetaData("locale", (byte) 2, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.COMM_ENGINE_JS_VERSION, new FieldMetaData("commEngineJsVersion", (byte) 2, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.NATIVE_CLIENT_VERSION, new FieldMetaData("nativeClientVersion", (byte) 2, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.CLIENT_TYPE, new FieldMetaData("clientType", (byte) 2, new EnumMetaData(TType.ENUM, CommEngineClientType.class)));
        tmpMap.put(_Fields.UI_LANGUAGE, new FieldMetaData("uiLanguage", (byte) 2, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map globally under this class so the Thrift library can look up field
        // metadata by struct class.
        FieldMetaData.addStructMetaDataMap(MessageRequest.class, metaDataMap);
    }

    /**
     * Links each field constant to its wire id and its name; the ids must match the TField
     * descriptors above and the case labels in read and findByThriftId.
     */
    public enum _Fields implements TFieldIdEnum {
        GUID((short) 1, "guid"),
        KNOWN_MESSAGES((short) 2, "knownMessages"),
        SUPPORTED_PLACEMENTS((short) 3, "supportedPlacements"),
        EVENTS((short) 4, "events"),
        LOCALE((short) 5, "locale"),
        COMM_ENGINE_JS_VERSION((short) 6, "commEngineJsVersion"),
        NATIVE_CLIENT_VERSION((short) 7, "nativeClientVersion"),
        CLIENT_TYPE((short) 8, "clientType"),
        UI_LANGUAGE((short) 9, "uiLanguage");

        /**
         * Filled in the static block below from every constant, so findByName covers all nine
         * fields.
         */
        public static final Map<String, _Fields> byName = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            // Enum constants are built before this static block runs, so allOf already sees all
            // nine of them here.
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        /**
         * Name lookup is case-sensitive and returns null for an unknown name, for example "GUID"
         * rather than "guid".
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        /**
         * Returns null for ids outside 1 to 9; for example findByThriftId(10) yields null, and
         * read handles such ids by skipping them.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return GUID;
                case 2:
                    return KNOWN_MESSAGES;
                case 3:
                    return SUPPORTED_PLACEMENTS;
                case 4:
                    return EVENTS;
                case 5:
                    return LOCALE;
                case 6:
                    return COMM_ENGINE_JS_VERSION;
                case 7:
                    return NATIVE_CLIENT_VERSION;
                case 8:
                    return CLIENT_TYPE;
                case 9:
                    return UI_LANGUAGE;
                default:
                    return null;
            }
        }

        /**
         * Same lookup as findByThriftId but turns an unknown id into an IllegalArgumentException,
         * so findByThriftIdOrThrow(0) throws "Field 0 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }
    }

    public MessageRequest() {
    }

    /**
     * Creates the list on first use, which also makes events count as present; duplicates and null
     * elements are appended as given.
     */
    public void addToEvents(Event elem) {
        if (this.events == null) {
            this.events = new ArrayList();
        }
        this.events.add(elem);
    }

    /**
     * Lazily creates knownMessages the same way, so after one call isSetKnownMessages turns true
     * even if the list is later emptied.
     */
    public void addToKnownMessages(InAppMessageIdentifier elem) {
        if (this.knownMessages == null) {
            this.knownMessages = new ArrayList();
        }
        this.knownMessages.add(elem);
    }

    /**
     * Lazily creates supportedPlacements; a null placement would be stored, but write calls
     * getValue on each element and would then throw NullPointerException.
     */
    public void addToSupportedPlacements(CommEnginePlacement elem) {
        if (this.supportedPlacements == null) {
            this.supportedPlacements = new ArrayList();
        }
        this.supportedPlacements.add(elem);
    }

    /**
     * Returns every field to absent: object fields go null and both int flags are cleared, with
     * their values also reset to 0 so a later flag-only set does not revive old numbers.
     */
    public void clear() {
        this.guid = null;
        this.knownMessages = null;
        this.supportedPlacements = null;
        this.events = null;
        this.locale = null;
        setCommEngineJsVersionIsSet(false);
        this.commEngineJsVersion = 0;
        setNativeClientVersionIsSet(false);
        this.nativeClientVersion = 0;
        this.clientType = null;
        this.uiLanguage = null;
    }

    /**
     * Delegates to the copy constructor, which copies list elements one by one and shares the
     * string and enum values.
     */
    public MessageRequest deepCopy() {
        return new MessageRequest(this);
    }

    /**
     * A field counts as equal when both sides lack it, or when both have it with equal values; if
     * only one side has it the objects differ.
     */
    public boolean equals(Object that) {
        // The instanceof test also returns false for null, so equals(null) is false without a
        // NullPointerException.
        if (!(that instanceof MessageRequest)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        MessageRequest other = (MessageRequest) that;
        boolean thisPresentGuid = isSetGuid();
        boolean thatPresentGuid = other.isSetGuid();
        if ((thisPresentGuid || thatPresentGuid) && !(thisPresentGuid && thatPresentGuid && this.guid.equals(other.guid))) {
            return false;
        }
        boolean thisPresentKnownMessages = isSetKnownMessages();
        boolean thatPresentKnownMessages = other.isSetKnownMessages();
        if ((thisPresentKnownMessages || thatPresentKnownMessages) && !(thisPresentKnownMessages && thatPresentKnownMessages && this.knownMessages.equals(other.knownMessages))) {
            return false;
        }
        boolean thisPresentSupportedPlacements = isSetSupportedPlacements();
        boolean thatPresentSupportedPlacements = other.isSetSupportedPlacements();
        if ((thisPresentSupportedPlacements || thatPresentSupportedPlacements) && !(thisPresentSupportedPlacements && thatPresentSupportedPlacements && this.supportedPlacements.equals(other.supportedPlacements))) {
            return false;
        }
        boolean thisPresentEvents = isSetEvents();
        boolean thatPresentEvents = other.isSetEvents();
        if ((thisPresentEvents || thatPresentEvents) && !(thisPresentEvents && thatPresentEvents && this.events.equals(other.events))) {
            return false;
        }
        boolean thisPresentLocale = isSetLocale();
        boolean thatPresentLocale = other.isSetLocale();
        if ((thisPresentLocale || thatPresentLocale) && !(thisPresentLocale && thatPresentLocale && this.locale.equals(other.locale))) {
            return false;
        }
        boolean thisPresentCommEngineJsVersion = isSetCommEngineJsVersion();
        boolean thatPresentCommEngineJsVersion = other.isSetCommEngineJsVersion();
        // Int values are compared only when both flags are set; two objects with the flag cleared
        // are equal even if one holds 5 and the other 0.
        if ((thisPresentCommEngineJsVersion || thatPresentCommEngineJsVersion) && !(thisPresentCommEngineJsVersion && thatPresentCommEngineJsVersion && this.commEngineJsVersion == other.commEngineJsVersion)) {
            return false;
        }
        boolean thisPresentNativeClientVersion = isSetNativeClientVersion();
        boolean thatPresentNativeClientVersion = other.isSetNativeClientVersion();
        if ((thisPresentNativeClientVersion || thatPresentNativeClientVersion) && !(thisPresentNativeClientVersion && thatPresentNativeClientVersion && this.nativeClientVersion == other.nativeClientVersion)) {
            return false;
        }
        boolean thisPresentClientType = isSetClientType();
        boolean thatPresentClientType = other.isSetClientType();
        if ((thisPresentClientType || thatPresentClientType) && !(thisPresentClientType && thatPresentClientType && this.clientType.equals(other.clientType))) {
            return false;
        }
        boolean thisPresentUiLanguage = isSetUiLanguage();
        boolean thatPresentUiLanguage = other.isSetUiLanguage();
        if ((thisPresentUiLanguage || thatPresentUiLanguage) && !(thisPresentUiLanguage && thatPresentUiLanguage && this.uiLanguage.equals(other.uiLanguage))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Orders field by field in id order, and for each field an unset value sorts before a set one;
     * the first nonzero step decides the result.
     */
    public int compareTo(MessageRequest other) {
        int guidComparison;
        int lastComparison;
        int lastComparison2;
        int lastComparison3;
        int lastComparison4;
        int lastComparison5;
        int lastComparison6;
        int lastComparison7;
        int lastComparison8;
        // Different runtime classes are ordered by class name; a null argument throws
        // NullPointerException here.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        // Boolean compareTo puts false before true, so if this object lacks a guid and the other
        // has one the result is negative and the guid values are never read.
        int lastComparison9 = Boolean.valueOf(isSetGuid()).compareTo(Boolean.valueOf(other.isSetGuid()));
        if (lastComparison9 != 0) {
            return lastComparison9;
        }
        // Values are compared only when both sides have the field, since the preceding presence
        // check returned on any mismatch.
        if (isSetGuid() && (guidComparison = TBaseHelper.compareTo(this.guid, other.guid)) != 0) {
            return guidComparison;
        }
        int lastComparison10 = Boolean.valueOf(isSetKnownMessages()).compareTo(Boolean.valueOf(other.isSetKnownMessages()));
        if (lastComparison10 != 0) {
            return lastComparison10;
        }
        if (isSetKnownMessages() && (lastComparison8 = TBaseHelper.compareTo(this.knownMessages, other.knownMessages)) != 0) {
            return lastComparison8;
        }
        int lastComparison11 = Boolean.valueOf(isSetSupportedPlacements()).compareTo(Boolean.valueOf(other.isSetSupportedPlacements()));
        if (lastComparison11 != 0) {
            return lastComparison11;
        }
        if (isSetSupportedPlacements() && (lastComparison7 = TBaseHelper.compareTo(this.supportedPlacements, other.supportedPlacements)) != 0) {
            return lastComparison7;
        }
        int lastComparison12 = Boolean.valueOf(isSetEvents()).compareTo(Boolean.valueOf(other.isSetEvents()));
        if (lastComparison12 != 0) {
            return lastComparison12;
        }
        if (isSetEvents() && (lastComparison6 = TBaseHelper.compareTo(this.events, other.events)) != 0) {
            return lastComparison6;
        }
        int lastComparison13 = Boolean.valueOf(isSetLocale()).compareTo(Boolean.valueOf(other.isSetLocale()));
        if (lastComparison13 != 0) {
            return lastComparison13;
        }
        if (isSetLocale() && (lastComparison5 = TBaseHelper.compareTo(this.locale, other.locale)) != 0) {
            return lastComparison5;
        }
        int lastComparison14 = Boolean.valueOf(isSetCommEngineJsVersion()).compareTo(Boolean.valueOf(other.isSetCommEngineJsVersion()));
        if (lastComparison14 != 0) {
            return lastComparison14;
        }
        if (isSetCommEngineJsVersion() && (lastComparison4 = TBaseHelper.compareTo(this.commEngineJsVersion, other.commEngineJsVersion)) != 0) {
            return lastComparison4;
        }
        int lastComparison15 = Boolean.valueOf(isSetNativeClientVersion()).compareTo(Boolean.valueOf(other.isSetNativeClientVersion()));
        if (lastComparison15 != 0) {
            return lastComparison15;
        }
        if (isSetNativeClientVersion() && (lastComparison3 = TBaseHelper.compareTo(this.nativeClientVersion, other.nativeClientVersion)) != 0) {
            return lastComparison3;
        }
        int lastComparison16 = Boolean.valueOf(isSetClientType()).compareTo(Boolean.valueOf(other.isSetClientType()));
        if (lastComparison16 != 0) {
            return lastComparison16;
        }
        if (isSetClientType() && (lastComparison2 = TBaseHelper.compareTo(this.clientType, other.clientType)) != 0) {
            return lastComparison2;
        }
        int lastComparison17 = Boolean.valueOf(isSetUiLanguage()).compareTo(Boolean.valueOf(other.isSetUiLanguage()));
        if (lastComparison17 != 0) {
            return lastComparison17;
        }
        // The last field ends the chain: if uiLanguage is absent on both sides or equal, the two
        // objects compare as 0.
        if (!isSetUiLanguage() || (lastComparison = TBaseHelper.compareTo(this.uiLanguage, other.uiLanguage)) == 0) {
            return 0;
        }
        return lastComparison;
    }

    /**
     * Reads fields in whatever order the stream gives until a STOP marker; fields missing from the
     * input keep their current values, so call clear first when reusing an instance.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // A STOP field has no id or body, so the struct end is read and the method returns
            // straight away.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        this.guid = iprot.readString();
                        break;
                    } else {
                        // A known id with an unexpected wire type is skipped, consuming its bytes
                        // so the next readFieldBegin starts at the following field.
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 2:
                    if (field.type == TType.LIST) {
                        TList knownMessagesList = iprot.readListBegin();
                        // The list is presized from the count in the list header, and exactly that
                        // many elements are then read; a count of 0 yields an empty, present list.
                        this.knownMessages = new ArrayList(knownMessagesList.size);
                        for (int i = 0; i < knownMessagesList.size; i++) {
                            InAppMessageIdentifier identifier = new InAppMessageIdentifier();
                            identifier.read(iprot);
                            this.knownMessages.add(identifier);
                        }
                        iprot.readListEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 3:
                    if (field.type == TType.LIST) {
                        TList placementsList = iprot.readListBegin();
                        this.supportedPlacements = new ArrayList(placementsList.size);
                        for (int i = 0; i < placementsList.size; i++) {
                            // Each placement arrives as an i32 and is turned into the enum through
                            // CommEnginePlacement.findByValue before being stored.
                            CommEnginePlacement placement = CommEnginePlacement.findByValue(iprot.readI32());
                            this.supportedPlacements.add(placement);
                        }
                        iprot.readListEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 4:
                    if (field.type == TType.LIST) {
                        TList eventsList = iprot.readListBegin();
                        this.events = new ArrayList(eventsList.size);
                        for (int i = 0; i < eventsList.size; i++) {
                            Event event = new Event();
                            event.read(iprot);
                            this.events.add(event);
                        }
                        iprot.readListEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 5:
                    if (field.type == TType.STRING) {
                        this.locale = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 6:
                    if (field.type == TType.I32) {
                        this.commEngineJsVersion = iprot.readI32();
                        // Int fields need their presence flag set by hand, since their value alone
                        // cannot show presence.
                        setCommEngineJsVersionIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 7:
                    if (field.type == TType.I32) {
                        this.nativeClientVersion = iprot.readI32();
                        setNativeClientVersionIsSet(true);
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 8:
                    if (field.type == TType.I32) {
                        // Client type is read as an i32 and turned into the enum by
                        // CommEngineClientType.findByValue.
                        this.clientType = CommEngineClientType.findByValue(iprot.readI32());
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 9:
                    if (field.type == TType.STRING) {
                        this.uiLanguage = iprot.readString();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                // Ids this class does not know are skipped whole, so input that carries extra
                // fields still parses.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every field read, kept or skipped, is closed with readFieldEnd before the next one
            // begins.
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes only present fields, in ascending id order 1 to 9, then a STOP marker; absent fields
     * take no space on the wire.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // For object fields both tests come down to non-null, so a null guid is simply left out.
        if (this.guid != null && isSetGuid()) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (this.knownMessages != null && isSetKnownMessages()) {
            oprot.writeFieldBegin(KNOWN_MESSAGES_FIELD_DESC);
            // The list header declares the element type and count before the elements; each
            // element struct then writes itself.
            oprot.writeListBegin(new TList(TType.STRUCT, this.knownMessages.size()));
            for (InAppMessageIdentifier identifier : this.knownMessages) {
                identifier.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.supportedPlacements != null && isSetSupportedPlacements()) {
            oprot.writeFieldBegin(SUPPORTED_PLACEMENTS_FIELD_DESC);
            // Placements go out as an i32 list of their enum values, the same form read decodes
            // with findByValue.
            oprot.writeListBegin(new TList(TType.I32, this.supportedPlacements.size()));
            for (CommEnginePlacement placement : this.supportedPlacements) {
                oprot.writeI32(placement.getValue());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.events != null && isSetEvents()) {
            oprot.writeFieldBegin(EVENTS_FIELD_DESC);
            oprot.writeListBegin(new TList(TType.STRUCT, this.events.size()));
            for (Event event : this.events) {
                event.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.locale != null && isSetLocale()) {
            oprot.writeFieldBegin(LOCALE_FIELD_DESC);
            oprot.writeString(this.locale);
            oprot.writeFieldEnd();
        }
        // Int fields are written only when their flag is set, so a value of 0 with the flag clear
        // is omitted.
        if (isSetCommEngineJsVersion()) {
            oprot.writeFieldBegin(COMM_ENGINE_JS_VERSION_FIELD_DESC);
            oprot.writeI32(this.commEngineJsVersion);
            oprot.writeFieldEnd();
        }
        if (isSetNativeClientVersion()) {
            oprot.writeFieldBegin(NATIVE_CLIENT_VERSION_FIELD_DESC);
            oprot.writeI32(this.nativeClientVersion);
            oprot.writeFieldEnd();
        }
        if (this.clientType != null && isSetClientType()) {
            oprot.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
            // Client type is written as its enum's i32 value, not its name.
            oprot.writeI32(this.clientType.getValue());
            oprot.writeFieldEnd();
        }
        if (this.uiLanguage != null && isSetUiLanguage()) {
            oprot.writeFieldBegin(UI_LANGUAGE_FIELD_DESC);
            oprot.writeString(this.uiLanguage);
            oprot.writeFieldEnd();
        }
        // The STOP marker ends the struct; read relies on it to leave its loop.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Lists only present fields, comma-separated; for example guid "abc" plus commEngineJsVersion
     * 3 give "MessageRequest(guid:abc, commEngineJsVersion:3)".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("MessageRequest(");
        // Tracks whether any field has been printed yet, so the ", " separator goes only between
        // entries.
        boolean first = true;
        if (isSetGuid()) {
            sb.append("guid:");
            if (this.guid == null) {
                sb.append("null");
            } else {
                sb.append(this.guid);
            }
            first = false;
        }
        if (isSetKnownMessages()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("knownMessages:");
            if (this.knownMessages == null) {
                sb.append("null");
            } else {
                sb.append(this.knownMessages);
            }
            first = false;
        }
        if (isSetSupportedPlacements()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("supportedPlacements:");
            if (this.supportedPlacements == null) {
                sb.append("null");
            } else {
                sb.append(this.supportedPlacements);
            }
            first = false;
        }
        if (isSetEvents()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("events:");
            if (this.events == null) {
                sb.append("null");
            } else {
                sb.append(this.events);
            }
            first = false;
        }
        if (isSetLocale()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("locale:");
            if (this.locale == null) {
                sb.append("null");
            } else {
                sb.append(this.locale);
            }
            first = false;
        }
        if (isSetCommEngineJsVersion()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("commEngineJsVersion:");
            sb.append(this.commEngineJsVersion);
            first = false;
        }
        if (isSetNativeClientVersion()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("nativeClientVersion:");
            sb.append(this.nativeClientVersion);
            first = false;
        }
        if (isSetClientType()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("clientType:");
            if (this.clientType == null) {
                sb.append("null");
            } else {
                sb.append(this.clientType);
            }
            first = false;
        }
        // Last field, so first need not be updated after it.
        if (isSetUiLanguage()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("uiLanguage:");
            if (this.uiLanguage == null) {
                sb.append("null");
            } else {
                sb.append(this.uiLanguage);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Copies presence flags and values; lists become new ArrayLists, struct elements are copied
     * through their own copy constructors, and strings and enums are shared.
     */
    public MessageRequest(MessageRequest other) {
        boolean[] otherIssetVector = other.__isset_vector;
        // Copying the flag array keeps int presence the same as the source; the matching int
        // values are copied below without checking those flags.
        System.arraycopy(otherIssetVector, 0, this.__isset_vector, 0, otherIssetVector.length);
        if (other.isSetGuid()) {
            this.guid = other.guid;
        }
        if (other.isSetKnownMessages()) {
            // New list so later adds or removes on either object do not affect the other.
            List<InAppMessageIdentifier> __this__knownMessages = new ArrayList<>();
            for (InAppMessageIdentifier identifier : other.knownMessages) {
                __this__knownMessages.add(new InAppMessageIdentifier(identifier));
            }
            this.knownMessages = __this__knownMessages;
        }
        if (other.isSetSupportedPlacements()) {
            List<CommEnginePlacement> __this__supportedPlacements = new ArrayList<>();
            // Enum constants are shared singletons, so the placements are added as they are rather
            // than copied.
            for (CommEnginePlacement placement : other.supportedPlacements) {
                __this__supportedPlacements.add(placement);
            }
            this.supportedPlacements = __this__supportedPlacements;
        }
        if (other.isSetEvents()) {
            List<Event> __this__events = new ArrayList<>();
            for (Event event : other.events) {
                __this__events.add(new Event(event));
            }
            this.events = __this__events;
        }
        if (other.isSetLocale()) {
            this.locale = other.locale;
        }
        // Both ints are copied even when unset; since the flags were copied above, an unset value
        // stays unset here too.
        this.commEngineJsVersion = other.commEngineJsVersion;
        this.nativeClientVersion = other.nativeClientVersion;
        if (other.isSetClientType()) {
            this.clientType = other.clientType;
        }
        if (other.isSetUiLanguage()) {
            this.uiLanguage = other.uiLanguage;
        }
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void unsetGuid() {
        this.guid = null;
    }

    /**
     * Presence is just non-null, so an empty string counts as set.
     */
    public boolean isSetGuid() {
        return this.guid != null;
    }

    /**
     * Passing true changes nothing, since presence comes only from a non-null value; only false
     * has an effect, clearing the guid.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            this.guid = null;
        }
    }

    /**
     * Returns 0 both for an absent list and for an empty one; use isSetKnownMessages to tell them
     * apart.
     */
    public int getKnownMessagesSize() {
        return this.knownMessages == null ? 0 : this.knownMessages.size();
    }

    /**
     * Returns null, not an empty iterator, when the list is absent, so callers must check before
     * iterating.
     */
    public Iterator<InAppMessageIdentifier> getKnownMessagesIterator() {
        return this.knownMessages == null ? null : this.knownMessages.iterator();
    }

    /**
     * Returns the stored list itself, so changes through it alter this object and what write
     * sends.
     */
    public List<InAppMessageIdentifier> getKnownMessages() {
        return this.knownMessages;
    }

    /**
     * Keeps the caller's list reference as it is; passing null makes the field absent.
     */
    public void setKnownMessages(List<InAppMessageIdentifier> knownMessages) {
        this.knownMessages = knownMessages;
    }

    public void unsetKnownMessages() {
        this.knownMessages = null;
    }

    public boolean isSetKnownMessages() {
        return this.knownMessages != null;
    }

    public void setKnownMessagesIsSet(boolean value) {
        if (!value) {
            this.knownMessages = null;
        }
    }

    public int getSupportedPlacementsSize() {
        return this.supportedPlacements == null ? 0 : this.supportedPlacements.size();
    }

    public Iterator<CommEnginePlacement> getSupportedPlacementsIterator() {
        return this.supportedPlacements == null ? null : this.supportedPlacements.iterator();
    }

    public List<CommEnginePlacement> getSupportedPlacements() {
        return this.supportedPlacements;
    }

    public void setSupportedPlacements(List<CommEnginePlacement> supportedPlacements) {
        this.supportedPlacements = supportedPlacements;
    }

    public void unsetSupportedPlacements() {
        this.supportedPlacements = null;
    }

    public boolean isSetSupportedPlacements() {
        return this.supportedPlacements != null;
    }

    public void setSupportedPlacementsIsSet(boolean value) {
        if (!value) {
            this.supportedPlacements = null;
        }
    }

    public int getEventsSize() {
        return this.events == null ? 0 : this.events.size();
    }

    public Iterator<Event> getEventsIterator() {
        return this.events == null ? null : this.events.iterator();
    }

    public List<Event> getEvents() {
        return this.events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public void unsetEvents() {
        this.events = null;
    }

    public boolean isSetEvents() {
        return this.events != null;
    }

    public void setEventsIsSet(boolean value) {
        if (!value) {
            this.events = null;
        }
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void unsetLocale() {
        this.locale = null;
    }

    public boolean isSetLocale() {
        return this.locale != null;
    }

    public void setLocaleIsSet(boolean value) {
        if (!value) {
            this.locale = null;
        }
    }

    public int getCommEngineJsVersion() {
        return this.commEngineJsVersion;
    }

    public void setCommEngineJsVersion(int commEngineJsVersion) {
        this.commEngineJsVersion = commEngineJsVersion;
        setCommEngineJsVersionIsSet(true);
    }

    /**
     * Clears only the flag and leaves the stored number in place; getCommEngineJsVersion still
     * returns it, but write, equals and toString ignore it.
     */
    public void unsetCommEngineJsVersion() {
        this.__isset_vector[0] = false;
    }

    /**
     * Reads slot 0 of the flag array, the slot __COMMENGINEJSVERSION_ISSET_ID names.
     */
    public boolean isSetCommEngineJsVersion() {
        return this.__isset_vector[0];
    }

    public void setCommEngineJsVersionIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getNativeClientVersion() {
        return this.nativeClientVersion;
    }

    /**
     * Setting a value always marks it present, even 0, so setNativeClientVersion(0) is written
     * while a fresh object's 0 is not.
     */
    public void setNativeClientVersion(int nativeClientVersion) {
        this.nativeClientVersion = nativeClientVersion;
        setNativeClientVersionIsSet(true);
    }

    public void unsetNativeClientVersion() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetNativeClientVersion() {
        return this.__isset_vector[1];
    }

    public void setNativeClientVersionIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public CommEngineClientType getClientType() {
        return this.clientType;
    }

    public void setClientType(CommEngineClientType clientType) {
        this.clientType = clientType;
    }

    public void unsetClientType() {
        this.clientType = null;
    }

    public boolean isSetClientType() {
        return this.clientType != null;
    }

    public void setClientTypeIsSet(boolean value) {
        if (!value) {
            this.clientType = null;
        }
    }

    public String getUiLanguage() {
        return this.uiLanguage;
    }

    public void setUiLanguage(String uiLanguage) {
        this.uiLanguage = uiLanguage;
    }

    public void unsetUiLanguage() {
        this.uiLanguage = null;
    }

    public boolean isSetUiLanguage() {
        return this.uiLanguage != null;
    }

    public void setUiLanguageIsSet(boolean value) {
        if (!value) {
            this.uiLanguage = null;
        }
    }

    /**
     * Null unsets the field; otherwise the value is cast to the field's Java type, so a wrong type
     * such as a String for COMM_ENGINE_JS_VERSION throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case GUID:
                if (value == null) {
                    unsetGuid();
                    return;
                } else {
                    setGuid((String) value);
                    return;
                }
            case KNOWN_MESSAGES:
                if (value == null) {
                    unsetKnownMessages();
                    return;
                } else {
                    // The raw List cast does not check element types, so a list of the wrong
                    // elements is stored and fails only when the elements are used.
                    setKnownMessages((List) value);
                    return;
                }
            case SUPPORTED_PLACEMENTS:
                if (value == null) {
                    unsetSupportedPlacements();
                    return;
                } else {
                    setSupportedPlacements((List) value);
                    return;
                }
            case EVENTS:
                if (value == null) {
                    unsetEvents();
                    return;
                } else {
                    setEvents((List) value);
                    return;
                }
            case LOCALE:
                if (value == null) {
                    unsetLocale();
                    return;
                } else {
                    setLocale((String) value);
                    return;
                }
            case COMM_ENGINE_JS_VERSION:
                if (value == null) {
                    unsetCommEngineJsVersion();
                    return;
                } else {
                    // Unboxing through Integer means an int field accepts only an Integer, and the
                    // setter then raises its presence flag.
                    setCommEngineJsVersion(((Integer) value).intValue());
                    return;
                }
            case NATIVE_CLIENT_VERSION:
                if (value == null) {
                    unsetNativeClientVersion();
                    return;
                } else {
                    setNativeClientVersion(((Integer) value).intValue());
                    return;
                }
            case CLIENT_TYPE:
                if (value == null) {
                    unsetClientType();
                    return;
                } else {
                    setClientType((CommEngineClientType) value);
                    return;
                }
            case UI_LANGUAGE:
                if (value == null) {
                    unsetUiLanguage();
                    return;
                } else {
                    setUiLanguage((String) value);
                    return;
                }
            // Every _Fields constant has a case above, so this branch is reached by none of them.
            default:
                return;
        }
    }

    /**
     * Returns the stored value whether or not it is set, so an unset int field comes back as
     * Integer 0; a null field makes the switch throw NullPointerException.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case GUID:
                return getGuid();
            case KNOWN_MESSAGES:
                return getKnownMessages();
            case SUPPORTED_PLACEMENTS:
                return getSupportedPlacements();
            case EVENTS:
                return getEvents();
            case LOCALE:
                return getLocale();
            case COMM_ENGINE_JS_VERSION:
                // Int fields are boxed so the generic accessor can return Object.
                return new Integer(getCommEngineJsVersion());
            case NATIVE_CLIENT_VERSION:
                return new Integer(getNativeClientVersion());
            case CLIENT_TYPE:
                return getClientType();
            case UI_LANGUAGE:
                return getUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Null is rejected with IllegalArgumentException before the switch, which would otherwise
     * throw NullPointerException on it.
     */
    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case GUID:
                    return isSetGuid();
                case KNOWN_MESSAGES:
                    return isSetKnownMessages();
                case SUPPORTED_PLACEMENTS:
                    return isSetSupportedPlacements();
                case EVENTS:
                    return isSetEvents();
                case LOCALE:
                    return isSetLocale();
                case COMM_ENGINE_JS_VERSION:
                    return isSetCommEngineJsVersion();
                case NATIVE_CLIENT_VERSION:
                    return isSetNativeClientVersion();
                case CLIENT_TYPE:
                    return isSetClientType();
                case UI_LANGUAGE:
                    return isSetUiLanguage();
            }
            // Reached only by a constant with no case above; all nine constants have one.
            throw new IllegalStateException();
        }
        throw new IllegalArgumentException();
    }

    /**
     * Unknown ids give null here, as in _Fields.findByThriftId.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }
}
