/*
 * Writes pen strokes as a big-endian binary layout: a 12-byte text tag, a header block, an
 * item-table block giving record sizes, a group block pointing at the item info, then the item
 * info table and the stroke records. serializeEntV2 builds the fixed blocks in an in-memory
 * buffer. writeItemInfoToTxt appends the offset table and the stroke records to that same buffer.
 * The whole buffer then goes to the caller's stream in one write. Each block after the tag starts
 * with its own length, counting that length field, and stroke positions are absolute byte offsets
 * from the start of the output.
 */
package com.evernote.eninkcontrol.store;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.reco.penkit.PenkitPath;
import com.evernote.eninkcontrol.reco.penkit.PenkitPoint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

public class PenKitSerialize {

    public static final String TAG = "PenKitSerialize";

    public static final String FORMAT_HEADER_FIELD_CONTENT = "HWPENKITDATA";
    /**
     * The tag bytes are cut to this length or left zero-padded up to it by the array copy below.
     */
    public static final int FORMAT_HEADER_FIELD_SIZE = 12;

    public static final int DATA_VERSION_FIELD_CONTENT = 5;

    public static final int WIDTH_FIELD_CONTENT = 1000;
    public static final int HEIGHT_FIELD_CONTENT = 2000;

    public static final int ITEM_TABLE_PRO_SIZE_FIELD_CONTENT = 4;
    public static final int STROKE_PROPERTY_HEAD_SIZE_FIELD_CONTENT = 16;
    /**
     * One point record written by writeItemInfoToTxt holds three floats, an int and a long: 4 + 4
     * + 4 + 4 + 8 = 24 bytes.
     */
    public static final int POINT_PROPERTY_SIZE_FIELD_CONTENT = 24;
    public static final int STROKE_PROPERTY_SIZE_FIELD_CONTENT = 8;
    public static final int FOUR_BYTES_SIZE = 4;
    public static final int EIGHT_BYTES_SIZE = 8;
    public static final int GROUP_COUNT_FIELD_CONTENT = 1;
    public static final int ITEM_TYPE_INDEX_FIELD_CONTENT = 1;

