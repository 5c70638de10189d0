/*
 * Turns a tree of BPListObject values into binary plist bytes in two passes. The constructor
 * flattens the tree into _objects, where each entry's list index is its object reference. Arrays
 * and dicts become FlattenArray or FlattenDict holding child indices, and equal leaf values share
 * one entry. writeFlatten then emits each entry to a DataOutputStream, or with a null stream only
 * counts its bytes, which calcEncodedSize uses to presize the output buffer. writePlistInternal
 * writes the header, the objects in list order, an offset table, and a 32-byte trailer whose
 * widths depend on sizes found along the way.
 */
package com.evernote.eninkcontrol.bplist;

import com.evernote.eninkcontrol.util.BytesHelper;
import com.evernote.eninkcontrol.util.DateHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The class to encode a Basic Plist (binary plist) structure 
 * into an array of bytes to save, throw the net or whatever
 */
public class BPListEncoder extends BPListCoderBase
{
    public static final String TAG = "BPListEncoder";

	/**
	 * Flattened objects in reference order; an entry's index is the number other entries use to
	 * point at it, and the root is always index 0 because it is added first.
	 */
	public ArrayList<Object> _objects = new ArrayList<Object>();
	/**
	 * Maps each leaf value to its index so values equal by equals and hashCode are stored once; it
	 * is non-null only while createFlattenObjectsList runs.
	 */
	public Map<Object, Integer> _uniques;
	
	/**
	 * All flattening happens here, so the encode methods only serialize the prebuilt _objects
	 * list.
	 */
	public BPListEncoder(BPListObject plist)
	{
		createFlattenObjectsList(plist);
	}

    /**
     * We do not want extra types in plist - adjust them here. 
     * @return - adjusted number
     */
    public static Number adjustNumberObject(Number number)
    {
        // Longs pass through; other numbers collapse to a narrower form when no precision is lost,
        // e.g. Double 3.0 becomes Long 3, Double 0.5 becomes Float 0.5 since 0.5 is exact in a
        // float, and Double 0.1 stays Double because its float value differs.
        if (number instanceof Long)
            return number;
        // asLong truncates toward zero, so it equals the original only for integral values; the
        // mask branches below read Byte, Short and Integer as unsigned, e.g. Byte -1 becomes Long
        // 255 and Integer -1 becomes Long 4294967295.
        long asLong = number.longValue();
        if (number instanceof Double)
        {
            double asDouble = number.doubleValue();
            if ((double)asLong == asDouble)
                return asLong;
            else if (asDouble == (double)number.floatValue())
                return (float)asDouble;
            else
                return number;
        }
        else if (number instanceof Float)
        {
            // A Float with no fraction, e.g. 7.0f, becomes Long 7.
            if ((float)asLong == number.floatValue())
                return asLong;
            else
                return number;
        }
        else if (number instanceof Byte)
            return number.longValue() & 0xFF;
        else if (number instanceof Short)
            return number.longValue() & 0xFFFF;
        else if (number instanceof Integer)
            return number.longValue() & 0xFFFFFFFFL;
        else
            return number;
    }

    /**
     * Helper method to encode BPListObject into byte array.
     */
	public static byte[] encodeToByteArray(BPListObject rootObject) throws IOException
    {
        return new BPListEncoder(rootObject).encodeToByteArray();
    }

    /**
     * Helper method to encode BPListObject into OutputStream.
     */
    public static boolean encodeToStream(BPListObject rootObject, OutputStream stream) throws IOException
    {
        return new BPListEncoder(rootObject).encodeToStream(stream);
    }


    /**
     * Returns true when every char is ASCII (up to 0x7F), so writeBytes loses nothing. An
     * empty string returns true.
     */
    public static boolean isAsciiString(String str)
    {
    	for (int ii = 0; ii < str.length(); ii++)
    	{
			char ch = str.charAt(ii);
			// Each char is one UTF-16 code unit, so any non-ASCII character, including half of a
			// surrogate pair, sends the string to the two-byte form.
			if (ch < 0 || ch > 0x7F)
				return false;
    	}
    	return true;
    }

