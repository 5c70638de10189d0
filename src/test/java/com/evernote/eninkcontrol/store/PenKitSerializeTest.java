/*
 * Checks that serializeEntV2 passes a write failure on as an IOException, even for an empty stroke
 * list.
 */
package com.evernote.eninkcontrol.store;

import com.evernote.eninkcontrol.reco.penkit.PenkitPath;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Test;

/** Strokes written in the pen kit format. */
public class PenKitSerializeTest {

    @Test(expected = IOException.class)
    public void aFailedWriteIsReportedToTheCaller() throws IOException {
        OutputStream fullDisk = new OutputStream() {
            // The bulk write methods of OutputStream fall back to this one byte by byte, so every
            // write fails.
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };

        PenKitSerialize.serializeEntV2(fullDisk, new ArrayList<PenkitPath>(), 1000);
    }
}
