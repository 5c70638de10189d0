/*
 * Checks that values put into a FloatArray, encoded to binary plist bytes and decoded into a new
 * FloatArray, come back in order and exact.
 */
package com.evernote.eninkcontrol.util;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.evernote.eninkcontrol.bplist.BPListDecoder;
import com.evernote.eninkcontrol.bplist.BPListDictObject;
import com.evernote.eninkcontrol.bplist.BPListEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ink point values stored in a binary plist and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatArrayTest {

    @Test
    public void valuesStoredAsBPListAreReadBack() throws Exception {
        FloatArray values = new FloatArray(100, 50);
        // Three values per put; all are sums of powers of two and so exact as floats, which lets a
        // delta of 0 test for lossless storage.
        values.put(10.5f, 20.25f, 1f);
        values.put(-3.75f, 40f, 0.5f);

        byte[] stored = BPListEncoder.encodeToByteArray(values.encodeToBPList());
        FloatArray read = new FloatArray(100, 50);
        read.decodeFromBPList((BPListDictObject) BPListDecoder.decodeBPList(stored));

        // extract(0, -1) returns all six values here.
        assertArrayEquals(new float[] {10.5f, 20.25f, 1f, -3.75f, 40f, 0.5f}, read.extract(0, -1), 0f);
    }
}
