/*
 * Holds seven optional debug settings as a Thrift struct that can be read from and written to a
 * TProtocol: six boolean flags and one 64-bit millisecond count. Each value sits in a primitive
 * field paired with a slot in __isset_vector. The setters, read, write, equals, compareTo and
 * toString all consult that slot to decide whether the value counts as present. The nested _Fields
 * enum maps Thrift field ids and names to fields, and the static metadata map registers the same
 * seven entries with the Thrift runtime. read fills in values and marks them set as they arrive,
 * while write emits only the set ones, so an unset field round-trips as absent rather than as
 * false or zero.
 */
package com.evernote.edam.communicationengine.typesv2;

import com.evernote.thrift.TBaseHelper;
import com.evernote.thrift.TException;
import com.evernote.thrift.TFieldIdEnum;
import com.evernote.thrift.TReflectionBase;
import com.evernote.thrift.meta_data.FieldMetaData;
import com.evernote.thrift.meta_data.FieldValueMetaData;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Equality and ordering come only from the presence flags and values of the seven fields. Every
 * member is primitive apart from the per-instance flag array, so instances share no mutable state.
 */
public class DebugParams implements TReflectionBase<DebugParams, DebugParams._Fields>, Cloneable, Comparable<DebugParams> {
    /**
     * Index constants into __isset_vector; each equals the field's Thrift id minus one, so
     * cooldownPeriodMillis with id 6 uses slot 5. The per-field accessors below use the same
     * literal indices rather than these constants, so renumbering one without the other would
     * desynchronize them.
     */
    public static final int __ALWAYSPROCESSSERVERRESPONSE_ISSET_ID = 6;
    public static final int __APILOGGING_ISSET_ID = 0;
    public static final int __COOLDOWNPERIODMILLIS_ISSET_ID = 5;
    public static final int __DATALOGGING_ISSET_ID = 1;
    public static final int __FREQUENTSYNCS_ISSET_ID = 4;
    public static final int __STATELOGGING_ISSET_ID = 2;
    public static final int __SYNCLOGGING_ISSET_ID = 3;
    /**
     * Wire descriptors used by write, giving name, Thrift type and field id. Each id and type must
     * agree with the matching case in read and with _Fields, or a written value would be skipped
     * when read back.
     */
    public static final TField ALWAYS_PROCESS_SERVER_RESPONSE_FIELD_DESC = new TField("alwaysProcessServerResponse", TType.BOOL, (short) 7);
    public static final TField API_LOGGING_FIELD_DESC = new TField("apiLogging", TType.BOOL, (short) 1);
    public static final TField COOLDOWN_PERIOD_MILLIS_FIELD_DESC = new TField("cooldownPeriodMillis", TType.I64, (short) 6);
    public static final TField DATA_LOGGING_FIELD_DESC = new TField("dataLogging", TType.BOOL, (short) 2);
    public static final TField FREQUENT_SYNCS_FIELD_DESC = new TField("frequentSyncs", TType.BOOL, (short) 5);
    /**
     * Filled once in the static block below and wrapped as unmodifiable, so it never changes after
     * class initialization.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    public static final TField STATE_LOGGING_FIELD_DESC = new TField("stateLogging", TType.BOOL, (short) 3);
    public static final TStruct STRUCT_DESC = new TStruct("DebugParams");
    public static final TField SYNC_LOGGING_FIELD_DESC = new TField("syncLogging", TType.BOOL, (short) 4);
    /**
     * The values keep Java defaults (false, 0) until set. Whether each counts as present depends
     * only on its __isset_vector slot, never on the value itself.
     */
    private boolean alwaysProcessServerResponse;
    private boolean apiLogging;
    private long cooldownPeriodMillis;
    private boolean dataLogging;
    private boolean frequentSyncs;
    private boolean stateLogging;
    private boolean syncLogging;
    /**
     * One presence flag per field, indexed 0 through 6; the unset methods clear only these flags
     * and leave the stored values in place.
     */
    private boolean[] __isset_vector = new boolean[7];

