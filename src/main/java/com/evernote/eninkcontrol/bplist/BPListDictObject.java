/*
 * Wraps a String-keyed HashMap with typed accessors in get, opt and put forms. get reads the
 * stored value and casts it, so a missing key gives null for reference types and a
 * NullPointerException for primitive results; opt returns the caller's default when the key is
 * absent or maps to null. Compound values are stored as simpler entries: a color as a nested dict
 * with a hex string under "argb", a short array as little-endian bytes, and rects and sizes
 * through PURectF and PUSizeF. Every put goes through putAllowedObject.
 */
package com.evernote.eninkcontrol.bplist;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BPListDictObject extends BPListObject {
    public static final String META_ATTR_ARGB = "argb";

    // Public and mutable; values are kept exactly as they were put or decoded.
    public HashMap<String, Object> _map = new HashMap<>();

    public BPListObject getBPlistObject(String key) {
        return (BPListObject) get(key);
    }

    // Throws ClassCastException if the key holds a value that is not a BPListObject.
    public BPListObject optBPlistObject(String key, BPListObject defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }
        return (BPListObject)out;
    }

    public void putBPListObject(String key, BPListObject value) {
        putAllowedObject(key, value);
    }

    public Set<String> getKeySet() {
        return _map.keySet();
    }

    public String getString(String key) {
        return (String) get(key);
    }

    public String optString(String key, String defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return (String)out;
    }

    public void putString(String key, String value) {
        putAllowedObject(key, value);
    }

    // Any Number is accepted, so an integer stored as Long can still be read as a double.
    public double getDouble(String key) {
        return ((Number) get(key)).doubleValue();
    }

    public double optDouble(String key, double defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return ((Number)out).doubleValue();
    }

    public void putDouble(String key, double value) {
        putAllowedObject(key, value);
    }

    // The value is passed to Date(long), which takes milliseconds since the epoch.
    public void putDate(String key, long unixTimestamp) {
        putAllowedObject(key, new Date(unixTimestamp));
    }

    public void putDate(String key, Date value) {
        putAllowedObject(key, value);
    }

    public float getFloat(String key) {
        return ((Number) get(key)).floatValue();
    }

    public float optFloat(String key, float defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return ((Number)out).floatValue();
    }

    public void putFloat(String key, float value) {
        putAllowedObject(key, value);
    }

    // Returns the rect whatever decodeFromBPList reports; optPURect instead returns defaultRect
    // when decoding reports false.
    public PURectF getPURect(String key) {
        PURectF rect = new PURectF();
        rect.decodeFromBPList(this, key);
        return rect;
    }

    public PURectF optPURect(String key, PURectF defaultRect) {
        PURectF rect = new PURectF();
        if(!rect.decodeFromBPList(this, key)) { return defaultRect; }
        return rect;
    }

    public boolean fillPURect(String key, PURectF inout) {
        return inout.decodeFromBPList(this, key);
    }

    public void putPURect(String key, PURectF rect) {
        rect.encodeToBPList(this, key);
    }

    public PUSizeF getPUSize(String key) {
        PUSizeF size = new PUSizeF();
        size.decodeFromBPList(this, key);
        return size;
    }

    public PUSizeF optPUSize(String key, PUSizeF defaultSize) {
        PUSizeF size = new PUSizeF();
        if(!size.decodeFromBPList(this, key)) { return defaultSize; }
        return size;
    }

    public boolean fillPUSize(String key, PUSizeF inout) {
        return inout.decodeFromBPList(this, key);
    }

    public void putPUSize(String key, PUSizeF size) {
        size.encodeToBPList(this, key);
    }

    public int getInt(String key) {
        return ((Number) get(key)).intValue();
    }

    public int optInt(String key, int defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return ((Number)out).intValue();
    }

    public void putInt(String key, int value) {
        putAllowedObject(key, value);
    }

    public long getLong(String key) {
        return ((Number) get(key)).longValue();
    }

    public long optLong(String key, long defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return ((Number)out).longValue();
    }

    public void putLong(String key, long value) {
        putAllowedObject(key, value);
    }

    public boolean getBoolean(String key) {
        return (Boolean) get(key);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return (Boolean) out;
    }

    public void putBoolean(String key, boolean value) {
        putAllowedObject(key, value);
    }

    public byte getByte(String key) {
        return ((Number) get(key)).byteValue();
    }

    public byte optByte(String key, byte defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return ((Number)out).byteValue();
    }

    public void putByte(String key, byte value) {
        putAllowedObject(key, value);
    }

    /**
     * Uses strings without prefix and without padding, so Long#parseLong for hex can be used.
     */
    public int getHexInt(String key) {
        String hexVal = (String) get(key);
        // Parsing as long first lets values with the top bit set fit: "ff000000" gives 4278190080,
        // and the cast turns it into -16777216.
        return (int)Long.parseLong(hexVal, 16);
    }

    public int optHexInt(String key, int defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }
        return (int)Long.parseLong((String)out, 16);
    }

    public void putHexInt(String key, int value) {
        // toHexString writes the unsigned value in lowercase with no padding, e.g. -16777216
        // becomes "ff000000" and 255 becomes "ff".
        String hexVal = Integer.toHexString(value);
        putAllowedObject(key, hexVal);
    }

    public int getColor(String key) {
        BPListDictObject colDict = (BPListDictObject) getBPlistObject(key);
        return colDict.getHexInt(META_ATTR_ARGB);
    }

    public int optColor(String key, int defColor) {
        // getBPlistObject returns null for a missing key, which triggers the default; a missing
        // "argb" inside the nested dict also yields defColor.
        BPListDictObject colDict = (BPListDictObject) getBPlistObject(key);
        if(colDict == null) { return defColor; }
        return colDict.optHexInt(META_ATTR_ARGB, defColor);
    }

    public void putColor(String key, int color) {
        BPListDictObject colDict = new BPListDictObject();
        colDict.putHexInt(META_ATTR_ARGB, color);
        putBPListObject(key, colDict);
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public Date optDate(String key, Date defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return (Date) out;
    }

    public byte[] getByteArray(String key) {
        return (byte[]) get(key);
    }

    public byte[] optByteArray(String key, byte[] defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return (byte[]) out;
    }

    public void putByteArray(String key, byte[] byteArray) {
        putAllowedObject(key, byteArray);
    }

    public short[] getShortArray(String key) {
        // The bytes are read as little-endian pairs, so 0x01 0x02 becomes 513; an odd length
        // returns null.
        byte[] byteArray = (byte[]) get(key);
        if(byteArray.length % 2 != 0) { return null; }
        short[] shortArray = new short[byteArray.length / 2];
        ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
        return shortArray;
    }
    public short[] optShortArray(String key, short[] defaultValue) {
        Object out = opt(key);
        byte[] byteArray;
        if(out == null) {
            return defaultValue;
        } else if (((byte[])out).length % 2 != 0) { return null; }
        else {
            byteArray = (byte[]) out;
        }

        short[] shortArray = new short[byteArray.length / 2];
        ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray);
        return shortArray;
    }

    public void putShortArray(String key, short[] shortArray) {
        // Inverse of getShortArray: each short is written low byte first into a buffer of exactly
        // twice the array length.
        ByteBuffer bba = ByteBuffer.allocate(shortArray.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short aShortArray : shortArray) {
            bba.putShort(aShortArray);
        }
        putAllowedObject(key, bba.array());
    }

    public short getShort(String key) {
        return ((Number) get(key)).shortValue();
    }

    public short optShort(String key, short defaultValue) {
        Object out = opt(key);
        if(out == null) {
            return defaultValue;
        }

        return ((Number)out).shortValue();
    }

    public void putShort(String key, short value) {
        putAllowedObject(key, value);
    }

    public Object get(String key) {
        return _map.get(key);
    }

    // Same lookup as get; the defaulting happens in the opt* callers.
    public Object opt(String key) {
        return _map.get(key);
    }


    // Stores the value with no type check and replaces any earlier value under the key.
    public void putAllowedObject(String key, Object value) {
        _map.put(key, value);
    }
}
