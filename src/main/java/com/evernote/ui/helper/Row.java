package com.evernote.ui.helper;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;

/**
 * A copy of one cursor row, read by column type so it stays usable after the cursor moves or
 * closes.
 */
public class Row {
    public static final Converter<Row> CONVERTER = new Converter<Row>() {

        @Nullable
        @Override
        public Row convert(@NonNull Cursor cursor) {
            return Row.from(cursor);
        }
    };

    public Object[] mArr; // All values are stored as Double or String or Long, or null
    public byte[][] mBlobs; // If the field contains a blob, it will be here.

    public static Row from(Cursor cursor) {
        int count = cursor.getColumnCount();
        Row row = new Row();
        row.mArr = new Object[count];
        // Each value is stored under the cursor's reported type, and the getters cast it. A getter
        // must match that type, e.g. getInt for INTEGER and getDouble for FLOAT columns.
        for (int i = 0; i < count; i++) {
            int fieldType = cursor.getType(i);
            switch (fieldType) {
                case Cursor.FIELD_TYPE_FLOAT:
                    row.mArr[i] = cursor.getDouble(i); break;
                case Cursor.FIELD_TYPE_INTEGER:
                    row.mArr[i] = cursor.getLong(i); break;
                case Cursor.FIELD_TYPE_BLOB:
                    // We only allocate the blob array when needed
                    if (row.mBlobs == null)
                        row.mBlobs = new byte[count][];
                    // Blob columns leave mArr[i] null, and their bytes live only in mBlobs. mBlobs
                    // stays null when the row has no blob column.
                    row.mBlobs[i] = cursor.getBlob(i);
                    break;
                default:
                    // strings and nulls
                    row.mArr[i] = cursor.getString(i);
            }
        }
        return row;
    }

    public int getInt(int colIdx) {
        // Narrows the stored long, so values outside int range wrap.
        return ((Long)mArr[colIdx]).intValue();
    }

    public short getShort(int colIdx) {
        Number i = (Number)mArr[colIdx];
        // maybe we should round the number below
        return i.shortValue();
    }

    public long getLong(int colIdx) {
        return ((Long)mArr[colIdx]).longValue();
    }

    public String getString(int colIdx) {
        return (String)mArr[colIdx];
    }

    public double getDouble(int colIdx) {
        return (Double)mArr[colIdx];
    }

    public byte[] getBlob(int colIdx) {
        return mBlobs[colIdx];
    }
}
