/*
 * Shared base for binary property list coding: it holds the trailer values (object ref width,
 * object count, top object, offset table position and entry width) and reads offset-table entries
 * and object refs from a ByteBuffer with bounds checks. An object is located by passing its ref to
 * getOffsetForRef, which reads the offset-table entry, and then setPositionToObjectWithRef moves
 * the buffer there. FlattenDict and FlattenArray hold container entries as refs only; getExpanded
 * turns them into nested BPListDictObject and BPListArrayObject by looking each ref up in a list
 * of decoded values indexed by ref. The print methods dump either form as an indented tree and
 * count the entries printed.
 */
package com.evernote.eninkcontrol.bplist;

import android.util.Base64;

import com.evernote.android.arch.log.compat.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

abstract public class BPListCoderBase {
	public static final String TAG = BPListCoderBase.class.getSimpleName();

    /**
     * Type markers of the binary plist format; most fix only the high nibble, and the low nibble
     * of the byte carries a count or size.
     */
    public static final int MARKERTYPE_Null      = 0x00;
	public static final int MARKERTYPE_False     = 0x08;
	public static final int MARKERTYPE_True      = 0x09;
	public static final int MARKERTYPE_Fill      = 0x0F; // Fill byte, always 0x0F.
	public static final int MARKERTYPE_Int       = 0x10;

    public static final int MARKERTYPE_Real      = 0x20;
    public static final int MARKERTYPE_Date      = 0x33; // Followed by 8 bytes in NSDate reference format.

    public static final int MARKERTYPE_Data      = 0x40;
    public static final int MARKERTYPE_ASCIIString = 0x50;
    public static final int MARKERTYPE_Unicode16String = 0x60;

    public static final int MARKERTYPE_UID      = 0x80;  //< UIDs (SmallUint).

    public static final int MARKERTYPE_Array    =0xA0;  //< Arrays of objects.
    public static final int MARKERTYPE_Set      =0xC0;  //< Sets of objects.
    public static final int MARKERTYPE_Dict     =0xD0;  //< Hash tables, no order. Keys are always ref to ASCIIString.

    public static final int  MARKERTYPE_PrimitiveF0 = MARKERTYPE_Null;
    public static final int  MARKERTYPE_DateF0      = MARKERTYPE_Date;

    /**
     * Width in bytes of each object ref; readObjectRefAtCurrentPos accepts only 1, 2 or 4.
     */
    public int _objectRefSize=0;
    /**
     * Entry count of the offset table; getOffsetForRef rejects refs outside 0.._numObjects-1.
     */
    public int _numObjects=0;
    public int _topObject=0;
    public int _offsetTableOffset=0; //< offset table offset in bytes

    /**
     * Width in bytes of each offset-table entry; readNumToLongAtPos accepts only 1, 2, 4 or 8.
     */
    public int _offsetIntSize=0; //< the size in bytes of the ints in the offset table

    public byte    _sortVersion = 0;
    /**
     * Reset by printBpListObject and raised by printObjectTable for each object and each listed
     * entry.
     */
    public int _printsObjectsCount = 0;

    // returns offset for reference 'ref' in offset table
    public int getOffsetForRef(ByteBuffer buf, int ref) throws IOException {
        // A ref is an index into the offset table, so it must be below _numObjects.
        if (ref < 0 || ref >= _numObjects)
            throw new IOException(String.format("getOffsetForRef: object ref %d is out of range", ref));
        // Computed as long so that ref times width cannot wrap; for example a table at 1000 with
        // 2-byte entries puts ref 5 at 1010.
        long pos = (long)_offsetTableOffset + (long)ref * _offsetIntSize;
        // ByteBuffer takes int positions, so a larger position fails here rather than being
        // truncated.
        if (pos < 0 || pos > Integer.MAX_VALUE)
            throw new IOException(String.format("getOffsetForRef: offset table position %d is out of range", pos));
        long offset = readNumToLongAtPos(buf, (int)pos, _offsetIntSize);
        // readNumToLongAtPos sign-extends, so 1- and 2-byte entries are masked back to unsigned:
        // byte 0xC8 reads as -56 and the mask 0xFF gives 200. A 4-byte entry above 0x7FFFFFFF
        // stays negative and is then rejected by setPositionToObjectWithRef.
        if (_offsetIntSize < 4)
            offset &= (1L << (8 * _offsetIntSize)) - 1;
        return (int)offset;
    }

    /**
     * Throws unless all size bytes from pos lie below the limit; writing it as pos > limit - size
     * avoids the overflow that pos + size could hit.
     */
    private static void checkRange(ByteBuffer buf, int pos, int size) throws IOException {
        if (pos < 0 || pos > buf.limit() - size)
            throw new IOException(String.format("reading %d bytes at position %d is beyond the data", size, pos));
    }