    /**
     * Writes an integer object as marker 0x10, 0x11 or 0x12 followed by a 1, 2 or 4 byte
     * big-endian value, or 0x13 and 8 bytes, and returns the byte count; a null stream only
     * measures. Example: 300 is not below 256 but is below 65536, so it becomes 0x11 then 0x012C,
     * 3 bytes.
     */
    public static int writeInt(long value, DataOutputStream stream) throws IOException
    {
    	// Negatives take the 8-byte form because the narrower branches keep only the low bits with
    	// no room for a sign; -1 becomes 0x13 and eight 0xFF bytes.
    	if (value < 0 || value > 0xFFFFFFFFL)
    	{
    		if (stream != null)
    		{
    			stream.writeByte(0x13);
    			stream.writeLong(value);
    		}
    		return 9; // 1 + sizeof(long)
    	}
    	if (value < 256)
    	{
    		if (stream != null)
    		{
    			stream.writeByte(0x10);
    			stream.writeByte((byte)value);
    		}
    		return 2; // 1 + sizeof(byte)
    	}
    	if (value < 65536)
    	{
    		if (stream != null)
    		{
    			stream.writeByte(0x11);
    			stream.writeShort((short)value);
    		}
    		return 3; // 1 + sizeof(short)
    	}

		if (stream != null)
		{
			stream.writeByte(0x12);
			stream.writeInt((int)value);
		}
		return 5; // 1 + sizeof(int)
    }
    
    /**
     * A length below 15 fits in the marker's low nibble; from 15 up the nibble is 0xF and the
     * length follows as a writeInt object. Example: a 5-char ASCII string gives the single byte
     * 0x55, while a 20-char one gives 0x5F, 0x10, 0x14, 3 bytes.
     */
    public static int writeMarkerWithLength(int marker, int length, DataOutputStream stream) throws IOException
    {
    	if (length < 0xF)
    	{
    		if (stream != null)
				stream.writeByte(marker | length);
 	    	return 1; // sizeof(marker)
    	}
    	else
    	{
   			// write marker, then length, as integer
    		if (stream != null)
				stream.writeByte(marker | 0xF);
   			return 1 + writeInt(length, stream); //  1 for marker
    	}
    }

    /**
     * Recursively appends thatObject and its children to _objects and returns its index. Arrays
     * and dicts take their slot before visiting children, so a container's index is lower than its
     * children's, and containers are never shared. Leaf values go through _uniques, so this
     * requires _uniques to be non-null, which holds only during createFlattenObjectsList.
     */
    public final int addObjectToObjectList(Object thatObject)
    {
    	if (thatObject instanceof Number)
    	{
    		// Adjusting before the lookup makes Integer 5 and Double 5.0 both become Long 5 and
    		// share one entry.
    		thatObject = adjustNumberObject((Number)thatObject);
    	}
    	else if (thatObject instanceof BPListSimpleObject)
		{
    		// A wrapper gets no entry of its own; the index of its wrapped value is returned.
    		return addObjectToObjectList(((BPListSimpleObject)thatObject)._object);
		}
		else if (thatObject instanceof BPListDictObject)
		{
			int ii;
			BPListDictObject dictObj = (BPListDictObject) thatObject;
			Set<String> keys = dictObj._map.keySet();
	        FlattenDict flattenDict = new FlattenDict(keys.size());
	        // Added before recursing, so the dict's index stays fixed while its children are
	        // appended after it.
	        _objects.add(flattenDict);
	        int thisObjectPosition = _objects.size() - 1;
	        ii = 0;
	        // All keys are added before any value, and both loops walk the same unmodified key set
	        // in the same order, so keyref[i] and objref[i] form one pair.
	        for (String key : keys)
	        {
	    		// first write keys refs
	        	flattenDict.keyref[ii] = addObjectToObjectList(key);
	        	ii++;
	        }
	        ii = 0;
	        for (String key : keys)
	        {
	    		// at the end - values
	        	Object value = dictObj._map.get(key);
	        	flattenDict.objref[ii] = addObjectToObjectList(value);
	        	ii++;
	        }
	        return thisObjectPosition;
		}
		else if (thatObject instanceof BPListArrayObject)
		{
			int ii = 0;
			BPListArrayObject arrayObj = (BPListArrayObject)thatObject;
	        FlattenArray flattenArray = new FlattenArray(arrayObj.size());
	        _objects.add(flattenArray);
	        int thisObjectPosition = _objects.size() - 1;
	        for (Object value : arrayObj)
	        {
	    		// values
	        	flattenArray.objref[ii] = addObjectToObjectList(value);
	        	ii++;
	        }
	        return thisObjectPosition;
		}
		// Equal strings and boxed numbers merge here, but byte arrays merge only when they are the
		// same array instance, since arrays use identity equality.
		Integer ref = _uniques.get(thatObject);
		if (ref != null)
			return ref.intValue();
		_uniques.put(thatObject, _objects.size());
		_objects.add(thatObject);
		return _objects.size() - 1;
    }
    