    /**
     * Binds each Thrift field id to its declared name. findByThriftId and findByName are the two
     * lookup paths, used by fieldForId and by callers resolving names.
     */
    public enum _Fields implements TFieldIdEnum {
        API_LOGGING((short) 1, "apiLogging"),
        DATA_LOGGING((short) 2, "dataLogging"),
        STATE_LOGGING((short) 3, "stateLogging"),
        SYNC_LOGGING((short) 4, "syncLogging"),
        FREQUENT_SYNCS((short) 5, "frequentSyncs"),
        COOLDOWN_PERIOD_MILLIS((short) 6, "cooldownPeriodMillis"),
        ALWAYS_PROCESS_SERVER_RESPONSE((short) 7, "alwaysProcessServerResponse");
        
        /**
         * Populated once by the static block from every constant, keyed by the names passed to the
         * constructor.
         */
        public static final Map<String, _Fields> byName = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            Iterator<_Fields> it = EnumSet.allOf(_Fields.class).iterator();
            while (it.hasNext()) {
                _Fields field = it.next();
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * Maps wire ids 1 through 7 to constants; any other id, including 0 or negatives, returns
         * null. read does not call this and switches on ids itself, so both must list the same
         * numbers.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return API_LOGGING;
                case 2:
                    return DATA_LOGGING;
                case 3:
                    return STATE_LOGGING;
                case 4:
                    return SYNC_LOGGING;
                case 5:
                    return FREQUENT_SYNCS;
                case 6:
                    return COOLDOWN_PERIOD_MILLIS;
                case 7:
                    return ALWAYS_PROCESS_SERVER_RESPONSE;
                default:
                    return null;
            }
        }

        /**
         * Same lookup but fails loudly: id 8 throws IllegalArgumentException with the message
         * "Field 8 doesn't exist!".
         */
        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

        /**
         * Exact, case-sensitive match against the declared names, so "syncLogging" finds
         * SYNC_LOGGING but "SyncLogging" returns null.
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
    }

    static {
        // EnumMap iterates in declaration order, so the metadata lists fields by ascending id.
        // Requirement type 2 on every entry is the value Thrift uses for optional fields, which
        // matches read never rejecting input that lacks a field.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.API_LOGGING, new FieldMetaData("apiLogging", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.DATA_LOGGING, new FieldMetaData("dataLogging", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.STATE_LOGGING, new FieldMetaData("stateLogging", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.SYNC_LOGGING, new FieldMetaData("syncLogging", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.FREQUENT_SYNCS, new FieldMetaData("frequentSyncs", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(_Fields.COOLDOWN_PERIOD_MILLIS, new FieldMetaData("cooldownPeriodMillis", (byte) 2, new FieldValueMetaData(TType.I64)));
        tmpMap.put(_Fields.ALWAYS_PROCESS_SERVER_RESPONSE, new FieldMetaData("alwaysProcessServerResponse", (byte) 2, new FieldValueMetaData(TType.BOOL)));
        // The map is made unmodifiable before it is registered, so the view the Thrift runtime
        // looks up by class cannot be altered afterwards.
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(DebugParams.class, metaDataMap);
    }

    /**
     * Starts with every presence flag false, so write emits only a STOP marker and toString gives
     * "DebugParams()".
     */
    public DebugParams() {
    }

    /**
     * Copies the seven presence flags and all seven values; since every member is primitive, the
     * copy shares no mutable state with other. A null other throws NullPointerException at the
     * arraycopy.
     */
    public DebugParams(DebugParams other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.apiLogging = other.apiLogging;
        this.dataLogging = other.dataLogging;
        this.stateLogging = other.stateLogging;
        this.syncLogging = other.syncLogging;
        this.frequentSyncs = other.frequentSyncs;
        this.cooldownPeriodMillis = other.cooldownPeriodMillis;
        this.alwaysProcessServerResponse = other.alwaysProcessServerResponse;
    }

