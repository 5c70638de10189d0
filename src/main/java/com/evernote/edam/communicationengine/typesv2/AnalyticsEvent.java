/*
 * Holds an analytics event made of three optional strings (category, action and label) and
 * converts it to and from a Thrift protocol stream. Each field counts as set exactly when its
 * String is non-null, so the setters, unsetters, equals, compareTo, write and toString all test
 * that one condition. The nested _Fields enum maps wire ids 1 to 3 and field names to fields. The
 * generic setFieldValue, getFieldValue and isSet dispatch through it to the typed accessors. read
 * fills fields from whatever ids arrive until a STOP marker, and write emits only the non-null
 * fields, in id order, followed by a stop.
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

public class AnalyticsEvent implements TReflectionBase<AnalyticsEvent, AnalyticsEvent._Fields>, Cloneable, Comparable<AnalyticsEvent> {
    /**
     * Descriptors used by write. The ids here (category 1, action 2, label 3) must match _Fields
     * and the cases in read, whatever order the constants are declared in.
     */
    public static final TField ACTION_FIELD_DESC = new TField("action", TType.STRING, (short) 2);
    public static final TField CATEGORY_FIELD_DESC = new TField("category", TType.STRING, (short) 1);
    public static final TField LABEL_FIELD_DESC = new TField("label", TType.STRING, (short) 3);
    /**
     * Filled once by the static block at the end of the class and registered with FieldMetaData.
     * The map is wrapped as unmodifiable, so put calls on it throw UnsupportedOperationException.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;
    public static final TStruct STRUCT_DESC = new TStruct("AnalyticsEvent");
    /**
     * Each of the three strings is also its own presence flag: null means unset.
     */
    private String action;
    private String category;
    private String label;

    /**
     * Ties each field to its wire id and name; the ids must stay in step with findByThriftId and
     * the cases in read.
     */
    public enum _Fields implements TFieldIdEnum {
        CATEGORY((short) 1, "category"),
        ACTION((short) 2, "action"),
        LABEL((short) 3, "label");
        
        /**
         * Filled by the static block below when the enum initialises and keyed by field name, so
         * findByName("action") gives ACTION and an unknown name gives null.
         */
        public static final Map<String, _Fields> byName = new HashMap<>();
        private final String _fieldName;
        private final short _thriftId;

        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        /**
         * An unknown id such as 0 or 4 gives null rather than an exception; findByThriftIdOrThrow
         * is the strict form.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch (fieldId) {
                case 1:
                    return CATEGORY;
                case 2:
                    return ACTION;
                case 3:
                    return LABEL;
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
     * Setting every field to null is the unset state for all three.
     */
    public void clear() {
        this.category = null;
        this.action = null;
        this.label = null;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void unsetCategory() {
        this.category = null;
    }

    public boolean isSetCategory() {
        return this.category != null;
    }

    /**
     * Only false has an effect. Passing true cannot mark the field set, because presence comes
     * from a non-null value, which only setCategory supplies.
     */
    public void setCategoryIsSet(boolean value) {
        if (!value) {
            this.category = null;
        }
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void unsetAction() {
        this.action = null;
    }

    public boolean isSetAction() {
        return this.action != null;
    }

    /**
     * As with setCategoryIsSet, true leaves action unchanged.
     */
    public void setActionIsSet(boolean value) {
        if (!value) {
            this.action = null;
        }
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void unsetLabel() {
        this.label = null;
    }

    public boolean isSetLabel() {
        return this.label != null;
    }

    public void setLabelIsSet(boolean value) {
        if (!value) {
            this.label = null;
        }
    }

    /**
     * A null value unsets the field; any other value is cast to String, so a non-String argument
     * raises ClassCastException. A null field makes the switch throw NullPointerException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch (field) {
            case CATEGORY:
                if (value == null) {
                    unsetCategory();
                    return;
                } else {
                    setCategory((String) value);
                    return;
                }
            case ACTION:
                if (value == null) {
                    unsetAction();
                    return;
                } else {
                    setAction((String) value);
                    return;
                }
            case LABEL:
                if (value == null) {
                    unsetLabel();
                    return;
                } else {
                    setLabel((String) value);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Returns the raw String, which is null when unset; a null field throws NullPointerException
     * from the switch.
     */
    public Object getFieldValue(_Fields field) {
        switch (field) {
            case CATEGORY:
                return getCategory();
            case ACTION:
                return getAction();
            case LABEL:
                return getLabel();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null field is rejected with IllegalArgumentException before the switch; each case defers
     * to the typed isSet method.
     */
    public boolean isSet(_Fields field) {
        if (field != null) {
            switch (field) {
                case CATEGORY:
                    return isSetCategory();
                case ACTION:
                    return isSetAction();
                case LABEL:
                    return isSetLabel();
                default:
                    throw new IllegalStateException();
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Every instance hashes to 0, so equal events always share a hash code whatever their fields.
     */
    public int hashCode() {
        return 0;
    }

    public AnalyticsEvent() {
    }

    /**
     * Copies only the fields that are non-null in other. Strings are immutable, so sharing the
     * references is enough for deepCopy.
     */
    public AnalyticsEvent(AnalyticsEvent other) {
        if (other.isSetCategory()) {
            this.category = other.category;
        }
        if (other.isSetAction()) {
            this.action = other.action;
        }
        if (other.isSetLabel()) {
            this.label = other.label;
        }
    }

    public AnalyticsEvent deepCopy() {
        return new AnalyticsEvent(this);
    }

    public _Fields fieldForId(int fieldId) {
        return _Fields.findByThriftId(fieldId);
    }

    /**
     * Two events are equal when each field is either null in both, or present in both with equal
     * text. For example, (category "a", action null) equals (category "a", action null) but not
     * (category "a", action "").
     */
    public boolean equals(Object that) {
        if (!(that instanceof AnalyticsEvent)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        AnalyticsEvent other = (AnalyticsEvent) that;
        boolean this_present_category = isSetCategory();
        boolean that_present_category = other.isSetCategory();
        // The field only matters when at least one side has it; then both must have it and the
        // strings must match.
        if (this_present_category || that_present_category) {
            if (!(this_present_category && that_present_category && this.category.equals(other.category))) {
                return false;
            }
        }
        boolean this_present_action = isSetAction();
        boolean that_present_action = other.isSetAction();
        if (this_present_action || that_present_action) {
            if (!(this_present_action && that_present_action && this.action.equals(other.action))) {
                return false;
            }
        }
        boolean this_present_label = isSetLabel();
        boolean that_present_label = other.isSetLabel();
        if (this_present_label || that_present_label) {
            if (!(this_present_label && that_present_label && this.label.equals(other.label))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares field by field in id order. For each field, an unset value sorts before a set one
     * because false compares below true, and the strings are compared only when both are set.
     * Example: an event with no category precedes any event that has one, whatever its action.
     */
    public int compareTo(AnalyticsEvent other) {
        if (getClass().equals(other.getClass())) {
            int lastComparison = Boolean.valueOf(isSetCategory()).compareTo(Boolean.valueOf(other.isSetCategory()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetCategory()) {
                lastComparison = TBaseHelper.compareTo(this.category, other.category);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetAction()).compareTo(Boolean.valueOf(other.isSetAction()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetAction()) {
                lastComparison = TBaseHelper.compareTo(this.action, other.action);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            lastComparison = Boolean.valueOf(isSetLabel()).compareTo(Boolean.valueOf(other.isSetLabel()));
            if (lastComparison != 0) {
                return lastComparison;
            }
            if (isSetLabel()) {
                lastComparison = TBaseHelper.compareTo(this.label, other.label);
                if (lastComparison != 0) {
                    return lastComparison;
                }
            }
            return 0;
        }
        // Objects of different runtime classes, such as a subclass, are ordered by class name
        // instead.
        return getClass().getName().compareTo(other.getClass().getName());
    }

    /**
     * Reads field headers until a STOP field. A known id with STRING type overwrites the matching
     * field, so a repeated id keeps the last value. A known id with another type, and any unknown
     * id, is skipped with TProtocolUtil.skip, leaving that field as it was. Fields absent from the
     * stream are not cleared, so call clear first when reusing an instance.
     */
    public void read(TProtocol iprot) throws TException {
        TField schemeField;
        iprot.readStructBegin();
        do {
            schemeField = iprot.readFieldBegin();
            if (schemeField.type != TType.STOP) {
                switch (schemeField.id) {
                    case (short) 1:
                        if (schemeField.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            this.category = iprot.readString();
                            break;
                        }
                    case (short) 2:
                        if (schemeField.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            this.action = iprot.readString();
                            break;
                        }
                    case (short) 3:
                        if (schemeField.type != TType.STRING) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        } else {
                            this.label = iprot.readString();
                            break;
                        }
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                        break;
                }
                // Each consumed or skipped field is closed before the next header is read.
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                return;
            }
        } while (true);
    }

    /**
     * Writes fields in id order 1, 2, 3 and omits each null one. It ends with the stop marker that
     * read relies on to leave its loop.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.category != null && isSetCategory()) {
            oprot.writeFieldBegin(CATEGORY_FIELD_DESC);
            oprot.writeString(this.category);
            oprot.writeFieldEnd();
        }
        if (this.action != null && isSetAction()) {
            oprot.writeFieldBegin(ACTION_FIELD_DESC);
            oprot.writeString(this.action);
            oprot.writeFieldEnd();
        }
        if (this.label != null && isSetLabel()) {
            oprot.writeFieldBegin(LABEL_FIELD_DESC);
            oprot.writeString(this.label);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Builds text such as AnalyticsEvent(category:c, action:a), in which only the non-null fields
     * appear.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("AnalyticsEvent(");
        // wasSet holds true while no field has been appended yet, so no leading comma is written;
        // it turns false once a field is printed.
        boolean wasSet;
        if (isSetCategory()) {
            sb.append("category:");
            if (this.category == null) {
                sb.append("null");
            } else {
                sb.append(this.category);
            }
            wasSet = false;
        } else {
            wasSet = true;
        }
        if (isSetAction()) {
            if (!wasSet) {
                sb.append(", ");
            }
            sb.append("action:");
            if (this.action == null) {
                sb.append("null");
            } else {
                sb.append(this.action);
            }
            wasSet = false;
        }
        if (isSetLabel()) {
            if (!wasSet) {
                sb.append(", ");
            }
            sb.append("label:");
            if (this.label == null) {
                sb.append("null");
            } else {
                sb.append(this.label);
            }
        }
        sb.append(")");
        return sb.toString();
    }

    static {
        // The EnumMap keeps entries in _Fields order, and registering with FieldMetaData makes
        // these descriptions available under AnalyticsEvent.class.
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.CATEGORY, new FieldMetaData("category", (byte) 2, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.ACTION, new FieldMetaData("action", (byte) 2, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.LABEL, new FieldMetaData("label", (byte) 2, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(AnalyticsEvent.class, metaDataMap);
    }
}
