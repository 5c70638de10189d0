package com.evernote.eninkcontrol.util;

import android.graphics.PointF;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListException;
import com.evernote.eninkcontrol.model.PointW;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Efficient memory array of float values.
 */
public class FloatArray 
{
	public static final String TAG = "FloatArray";
	public static final String META_ATTR_ALLOCATED = "allocated";
	public static final String META_ATTR_COUNT = "count";
	public static final String META_ATTR_VALUES = "floatData";
	public static final String META_ATTR_EXTEND = "extend";
	public static boolean DEBUG;
	
	public static final int FLOAT_SIZE_BYTES = 0;
	/**
	 * Only the first _count slots of _array hold values; the slots up to _array.length are spare
	 * capacity.
	 */
	public int _count;
	public float[] _array;

	/**
	 * Growth step. put(float) refuses to grow when this is 0, but the two-, three- and four-value
	 * puts still extend.
	 */
	public int _extendBy;

	/**
	 * Create a float array of specified capacity to be extended by specified amount if necessary.
	 *
	 * @param capacity size of array
	 * @param extendBy the number of floats to grow array if necessary. If extendBy == 0 the array is fixed and cannot grow.
	 */
	public FloatArray(int capacity, int extendBy)
	{
		_count = 0;
		_array = new float[capacity];
		_extendBy = extendBy;
	}

	/**
	 * Create the float array with array content from given array
	 *
	 * @param source source to build float array with
	 * @param full   whether or not to create array of the size of the source. If false, the size of the new array will be the allocated size
	 *               of the source which might be larger than the count.
	 */
	public FloatArray(FloatArray source, boolean full)
	{
		_array = new float[full ? source.size() : source.getAllocated()];
		if (source._count > 0)
		{
			System.arraycopy(source._array, 0, _array, 0, source._count);
		}

		_count = source._count;
		_extendBy = source._extendBy;
	}

	public static float[] decodeStringToArray(String in)
	{
		// Values are stored as little-endian 4-byte floats in Base64. The byte count must be a
		// multiple of 4, e.g. 12 bytes give 3 floats.
		byte[] bytes = Base64.decode(in, Base64.DEFAULT);

		if (bytes.length%4 != 0) {
			// we have to a byte array that ends up being a multiple of 4. If we don't we can't convert it properly
			Logger.v("============= decodeStringToArray(): wrong byte array size (not multiple of 4)");
			return null;
		}
			
		FloatBuffer fb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
		float[] fl = new float[bytes.length/4];
		fb.get(fl);

		
		return fl;
	}

	
	public static String encodeArrayToString(float[] in, int start, int len)
	{
		// start+len must lie within the source, otherwise null is returned.
		if (in == null || in.length < start+len) {
			return null;
		}
			
		// Each float takes 4 bytes, e.g. len 3 needs 12 bytes, which become 16 Base64 characters.
		ByteBuffer buffer = ByteBuffer.allocateDirect(len * 4);
		buffer.order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(in, start, len);
		byte[] outBuf = new byte[len * 4];   
		// Writing through the float view does not move this buffer's position, so get copies all
		// len*4 bytes from the start.
		buffer.get(outBuf);
		return Base64.encodeToString(outBuf, Base64.DEFAULT);
	}	

	
	
	/**
	 * Add given array values to end of this array and update count.
	 *
	 * @param array array to append
	 */
	public void add(FloatArray array)
	{
		// Make sure we have enough room
		if (_count + array._count > _array.length)
		{
			// Grows by the shortfall plus one step, e.g. count 8 plus 5 with length 10 and step 4
			// grows by 7, to 17.
			extendBy(_count + array._count - _array.length + _extendBy);
		}

		if (_count + array._count <= _array.length)
		{
			System.arraycopy(array._array, 0, _array, _count, array._count);

			_count += array._count;
		} // can add now
	}