    /**
     * A writeScale of zero writes nothing at all, not even the header. Otherwise every x and y is
     * divided by it. An IOException from out is logged and rethrown.
     */
    public static void serializeEntV2(OutputStream out, List<PenkitPath> penPathList, int writeScale) throws IOException {
        if (writeScale == 0) {
            return;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        int propertyLen = 0;

        //write fileFormatHeader
        byte[] fileFormatHeader = new byte[FORMAT_HEADER_FIELD_SIZE];
        byte[] formatHeaderContent = FORMAT_HEADER_FIELD_CONTENT.getBytes(Charset.defaultCharset());
        System.arraycopy(formatHeaderContent, 0, fileFormatHeader, 0, formatHeaderContent.length < FORMAT_HEADER_FIELD_SIZE ? formatHeaderContent.length : FORMAT_HEADER_FIELD_SIZE);
        try {
            dataOut.write(fileFormatHeader);
            //write headerLen
            propertyLen = 4 * 4 + 8;
            // 24 covers the length int, the version int, the time long and the two size ints (4 +
            // 4 + 8 + 4 + 4), so the length counts itself.
            dataOut.writeInt(propertyLen);
            //write dataVersion
            dataOut.writeInt(DATA_VERSION_FIELD_CONTENT);
            //write createTime
            dataOut.writeLong(System.currentTimeMillis());
            //write width and height
            dataOut.writeInt(WIDTH_FIELD_CONTENT);
            dataOut.writeInt(HEIGHT_FIELD_CONTENT);

            //write propertyLen
            propertyLen = 4 * ITEM_TABLE_PRO_SIZE_FIELD_CONTENT;
            // 16 is this length int plus the three size ints that follow it.
            dataOut.writeInt(propertyLen);
            // write item table pro size
            dataOut.writeInt(POINT_PROPERTY_SIZE_FIELD_CONTENT);
            dataOut.writeInt(STROKE_PROPERTY_SIZE_FIELD_CONTENT);
            dataOut.writeInt(FOUR_BYTES_SIZE);

            //write groupLen
            propertyLen = FOUR_BYTES_SIZE * 3;
            // 12 covers this length, the group stroke count and the item info position.
            dataOut.writeInt(propertyLen);
            //write groupStrokeCount
            dataOut.writeInt(GROUP_COUNT_FIELD_CONTENT);

            //write position of the item info
            int groupLen = 64;
            dataOut.writeInt(groupLen);
            writeItemInfoToTxt(dataOut, penPathList, groupLen, writeScale);

            // Nothing reaches out until the full layout is in memory, so out receives everything
            // in a single write.
            byte[] bytes = byteOut.toByteArray();
            out.write(bytes);

        } catch (IOException e) {
            // Errors are logged and rethrown, so the caller does not take a failed write as saved.
            Logger.e("PenKitSerialize write byte to txt error");
            throw e;
        } finally {
            try {
                byteOut.close();
                dataOut.close();
            } catch (IOException e) {
                Logger.e(TAG, "byteOut close error");
            }
        }
    }

    /**
     * Appends the item info block (its length of 8 + 4 per stroke, the stroke count, one absolute
     * offset per stroke), then the stroke records. pos is the offset at which the block begins.
     * Offsets are known before any record is written because each record's length is added to pos
     * as it is built. IOExceptions here are logged and not passed to the caller.
     */
    public static void writeItemInfoToTxt(DataOutputStream dataOut, List<PenkitPath> penPathList, int pos, int writeScale) {
        Logger.d(TAG, "writeItemInfoToTxt");
        ByteArrayOutputStream strokeInfo = new ByteArrayOutputStream();
        DataOutputStream itemData = new DataOutputStream(strokeInfo);
        int propertyLen = 0;
        int strokePos = 0;

        //write strokeInfoLen
        strokePos = EIGHT_BYTES_SIZE + FOUR_BYTES_SIZE * penPathList.size();
        // pos now points just past the table, where the first record begins; for example, two
        // strokes from 64 give 64 + 16 = 80.
        pos += strokePos;
        try {

            itemData.writeInt(strokePos);
            //write strokeCount
            itemData.writeInt(penPathList.size());
            //apply for all strokePro
            ByteArrayOutputStream allPathOut = new ByteArrayOutputStream();
            DataOutputStream allPathData = new DataOutputStream(allPathOut);

            // The offset entry goes to the table while the record goes to allPathData, and the two
            // buffers are joined only after the loop.
            for (PenkitPath path : penPathList) {
                //write strokePos
                propertyLen = pos;
                itemData.writeInt(propertyLen);
                // Each record is built in its own buffer so its length is known before it is
                // written. Its first 14 bytes are three chars (2 bytes each), an int and a float,
                // the same for every path.
                ByteArrayOutputStream pathPro = new ByteArrayOutputStream();
                DataOutputStream eachPathData = new DataOutputStream(pathPro);
                //write isAppearanceStroke
                eachPathData.writeChar(1);
                //write strokeType
                eachPathData.writeChar(ITEM_TYPE_INDEX_FIELD_CONTENT);
                eachPathData.writeChar(1);
                eachPathData.writeInt(0);
                eachPathData.writeFloat(4.0f);

                for (PenkitPoint point : path.getSavePoints()) {
                    // Each point takes 24 bytes. x and y are divided by writeScale, while
                    // pressure, angle and time are written as given.
                    eachPathData.writeFloat(point.getX() / writeScale);
                    eachPathData.writeFloat(point.getY() / writeScale);
                    eachPathData.writeFloat(point.getP());
                    eachPathData.writeInt(point.getAngle());
                    eachPathData.writeLong(point.getTimeStamp());
                }

                // The length counts its own 4 bytes. With 3 points the data is 14 + 72 = 86 bytes,
                // so the length is 90 and the next stroke starts at 80 + 90 = 170.
                byte[] pathData = pathPro.toByteArray();
                //write strokeLen
                propertyLen = pathData.length + 4;
                eachPathData.close();
                allPathData.writeInt(propertyLen);
                allPathData.write(pathData);

                pos += propertyLen;
            }
            // The table must precede the records, because the offsets in it assume that order.
            dataOut.write(strokeInfo.toByteArray());
            itemData.close();
            byte[] allPath = allPathOut.toByteArray();
            dataOut.write(allPath);
            allPathData.close();
        } catch (IOException e) {
            Logger.e("write byte to txt error");
        }
    }
}
