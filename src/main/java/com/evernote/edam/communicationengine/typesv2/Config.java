/*
 * Holds one optional 64-bit cooldown period in milliseconds and converts it to and from a Thrift
 * protocol stream. A primitive long cannot be null, so presence is kept as a separate boolean in
 * __isset_vector, and every method that asks whether the field is set reads that flag rather than
 * the value. The _Fields enum maps wire id 1 and its name to the field for the generic accessors.
 * read sets the value and the flag together, and write emits the field only while the flag is
 * true.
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
import java.util.Map;

public class Config implements TReflectionBase<Config, Config._Fields>, Cloneable, Comparable<Config> {
    public static final TField COOLDOWN_PERIOD_MILLIS_FIELD_DESC = new TField("cooldownPeriodMillis", TType.I64, (short) 1);
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    public static final TStruct STRUCT_DESC = new TStruct("Config");
    /**
     * Index of the cooldown flag in __isset_vector; the accessors use the literal 0 directly, so
     * the two must agree.
     */
    public static final int __COOLDOWNPERIODMILLIS_ISSET_ID = 0;
    private long cooldownPeriodMillis;
    /**
     * One presence flag per primitive field; its length of 1 must cover every ISSET_ID.
     */
    private boolean[] __isset_vector = new boolean[1];

    public enum _Fields implements TFieldIdEnum {
        COOLDOWN_PERIOD_MILLIS((short) 1, "cooldownPeriodMillis");
        
        public static final Map<String, _Fields> byName = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return COOLDOWN_PERIOD_MILLIS;
                default:
                    return null;
            }
        }

        public static _Fields findByThriftIdOrThrow(int fieldId) {
            _Fields fields = findByThriftId(fieldId);
            if (fields != null) {
                return fields;
            }
            throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
        }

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

    /**
     * Clears the flag and also zeroes the value, unlike unsetCooldownPeriodMillis, which leaves
     * the old number in place.
     */
    public void clear() {
        setCooldownPeriodMillisIsSet(false);
        this.cooldownPeriodMillis = 0;
    }

    public long getCooldownPeriodMillis() {
        return this.cooldownPeriodMillis;
    }

    /**
     * Setting a value always marks it present, including 0, so an explicit zero is written by
     * write and counts as set in equals and compareTo.
     */
    public void setCooldownPeriodMillis(long cooldownPeriodMillis) {
        this.cooldownPeriodMillis = cooldownPeriodMillis;
        setCooldownPeriodMillisIsSet(true);
    }

    /**
     * Only the flag changes. getCooldownPeriodMillis keeps returning the previous value; for
     * example, it still gives 5000 after setCooldownPeriodMillis(5000) followed by this call.
     */
    public void unsetCooldownPeriodMillis() {
        this.__isset_vector[0] = false;
    }

    public boolean isSetCooldownPeriodMillis() {
        return this.__isset_vector[0];
    }

    public void setCooldownPeriodMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    /**
     * A null value unsets the field. Anything else must be a Long, or the cast throws
     * ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case COOLDOWN_PERIOD_MILLIS:
                if (value == null) {
                    unsetCooldownPeriodMillis();
                    return;
                } else {
                    setCooldownPeriodMillis(((Long) value).longValue());
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Boxes the stored long even when the field is unset, so an unset field reads as 0 or its last
     * value rather than null.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case COOLDOWN_PERIOD_MILLIS:
                return Long.valueOf(getCooldownPeriodMillis());
            default:
                throw new IllegalStateException();
        }
    }

    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case COOLDOWN_PERIOD_MILLIS:
                    return isSetCooldownPeriodMillis();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    public int hashCode() {
        return 0;
    }

    public Config() {
    }

    /**
     * Copies the presence flags as well as the value, so an unset field stays unset in the copy; a
     * long needs no further copying for deepCopy.
     */
    public Config(Config other) {
        System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
        this.cooldownPeriodMillis = other.cooldownPeriodMillis;
    }

    public Config deepCopy() {
        return new Config(this);
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Equality follows the flag first. Two instances with the flag cleared are equal even when
     * their stored numbers differ; when both are set, the longs must match exactly.
     */
    public boolean equals(Object that) {
        if (!(that instanceof Config)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        Config other = (Config) that;
        boolean this_present_cooldownPeriodMillis = isSetCooldownPeriodMillis();
        boolean that_present_cooldownPeriodMillis = other.isSetCooldownPeriodMillis();
        if ((!this_present_cooldownPeriodMillis && !that_present_cooldownPeriodMillis) || (this_present_cooldownPeriodMillis && that_present_cooldownPeriodMillis && this.cooldownPeriodMillis == other.cooldownPeriodMillis)) {
            return true;
        }
        return false;
    }

    /**
     * An unset cooldown sorts before a set one, and set values compare numerically, e.g. 1000
     * before 2000. Instances of different classes fall back to comparing class names.
     */
    public int compareTo(Config other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison = Boolean.valueOf(isSetCooldownPeriodMillis()).compareTo(Boolean.valueOf(other.isSetCooldownPeriodMillis()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetCooldownPeriodMillis()) {
                lastComparison = TBaseHelper.compareTo(this.cooldownPeriodMillis, other.cooldownPeriodMillis);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        return getClass().getName().compareTo(other.getClass().getName());
    }

    /**
     * Loops until a STOP header. Only id 1 with type I64 is taken, and it sets the flag too; other
     * ids and a mismatched type are skipped. A repeated id 1 keeps the last value, and if the
     * field is absent the previous state is left untouched.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField schemeField = iprot.readFieldBegin();
            if (schemeField.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            } else if (schemeField.id != (short) 1) {
                TProtocolUtil.skip(iprot, schemeField.type);
            } else if (schemeField.type == TType.I64) {
                this.cooldownPeriodMillis = iprot.readI64();
                setCooldownPeriodMillisIsSet(true);
            } else {
                TProtocolUtil.skip(iprot, schemeField.type);
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Omits the field when its flag is false, whatever number is stored, and always ends with the
     * stop marker that read depends on.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetCooldownPeriodMillis()) {
            oprot.writeFieldBegin(COOLDOWN_PERIOD_MILLIS_FIELD_DESC);
            oprot.writeI64(this.cooldownPeriodMillis);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Produces Config() when the field is unset, or for example Config(cooldownPeriodMillis:60000)
     * when set.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("Config(");
        if (isSetCooldownPeriodMillis()) {
            sb.append("cooldownPeriodMillis:");
            sb.append(this.cooldownPeriodMillis);
        }
        sb.append(")");
        return sb.toString();
    }

    static {
        // Registers the single field's description under Config.class; the map is read-only once
        // wrapped.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.COOLDOWN_PERIOD_MILLIS, new FieldMetaData("cooldownPeriodMillis", (byte) 2, new FieldValueMetaData(TType.I64)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(Config.class, metaDataMap);
    }
}
