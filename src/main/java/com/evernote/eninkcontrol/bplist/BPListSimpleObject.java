/*
 * Holds one plist leaf value in _object, which the encoder unwraps so the wrapper adds no entry of
 * its own. Typed getters cast or unbox _object directly, so a wrong type throws
 * ClassCastException. The opt getters return the given default when _object is null. Every setter
 * goes through setObject, which assigns only while _object is null. Integer setters store unsigned
 * Longs that the getters narrow back, and short arrays are stored as little-endian bytes.
 */
package com.evernote.eninkcontrol.bplist;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

public class BPListSimpleObject extends BPListObject
{
	/**
	 * Null means unset, which setObject relies on.
	 */
	public Object _object;

	public BPListSimpleObject()
	{
	}

	/**
	 * Assigns directly, bypassing the single-assignment check in setObject, so any later setter
	 * call throws once a non-null value is stored here.
	 */
	public BPListSimpleObject(Object object)
	{
		_object = object;
	}

	public final void setObject(Object object)
	{
		// Only a null _object can be replaced, so a second non-null assignment throws.
		if (_object != null)
			throw new BPListException("BPListSimpleObject: multiple root plists are not allowed");
    	_object = object;
	}

    public BPListObject getBPlistObject()
    {
        return (BPListObject)_object;
    }

    public boolean getBoolean()
    {
        return (Boolean)_object;
    }

    public byte getByte()
    {
        // Narrowing undoes the unsigned storage of the setters: 255L gives byte -1.
        return ((Number)_object).byteValue();
    }

    public byte[] getByteArray()
    {
        return (byte[])_object;
    }

    public Date getDate()
    {
        return (Date)_object;
    }

    public double getDouble()
    {
        return ((Number)_object).doubleValue();
    }

    public float getFloat()
    {
        return ((Number)_object).floatValue();
    }

    public int getInt()
    {
        return ((Number)_object).intValue();
    }

    public long getLong()
    {
        return ((Number)_object).longValue();
    }

    public short getShort()
    {
        return ((Number)_object).shortValue();
    }

    public short[] getShortArray()
    {
        // The bytes are read as little-endian shorts, two per value, matching setShortArray; an
        // odd length returns null.
        if (((byte[]) _object).length % 2 != 0)
            return null; // error
        short[] result = new short[((byte[]) _object).length / 2];
        ByteBuffer.wrap(((byte[]) _object)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);
        return result;
    }

    public String getString()
    {
        return (String)_object;
    }

    public BPListObject optBPlistObject(BPListObject def)
    {
        if (_object == null)
            return def;
        else
            return (BPListObject)_object;
    }

    public boolean optBoolean(boolean def)
    {
        if (_object == null)
            return def;
        else
            return (Boolean)_object;
    }

    public byte optByte(byte def)
    {
        if (_object == null)
            return def;
        else
            return ((Number)_object).byteValue();
    }

    public byte[] optByteArray(byte[] def)
    {
        if (_object == null)
            return def;
        else
            return (byte[])_object;
    }

    public Date optDate(Date def)
    {
        if (_object == null)
            return def;
        else
            return (Date)_object;
    }

    public double optDouble(double def)
    {
        if (_object == null)
            return def;
        else
            return ((Number)_object).doubleValue();
    }

    public float optFloat(float def)
    {
        if (_object == null)
            return def;
        else
            return ((Number)_object).floatValue();
    }

    public int optInt(int def)
    {
        if (_object == null)
            return def;
        else
            return ((Number)_object).intValue();
    }

    public long optLong(long def)
    {
        if (_object == null)
            return def;
        else
            return ((Number)_object).longValue();
    }

    public short optShort(short def)
    {
        if (_object == null)
            return def;
        else
            return ((Number)_object).shortValue();
    }

    public short[] optShortArray(short[] def)
    {
        // A null value yields def, but an odd length yields null rather than def.
        if (_object == null)
            return def;
        else if (((byte[]) _object).length % 2 != 0)
            return null; // error
        short[] result = new short[((byte[]) _object).length / 2];
        ByteBuffer.wrap(((byte[]) _object)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);
        return result;
    }

    public String optString(String def)
    {
        if (_object == null)
            return def;
        else
            return (String)_object;
    }

    public void setBPListObject(BPListObject object)
    {
        setObject(object);
    }

    public void setByte(byte val)
    {
        // Masking stores the byte as unsigned: (byte)-1 is kept as 255L.
        setObject(Long.valueOf(val & 0xFF));
    }

    public void setByteArray(byte[] array)
    {
        setObject(array);
    }

    /**
     * value is milliseconds since the epoch, as the Date constructor takes it.
     */
    public void setDate(long value)
    {
        setObject(new Date(value));
    }

    public void setDate(Date date)
    {
        setObject(date);
    }

    public void setDouble(double value)
    {
        setObject(Double.valueOf(value));
    }

    public void setFloat(float value)
    {
        setObject(Float.valueOf(value));
    }

    public void setInt(int val)
    {
        // Integer -1 is stored as 4294967295L, and getInt narrows it back to -1.
        setObject(Long.valueOf(val & 0xFFFFFFFFL));
    }

    public void setLong(long val)
    {
        setObject(Long.valueOf(val));
    }

    public void setShort(short val)
    {
        // Short -1 is stored as 65535L, and getShort narrows it back to -1.
        setObject(Long.valueOf(val & 0xFFFF));
    }

    public void setShortArray(short[] array)
    {
        // Two bytes per value, low byte first: {1, -2} becomes 01 00 FE FF.
        ByteBuffer buffer = ByteBuffer.allocate(array.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short val : array)
            buffer.putShort(val);
        setObject(buffer.array());
    }

    public void setString(String string)
    {
        setObject(string);
    }

    public String toString()
    {
        return "BPListSimpleObject: " + _object;
    }
}
