/*
 * Exercises the snooker pools with hand-written Item and Manager types. Item holds the pool's link
 * to the next item and its pooled flag. Manager counts creations and releases, so the tests can
 * tell a reused object from a new one.
 */
package com.jakewharton.snooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FinitePoolTest {

    static final class Item implements Poolable<Item> {
        Item next;
        boolean pooled;

        @Override public Item getNextPoolable() { return next; }
        @Override public void setNextPoolable(Item item) { next = item; }
        @Override public boolean isPooled() { return pooled; }
        @Override public void setPooled(boolean isPooled) { pooled = isPooled; }
    }

    static final class Manager implements PoolableManager<Item> {
        int created;
        int released;

        @Override public Item newInstance() { created++; return new Item(); }
        @Override public void onAcquired(Item element) { }
        @Override public void onReleased(Item element) { released++; }
    }

    @Test
    public void releasedItemsAreReusedUpToTheLimit() {
        Manager manager = new Manager();
        // Limit 1: a goes back into the pool, and b finds it full and is dropped. The next acquire
        // returns a, and the one after needs a third newInstance.
        Pool<Item> pool = Pools.finitePool(manager, 1);
        Item a = pool.acquire();
        Item b = pool.acquire();
        pool.release(a);
        pool.release(b); // over the limit: dropped
        assertSame(a, pool.acquire());
        assertNotSame(b, pool.acquire());
        assertEquals(3, manager.created);
    }

    @Test
    public void anItemInThePoolIsNotReleasedTwice() {
        Manager manager = new Manager();
        Pool<Item> pool = Pools.simplePool(manager);
        Item a = pool.acquire();
        pool.release(a);
        // The second release of a, while it is already pooled, is ignored: onReleased runs once. a
        // is handed out once more, and the following acquire gets a new item.
        pool.release(a);
        assertEquals(1, manager.released);
        assertSame(a, pool.acquire());
        assertNotSame(a, pool.acquire());
    }
}
