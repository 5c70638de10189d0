/*
 * Checks that the recoType string of ResourceAttributes is written and read by the binary protocol
 * and takes part in equals. The set flag alone also decides equality: after the flag is cleared on
 * the decoded copy, the copy no longer equals the original.
 */
package com.evernote.edam.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ResourceAttributesRecoTypeTest {

    @Test
    public void recoTypeSurvivesBinaryRoundTripAndTakesPartInEquals() throws Exception {
        ResourceAttributes attributes = new ResourceAttributes();
        attributes.setFileName("scan.png");
        attributes.setRecoType("handwritten");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        attributes.write(new TBinaryProtocol(new TIOStreamTransport(null, out)));

        ResourceAttributes read = new ResourceAttributes();
        read.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(out.toByteArray()), null)));

        assertEquals("handwritten", read.getRecoType());
        assertEquals(attributes, read);
        // Only the set flag is cleared here, so the failing equals shows that the set state counts
        // in the comparison.
        read.setRecoTypeIsSet(false);
        assertFalse(attributes.equals(read));
    }
}