	/**
	 * Only the count is reset; capacity and old values stay for reuse.
	 */
	public void clear() {
		_count = 0;
	}

	
	public void decodeFromBPList(BPListDictObject inDict) {
		int allocated = inDict.getInt(META_ATTR_ALLOCATED);
		int count = inDict.getInt(META_ATTR_COUNT);
		String outStringEncoded = inDict.getString(FloatArray.META_ATTR_VALUES);
		// Rejects the layout before allocating from input. Count may not exceed allocated or the
		// text length, since each value takes at least one character.
		if (!isValidLayout(allocated, count, outStringEncoded)) {
			throw new BPListException("decodeFromBPList: invalid count " + count + " for allocated " + allocated);
		}
		float[] for_array = new float[allocated];
		_count = count;
		// The extend step is optional here and keeps its current value when the key is absent.
		_extendBy = inDict.optInt(META_ATTR_EXTEND, _extendBy);

		FloatParser fp = new FloatParser();
		int parsePos = 0;
		
		for (int i = 0; _count > i; i++) {
			// Each parse resumes where the previous number ended, so the values are read in order
			// from one string.
			fp.parseFloat(outStringEncoded, parsePos);
			for_array[i] = fp._value;
			
			parsePos = fp._parsePos;
		}		
		
		_array = for_array;
	}
	
	
	public void decodeFromJSON(JSONObject inJSON) throws JSONException {
		int allocated = inJSON.getInt(META_ATTR_ALLOCATED);
		int count = inJSON.getInt(FloatArray.META_ATTR_COUNT);
		// Unlike the bplist form, the extend step is required here.
		int extendBy = inJSON.getInt(META_ATTR_EXTEND);
		String outStringEncoded = inJSON.getString(FloatArray.META_ATTR_VALUES);
		if (!isValidLayout(allocated, count, outStringEncoded)) {
			throw new JSONException("decodeFromJSON: invalid count " + count + " for allocated " + allocated);
		}
		float[] for_array = new float[allocated];
		_count = count;
		_extendBy = extendBy;
				
		long nStart = 0;
		if (DEBUG)
			nStart = System.nanoTime();
		
		
		FloatParser fp = new FloatParser();
		int parsePos = 0;
		
		for (int i = 0; _count > i; i++) {
			fp.parseFloat(outStringEncoded, parsePos);
			for_array[i] = fp._value;
			parsePos = fp._parsePos;
		}		

		if (DEBUG) {
			// Elapsed nanoseconds converted to milliseconds.
			nStart = (int) (System.nanoTime() - nStart) / 1000000;
			Logger.v("============= decodeFromJSON(): nPts=" + _count + " time = " + nStart);
		}
		
		_array = for_array;
	}
	
	
	public String encodeArrayToString() {
		return encodeArrayToString(_array, 0, _count);
	}

	private static boolean isValidLayout(int allocated, int count, String values) {
		return allocated >= 0 && count >= 0 && count <= allocated
				&& values != null && count <= values.length();
	}

	public BPListDictObject encodeToBPList() {
		// An empty array is encoded as null rather than as an empty dictionary.
		if (_array == null || _count <= 0) {
			return null;
		}
		
		BPListDictObject dOut = new BPListDictObject();
		
		// Written as decodeFromBPList reads it: the capacity, the extend step and the values as
		// text, each preceded by a space, as in encodeToJSON.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; _count > i; i++) {
			buffer.append(" " + _array[i]);
		}
		dOut.putString(META_ATTR_VALUES,buffer.toString());
		dOut.putInt(META_ATTR_ALLOCATED,_array.length);
		dOut.putInt(META_ATTR_COUNT,_count);
		dOut.putInt(META_ATTR_EXTEND,_extendBy);
		
