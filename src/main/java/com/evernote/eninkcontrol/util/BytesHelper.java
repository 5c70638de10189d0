package com.evernote.eninkcontrol.util;

import java.io.UnsupportedEncodingException;

/**
 * Converts strings to UTF-8 bytes and reads, writes and compares big-endian integers inside byte
 * arrays at a given offset. No method checks bounds, so indices past the array end throw
 * ArrayIndexOutOfBoundsException.
 */
public class BytesHelper {
    public static byte[] toBytes(String s) {
        byte[] bt=null;
        try {
            // Every Java runtime must support UTF-8, so the catch is not expected to run; if it
            // did, null would be returned.
            bt = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return bt;
    }

    public static boolean isEqualSubarrays(byte[] a, int offseta, byte[] b, int offsetb, int sizeval) {
        // A sizeval of 0 or less compares nothing and returns true.
        for(int i=0; i<sizeval; ++i) {
            if (a[offseta+i]!=b[offsetb+i]) {
                return false;
            }
        }
        return true;
    }

    public static int readBigEndianInt(byte[] a, int pos) {
        // Masking with 0xff stops sign extension of negative bytes; for example, bytes 00 00 01 FF
        // read as 511 rather than -1.
        return  ((a[pos+0]&0xff)<<24)
                | ((a[pos+1]&0xff)<<16)
                | ((a[pos+2]&0xff)<<8)
                | (a[pos+3]&0xff);
    }

    public static void writeBigEndianInt(int val, byte[] ar, int pos) {
        // Writes the most significant byte first, the inverse of readBigEndianInt.
        ar[pos+0]=((byte)((val>>24)&0xff));
        ar[pos+1]=((byte)((val>>16)&0xff));
        ar[pos+2]=((byte)((val>>8)&0xff));
        ar[pos+3]=((byte)(val&0xff));
    }

    public static long readBigEndianLong(byte[] ar, int pos) {
        long acc=0;
        for(int i=0; i<8; ++i) {
            // The mask is applied before widening, so each step adds exactly one unsigned byte.
            acc<<=8; acc|=(long)(0xff&ar[pos+i]);
        }
        return acc;
    }

    public static void writeBigEndianLong(long val, byte[] ar, int pos) {
        ar[pos+0]=((byte)((val>>56)&0xff));
        ar[pos+1]=((byte)((val>>48)&0xff));
        ar[pos+2]=((byte)((val>>40)&0xff));
        ar[pos+3]=((byte)((val>>32)&0xff));
        ar[pos+4]=((byte)((val>>24)&0xff));
        ar[pos+5]=((byte)((val>>16)&0xff));
        ar[pos+6]=((byte)((val>>8)&0xff));
        ar[pos+7]=((byte)(val&0xff));
    }
}
