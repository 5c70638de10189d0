/*
 * Round-trips UserNotFoundException through Thrift's binary protocol over in-memory byte streams.
 * One test writes a real instance and reads it back into a fresh one. The other writes the struct
 * field by field with an error code that has no enum constant, and expects the read to fail its
 * required-field check.
 */
package com.evernote.authenticationservice.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class UserNotFoundExceptionTest {

    private static UserNotFoundException readBack(byte[] wire) throws Exception {
        UserNotFoundException read = new UserNotFoundException();
        // The transport has only an input side, since nothing is written while reading.
        read.read(new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(wire), null)));
        return read;
    }

    @Test
    public void errorCodeTravelsAsItsThriftValue() throws Exception {
        UserNotFoundException sent = new UserNotFoundException(AuthenticationErrorCode.USER_NOT_FOUND);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // This transport is write-only, and the bytes collect in wire for readBack.
        sent.write(new TBinaryProtocol(new TIOStreamTransport(null, wire)));

        assertEquals(AuthenticationErrorCode.USER_NOT_FOUND, readBack(wire.toByteArray()).getErrorCode());
    }

    @Test
    public void unknownErrorCodeFailsTheRequiredFieldCheck() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        TProtocol out = new TBinaryProtocol(new TIOStreamTransport(null, wire));
        // The class's own struct and field descriptors are used, so the bytes match a real write
        // except for the value.
        out.writeStructBegin(UserNotFoundException.STRUCT_DESC);
        out.writeFieldBegin(UserNotFoundException.ERROR_CODE_FIELD_DESC);
        // 999 is given as a code outside the enum, so read leaves the required errorCode unset.
        out.writeI32(999);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();

        try {
            readBack(wire.toByteArray());
            // This line is reached only if read accepted the struct.
            fail("a code outside the enum leaves the required errorCode unset");
        } catch (TProtocolException expected) {
        }
    }
}
