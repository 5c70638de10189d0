/*
 * Holds the values a client sends to start a communication-engine session and converts them to and
 * from a Thrift protocol stream. Each reference field counts as present when it is non-null, while
 * the int version number keeps its presence in a separate boolean flag. read fills fields by
 * numeric id from the stream, and write emits only the present fields in id order 1 to 7. equals,
 * compareTo and toString walk the same seven fields in that order. A static block builds the field
 * metadata and registers it with the Thrift runtime when the class loads.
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

public class InitializeRequest implements TReflectionBase<InitializeRequest, InitializeRequest._Fields>, Cloneable, Comparable<InitializeRequest> {
    /**
     * Per-field metadata keyed by _Fields, built once in the static block at the bottom of the
     * class and made read-only there.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    /**
     * Slot in __isset_vector that holds the presence of nativeClientVersion; the accessors below
     * index the array with the literal 0, so the two must stay in step.
     */
    public static final int __NATIVECLIENTVERSION_ISSET_ID = 0;
    /**
     * Wire descriptors pairing each field's name, Thrift type and numeric id; write uses them as
     * headers and read matches incoming ids against the same numbers.
     */
    public static final TField CLIENT_TYPE_FIELD_DESC = new TField("clientType", TType.I32, (short) 1);
    public static final TField DEBUG_PARAMS_FIELD_DESC = new TField("debugParams", TType.STRUCT, (short) 6);
    public static final TField LOCALE_FIELD_DESC = new TField("locale", TType.STRING, (short) 4);
    public static final TField NATIVE_CLIENT_VERSION_FIELD_DESC = new TField("nativeClientVersion", TType.I32, (short) 5);
    public static final TField SAVED_STATE_FIELD_DESC = new TField("savedState", TType.STRING, (short) 3);
    public static final TField SUPPORTED_PLACEMENTS_FIELD_DESC = new TField("supportedPlacements", TType.LIST, (short) 2);
    public static final TStruct STRUCT_DESC = new TStruct("InitializeRequest");
    public static final TField UI_LANGUAGE_FIELD_DESC = new TField("uiLanguage", TType.STRING, (short) 7);
    private CommEngineClientType clientType;
    private DebugParams debugParams;
    /**
     * One presence flag per primitive field; only nativeClientVersion needs one, because an int
     * cannot be null to signal absence.
     */
    private boolean[] __isset_vector = new boolean[1];
    private String locale;
    private int nativeClientVersion;
    private byte[] savedState;
    private List<CommEnginePlacement> supportedPlacements;
    private String uiLanguage;

    /**
     * Maps each field to its Thrift id and name so generic code can address fields without
     * reflection.
     */
    public enum _Fields implements TFieldIdEnum {
        CLIENT_TYPE((short) 1, "clientType"),
        SUPPORTED_PLACEMENTS((short) 2, "supportedPlacements"),
        SAVED_STATE((short) 3, "savedState"),
        LOCALE((short) 4, "locale"),
        NATIVE_CLIENT_VERSION((short) 5, "nativeClientVersion"),
        DEBUG_PARAMS((short) 6, "debugParams"),
        UI_LANGUAGE((short) 7, "uiLanguage");
        
        public static final Map<String, _Fields> byName;
        private final String _fieldName;
        private final short _thriftId;

        /**
         * Returns null for an unknown id instead of throwing, so callers such as fieldForId must
         * handle null.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CLIENT_TYPE;
                case 2:
                    return SUPPORTED_PLACEMENTS;
                case 3:
                    return SAVED_STATE;
                case 4:
                    return LOCALE;
                case 5:
                    return NATIVE_CLIENT_VERSION;
                case 6:
                    return DEBUG_PARAMS;
                case 7:
                    return UI_LANGUAGE;
                default:
                    return null;
            }
        }

        /**
         * Same lookup as findByThriftId, but an unknown id such as 9 becomes an
         * IllegalArgumentException naming that id.
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields field = findByThriftId(fieldId);
            if (field == null) {
                throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            }
            return field;
        }

        /**
         * Looks up a field by the exact wire name, such as "uiLanguage"; an unknown or differently
         * cased name returns null.
         */
        public static _Fields findByName(String name) {
            return byName.get(name);
        }

        private _Fields(short thriftId, String fieldName) {
            this._thriftId = thriftId;
            this._fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this._thriftId;
        }

        public String getFieldName() {
            return this._fieldName;
        }

        static {
            // Fills the name index once when the enum class loads, so findByName works from the
            // first call.
            byName = new HashMap<>();
            Iterator<_Fields> iterator = EnumSet.allOf(_Fields.class).iterator();
            while (iterator.hasNext()) {
                _Fields field = iterator.next();
                byName.put(field.getFieldName(), field);
            }
        }
    }

    public InitializeRequest() {
    }

    /**
     * Copy constructor; the presence flags are copied first so nativeClientVersion keeps its set
     * or unset state along with its raw value.
     */
    public InitializeRequest(InitializeRequest other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        if (other.isSetClientType()) {
            this.clientType = other.clientType;
        }
        if (other.isSetSupportedPlacements()) {
            // Builds a new list so adding to or removing from the copy's list leaves the
            // original's list untouched, although the element objects are shared.
            List<CommEnginePlacement> __this__supportedPlacements = new ArrayList<>();
            for (CommEnginePlacement other_element : other.supportedPlacements) {
                __this__supportedPlacements.add(other_element);
            }
            this.supportedPlacements = __this__supportedPlacements;
        }
        if (other.isSetSavedState()) {
            // Copies the bytes into a fresh array so writing into one object's savedState does not
            // change the other's.
            this.savedState = new byte[other.savedState.length];
            System.arraycopy(other.savedState, 0, this.savedState, 0, other.savedState.length);
        }
        if (other.isSetLocale()) {
            this.locale = other.locale;
        }
        // Copied unconditionally; whether it counts as present comes from the flag copied above.
        this.nativeClientVersion = other.nativeClientVersion;
        if (other.isSetDebugParams()) {
            // Uses the DebugParams copy constructor rather than sharing the reference.
            this.debugParams = new DebugParams(other.debugParams);
        }
        if (other.isSetUiLanguage()) {
            this.uiLanguage = other.uiLanguage;
        }
    }

    public InitializeRequest deepCopy() {
        return new InitializeRequest(this);
    }

    /**
     * Returns every field to the absent state; the version flag and its value are both reset, so a
     * later getNativeClientVersion reads 0.
     */
    public void clear() {
        this.clientType = null;
        this.supportedPlacements = null;
        this.savedState = null;
        this.locale = null;
        setNativeClientVersionIsSet(false);
        this.nativeClientVersion = 0;
        this.debugParams = null;
        this.uiLanguage = null;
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

    /**
     * Passing true does nothing, since presence of this field follows only from a non-null value
     * assigned through the setter.
     */
    public void setClientTypeIsSet(boolean value) {
        if (!value) {
            this.clientType = null;
        }
    }

    /**
     * Reports 0 both for an absent list and for an empty one, so use isSetSupportedPlacements to
     * tell those apart.
     */
    public int getSupportedPlacementsSize() {
        return this.supportedPlacements == null ? 0 : this.supportedPlacements.size();
    }

    /**
     * Returns null, not an empty iterator, when the list is absent.
     */
    public Iterator<CommEnginePlacement> getSupportedPlacementsIterator() {
        return this.supportedPlacements == null ? null : this.supportedPlacements.iterator();
    }

    /**
     * Creates the list on first use, so adding one element also makes the field present.
     */
    public void addToSupportedPlacements(CommEnginePlacement elem) {
        if (this.supportedPlacements == null) {
            this.supportedPlacements = new ArrayList<>();
        }
        this.supportedPlacements.add(elem);
    }

    /**
     * Returns the live list, so changes made through it show up in this object and in what write
     * sends.
     */
    public List<CommEnginePlacement> getSupportedPlacements() {
        return this.supportedPlacements;
    }

    /**
     * Stores the given reference as is; a null argument makes the field absent.
     */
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

    /**
     * Returns the stored array itself, so edits to it change this object's state.
     */
    public byte[] getSavedState() {
        return this.savedState;
    }

    public void setSavedState(byte[] savedState) {
        this.savedState = savedState;
    }

    public void unsetSavedState() {
        this.savedState = null;
    }

    public boolean isSetSavedState() {
        return this.savedState != null;
    }

    public void setSavedStateIsSet(boolean value) {
        if (!value) {
            this.savedState = null;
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

    public int getNativeClientVersion() {
        return this.nativeClientVersion;
    }

    /**
     * Setting the value also raises the presence flag; assigning the field directly would leave it
     * counted as absent.
     */
    public void setNativeClientVersion(int nativeClientVersion) {
        this.nativeClientVersion = nativeClientVersion;
        setNativeClientVersionIsSet(true);
    }

    /**
     * Clears only the flag; the old number stays in the field and getNativeClientVersion still
     * returns it.
     */
    public void unsetNativeClientVersion() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetNativeClientVersion() {
        return this.__isset_vector[0];
    }

    public void setNativeClientVersionIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public DebugParams getDebugParams() {
        return this.debugParams;
    }

    public void setDebugParams(DebugParams debugParams) {
        this.debugParams = debugParams;
    }

    public void unsetDebugParams() {
        this.debugParams = null;
    }

    public boolean isSetDebugParams() {
        return this.debugParams != null;
    }

    public void setDebugParamsIsSet(boolean value) {
        if (!value) {
            this.debugParams = null;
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

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Generic getter by field enum; the int field is boxed even when its flag is clear, so an
     * unset version reads as 0 or as its last value.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case CLIENT_TYPE:
                return getClientType();
            case SUPPORTED_PLACEMENTS:
                return getSupportedPlacements();
            case SAVED_STATE:
                return getSavedState();
            case LOCALE:
                return getLocale();
            case NATIVE_CLIENT_VERSION:
                return new Integer(getNativeClientVersion());
            case DEBUG_PARAMS:
                return getDebugParams();
            case UI_LANGUAGE:
                return getUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Generic setter: a null value unsets the field, and any other value is cast to the field's
     * type, so a value of the wrong type throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case CLIENT_TYPE:
                if (value == null) {
                    unsetClientType();
                    return;
                } else {
                    setClientType((CommEngineClientType) value);
                    return;
                }
            case SUPPORTED_PLACEMENTS:
                if (value == null) {
                    unsetSupportedPlacements();
                    return;
                } else {
                    // Raw cast; the element type is not checked here, so a list of other objects
                    // only fails later, when write calls getValue on an element.
                    setSupportedPlacements((List) value);
                    return;
                }
            case SAVED_STATE:
                if (value == null) {
                    unsetSavedState();
                    return;
                } else {
                    setSavedState((byte[]) value);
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
            case NATIVE_CLIENT_VERSION:
                if (value == null) {
                    unsetNativeClientVersion();
                    return;
                } else {
                    // Goes through the setter so the presence flag is raised with the value.
                    setNativeClientVersion(((Integer) value).intValue());
                    return;
                }
            case DEBUG_PARAMS:
                if (value == null) {
                    unsetDebugParams();
                    return;
                } else {
                    setDebugParams((DebugParams) value);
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
            default:
                return;
        }
    }

    /**
     * A null field argument is rejected with IllegalArgumentException before the switch.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        }
        switch (field) {
            case CLIENT_TYPE:
                return isSetClientType();
            case SUPPORTED_PLACEMENTS:
                return isSetSupportedPlacements();
            case SAVED_STATE:
                return isSetSavedState();
            case LOCALE:
                return isSetLocale();
            case NATIVE_CLIENT_VERSION:
                return isSetNativeClientVersion();
            case DEBUG_PARAMS:
                return isSetDebugParams();
            case UI_LANGUAGE:
                return isSetUiLanguage();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Compares field by field, treating a field absent on both sides as equal and a field present
     * on only one side as unequal; for example, two requests that differ only in that one has no
     * locale are not equal.
     */
    public boolean equals(Object object) {
        // The instanceof test runs first, so a null argument returns false.
        if (!(object instanceof InitializeRequest)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        InitializeRequest that = (InitializeRequest) object;
        boolean this_present_clientType = isSetClientType();
        boolean that_present_clientType = that.isSetClientType();
        if ((this_present_clientType || that_present_clientType) && (!this_present_clientType || !that_present_clientType || !this.clientType.equals(that.clientType))) {
            return false;
        }
        boolean this_present_supportedPlacements = isSetSupportedPlacements();
        boolean that_present_supportedPlacements = that.isSetSupportedPlacements();
        if ((this_present_supportedPlacements || that_present_supportedPlacements) && (!this_present_supportedPlacements || !that_present_supportedPlacements || !this.supportedPlacements.equals(that.supportedPlacements))) {
            return false;
        }
        boolean this_present_savedState = isSetSavedState();
        boolean that_present_savedState = that.isSetSavedState();
        // savedState is compared by byte content through the helper, so two separate arrays
        // holding the same bytes count as equal.
        if ((this_present_savedState || that_present_savedState) && (!this_present_savedState || !that_present_savedState || TBaseHelper.compareTo(this.savedState, that.savedState) != 0)) {
            return false;
        }
        boolean this_present_locale = isSetLocale();
        boolean that_present_locale = that.isSetLocale();
        if ((this_present_locale || that_present_locale) && (!this_present_locale || !that_present_locale || !this.locale.equals(that.locale))) {
            return false;
        }
        boolean this_present_nativeClientVersion = isSetNativeClientVersion();
        boolean that_present_nativeClientVersion = that.isSetNativeClientVersion();
        // Values are compared only when both flags are set, so two unset versions with different
        // stale numbers still count as equal.
        if ((this_present_nativeClientVersion || that_present_nativeClientVersion) && (!this_present_nativeClientVersion || !that_present_nativeClientVersion || this.nativeClientVersion != that.nativeClientVersion)) {
            return false;
        }
        boolean this_present_debugParams = isSetDebugParams();
        boolean that_present_debugParams = that.isSetDebugParams();
        if ((this_present_debugParams || that_present_debugParams) && (!this_present_debugParams || !that_present_debugParams || !this.debugParams.equals(that.debugParams))) {
            return false;
        }
        boolean this_present_uiLanguage = isSetUiLanguage();
        boolean that_present_uiLanguage = that.isSetUiLanguage();
        if (!(!this_present_uiLanguage && !that_present_uiLanguage) && (!this_present_uiLanguage || !that_present_uiLanguage || !this.uiLanguage.equals(that.uiLanguage))) {
            return false;
        }
        return true;
    }

    /**
     * Returns the same constant for every instance, so any hash-based collection puts all requests
     * in one bucket.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Orders by field id; for each field, absent sorts before present because false compares below
     * true, and only when both are present are the values compared. For example, if this request
     * lacks clientType and the other has one, the result is -1 before any later field is looked
     * at. The argument must not be null.
     */
    public int compareTo(InitializeRequest other) {
        // Only a subclass can reach this branch, and then the class names alone decide the order.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        int lastComparison = Boolean.valueOf(isSetClientType()).compareTo(Boolean.valueOf(other.isSetClientType()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetClientType()) {
            lastComparison = TBaseHelper.compareTo(this.clientType, other.clientType);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSupportedPlacements()).compareTo(Boolean.valueOf(other.isSetSupportedPlacements()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSupportedPlacements()) {
            lastComparison = TBaseHelper.compareTo(this.supportedPlacements, other.supportedPlacements);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSavedState()).compareTo(Boolean.valueOf(other.isSetSavedState()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSavedState()) {
            lastComparison = TBaseHelper.compareTo(this.savedState, other.savedState);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLocale()).compareTo(Boolean.valueOf(other.isSetLocale()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLocale()) {
            lastComparison = TBaseHelper.compareTo(this.locale, other.locale);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetNativeClientVersion()).compareTo(Boolean.valueOf(other.isSetNativeClientVersion()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetNativeClientVersion()) {
            // The version is compared only when both flags are set, matching equals.
            lastComparison = TBaseHelper.compareTo(this.nativeClientVersion, other.nativeClientVersion);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDebugParams()).compareTo(Boolean.valueOf(other.isSetDebugParams()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDebugParams()) {
            lastComparison = TBaseHelper.compareTo(this.debugParams, other.debugParams);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetUiLanguage()).compareTo(Boolean.valueOf(other.isSetUiLanguage()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetUiLanguage()) {
            lastComparison = TBaseHelper.compareTo(this.uiLanguage, other.uiLanguage);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Reads fields in whatever order the stream sends them until a STOP marker. Fields absent from
     * the stream keep their current values, because nothing is cleared first.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            // Each known id is accepted only with its expected wire type; a field whose type does
            // not match is skipped, so the member keeps its previous value instead of failing the
            // whole read.
            switch (schemeField.id) {
                case (short) 1:
                    if (schemeField.type == TType.I32) {
                        this.clientType = CommEngineClientType.findByValue(iprot.readI32());
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                case (short) 2:
                    if (schemeField.type == TType.LIST) {
                        TList placementList = iprot.readListBegin();
                        // Sizes the new list from the count in the list header, then reads exactly
                        // that many i32 codes and maps each one to an enum value.
                        this.supportedPlacements = new ArrayList<>(placementList.size);
                        for (int index = 0; index < placementList.size; index++) {
                            this.supportedPlacements.add(CommEnginePlacement.findByValue(iprot.readI32()));
                        }
                        iprot.readListEnd();
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                case (short) 3:
                    if (schemeField.type == TType.STRING) {
                        // savedState travels as a Thrift STRING but is read as raw bytes, with no
                        // character decoding.
                        this.savedState = iprot.readBytes();
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                case (short) 4:
                    if (schemeField.type == TType.STRING) {
                        this.locale = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                case (short) 5:
                    if (schemeField.type == TType.I32) {
                        this.nativeClientVersion = iprot.readI32();
                        // Raising the flag here is what makes a version read from the stream count
                        // as present, and so be written back out.
                        setNativeClientVersionIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                case (short) 6:
                    if (schemeField.type == TType.STRUCT) {
                        // A fresh DebugParams reads its own fields from the same stream up to its
                        // own STOP marker.
                        this.debugParams = new DebugParams();
                        this.debugParams.read(iprot);
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                case (short) 7:
                    if (schemeField.type == TType.STRING) {
                        this.uiLanguage = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
                // Unknown ids are skipped, so data from a peer with extra fields still parses.
                default:
                    TProtocolUtil.skip(iprot, schemeField.type);
                    break;
            }
            // Closes each field, including skipped ones, before the next field header is read.
            iprot.readFieldEnd();
        }
    }

    /**
     * Writes only present fields, in id order 1 to 7, then a STOP marker that tells read where the
     * struct ends.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.clientType != null && isSetClientType()) {
            oprot.writeFieldBegin(CLIENT_TYPE_FIELD_DESC);
            oprot.writeI32(this.clientType.getValue());
            oprot.writeFieldEnd();
        }
        if (this.supportedPlacements != null && isSetSupportedPlacements()) {
            oprot.writeFieldBegin(SUPPORTED_PLACEMENTS_FIELD_DESC);
            // The list header carries the element type and count, and read uses that count to size
            // its loop.
            oprot.writeListBegin(new TList(TType.I32, this.supportedPlacements.size()));
            for (CommEnginePlacement placement : this.supportedPlacements) {
                oprot.writeI32(placement.getValue());
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.savedState != null && isSetSavedState()) {
            oprot.writeFieldBegin(SAVED_STATE_FIELD_DESC);
            oprot.writeBinary(this.savedState);
            oprot.writeFieldEnd();
        }
        if (this.locale != null && isSetLocale()) {
            oprot.writeFieldBegin(LOCALE_FIELD_DESC);
            oprot.writeString(this.locale);
            oprot.writeFieldEnd();
        }
        // No null check here because the int has no null state; only the flag decides whether it
        // is sent.
        if (isSetNativeClientVersion()) {
            oprot.writeFieldBegin(NATIVE_CLIENT_VERSION_FIELD_DESC);
            oprot.writeI32(this.nativeClientVersion);
            oprot.writeFieldEnd();
        }
        if (this.debugParams != null && isSetDebugParams()) {
            oprot.writeFieldBegin(DEBUG_PARAMS_FIELD_DESC);
            this.debugParams.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.uiLanguage != null && isSetUiLanguage()) {
            oprot.writeFieldBegin(UI_LANGUAGE_FIELD_DESC);
            oprot.writeString(this.uiLanguage);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Builds a readable form listing only present fields, joined by ", ", such as
     * "InitializeRequest(locale:en, nativeClientVersion:3)"; first tracks whether a separator is
     * needed.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("InitializeRequest(");
        boolean first = true;
        if (isSetClientType()) {
            sb.append("clientType:");
            if (this.clientType == null) {
                sb.append("null");
            } else {
                sb.append(this.clientType);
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
        if (isSetSavedState()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("savedState:");
            if (this.savedState == null) {
                sb.append("null");
            } else {
                // Bytes are formatted by the helper rather than by the array's own toString, which
                // prints only a type and identity code.
                TBaseHelper.toString(this.savedState, sb);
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
        if (isSetNativeClientVersion()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("nativeClientVersion:");
            sb.append(this.nativeClientVersion);
            first = false;
        }
        if (isSetDebugParams()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("debugParams:");
            if (this.debugParams == null) {
                sb.append("null");
            } else {
                sb.append(this.debugParams);
            }
            first = false;
        }
        // uiLanguage comes last, so first is not updated after it.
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

    static {
        // The EnumMap keeps entries in field-id order; requirement code 2 is the value Thrift uses
        // for optional fields.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.CLIENT_TYPE, new FieldMetaData("clientType", (byte) 2, new EnumMetaData(TType.ENUM, CommEngineClientType.class)));
        // Records supportedPlacements as a list whose elements are CommEnginePlacement enum
        // values.
        tmpMap.put(_Fields.SUPPORTED_PLACEMENTS, new FieldMetaData("supportedPlacements", (byte) 2, new ListMetaData(TType.LIST, new EnumMetaData(TType.ENUM, CommEnginePlacement.class))));
        tmpMap.put(_Fields.SAVED_STATE, new FieldMetaData("savedState", (byte) 2, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.LOCALE, new FieldMetaData("locale", (byte) 2, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.NATIVE_CLIENT_VERSION, new FieldMetaData("nativeClientVersion", (byte) 2, new FieldValueMetaData(TType.I32)));
        tmpMap.put(_Fields.DEBUG_PARAMS, new FieldMetaData("debugParams", (byte) 2, new StructMetaData(TType.STRUCT, DebugParams.class)));
        tmpMap.put(_Fields.UI_LANGUAGE, new FieldMetaData("uiLanguage", (byte) 2, new FieldValueMetaData(TType.STRING)));
        // Wraps the map so callers cannot change it, then registers it under this class for the
        // Thrift runtime's lookups.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(InitializeRequest.class, metaDataMap);
    }
}