    /**
     * Returns an independent instance through the copy constructor; later changes to either one do
     * not affect the other.
     */
    public DebugParams deepCopy() {
        return new DebugParams(this);
    }

    /**
     * Unlike the unset methods, this resets both each presence flag and its stored value, leaving
     * the same state as a newly constructed instance.
     */
    public void clear() {
        setApiLoggingIsSet(false);
        this.apiLogging = false;
        setDataLoggingIsSet(false);
        this.dataLogging = false;
        setStateLoggingIsSet(false);
        this.stateLogging = false;
        setSyncLoggingIsSet(false);
        this.syncLogging = false;
        setFrequentSyncsIsSet(false);
        this.frequentSyncs = false;
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0;
        setAlwaysProcessServerResponseIsSet(false);
        this.alwaysProcessServerResponse = false;
    }

    /**
     * Returns the stored value even when the field is unset, so false here can mean an explicit
     * false or absence; use isSetApiLogging to tell them apart.
     */
    public boolean isApiLogging() {
        return this.apiLogging;
    }

    /**
     * Both storing the value and marking it set are needed for write to emit it. Assigning the
     * field without the flag would leave it out of serialization, equals, compareTo and toString.
     */
    public void setApiLogging(boolean apiLogging) {
        this.apiLogging = apiLogging;
        setApiLoggingIsSet(true);
    }

    /**
     * Clears only the presence flag. isApiLogging keeps returning the last value, but write,
     * equals, compareTo and toString now treat the field as absent.
     */
    public void unsetApiLogging() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetApiLogging() {
        return this.__isset_vector[0];
    }

    /**
     * Toggles presence without touching the value, so setting true on a never-assigned field makes
     * the default false count as present.
     */
    public void setApiLoggingIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * Same contract as the apiLogging accessors, using slot 1 of __isset_vector.
     */
    public boolean isDataLogging() {
        return this.dataLogging;
    }

    public void setDataLogging(boolean dataLogging) {
        this.dataLogging = dataLogging;
        setDataLoggingIsSet(true);
    }

    public void unsetDataLogging() {
        this.__isset_vector[1] = false;
    }

    public boolean isSetDataLogging() {
        return this.__isset_vector[1];
    }

    public void setDataLoggingIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    /**
     * Same contract as the apiLogging accessors, using slot 2.
     */
    public boolean isStateLogging() {
        return this.stateLogging;
    }

    public void setStateLogging(boolean stateLogging) {
        this.stateLogging = stateLogging;
        setStateLoggingIsSet(true);
    }

    public void unsetStateLogging() {
        this.__isset_vector[2] = false;
    }

    public boolean isSetStateLogging() {
        return this.__isset_vector[2];
    }

    public void setStateLoggingIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    /**
     * Same contract as the apiLogging accessors, using slot 3.
     */
    public boolean isSyncLogging() {
        return this.syncLogging;
    }

    public void setSyncLogging(boolean syncLogging) {
        this.syncLogging = syncLogging;
        setSyncLoggingIsSet(true);
    }

    public void unsetSyncLogging() {
        this.__isset_vector[3] = false;
    }

    public boolean isSetSyncLogging() {
        return this.__isset_vector[3];
    }

    public void setSyncLoggingIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    /**
     * Same contract as the apiLogging accessors, using slot 4.
     */
    public boolean isFrequentSyncs() {
        return this.frequentSyncs;
    }

    public void setFrequentSyncs(boolean frequentSyncs) {
        this.frequentSyncs = frequentSyncs;
        setFrequentSyncsIsSet(true);
    }

    public void unsetFrequentSyncs() {
        this.__isset_vector[4] = false;
    }

    public boolean isSetFrequentSyncs() {
        return this.__isset_vector[4];
    }

    public void setFrequentSyncsIsSet(boolean value) {
        this.__isset_vector[4] = value;
    }