    /**
     * Predicts the exact byte count writePlistInternal produces by running writeFlatten with a
     * null stream: 8 header bytes, every object, one offset entry per object, and the trailer.
     */
    public int calcEncodedSize() throws IOException
    {
		int startOfObjects = 8; // bplist00 followed bu objects
		int sizeOfOffsets = startOfObjects;
		int lastObjectOffset = startOfObjects;

		// save objects and offsets
		for (Object ojbRoot : _objects)
		{
			// Remembers where the last object starts, because that largest offset decides the
			// offset entry width, exactly as in writePlistInternal.
			lastObjectOffset = sizeOfOffsets;
			sizeOfOffsets += writeFlatten(ojbRoot, null);
		}

        int offsetValuesCount = _objects.size();
        // Example: if the last object starts at 200, the signed rule gives 2 bytes per offset even
        // though 200 would fit an unsigned byte.
        int offsetSize = getMinByteSizeForNumber(lastObjectOffset);
        int offsetTableSize = offsetSize * offsetValuesCount;
        int offsetTableOffset = sizeOfOffsets;

		// The 32-byte trailer is six zero bytes, two width bytes and three 8-byte longs.
		return offsetTableOffset + offsetTableSize + 32;
    }

    public final void createFlattenObjectsList(BPListObject plist)
    {
		// _uniques lives only for this call, so deduplication covers one tree.
		_uniques = new HashMap<Object, Integer> ();
        // first we create flatten lists of objects, strings and dicts
		addObjectToObjectList(plist);
		_uniques = null;
        
        // Reference width comes from the highest index under the signed rule: 128 objects have
        // highest index 127 and use 1 byte, while 129 objects need 2.
        _objectRefSize = getMinByteSizeForNumber(_objects.size() - 1);
		switch (_objectRefSize)
		{
			case 1: case 2: case 4: break;
			default: throw new BPListException("writePlist: unsupported objectRefSize: " + _objectRefSize);
		}
	}

