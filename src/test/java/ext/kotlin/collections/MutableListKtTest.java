/*
 * Calls the removeFirstOrNull and removeLastOrNull extensions from Java as static methods of
 * MutableListKt, passing the list as the first argument. Each call removes one end element and
 * returns it, and on an empty list each returns null.
 */
package ext.kotlin.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MutableListKtTest {

    @Test
    public void removesFromEitherEndAndGivesNullWhenEmpty() {
        List<String> list = new ArrayList<>(Arrays.asList("a", "b", "c"));
        assertEquals("a", MutableListKt.removeFirstOrNull(list));
        assertEquals("c", MutableListKt.removeLastOrNull(list));
        assertEquals(Arrays.asList("b"), list);

        list.clear();
        assertNull(MutableListKt.removeFirstOrNull(list));
        assertNull(MutableListKt.removeLastOrNull(list));
    }
}