    /**
     * A container whose entries are still refs; getExpanded builds the real object from the list
     * of decoded values, indexed by ref.
     */
    public interface IFlatten {
        BPListObject getExpanded(final ArrayList<Object> arrayOfExpanded);
    }

    public static class FlattenDict implements IFlatten {
        /**
         * keyref[i] and objref[i] together make entry i: the ref of its key and the ref of its
         * value.
         */
        public int [] keyref;
        public int [] objref;
        public FlattenDict(int size) {
            this.keyref = new int[size];
            this.objref = new int[size];
        }

        public BPListObject getExpanded(final ArrayList<Object> arrayOfExpanded) {
            BPListDictObject objectDict = new BPListDictObject();

            // Values are looked up by ref, and a value that is itself a placeholder is expanded
            // recursively, so a ref shared by two containers yields two separate expanded objects.
            for (int i=0; i < objref.length; i++) {
                Object object = arrayOfExpanded.get(objref[i]);
                if (object instanceof IFlatten)
                    object = ((IFlatten)object).getExpanded(arrayOfExpanded);

                // create object for dict
                if ( !(arrayOfExpanded.get(keyref[i]) instanceof String)) {
                    Logger.v( "============= getExpanded(): " );
                }
                // A non-null key that is not a String is only logged above, and this cast then
                // throws ClassCastException.
                objectDict.putAllowedObject((String)arrayOfExpanded.get(keyref[i]), object);
            }

            return objectDict;
        }
    }

    public static class FlattenArray implements IFlatten {
        public int [] objref;
        public FlattenArray(int size) {
            objref = new int[size];
        }

        public BPListObject getExpanded(final ArrayList<Object> arrayOfExpanded) {
            BPListArrayObject objectRoot = new BPListArrayObject();
            for (int i=0; i < objref.length; i++) {
                // Unlike FlattenDict, plain values are wrapped in BPListSimpleObject here, while
                // placeholders are expanded recursively.
                Object object = arrayOfExpanded.get(objref[i]);
                if (object instanceof IFlatten) {
                    objectRoot.add(((IFlatten)object).getExpanded(arrayOfExpanded));
                }
                else {
                    objectRoot.add(new BPListSimpleObject(object));
                }
            }

            return objectRoot;
        }
    }

    /**
     * Source of indent spaces; the print methods take at most 109 characters from it, so deeper
     * nesting stops indenting further.
     */
    public static final String INDENT_TEMPLATE = "                                                                                                             ";