	/**
	 * Writes single object plist and returns written bytes count.. 
	 * works in two modes - withStream or "simulate" which returns 
	 * number of bytes the object will take
	 */
	public final int writeFlatten(Object thatObject, DataOutputStream stream) throws IOException
	{
		// A null value becomes the single byte 0x00.
		if (thatObject == null)
		{
			if (stream != null)
				stream.writeByte(0);
			return 1;
		}
		
		// True is 0x09 and false is 0x08, one byte each.
		if (thatObject instanceof Boolean)
		{
			if (stream != null)
				stream.writeByte(((Boolean)thatObject).booleanValue() ? 0x9 : 0x8);
			return 1;
		}
		else if (thatObject instanceof Long)
		{
			// Byte, Short and Integer values arrive here as Longs after adjustNumberObject, so
			// writeInt picks their width.
			return writeInt((Long)thatObject, stream);
		}
		else if (thatObject instanceof Short)
		{
			if (stream != null)
			{
				stream.writeByte(0x11);
				stream.writeShort((Short)thatObject);
			}
			return 3;	// 1 + sizeof(short)
		}
		else if (thatObject instanceof Integer)
		{
			if (stream != null)
			{
				stream.writeByte(0x12);
				stream.writeInt((Integer)thatObject);
			}
			return 5;	// 1 + sizeof(int)
		}
		else if (thatObject instanceof Long)
		{
			if (stream != null)
			{
				stream.writeByte(0x13);
				stream.writeLong((Long)thatObject);
			}
			return 9; // 1 + sizeof(long)
		}
		else if (thatObject instanceof Float)
		{
			if (stream != null)
			{
				stream.writeByte(0x22);
				stream.writeFloat((Float)thatObject);
			}
			return 5; // 1 + sizeof(float)
		}
		else if (thatObject instanceof Double)
		{
			if (stream != null)
			{
				stream.writeByte(0x23);
				stream.writeDouble((Double)thatObject);
			}
			return 9; // 1 + sizeof(double)
		}
		else if (thatObject instanceof Date)
		{
			if (stream != null)
			{
				stream.writeByte(0x33);
				// A date always costs 9 bytes: the marker plus a double from
				// DateHelper.DateToCFAbsoluteTime.
				stream.writeDouble(DateHelper.DateToCFAbsoluteTime((Date) thatObject));
			}
			return 9; // 1 + sizeof(double)
		}
		else if (thatObject instanceof byte[])
		{
			// The length in the marker is the byte count, so a 3-byte array costs 4 bytes.
			byte[] bytes = (byte[])thatObject;
			int totalSize = bytes.length;
			totalSize += writeMarkerWithLength(0x40, bytes.length, stream);
			if (stream != null)
				stream.write(bytes);
			return totalSize;
		}
		else if (thatObject instanceof String)
		{
			String theString = (String)thatObject;
			boolean isAscii = isAsciiString(theString);
			// length counts chars, so it equals the payload byte count for ASCII and half of it
			// for UTF-16.
			int length = theString.length();
			// single-byte strings use marker 0x50, UTF-16 strings use 0x60
			int totalSize = writeMarkerWithLength(isAscii ? 0x50 : 0x60, length, stream);
			if (isAscii)
			{
				// writeBytes keeps only the low byte of each char, which loses nothing because
				// isAsciiString passed.
				if (stream != null)
					stream.writeBytes(theString);
				return totalSize + length;
			}
			else
			{
				// writeChars emits each char as two big-endian bytes, so the one-char string of
				// U+00E9 becomes 0x61, 0x00, 0xE9.
				if (stream != null)
					stream.writeChars(theString);
				return totalSize + length * 2;
			}
		}
		else if (thatObject instanceof FlattenArray)
		{
			FlattenArray wrapper = (FlattenArray)thatObject;
			// The marker carries the element count and each reference takes _objectRefSize bytes,
			// so 3 elements with 1-byte refs cost 1 + 3 = 4 bytes.
			int length = wrapper.objref.length;
			int totalSize = writeMarkerWithLength(0xA0, length, stream);
			switch (_objectRefSize)
			{
				case 1:	// byte_ref
					for (int ref : wrapper.objref)
						if (stream != null)
							stream.writeByte(ref);
					break;
				case 2:	// short_ref
					for (int ref : wrapper.objref)
						if (stream != null)
							stream.writeShort(ref);
					break;
				case 4:	// int_ref
					for (int ref : wrapper.objref)
						if (stream != null)
							stream.writeInt(ref);
					break;
				default: throw new BPListException("writeFlatten: unsupported objectRefSize: " + _objectRefSize);
			}
			return length * _objectRefSize + totalSize;
		}
		else if (thatObject instanceof FlattenDict)
		{
			FlattenDict wrapper = (FlattenDict)thatObject;
			// The count is the number of pairs; all key refs come first, then all value refs, so 3
			// entries with 2-byte refs cost 1 + 3*2*2 = 13 bytes.
			int length = wrapper.objref.length;
			int totalSize = writeMarkerWithLength(0xD0, length, stream);
			switch (_objectRefSize)
			{
				case 1:	// byte_ref
					for (int ref : wrapper.keyref)
						if (stream != null)
							stream.writeByte(ref);
					for (int ref : wrapper.objref)
						if (stream != null)
							stream.writeByte(ref);
					break;
				case 2:	// short_ref
					for (int ref : wrapper.keyref)
						if (stream != null)
							stream.writeShort(ref);
					for (int ref : wrapper.objref)
						if (stream != null)
							stream.writeShort(ref);
					break;
				case 4:	// int_ref
					for (int ref : wrapper.keyref)
						if (stream != null)
							stream.writeInt(ref);
					for (int ref : wrapper.objref)
						if (stream != null)
							stream.writeInt(ref);
					break;
				default: throw new BPListException("writeFlatten: unsupported objectRefSize: " + _objectRefSize);
			}
			return length * _objectRefSize * 2 + totalSize;
		}
		else
			throw new BPListException("getFlattenSize(): non-allowed object class:" + thatObject.getClass().getName());
	}

