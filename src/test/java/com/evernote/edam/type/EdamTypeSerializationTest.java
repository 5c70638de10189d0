/*
 * Round-trips a full Note tree through Thrift's binary protocol and checks required-field
 * validation and enum lookup by number. The note tree holds a resource with data and attributes,
 * note attributes with a LazyMap, tag lists and restrictions. The local write and read helpers are
 * the only path to the wire, and every check reads values back from the decoded copy. The copy
 * constructor is tested on that same tree, so nested objects must be copied and not shared.
 * EDAMUserException is tested twice: an empty one must fail validate(), and one with its error
 * code must survive a round trip.
 */
package com.evernote.edam.type;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class EdamTypeSerializationTest {

    /**
     * Serializes the struct with the binary protocol into memory and returns the bytes; the input
     * side of the transport is unused here.
     */
    private static byte[] write(TBase<?> struct) throws TException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        struct.write(new TBinaryProtocol(new TIOStreamTransport(null, out)));
        return out.toByteArray();
    }

    /**
     * Decodes into the instance passed in and returns it, so the call site names the concrete type
     * once.
     */
    private static <T extends TBase<T>> T read(T empty, byte[] bytes) throws TException {
        empty.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(bytes), null)));
        return empty;
    }

    @Test
    public void noteWithResourcesAttributesAndTagsSurvivesBinaryRoundTrip() throws Exception {
        // The innermost Data holds a body of three bytes, a separate hash, and a size that agrees
        // with the body length.
        Data data = new Data();
        data.setBody(new byte[] {1, 2, 3});
        data.setBodyHash(new byte[] {9, 8});
        data.setSize(3);
        Resource resource = new Resource();
        resource.setGuid("res-1");
        resource.setMime("image/png");
        // Width is a Thrift i16, so the literal is cast to short; the read side compares it to
        // 640.
        resource.setWidth((short) 640);
        resource.setData(data);
        ResourceAttributes resourceAttributes = new ResourceAttributes();
        resourceAttributes.setFileName("a.png");
        resourceAttributes.setAttachment(true);
        resource.setAttributes(resourceAttributes);

        NoteAttributes attributes = new NoteAttributes();
        attributes.setLatitude(1.5);
        attributes.setReminderTime(1234L);
        // applicationData is a LazyMap; the entry goes in through putToFullMap and is read back
        // through getFullMap on the copy.
        LazyMap applicationData = new LazyMap();
        applicationData.putToFullMap("k", "v");
        attributes.setApplicationData(applicationData);

        Note note = new Note();
        note.setGuid("note-1");
        note.setTitle("Title");
        note.setActive(true);
        note.setUpdated(99L);
        note.setContentHash(new byte[] {7, 7});
        note.setTagGuids(Arrays.asList("t1", "t2"));
        note.addToTagNames("work");
        note.addToResources(resource);
        note.setAttributes(attributes);
        NoteRestrictions restrictions = new NoteRestrictions();
        restrictions.setNoShare(true);
        note.setRestrictions(restrictions);

        // One write and read covers the whole nested tree, so each nested struct's serializer is
        // exercised through its parent.
        Note copy = read(new Note(), write(note));

        assertEquals(note, copy);
        assertEquals("note-1", copy.getGuid());
        assertTrue(copy.isActive());
        // deleted was never set on the original, so the copy must report it as unset, not as zero.
        assertFalse(copy.isSetDeleted());
        assertArrayEquals(new byte[] {7, 7}, copy.getContentHash());
        assertEquals(Arrays.asList("t1", "t2"), copy.getTagGuids());
        assertEquals(Arrays.asList("work"), copy.getTagNames());
        // The nested checks reach three levels down, into the resource, its data and its
        // attributes, to prove nested structs were decoded too.
        Resource readResource = copy.getResources().get(0);
        assertEquals(640, readResource.getWidth());
        assertArrayEquals(new byte[] {1, 2, 3}, readResource.getData().getBody());
        assertTrue(readResource.getAttributes().isAttachment());
        assertEquals("v", copy.getAttributes().getApplicationData().getFullMap().get("k"));
        assertEquals(1234L, copy.getAttributes().getReminderTime());
        assertTrue(copy.getRestrictions().isNoShare());

        // The copy constructor is deep: changing the copy leaves the original alone.
        Note deep = new Note(note);
        // The change is made inside an element of the copy's resource list, so a copy that shared
        // that list or its resources would change the original's mime too.
        deep.getResources().get(0).setMime("text/plain");
        assertEquals("image/png", note.getResources().get(0).getMime());
    }

    @Test
    public void missingRequiredErrorCodeIsRejectedByValidate() throws Exception {
        // validate() is called on an exception built without its required errorCode and must throw
        // before anything is written.
        try {
            new EDAMUserException().validate();
            fail("validate must reject an exception without errorCode");
        } catch (TProtocolException expected) {
            // The message has to name the missing field, so the check looks for "errorCode" in it.
            assertTrue(expected.getMessage().contains("errorCode"));
        }
        // A complete exception carries the required code plus the optional parameter, and both
        // must come back after the round trip.
        EDAMUserException complete = new EDAMUserException(EDAMErrorCode.DATA_REQUIRED);
        complete.setParameter("Note.title");
        EDAMUserException readBack = read(new EDAMUserException(), write(complete));
        assertEquals(EDAMErrorCode.DATA_REQUIRED, readBack.getErrorCode());
        assertEquals("Note.title", readBack.getParameter());
    }

    @Test
    public void findByValueReturnsNullForUnknownValue() {
        // Numbers with no matching constant give null, not an exception, for both enums.
        assertNull(ServiceLevel.findByValue(999));
        assertNull(EDAMErrorCode.findByValue(0));
        // Looking up a constant's own value must return that same constant.
        assertEquals(ServiceLevel.PREMIUM, ServiceLevel.findByValue(ServiceLevel.PREMIUM.getValue()));
    }
}