    /**
     * Returns 0 when never set. The setter accepts any long, including negatives, and an explicit
     * 0 differs from an unset value only through slot 5.
     */
    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
        this.cooldownPeriodMillis = cooldownPeriodMillis;
        setCooldownPeriodMillisIsSet(true);
    }

    /**
     * Clears slot 5 only; getCooldownPeriodMillis still reports the previous number.
     */
    public void unsetCooldownPeriodMillis() {
        this.__isset_vector[5] = false;
    }

    public boolean isSetCooldownPeriodMillis() {
        return this.__isset_vector[5];
    }

    public void setCooldownPeriodMillisIsSet(boolean value) {
        this.__isset_vector[5] = value;
    }

    /**
     * Same contract as the apiLogging accessors, using slot 6.
     */
    public boolean isAlwaysProcessServerResponse() {
        return this.alwaysProcessServerResponse;
    }

    public void setAlwaysProcessServerResponse(boolean alwaysProcessServerResponse) {
        this.alwaysProcessServerResponse = alwaysProcessServerResponse;
        setAlwaysProcessServerResponseIsSet(true);
    }

    public void unsetAlwaysProcessServerResponse() {
        this.__isset_vector[6] = false;
    }

    public boolean isSetAlwaysProcessServerResponse() {
        return this.__isset_vector[6];
    }

    public void setAlwaysProcessServerResponseIsSet(boolean value) {
        this.__isset_vector[6] = value;
    }

    /**
     * Generic setter keyed by enum: a null value unsets the field, and any other Object is unboxed
     * by cast. A String passed for a flag therefore throws ClassCastException before anything
     * changes, and a null field throws NullPointerException from the switch.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case API_LOGGING:
                if (value == null) {
                    unsetApiLogging();
                    return;
                } else {
                    setApiLogging(((Boolean) value).booleanValue());
                    return;
                }
            case DATA_LOGGING:
                if (value == null) {
                    unsetDataLogging();
                    return;
                } else {
                    setDataLogging(((Boolean) value).booleanValue());
                    return;
                }
            case STATE_LOGGING:
                if (value == null) {
                    unsetStateLogging();
                    return;
                } else {
                    setStateLogging(((Boolean) value).booleanValue());
                    return;
                }
            case SYNC_LOGGING:
                if (value == null) {
                    unsetSyncLogging();
                    return;
                } else {
                    setSyncLogging(((Boolean) value).booleanValue());
                    return;
                }
            case FREQUENT_SYNCS:
                if (value == null) {
                    unsetFrequentSyncs();
                    return;
                } else {
                    setFrequentSyncs(((Boolean) value).booleanValue());
                    return;
                }
            case COOLDOWN_PERIOD_MILLIS:
                if (value == null) {
                    unsetCooldownPeriodMillis();
                    return;
                } else {
                    // Requires a Long specifically, so an Integer such as 500 fails the cast even
                    // though the number would fit.
                    setCooldownPeriodMillis(((Long) value).longValue());
                    return;
                }
            case ALWAYS_PROCESS_SERVER_RESPONSE:
                if (value == null) {
                    unsetAlwaysProcessServerResponse();
                    return;
                } else {
                    setAlwaysProcessServerResponse(((Boolean) value).booleanValue());
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Boxes the current value regardless of presence, so an unset cooldown yields 0L and an unset
     * flag yields a false Boolean; pair this with isSet to detect absence. A null field throws
     * NullPointerException from the switch.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case API_LOGGING:
                return new Boolean(isApiLogging());
            case DATA_LOGGING:
                return new Boolean(isDataLogging());
            case STATE_LOGGING:
                return new Boolean(isStateLogging());
            case SYNC_LOGGING:
                return new Boolean(isSyncLogging());
            case FREQUENT_SYNCS:
                return new Boolean(isFrequentSyncs());
            case COOLDOWN_PERIOD_MILLIS:
                return new Long(getCooldownPeriodMillis());
            case ALWAYS_PROCESS_SERVER_RESPONSE:
                return new Boolean(isAlwaysProcessServerResponse());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Dispatches to the per-field presence check. A null field is rejected with
     * IllegalArgumentException, checked before the switch so it does not surface as
     * NullPointerException.
     */
    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case API_LOGGING:
                    return isSetApiLogging();
                case DATA_LOGGING:
                    return isSetDataLogging();
                case STATE_LOGGING:
                    return isSetStateLogging();
                case SYNC_LOGGING:
                    return isSetSyncLogging();
                case FREQUENT_SYNCS:
                    return isSetFrequentSyncs();
                case COOLDOWN_PERIOD_MILLIS:
                    return isSetCooldownPeriodMillis();
                case ALWAYS_PROCESS_SERVER_RESPONSE:
                    return isSetAlwaysProcessServerResponse();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Two instances are equal when, field by field, they agree on presence and, where both are
     * present, on value; values of unset fields are ignored. For example, after
     * setApiLogging(true) then unsetApiLogging(), the instance equals a new DebugParams() even
     * though apiLogging still holds true.
     */
    public boolean equals(Object object) {
        if (!(object instanceof DebugParams)) {
            return false;
        }
        if (this == object) {
            return true;
        }
        DebugParams that = (DebugParams) object;
        boolean this_present_apiLogging = isSetApiLogging();
        boolean that_present_apiLogging = that.isSetApiLogging();
        // The check runs only when at least one side has the field; if exactly one does, the
        // instances differ.
        if (this_present_apiLogging || that_present_apiLogging) {
            if (!this_present_apiLogging || !that_present_apiLogging) {
                return false;
            }
            if (!(this.apiLogging == that.apiLogging)) {
                return false;
            }
        }
        boolean this_present_dataLogging = isSetDataLogging();
        boolean that_present_dataLogging = that.isSetDataLogging();
        if (this_present_dataLogging || that_present_dataLogging) {
            if (!this_present_dataLogging || !that_present_dataLogging) {
                return false;
            }
            if (!(this.dataLogging == that.dataLogging)) {
                return false;
            }
        }
        boolean this_present_stateLogging = isSetStateLogging();
        boolean that_present_stateLogging = that.isSetStateLogging();
        if (this_present_stateLogging || that_present_stateLogging) {
            if (!this_present_stateLogging || !that_present_stateLogging) {
                return false;
            }
            if (!(this.stateLogging == that.stateLogging)) {
                return false;
            }
        }
        boolean this_present_syncLogging = isSetSyncLogging();
        boolean that_present_syncLogging = that.isSetSyncLogging();
        if (this_present_syncLogging || that_present_syncLogging) {
            if (!this_present_syncLogging || !that_present_syncLogging) {
                return false;
            }
            if (!(this.syncLogging == that.syncLogging)) {
                return false;
            }
        }
        boolean this_present_frequentSyncs = isSetFrequentSyncs();
        boolean that_present_frequentSyncs = that.isSetFrequentSyncs();
        if (this_present_frequentSyncs || that_present_frequentSyncs) {
            if (!this_present_frequentSyncs || !that_present_frequentSyncs) {
                return false;
            }
            if (!(this.frequentSyncs == that.frequentSyncs)) {
                return false;
            }
        }
        boolean this_present_cooldownPeriodMillis = isSetCooldownPeriodMillis();
        boolean that_present_cooldownPeriodMillis = that.isSetCooldownPeriodMillis();
        if (this_present_cooldownPeriodMillis || that_present_cooldownPeriodMillis) {
            if (!this_present_cooldownPeriodMillis || !that_present_cooldownPeriodMillis) {
                return false;
            }
            if (!(this.cooldownPeriodMillis == that.cooldownPeriodMillis)) {
                return false;
            }
        }
        boolean this_present_alwaysProcessServerResponse = isSetAlwaysProcessServerResponse();
        boolean that_present_alwaysProcessServerResponse = that.isSetAlwaysProcessServerResponse();
        if (this_present_alwaysProcessServerResponse || that_present_alwaysProcessServerResponse) {
            if (!this_present_alwaysProcessServerResponse || !that_present_alwaysProcessServerResponse) {
                return false;
            }
            if (!(this.alwaysProcessServerResponse == that.alwaysProcessServerResponse)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        return 0;
    }

    /**
     * Walks the fields in id order, comparing presence before value; Boolean ordering puts false
     * before true, so an unset field sorts before a set one. For example, a with only apiLogging
     * set against an empty b gives true.compareTo(false) = 1, so a sorts after b. The first
     * nonzero result decides, and values of unset fields never matter, matching equals.
     */
    public int compareTo(DebugParams other) {
        int lastComparison;
        // Differs only when the classes differ; comparing their names keeps mixed types in a
        // stable order instead of comparing fields across types.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }
        lastComparison = Boolean.valueOf(isSetApiLogging()).compareTo(Boolean.valueOf(other.isSetApiLogging()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Presence is equal at this point, so checking this side alone shows both values are
        // meaningful.
        if (isSetApiLogging()) {
            lastComparison = TBaseHelper.compareTo(this.apiLogging, other.apiLogging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetDataLogging()).compareTo(Boolean.valueOf(other.isSetDataLogging()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetDataLogging()) {
            lastComparison = TBaseHelper.compareTo(this.dataLogging, other.dataLogging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetStateLogging()).compareTo(Boolean.valueOf(other.isSetStateLogging()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetStateLogging()) {
            lastComparison = TBaseHelper.compareTo(this.stateLogging, other.stateLogging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetSyncLogging()).compareTo(Boolean.valueOf(other.isSetSyncLogging()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetSyncLogging()) {
            lastComparison = TBaseHelper.compareTo(this.syncLogging, other.syncLogging);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFrequentSyncs()).compareTo(Boolean.valueOf(other.isSetFrequentSyncs()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFrequentSyncs()) {
            lastComparison = TBaseHelper.compareTo(this.frequentSyncs, other.frequentSyncs);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetCooldownPeriodMillis()).compareTo(Boolean.valueOf(other.isSetCooldownPeriodMillis()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetCooldownPeriodMillis()) {
            // Compares the longs numerically, so 100 against 2000 gives a negative result.
            lastComparison = TBaseHelper.compareTo(this.cooldownPeriodMillis, other.cooldownPeriodMillis);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetAlwaysProcessServerResponse()).compareTo(Boolean.valueOf(other.isSetAlwaysProcessServerResponse()));
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetAlwaysProcessServerResponse()) {
            lastComparison = TBaseHelper.compareTo(this.alwaysProcessServerResponse, other.alwaysProcessServerResponse);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Resolves a wire id to its enum constant, returning null for ids outside 1 through 7.
     */
    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Reads fields until the STOP marker, dispatching on id and checking the wire type before
     * consuming a value. A known id with the wrong type, or any unknown id, is skipped, so
     * unrecognised content is passed over instead of failing. Fields missing from the input keep
     * their prior value and flag, so reading into a reused instance merges rather than replaces;
     * call clear first for a fresh result. A repeated id overwrites the earlier value.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // STOP carries no id or payload, so it must be tested before the switch; it ends the
            // struct.
            if (field.type != TType.STOP) {
                switch (field.id) {
                    case (short) 1:
                        // A type mismatch leaves both the value and its presence flag untouched.
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.apiLogging = iprot.readBool();
                            setApiLoggingIsSet(true);
                            break;
                        }
                    case (short) 2:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.dataLogging = iprot.readBool();
                            setDataLoggingIsSet(true);
                            break;
                        }
                    case (short) 3:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.stateLogging = iprot.readBool();
                            setStateLoggingIsSet(true);
                            break;
                        }
                    case (short) 4:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.syncLogging = iprot.readBool();
                            setSyncLoggingIsSet(true);
                            break;
                        }
                    case (short) 5:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.frequentSyncs = iprot.readBool();
                            setFrequentSyncsIsSet(true);
                            break;
                        }
                    // Field 6 is the only 64-bit field, so it alone expects I64 and uses readI64.
                    case (short) 6:
                        if (field.type != TType.I64) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.cooldownPeriodMillis = iprot.readI64();
                            setCooldownPeriodMillisIsSet(true);
                            break;
                        }
                    case (short) 7:
                        if (field.type != TType.BOOL) {
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                        } else {
                            this.alwaysProcessServerResponse = iprot.readBool();
                            setAlwaysProcessServerResponseIsSet(true);
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                }
                // Every non-STOP field, including skipped ones, must be closed before the next
                // header is read.
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                return;
            }
        }
    }

    /**
     * Writes only fields whose flags are set, in ascending id order, then the STOP marker that
     * read relies on to end its loop. With only frequentSyncs set to false, the output holds one
     * field, id 5 with value false; with nothing set, it holds just the STOP.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetApiLogging()) {
            oprot.writeFieldBegin(API_LOGGING_FIELD_DESC);
            oprot.writeBool(this.apiLogging);
            oprot.writeFieldEnd();
        }
        if (isSetDataLogging()) {
            oprot.writeFieldBegin(DATA_LOGGING_FIELD_DESC);
            oprot.writeBool(this.dataLogging);
            oprot.writeFieldEnd();
        }
        if (isSetStateLogging()) {
            oprot.writeFieldBegin(STATE_LOGGING_FIELD_DESC);
            oprot.writeBool(this.stateLogging);
            oprot.writeFieldEnd();
        }
        if (isSetSyncLogging()) {
            oprot.writeFieldBegin(SYNC_LOGGING_FIELD_DESC);
            oprot.writeBool(this.syncLogging);
            oprot.writeFieldEnd();
        }
        if (isSetFrequentSyncs()) {
            oprot.writeFieldBegin(FREQUENT_SYNCS_FIELD_DESC);
            oprot.writeBool(this.frequentSyncs);
            oprot.writeFieldEnd();
        }
        // cooldownPeriodMillis goes out as I64 to match the type read expects for id 6.
        if (isSetCooldownPeriodMillis()) {
            oprot.writeFieldBegin(COOLDOWN_PERIOD_MILLIS_FIELD_DESC);
            oprot.writeI64(this.cooldownPeriodMillis);
            oprot.writeFieldEnd();
        }
        if (isSetAlwaysProcessServerResponse()) {
            oprot.writeFieldBegin(ALWAYS_PROCESS_SERVER_RESPONSE_FIELD_DESC);
            oprot.writeBool(this.alwaysProcessServerResponse);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Lists only set fields in id order, separated by a comma and space; the first flag suppresses
     * the separator before the first field listed. For example, dataLogging true and
     * cooldownPeriodMillis 500 produce "DebugParams(dataLogging:true, cooldownPeriodMillis:500)".
     */
    public String toString() {
        boolean first = true;
        StringBuilder sb = new StringBuilder("DebugParams(");
        if (isSetApiLogging()) {
            sb.append("apiLogging:");
            sb.append(this.apiLogging);
            first = false;
        }
        if (isSetDataLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("dataLogging:");
            sb.append(this.dataLogging);
            first = false;
        }
        if (isSetStateLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("stateLogging:");
            sb.append(this.stateLogging);
            first = false;
        }
        if (isSetSyncLogging()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("syncLogging:");
            sb.append(this.syncLogging);
            first = false;
        }
        if (isSetFrequentSyncs()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("frequentSyncs:");
            sb.append(this.frequentSyncs);
            first = false;
        }
        if (isSetCooldownPeriodMillis()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("cooldownPeriodMillis:");
            sb.append(this.cooldownPeriodMillis);
            first = false;
        }
        // This is the last field, so first need not be updated after appending it.
        if (isSetAlwaysProcessServerResponse()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append("alwaysProcessServerResponse:");
            sb.append(this.alwaysProcessServerResponse);
        }
        sb.append(")");
        return sb.toString();
    }
}