    /**
     * Resets the counter, prints the tree rooted at obj, and then prints the total.
     */
    public void printBpListObject(BPListObject obj, PrintStream ps) throws FileNotFoundException{
        _printsObjectsCount = 0;
        printObjectTable(ps, obj, 0);
        ps.format("\n==========\nTotal printed objects = %d", _printsObjectsCount);
    }
    public void printlnIndent(PrintStream ps, int indent, String what){
        ps.print(INDENT_TEMPLATE.substring(0, indent>109? 109 : indent));
        if (what!=null) ps.println(what);
        else ps.println("");
    }
    public void printIndent(PrintStream ps, int indent, String what){
        ps.print(INDENT_TEMPLATE.substring(0, indent>109? 109 : indent));
        if (what!=null) ps.print(what);
    }
    /**
     * Prints one value and recurses into expanded containers, adding 6 spaces per level; each call
     * counts one object, and each dict key or placeholder entry counts one more.
     */
    public final void printObjectTable(PrintStream ps, Object obj, int indent) {
        _printsObjectsCount++;
        printlnIndent(ps, indent, "+++++++++++++++++++++++++++++++++++++++++++++++");
        // Placeholder forms print only their refs, as keyref/objref pairs or as [index]:ref,
        // without following them.
        if (obj instanceof FlattenDict) {
            FlattenDict dict = (FlattenDict)obj;
            printlnIndent(ps, indent, "==DICT==");

            for (int i=0; i < dict.keyref.length; i++) {
                printlnIndent(ps, indent, ((i==0 )?"":", ")+dict.keyref[i]+'/'+dict.objref[i]);
                _printsObjectsCount++;
            }
        }
        else
            if (obj instanceof FlattenArray) {
                FlattenArray arr = (FlattenArray)obj;
                printlnIndent(ps, indent, "==ARRAY==");
                for (int i=0; i < arr.objref.length; i++) {
                    printlnIndent(ps, indent, "==[" + i + "]:"+arr.objref[i]);
                    _printsObjectsCount++;
                }
            }

        // This second chain handles expanded containers and leaf values; a placeholder matches
        // none of its tests and therefore also gets an unsupported= line with its toString().
        if (obj instanceof BPListDictObject) {
            BPListDictObject dict = (BPListDictObject)obj;
            printlnIndent(ps, indent, "==DICT==");
            // Keys print in the map's own iteration order.
            Set<String> set=dict._map.keySet();
            for (String key : set) {
                printlnIndent(ps, indent, "key=" + key);
                _printsObjectsCount++;
                printObjectTable(ps, dict._map.get(key), indent+6);
            }
        }
        else {
            if (obj instanceof BPListArrayObject) {
                BPListArrayObject arr = (BPListArrayObject)obj;
                printlnIndent(ps, indent, "==ARRAY==");
                int idx=0;
                for (Object oo : arr) {
                    printlnIndent(ps, indent, "==[" + idx + "]");
                    printObjectTable(ps, oo, indent+6);
                    idx++;
                }
            }
            else {
                if (obj instanceof String) {
                    printlnIndent(ps, indent, "string=\"" + (String)obj + "\"");
                } else {
                    if (obj instanceof Integer) {
                        printlnIndent(ps, indent, "integer=" + obj.toString());
                    } else {
                        if (obj instanceof Long) {
                            printlnIndent(ps, indent, "long=" + obj.toString());
                        } else {
                            if (obj instanceof Float) {
                                printlnIndent(ps, indent, "float=" + obj.toString());
                            } else {
                                if (obj instanceof Double) {
                                    printlnIndent(ps, indent, "double=" + obj.toString());
                                } else {
                                    if (obj instanceof Boolean) {
                                        printlnIndent(ps, indent, "boolean=" + obj.toString());
                                    } else {
                                        // Byte data prints as Base64 with DEFAULT flags, which
                                        // breaks long output into lines.
                                        if (obj instanceof byte[]) {
                                            printlnIndent(ps, indent, "data=" + Base64.encodeToString((byte[]) obj, android.util.Base64.DEFAULT));
                                        } else {
                                            if (obj instanceof Date) {
                                                // A new formatter is built on each call with a fixed
                                                // US locale; no time zone is set, so its default
                                                // zone applies and the trailing Z is literal text.
                                                SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                                                printlnIndent(ps, indent, "date=" + isoFormat.format((Date) obj));
                                            } else
                                                printlnIndent(ps, indent, "unsupported=" + obj.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads at an absolute position in the buffer's current byte order without moving its
     * position; results are sign-extended, so the single byte 0xFF returns -1.
     */
    public long readNumToLongAtPos(ByteBuffer buf, int pos, int size) throws IOException{
        // Only widths 1, 2, 4 and 8 are handled; any other width, 3 for example, throws.
        switch (size) {
            case 1:
                checkRange(buf, pos, size);
                return ((long)buf.get(pos));
            case 2:
                checkRange(buf, pos, size);
                return ((long)buf.getShort(pos));
            case 4:
                checkRange(buf, pos, size);
                return ((long)buf.getInt(pos));
            case 8:
                checkRange(buf, pos, size);
                return buf.getLong(pos);
            default:
                throw new IOException(String.format("parseHeader: reading int value with byteCount=%d is not supported", size));
        }
    }

    /**
     * Reads at the current position and advances it by _objectRefSize. 1-byte and 2-byte refs are
     * masked to the ranges 0..255 and 0..65535.
     */
    public int readObjectRefAtCurrentPos(ByteBuffer buf) throws IOException{
        // Relative reads advance the position by the ref width, so successive calls walk a packed
        // list of refs; 4-byte refs are not masked, so values from 0x80000000 upward come back
        // negative.
        switch (_objectRefSize) {
            case 1:
                checkRange(buf, buf.position(), _objectRefSize);
                return buf.get()&0xFF;
            case 2:
                checkRange(buf, buf.position(), _objectRefSize);
                return buf.getShort()&0xFFFF;
            case 4:
                checkRange(buf, buf.position(), _objectRefSize);
                return buf.getInt();
            default:
                throw new IOException(String.format("parseHeader: reading objectRef value with size=%d is not supported", _objectRefSize));
        }
    }

    /**
     * Leaves the buffer at the first byte of the object with this ref, so relative reads continue
     * from there.
     */
    public void setPositionToObjectWithRef(ByteBuffer buf, int ref) throws IOException{
        int offset = getOffsetForRef(buf, ref);
        // Buffer allows position(limit), so an offset equal to the limit passes this check and
        // leaves no bytes to read.
        if (offset < 0 || offset > buf.limit())
            throw new IOException(String.format("setPositionToObjectWithRef: offset %d is out of range", offset));
        ((Buffer) buf).position(offset);
    }

}
