/*
 * Round-trip checks for the plist encoder and decoder, using files in external storage. addNums
 * puts each integer sample in six typed forms, plus float, double and string samples, under keys
 * numbered by position. checkNums reads them back and throws BPListException on the first
 * mismatch. runTestDict encodes such a dict to a file and decodes it before checking. The PNG
 * tests decode the plist bytes from PUPng.getPageMetaData, then either write it into a copy of the
 * image or re-encode and decode it again.
 */
package com.evernote.eninkcontrol.bplist;

import android.content.Context;
import android.os.Environment;

import com.evernote.eninkcontrol.png.PUPng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BPListTest
{
	/**
	 * Samples include negatives and zero to exercise the unsigned storage of bytes, shorts and
	 * ints; -254 does not fit in a byte.
	 */
	public final static long[] INT_VALUES = new long[]{-254, 127, -1, 0 };
	public final static double[] DOUBLE_VALUES = new double[]{-254.11, 127.22, -1.33, 0.44 };
	public final static String[] STRING_VALUES = new String[]{"abc dEf Qq,./>", "Hello WORLD!" };
	
	public static void addNums(BPListDictObject dict)
	{
		int ii = 0;
		for (long value : INT_VALUES)
		{
			// Casts truncate here just as in checkNums, so -254 is stored as byte 2 and short
			// -254, while the float and double forms receive the long widened.
			dict.putByte("Byte" + ii, (byte)value);
			dict.putShort("Short" + ii, (short)value);
			dict.putInt("Int" + ii, (int)value);
			dict.putLong("Long" + ii, value);
			dict.putFloat("IFloat" + ii, value);
			dict.putDouble("IDouble" + ii, value);
			ii++;
		}

		ii = 0;
		for (double value : DOUBLE_VALUES)
		{
			dict.putFloat("Float" + ii, (float)value);
			dict.putDouble("Double" + ii, value);
			ii++;
		}

		ii = 0;
		for (String value : STRING_VALUES)
		{
			dict.putString("String" + ii, value);
			ii++;
		}
	}

	public static void checkNums(BPListDictObject dict)
	{
		int ii = 0;
		for (long value : INT_VALUES)
		{
			// Each getter result is compared with the same cast applied to the sample; for
			// example, Byte0 must read back as (byte)-254, which is 2.
			if (dict.getByte("Byte" + ii) != (byte)value ||
				dict.getShort("Short" + ii) != (short)value ||
				dict.getInt("Int" + ii) != (int)value ||
				dict.getLong("Long" + ii) != value ||
				dict.getFloat("IFloat" + ii) != (float)value ||
				dict.getDouble("IDouble" + ii) != (double)value)
				throw new BPListException("checkNums for integers test failed");
			ii++;
		}

		ii = 0;
		for (double value : DOUBLE_VALUES)
		{
			// Exact equality means each float sample must come back bit for bit, which holds
			// because the encoder keeps non-integral floats in the 4-byte float form.
			if (dict.getFloat("Float" + ii) != (float)value ||
				dict.getDouble("Double" + ii) != value)
				throw new BPListException("checkNums for reals test failed");
			ii++;
		}
		
		ii = 0;
		for (String value : STRING_VALUES)
		{
			if (!value.equals(dict.getString("String" + ii)))
				throw new BPListException("checkNums for Strings test failed");
			ii++;
		}
	}

	public static void runTestDict(Context context) throws IOException
	{
		BPListDictObject dict = new BPListDictObject();
		addNums(dict);
		// The file name is shared with runTestForGivenPng0, so each run overwrites the last
		// output.
		OutputStream outStream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/testOutPLIST.bin");
		BPListEncoder.encodeToStream(dict, outStream);
		outStream.flush();
		outStream.close();
		File f = new File(Environment.getExternalStorageDirectory(), "testOutPLIST.bin");
		InputStream inStream = new FileInputStream(f);
		int length = (int)f.length();
		// The decoded root is cast to a dict, so a different root type throws ClassCastException.
		dict = (BPListDictObject) BPListDecoder.decodeBPList(inStream, length, false);
		checkNums(dict);		
	}

	public static void runTestForGivenPng(String file) throws IOException
	{
		InputStream ins = new FileInputStream(file);
		BPListObject plist = null;
		byte[] jsonBits  = PUPng.getPageMetaData(ins);
		ins.close();
		// A null plist skips the rewrite and leaves testOutPage.png untouched.
		plist = BPListDecoder.decodeBPList(jsonBits);
		if (plist != null)
			PUPng.replaceTagMetaData(new FileInputStream(file), new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "testOutPage.png")), plist);
	}
	
	public static void runTestForGivenPng0(String file) throws IOException
	{
		InputStream ins = new FileInputStream(file);
		BPListObject plist = null;
		byte[] jsonBits  = PUPng.getPageMetaData(ins);
		ins.close();
		plist = BPListDecoder.decodeBPList(jsonBits);
		if (plist != null)
		{
			OutputStream outStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "testOutPLIST.bin"));
			BPListEncoder.encodeToStream(plist, outStream);
			outStream.flush();
			outStream.close();
			File f = new File(Environment.getExternalStorageDirectory(), "testOutPLIST.bin");
			InputStream inStream = new FileInputStream(f);
			byte[] testBits = new byte[(int)f.length()];
			inStream.read(testBits);
			// The result is discarded; the test only requires that re-encoding and decoding throw
			// nothing.
			BPListDecoder.decodeBPList(testBits);
		}
	}
}