	/**
	 * Serializes _objects to stream, or when stream is null to an in-memory buffer whose bytes are
	 * returned; with a caller's stream it returns null, flushing but not closing the stream. It
	 * also fills the trailer fields inherited from the base class.
	 */
	public final byte[] writePlistInternal(OutputStream stream) throws IOException
    {
        ByteArrayOutputStream baoStream = null;
		if (stream == null)
		{
	        calcEncodedSize();
	        // The buffer is presized to the predicted length, so it should not need to grow.
	        baoStream = new ByteArrayOutputStream(calcEncodedSize());
	        stream = baoStream;
		}
        DataOutputStream dataStream = new DataOutputStream(stream);
 
		int startOfObjects = 8; // bplist00 followed bu objects
		dataStream.write(BytesHelper.toBytes("bplist00"));

        // save objects and offsets
		int[] offsets = new int[_objects.size()];
		int offsetsIdx = 0;
        _offsetTableOffset = startOfObjects;
		// Objects are written in index order, so offsets[i] is where object i starts;
		// _offsetTableOffset ends up just past the last object, which is where the offset table
		// begins.
		for (Object ojbRoot : _objects)
		{
			offsets[offsetsIdx++] = _offsetTableOffset;	
			_offsetTableOffset += writeFlatten(ojbRoot, dataStream);
		}

        // Offsets only grow, so the last one is the largest and decides the entry width.
        _offsetIntSize = getMinByteSizeForNumber(_objects.size() > 0 ? offsets[offsets.length - 1] : startOfObjects);

        _sortVersion = 0;
        _numObjects = _objects.size();
        // The root is index 0 because flattening adds it first.
        _topObject = 0;

		switch (_offsetIntSize)
		{
			case 1:	// byte_ref
				for (int ii = 0, ll = offsets.length; ii < ll; ii++)
					dataStream.writeByte((byte) offsets[ii]);
				break;
			case 2:	// short_ref
				for (int ii = 0, ll = offsets.length; ii < ll; ii++)
					dataStream.writeShort((short) offsets[ii]);
				break;
			case 4:	// int_ref
				for (int ii = 0, ll = offsets.length; ii < ll; ii++)
					dataStream.writeInt(offsets[ii]);
				break;
			case 8:	// long_ref
				for (int ii = 0, ll = offsets.length; ii < ll; ii++)
					dataStream.writeLong((long)(offsets[ii]));
				break;
		}

		// Trailer: six zero bytes, then the offset width, reference width, object count, root
		// index and offset table position, the last three as 8-byte big-endian longs.
		dataStream.writeInt(0);
		dataStream.writeShort(0);
		dataStream.writeByte((byte)_offsetIntSize);
		dataStream.writeByte((byte)_objectRefSize);
		dataStream.writeLong((long)_numObjects);
		dataStream.writeLong((long)_topObject);
		dataStream.writeLong((long)_offsetTableOffset);

		dataStream.flush();

		return baoStream != null ? baoStream.toByteArray() : null;
	}

	public byte[] encodeToByteArray() throws IOException
	{
		return writePlistInternal(null);
	}

	public boolean encodeToStream(OutputStream stream) throws IOException
	{
		// A null stream writes nothing and returns false; write errors surface as IOException.
		if (stream == null)
			return false;
		writePlistInternal(stream);
		return true;
	}

	/**
	 * Uses signed ranges: 127 gives 1, 128 gives 2, 40000 gives 4, and anything beyond int range
	 * gives 8.
	 */
	public static int getMinByteSizeForNumber(long number)
	{
		if (number > Byte.MAX_VALUE || number < Byte.MIN_VALUE)
		{
			if (number > Short.MAX_VALUE || number < Short.MIN_VALUE)
			{
				if (number > Integer.MAX_VALUE || number < Integer.MIN_VALUE)
				{
					return 8;
				}
				else
					return 4;
			}
			else
				return 2;
		}
		else
			return 1;
	}
}
