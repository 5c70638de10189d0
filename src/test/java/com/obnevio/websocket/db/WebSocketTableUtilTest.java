/*
 * Runs WebSocketTableUtil against an in-memory SQLite database that Robolectric backs with a
 * working implementation. WebSocketTableUpgrade must create the table first; only then are
 * messages inserted, one is edited through an update callback, and all rows are queried back. The
 * one test checks three things at once: a repeated id replaces its row, a missing id makes update
 * return false, and edits to the stored data persist.
 */
package com.obnevio.websocket.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.obnevio.websocket.bean.WebSocketReceiveBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTableUtilTest {

    /**
     * Each message gets type "1" and the title "title " plus its id, so a row read back by query
     * can be matched to the message it came from.
     */
    private static WebSocketReceiveBean message(String id, String agree) {
        WebSocketReceiveBean bean = new WebSocketReceiveBean();
        bean.setId(id);
        bean.setType("1");
        bean.getData().setAgree(agree);
        bean.getData().setTitle("title " + id);
        return bean;
    }

    @Test
    public void storedMessagesComeBackLatestFirstAndAnswersAreRecorded() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        WebSocketTableUpgrade.INSTANCE.createTable(db);
        WebSocketTableUtil util = WebSocketTableUtil.INSTANCE;

        assertTrue(util.insert(db, message("a", "0")));
        assertTrue(util.insert(db, message("b", "0")));
        assertTrue(util.insert(db, message("a", "0")));  // same id: replaced, not added

        // update hands the stored data to a Kotlin function that edits it in place; from Java that
        // function has to return Unit.INSTANCE explicitly.
        assertTrue(util.update(db, "b", data -> {
            data.setAgree("1");
            data.setRead(true);
            return kotlin.Unit.INSTANCE;
        }));
        assertFalse(util.update(db, "missing", data -> kotlin.Unit.INSTANCE));

        // The rows were written as a, b and then a again, which replaced the first a, so a is the
        // latest and comes first, with b second.
        List<WebSocketReceiveBean> stored = util.query(db, null, null);
        assertEquals(2, stored.size());
        assertEquals("a", stored.get(0).getId());
        assertEquals("title a", stored.get(0).getData().getTitle());
        // The replacing a was built without a read flag, so it still reads false; only b went
        // through the update that set agree to "1" and read to true.
        assertFalse(stored.get(0).getData().isRead());
        assertEquals("1", stored.get(1).getData().getAgree());
        assertTrue(stored.get(1).getData().isRead());
    }
}
