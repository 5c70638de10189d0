/*
 * Builds a lookup table that maps single characters to the character they are grouped under.
 * fillInTable walks fixed code point ranges and, for each defined character, takes the first char
 * of its NFC form and upper-cases it in the default locale. A letter maps to that upper-cased form
 * and any other character maps to "#". A letter that is already its own upper-cased form gets no
 * row. createTable creates the two-column table and fills it right away for versions 118 and 136,
 * while upgrade acts only at version 118.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.NotesHelper;

import java.text.Normalizer;
import java.util.Locale;

public class StringGroupingLookupTableUpgrade {

    public static final Logger LOGGER = Logger.getLogger(NotesHelper.class);
    private static final String TABLE_NAME = "string_grouping_lookup";

    public static void createTable(SQLiteDatabase database) throws SQLException {
        createTable(database, TABLE_NAME, 136);
    }

    private static void fillInTable(SQLiteDatabase database, String tableName) {
        // start_char is the primary key, so old rows are cleared first and the table holds only
        // this pass's result.
        database.delete(tableName, null, null);
        long startTime = System.currentTimeMillis();
        int[][] unicodeRanges = {new int[]{33, 126}, new int[]{161, 255}, new int[]{256, 383}, new int[]{384, 591}, new int[]{688, 767}, new int[]{768, 879}, new int[]{880, 1023}, new int[]{1024, 1279}, new int[]{1280, 1327}, new int[]{1328, 1423}, new int[]{1424, 1535}, new int[]{1536, 1791}};
        try {
            // All inserts share one transaction: they commit together, and if anything throws,
            // endTransaction in the finally block rolls them all back.
            database.beginTransaction();
            // One ContentValues is reused; each put replaces the previous character's values under
            // the same two keys.
            ContentValues contentValues = new ContentValues(2);
            // Upper-casing follows the device's default locale at build time, so the same
            // character can map differently on another locale.
            Locale defaultLocale = Locale.getDefault();
            for (int[] range : unicodeRanges) {
                for (int i = range[0]; i <= range[1]; i++) {
                    if (Character.isDefined(i)) {
                        String ch = Character.toString((char) i);
                        // For é the NFC form is é and the upper-cased form É is a letter, so the
                        // row is é to É. For A the group equals the character, so it is skipped.
                        // For ß the upper-cased form is "SS", whose first char is a letter, so
                        // group_char becomes the two-character "SS".
                        String groupChar = Normalizer.normalize(ch, Normalizer.Form.NFC).substring(0, 1).toUpperCase(defaultLocale);
                        if (Character.isLetter(groupChar.charAt(0))) {
                            // a letter that already is its own group needs no row
                            if (groupChar.equals(ch)) {
                                continue;
                            }
                        } else {
                            // Digits, punctuation, symbols and lone combining marks all share the
                            // "#" group.
                            groupChar = "#";
                        }
                        contentValues.put("start_char", ch);
                        contentValues.put("group_char", groupChar);
                        database.insert(tableName, null, contentValues);
                    }
                }
            }
            // Marked successful only after every insert, so a partial table is never committed.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Logs the build time in milliseconds.
        LOGGER.info("Time to build string group table: " + (System.currentTimeMillis() - startTime));
    }

    static private void migrateRows(SQLiteDatabase database, String tableName, int version) {
        // Only version 118 passes; any other version throws.
        if (version != 118) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void upgrade(SQLiteDatabase database, int currVersion) throws SQLException {
        // Other versions return without touching the table.
        if (currVersion == 118) {
            createTable(database, TABLE_NAME, currVersion);
        }
    }

    static private void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {
        switch (version) {
            case 118:
            case 136:
                // One row per start character; characters that have no row need no lookup entry.
                database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                        + "start_char" + " TEXT PRIMARY KEY,"
                        + "group_char" + " TEXT);");
                fillInTable(database, tableName);
                return;
            default:
                throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