		return dOut;
		
	}	
	
	
	public JSONObject encodeToJSON() throws JSONException {
		JSONObject out = new JSONObject();
		// The full capacity is stored, so decodeFromJSON restores the same spare room.
		out.put(META_ATTR_ALLOCATED,_array.length);
		out.put(META_ATTR_COUNT,_count);
		out.put(META_ATTR_EXTEND,_extendBy);

		long nStart = 0;
		if (DEBUG)
			nStart = System.nanoTime();
		
		int i = 0;

		StringBuffer buffer = new StringBuffer();
		while (_count > i) {
			// A space precedes each value; FloatParser skips it when reading back.
			buffer.append(" " + _array[i]);
			i++;
		}		
		out.put(META_ATTR_VALUES,buffer);
		
		
		
		if (DEBUG) {
			nStart = (int) (System.nanoTime() - nStart) / 1000000;
			Logger.v("============= encodeToJSON(): nPts=" + _count + " time = " + nStart);
		}
		
		
		return out;
	}	
	
	/**
	 * Extends array by given number of floats.
	 *
	 * @param by
	 */
	public void extendBy(int by)
	{
		extendTo(_array.length + by);
	}

	/**
	 * Ensure array has the capacity to be extended to desired number of floats.
	 *
	 * @param capacity
	 */
	public void extendTo(int capacity)
	{
		// Never shrinks; a smaller capacity does nothing. Only the first _count values are copied.
		if (capacity > _array.length)
		{
			float[] newArray = new float[capacity];
			if (_count > 0)
			{
				System.arraycopy(_array, 0, newArray, 0, _count);
			}

			// Work with the newly extended array
			_array = newArray;
		}
	}

	/**
	 * Extract given range of the array as new array from the array without modifying existing array. If array is empty this operation will
	 * return null. No exceptions are thrown.
	 *
	 * @param start float index in array
	 * @param to    exclusive index that marks end of range. If to is negative then the value of size will be used for to, yielding to index
	 *              of last array
	 * @return new float array with given range, or null if given range exceeds end of array
	 */
	public float[] extract(int start, int to)
	{
		if (to < 0)
		{
			to = _count;
		}

		// The range is [start, to); empty, reversed or out-of-range requests give null.
		if (_count == 0 || start < 0 || to > _count || start >= to)
		{
			return null;
		} // if illegal parameters

		float[] out = new float[to - start];
		System.arraycopy(_array, start, out, 0, to - start);
		return out;
	}

	/**
	 * Copy elements in range [start,to) to given array and return true if operation was successful. To is the outmost index that can be
	 * contained. If array is empty, the range is empty or out of bounds, or the target is too small, this operation will return
	 * false. No exceptions are thrown.
	 * <p>
	 *
	 * @param start       float index in array
	 * @param to          index of exclusive to following last float to extract. If to is negative then the value of size is used, yielding
	 *                    to index of last array
	 * @param target      array to copy to
	 * @param targetStart offset in arrayTo
	 * @return
	 */
	public boolean extractToArray(int start, int to, float[] target, int targetStart)
	{
		if (to < 0)
		{
			to = _count;
		}

		// The target must hold to - start values from targetStart onward.
		if (_count == 0 || start < 0 || to > _count || start >= to || target.length < targetStart + to - start)
		{
			return false;
		} // if illegal parameters

		System.arraycopy(_array, start, target, targetStart, to - start);
		return true;
	}

	public void fillPointW(int arrayId, PointW point)
	{
		// A point takes three consecutive floats x, y, w starting at arrayId. There is no check
		// beyond the array's own bounds.
		point.x = _array[arrayId];
		point.y = _array[arrayId + 1];
		point.w = _array[arrayId + 2];
	}

	/**
	 * @param i
	 * @return float in given index
	 */
	public float get(int i)
	{
		return _array[i];
	}

	/**
	 * @return int count of floats allocated in array
	 */
	public int getAllocated()
	{
		return _array.length;
	}

	/**
	 * @param aIndex
	 * @return a PointW decoded from the array starting with floats in given index
	 */
	public PointW getPointW(int aIndex)
	{
		PointW pnt = new PointW();
		fillPointW(aIndex, pnt);
		return pnt;
	}

	/**
	 * Adds a float to the memory array. If the float does not fit in the current memory and there is not enough growing room specified in
	 * constructor, then the float is silently ignored.
	 *
	 * @param value
	 */
	public void put(float value)
	{
		// Grows by _extendBy + 1: one slot for this value plus a full step.
		if (_count == _array.length)
		{
			if (_extendBy == 0)
			{
				// New float does not fit but user disabled extension
				return;
			}
			else
			{
				// Add the array extension to the current length to get the requested array capacity
				extendBy(_extendBy + 1);
			} // can extend
		} // array is full

		_array[_count++] = value;
	}

	/**
	 * Adds the point to the float array.
	 *
	 * @param pntX
	 * @param pntY
	 */
	public void put(float pntX, float pntY)
	{
		// Grows even when _extendBy is 0, then by exactly the 2 floats needed.
		if (_count + 2 > _array.length)
		{
			// Add the array extension to the current length to get the requested array capacity
			extendBy(_extendBy + 2);
		}

		_array[_count++] = pntX;
		_array[_count++] = pntY;
	}

	/**
	 * Puts a new PointF into the float memory array.
	 *
	 * @param point
	 */
	public void put(PointF point)
	{
		put(point.x, point.y);
	}

	/**
	 * Adds the point and its width to the float array.
	 *
	 * @param pntX
	 * @param pntY
	 * @param width
	 */
	public void put(float pntX, float pntY, float width)
	{
		if (_count + 3 > _array.length)
		{
			// Add the array extension to the current length to get the requested array capacity
			extendBy(_extendBy + 3);
		}

		_array[_count++] = pntX;
		_array[_count++] = pntY;
		_array[_count++] = width;
	}

	/**
	 * Puts a new PointF into the float memory array with width.
	 *
	 * @param point
	 * @param width
	 */
	public void put(PointF point, float width)
	{
		put(point.x, point.y, width);
	}


	/**
	 * Adds the point and its width and angle to the float array.
	 *
	 * @param pntX
	 * @param pntY
	 * @param width
	 * @param angle
	 */
	public void put(float pntX, float pntY, float width, float angle)
	{
		if (_count + 4 > _array.length)
		{
			// Add the array extension to the current length to get the requested array capacity
			extendBy(_extendBy + 4);
		}

		_array[_count++] = pntX;
		_array[_count++] = pntY;
		_array[_count++] = width;
		_array[_count++] = angle;
	}

	public void readJSON(JsonReader reader, boolean justReadArray) throws JSONException {
		// State is reset first, so a failed read leaves no old values behind.
		_count = 0;
		_extendBy = 0;
		_array = null;

		try {
			if (!justReadArray) {
				reader.beginObject();
			}
			
			while(reader.hasNext()) {
				String name = reader.nextName();

				// Values are decoded as Base64 little-endian floats. A byte count that is not a
				// multiple of 4 yields null and ends in the exception below.
				if (name.equals(META_ATTR_VALUES)) {
					String strValues = reader.nextString();
					float[] for_array = decodeStringToArray(strValues);
					_array = for_array;
					continue;
				}
				if (name.equals(META_ATTR_EXTEND)) {
					_extendBy = reader.nextInt();
					continue;
				}
				if (name.equals(META_ATTR_COUNT)) {
					_extendBy = reader.nextInt();
					continue;
				}
				
			}
			
			if (!justReadArray) {
				reader.endObject();
			}

		}
		catch (IOException e) {
			throw new JSONException("FloatArray:readJSON: IOException");
		}
		if (_array == null) {
			throw new JSONException("FloatArray:readJSON: no array values found");
		}
		// The count comes from the decoded values, so the array ends full with no spare capacity.
		_count = _array.length;
	}
		
	
	public void removeValuesAtIndex(int nStart, int nToRemove) {
		if (nToRemove <= 0) {
			return;
		}
		
		// shift the values following the removed range down
		while (nStart >= 0 && nStart + nToRemove < _count) {
			_array[nStart] = _array[nStart+nToRemove];
			nStart++;
		}
		_count -= nToRemove;
	}
	
	/**
	 * @return int count of floats in the array. A count of 0 means the array is empty.
	 */
	public int size() {
		return _count;
	}

	/**
	 * Reduces the array allocation to match its size. If the array is empty, the allocation is left unchanged.
	 *
	 * @return the trimmed FloatArray object
	 */
	public FloatArray trim()
	{
		// An empty array keeps its allocation.
		if (_count > 0 && _count != _array.length)
		{
			float[] newArray = new float[_count];

			System.arraycopy(_array, 0, newArray, 0, _count);

			_array = newArray;
		} // shrink array to _count size

		return this;
	}

	public boolean writeJSON(JsonWriter writer, boolean justWriteArray) throws JSONException {
		// Returns false and writes nothing when empty.
		if (_array == null || _count <= 0) {
			return false;
		}
		try {
			if (!justWriteArray) {
				writer.beginObject();
			}

			String strFloatData;
			
			strFloatData = encodeArrayToString(_array, 0, _count);
			
			if (strFloatData == null) {
				throw new JSONException("writeJSON: encodeArrayToString returned null");
			}
			writer.name(META_ATTR_VALUES).value(strFloatData);			
			writer.name(META_ATTR_COUNT).value(_count);

			if (!justWriteArray) {
				writer.endObject();
			}
		}
		catch (IOException e) {
			throw new JSONException("FloatArray:readJSON: IOException");
		}
		
		return true;
	}
	
}
