/*
 * Tests the binary plist encoder and decoder. A dictionary tree goes through
 * BPListEncoder.encodeToByteArray and BPListDecoder.decodeBPList, and the typed getters on the
 * decoded dictionaries must return what the typed putters stored: ints, floats, strings, sizes,
 * rects and nested arrays. A last test checks that a simple object takes a single value only.
 * Robolectric runs the tests on a plain Application.
 */
package com.evernote.eninkcontrol.bplist;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.PUSizeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An ink page (name, size, a layer holding a stroke) stored as a binary plist and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BPListPageTest {

    @Test
    public void pageIsStoredAndReadBack() throws Exception {
        BPListDictObject stroke = new BPListDictObject();
        // The int literal has its high bit set, so it is negative as a Java int, and the round
        // trip must keep the sign as well as the bits.
        stroke.putInt("argb", 0xFF102030);
        stroke.putFloat("width", 2.5f);

        BPListArrayObject strokes = new BPListArrayObject();
        strokes.add(stroke);

        BPListDictObject page = new BPListDictObject();
        page.putString("name", "page-1");
        page.putInt("version", 3);
        page.putPUSize("size", new PUSizeF(768f, 1024f));
        // The array of stroke dictionaries is nested under the page, so decoding has to follow
        // object references two levels deep.
        page.putBPListObject("layers", strokes);

        byte[] stored = BPListEncoder.encodeToByteArray(page);
        // decodeBPList gives back the root object, which is cast to the dictionary type that was
        // encoded.
        BPListDictObject read = (BPListDictObject) BPListDecoder.decodeBPList(stored);

        assertEquals("page-1", read.getString("name"));
        assertEquals(3, read.getInt("version"));
        PUSizeF size = read.getPUSize("size");
        // A delta of zero demands exact floats, so any narrowing or conversion of the size
        // components would fail here.
        assertEquals(768f, size.x, 0f);
        assertEquals(1024f, size.y, 0f);

        BPListArrayObject readStrokes = (BPListArrayObject) read.getBPlistObject("layers");
        assertEquals(1, readStrokes.size());
        BPListDictObject readStroke = (BPListDictObject) readStrokes.get(0);
        assertEquals(0xFF102030, readStroke.getInt("argb"));
        assertEquals(2.5f, readStroke.getFloat("width"), 0f);
    }

    @Test
    public void imageFrameIsStoredAndReadBack() throws Exception {
        BPListDictObject layer = new BPListDictObject();
        layer.putPURect("imageFrame", new PURectF(10f, 20f, 110f, 70f));

        byte[] stored = BPListEncoder.encodeToByteArray(layer);
        BPListDictObject read = (BPListDictObject) BPListDecoder.decodeBPList(stored);

        // The rect is stored under its own key and compared whole, with PURectF equality over all
        // four coordinates.
        assertEquals(new PURectF(10f, 20f, 110f, 70f), read.getPURect("imageFrame"));
    }

    /**
     * A simple object already holding "first" must throw BPListException when it is given a second
     * value.
     */
    @Test(expected = BPListException.class)
    public void secondRootValueIsRefused() {
        BPListSimpleObject simple = new BPListSimpleObject("first");
        simple.setObject("second");
    }
}
