/*
 * Runs QueryBuilder, the fetch converters and Sel selections against an in-memory SQLite table of
 * three notes. Row a has size 5 and stack s1, row b has size 7 and no stack, and row c has no size
 * and stack s2. Each test can therefore hit a present value, a NULL and a missing row. A fresh
 * database is made before each test and closed after it.
 */
package com.evernote.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import com.evernote.android.data.sel.Sel;
import com.evernote.android.data.sel.Selection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class QueryBuilderTest {

    private SQLiteDatabase mDb;

    @Before
    public void setUp() {
        // A null path gives an in-memory database, so nothing is left between tests.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE notes (guid TEXT, size INTEGER, stack TEXT)");
        mDb.execSQL("INSERT INTO notes VALUES ('a', 5, 's1'), ('b', 7, NULL), ('c', NULL, 's2')");
    }

    @After
    public void tearDown() {
        mDb.close();
    }

    @Test
    public void selectBindsValuesAndConvertersReadFirstColumn() {
        assertEquals(7, (int) QueryBuilder.db("notes").projection("size").select("guid", "b")
                .fetch(mDb).toValue(Converter.INT).get());
        // Several values for one column select rows matching any of them, and the guid sort order
        // makes the result a, then c.
        assertEquals(Arrays.asList("a", "c"), QueryBuilder.db("notes").projection("guid").select("guid", "a", "c")
                .sortOrder("guid").fetch(mDb).toList(Converter.STRING));
        // Values are bound as arguments, never spliced into the SQL.
        assertEquals(0, QueryBuilder.db("notes").select("guid", "a' OR '1'='1").fetch(mDb).count());
        // Row a's size is 5, which the BOOLEAN converter reads as true.
        assertEquals(Boolean.TRUE, QueryBuilder.db("notes").projection("size").select("guid", "a")
                .fetch(mDb).toValue(Converter.BOOLEAN).orNull());
    }

    @Test
    public void nullOrMissingValuesGiveEmptyOptionalAndSkipNullsDropsThem() {
        // SUM over no rows is NULL, which reads as absent.
        assertEquals(-1L, (long) QueryBuilder.db("notes").projection("SUM(size)").select("guid", "zzz")
                .fetch(mDb).toValue(Converter.LONG).orElse(-1L));
        assertFalse(QueryBuilder.db("notes").projection("size").select("guid", "c")
                .fetch(mDb).toValue(Converter.INT).isPresent());
        // A Fetcher built on null gives an empty Optional rather than throwing.
        assertFalse(new Fetcher(null).toValue(Converter.STRING).isPresent());

        // Sorted by guid, the stack column reads s1, NULL, s2, and toList keeps the NULL as a null
        // element.
        assertEquals(Arrays.asList("s1", null, "s2"), QueryBuilder.db("notes").projection("stack").sortOrder("guid")
                .fetch(mDb).toList(Converter.STRING));
        assertEquals(Arrays.asList("s1", "s2"), QueryBuilder.db("notes").projection("stack").sortOrder("guid")
                .fetch(mDb).skipNulls().toList(Converter.STRING));
        // A stream cannot carry null, so the NULL row is left out.
        assertEquals(Arrays.asList("s1", "s2"), QueryBuilder.db("notes").projection("stack").sortOrder("guid")
                .fetchStream(mDb, Converter.STRING).toList().blockingGet());
    }

    @Test
    public void selectionsComposeInOrderAndPartsAreSetOnce() {
        Selection selection = Sel.and(Sel.filter("guid", "a", "c"), Sel.not(Sel.filter("stack", "s1")));
        // Sel.filter with two values makes an IN clause with one placeholder each, and every part
        // is wrapped in parentheses. params lists the bound values in the order their placeholders
        // appear.
        assertEquals("(guid IN (?, ?)) AND (NOT (stack=?))", selection.sql());
        assertEquals(Arrays.asList("a", "c", "s1"), selection.params());
        // Of a and c, a is dropped for having stack s1, which leaves c.
        assertEquals(Collections.singletonList("c"), QueryBuilder.db("notes").projection("guid").select(selection)
                .fetch(mDb).toList(Converter.STRING));

        // select has already set the selection, so calling selection again throws
        // IllegalStateException.
        try {
            QueryBuilder.db("notes").select("guid", "a").selection("size > 1");
            fail("a second selection must be refused");
        } catch (IllegalStateException expected) {
        }
    }
}
