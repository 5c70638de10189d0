/*
 * Holds an optional 32-bit update sequence number and an optional map from string keys to lists of
 * strings, and moves them to and from a Thrift protocol stream. Because the int is a primitive,
 * its presence lives in a flag in __isset_vector, while the map counts as present whenever it is
 * non-null. write() emits only present fields and then a stop marker, and read() consumes fields
 * until that marker. read() stores ids 1 and 2 when their wire types match and skips everything
 * else. equals() needs both sides to agree on presence and, where present, on value.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Preferences implements TBase<Preferences> {

    public static final TStruct STRUCT_DESC = new TStruct("Preferences");
    /**
     * The id and type here must match what read() switches on, or a written field is skipped on
     * the way back in.
     */
    public static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 1);
    public static final TField PREFERENCES_FIELD_DESC = new TField("preferences", TType.MAP, (short) 2);
    private int updateSequenceNum;
    private Map<String, List<String>> preferences;

    public static final int __UPDATESEQUENCENUM_ISSET_ID = 0;
    /**
     * Slot 0 records whether updateSequenceNum was assigned, since its default of 0 cannot be told
     * apart from a real 0.
     */
    private boolean[] __isset_vector = new boolean[1];

    public Preferences() {
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Preferences)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Preferences that = (Preferences) obj;
        boolean this_present_updateSequenceNum = isSetUpdateSequenceNum();
        boolean that_present_updateSequenceNum = that.isSetUpdateSequenceNum();
        // Unset fields are ignored even if their raw values differ: an object whose flag was
        // cleared after holding 7 equals a fresh one holding 0.
        if (this_present_updateSequenceNum || that_present_updateSequenceNum) {
            if (!this_present_updateSequenceNum || !that_present_updateSequenceNum) {
                return false;
            }
            if (this.updateSequenceNum != that.updateSequenceNum) {
                return false;
            }
        }
        boolean this_present_preferences = isSetPreferences();
        boolean that_present_preferences = that.isSetPreferences();
        if (this_present_preferences || that_present_preferences) {
            if (!this_present_preferences || !that_present_preferences) {
                return false;
            }
            if (!this.preferences.equals(that.preferences)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A constant keeps equal objects hashing alike whatever their fields hold.
        return 0;
    }

    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        // Setting the flag is what makes write() emit the field; without it the value would stay
        // off the wire.
        setUpdateSequenceNumIsSet(true);
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[0];
    }

    public void setUpdateSequenceNumIsSet(boolean value) {
        // Clearing only drops the flag; the stored int remains and getUpdateSequenceNum() still
        // returns it.
        this.__isset_vector[0] = value;
    }

    public Map<String, List<String>> getPreferences() {
        return this.preferences;
    }

    public void setPreferences(Map<String, List<String>> preferences) {
        // The map is stored by reference, so later edits by the caller show up here and in
        // write(); null marks the field absent.
        this.preferences = preferences;
    }

    public boolean isSetPreferences() {
        return this.preferences != null;
    }

    public void setPreferencesIsSet(boolean value) {
        // Passing true does nothing, since presence follows from a non-null map rather than a
        // flag.
        if (!value) {
            this.preferences = null;
        }
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        TField field;
        iprot.readStructBegin();
        while (true) {
            field = iprot.readFieldBegin();
            // Fields may arrive in any order; any field absent from the stream keeps whatever
            // value this object already held.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                        break;
                    } else {
                        // A matching id with an unexpected wire type is skipped rather than
                        // rejected, leaving the field unchanged.
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                case 2:
                    if (field.type == TType.MAP) {
                        TMap map = iprot.readMapBegin();
                        // A fresh map replaces any previous one, sized at twice the entry count,
                        // e.g. 3 entries give an initial capacity of 6.
                        this.preferences = new HashMap<>(map.size * 2);
                        for (int i = 0; i < map.size; i++) {
                            String key = iprot.readString();
                            TList list = iprot.readListBegin();
                            ArrayList<String> values = new ArrayList<>(list.size);
                            for (int j = 0; j < list.size; j++) {
                                String elem = iprot.readString();
                                values.add(elem);
                            }
                            iprot.readListEnd();
                            // If the stream repeats a key, the later list overwrites the earlier
                            // one.
                            this.preferences.put(key, values);
                        }
                        iprot.readMapEnd();
                        break;
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetUpdateSequenceNum()) {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }
        if (isSetPreferences()) {
            oprot.writeFieldBegin(PREFERENCES_FIELD_DESC);
            // Entries go out in HashMap iteration order, with each list preceded by its own size
            // header so the reader knows how many strings follow.
            oprot.writeMapBegin(new TMap(TType.STRING, TType.LIST, this.preferences.size()));
            for (Map.Entry<String, List<String>> entry : this.preferences.entrySet()) {
                String key = entry.getKey();
                oprot.writeString(key);
                oprot.writeListBegin(new TList(TType.STRING, entry.getValue().size()));
                Iterator<String> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    String value = it.next();
                    oprot.writeString(value);
                }
                oprot.writeListEnd();
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        // The stop marker is what ends the loop in read().
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Creates the map on first use, which also makes isSetPreferences() true; an existing key's
     * list is replaced.
     */
    public void putToPreferences(String key, List<String> val) {
        if (this.preferences == null) {
            this.preferences = new HashMap<>();
        }
        this.preferences.put(key, val);
    }
}
