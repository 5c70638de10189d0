/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * One Thrift service over HTTP POST: the server side of the app's ServiceClient.
 */
package noteserver;

import com.evernote.edam.ServiceClient;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TEnum;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Thrift service: methods by name. A call is a CALL message whose "name_args" struct holds the
 * arguments as fields 1..n in the client method's parameter order; the answer is a REPLY with the
 * same seqid whose "name_result" struct holds the value in field 0, or the exception thrown in
 * field 1 (EDAMUserException), 2 (EDAMSystemException) or 3 (EDAMNotFoundException). A method the
 * service does not have answers an EXCEPTION message (TApplicationException UNKNOWN_METHOD).
 */
public final class Thrift {
    public interface Method {
        /** args[i] is field i + 1, null when it was not sent. */
        Object call(Object[] args) throws Exception;
    }

    private static final class Entry {
        final Method method;
        final ServiceClient.Reader<?>[] readers;

        Entry(Method method, ServiceClient.Reader<?>[] readers) {
            this.method = method;
            this.readers = readers;
        }
    }

    public final String name;
    private final Map<String, Entry> methods = new HashMap<>();

    public Thrift(String name) {
        this.name = name;
    }

    /** Adds a method; args are the readers of its parameters, in order. */
    public Thrift method(String methodName, Method method, ServiceClient.Reader<?>... args) {
        ServiceClient.Reader<?>[] readers = new ServiceClient.Reader<?>[args.length + 1];
        System.arraycopy(args, 0, readers, 1, args.length);
        methods.put(methodName, new Entry(method, readers));
        return this;
    }

    /** Answers one request body; the log line names the method and what came of it. */
    public byte[] handle(byte[] request, StringBuilder log) throws TException {
        TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(request), null));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TProtocol out = new TBinaryProtocol(new TIOStreamTransport(null, bytes));
        TMessage msg = in.readMessageBegin();
        log.append(msg.name);
        Entry entry = methods.get(msg.name);
        // An unknown method is answered without reading the rest of the request, so its argument
        // struct and message end stay unread. Generated Thrift processors instead skip the struct
        // and read the message end before they write the UNKNOWN_METHOD exception. Each request
        // here is its own byte array, so the leftover bytes are simply dropped with it.
        if (entry == null) {
            log.append(" -> unknown method");
            out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
            new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'").write(out);
            out.writeMessageEnd();
            return bytes.toByteArray();
        }
        Object[] fields = ServiceClient.readStruct(in, entry.readers);
        in.readMessageEnd();
        Object[] args = new Object[fields.length - 1];
        System.arraycopy(fields, 1, args, 0, args.length);
        Object result = null;
        TBase<?> failure = null;
        short failureField = 0;
        try {
            result = entry.method.call(args);
        } catch (EDAMUserException e) {
            failure = e;
            failureField = 1;
            log.append(" -> EDAMUserException ").append(e.getErrorCode()).append(' ').append(e.getParameter());
        } catch (EDAMSystemException e) {
            failure = e;
            failureField = 2;
            log.append(" -> EDAMSystemException ").append(e.getErrorCode()).append(' ').append(e.getMessage());
        } catch (EDAMNotFoundException e) {
            failure = e;
            failureField = 3;
            log.append(" -> EDAMNotFoundException ").append(e.getIdentifier()).append(' ').append(e.getKey());
        } catch (Exception e) {
            log.append(" -> ").append(e);
            out.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
            new TApplicationException(TApplicationException.UNKNOWN, String.valueOf(e)).write(out);
            out.writeMessageEnd();
            return bytes.toByteArray();
        }
        out.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
        out.writeStructBegin(new TStruct(msg.name + "_result"));
        if (failure != null) {
            out.writeFieldBegin(new TField("", TType.STRUCT, failureField));
            failure.write(out);
            out.writeFieldEnd();
        } else if (result != null) {
            out.writeFieldBegin(new TField("success", typeOf(result), (short) 0));
            writeValue(out, result);
            out.writeFieldEnd();
        }
        out.writeFieldStop();
        out.writeStructEnd();
        out.writeMessageEnd();
        return bytes.toByteArray();
    }

    private static byte typeOf(Object value) {
        if (value instanceof String || value instanceof byte[]) {
            return TType.STRING;
        } else if (value instanceof Boolean) {
            return TType.BOOL;
        } else if (value instanceof Integer || value instanceof TEnum) {
            return TType.I32;
        } else if (value instanceof Long) {
            return TType.I64;
        } else if (value instanceof List) {
            return TType.LIST;
        } else if (value instanceof Set) {
            return TType.SET;
        } else if (value instanceof Map) {
            return TType.MAP;
        }
        return TType.STRUCT;
    }

    /**
     * An empty list, set or map is written with element type STRUCT whatever its declared type,
     * and a non-empty one takes the type of its first element. Generated Thrift code instead
     * always writes the element type declared for the field.
     */
    private static byte elementType(Collection<?> values) {
        return values.isEmpty() ? TType.STRUCT : typeOf(values.iterator().next());
    }

    private static void writeValue(TProtocol out, Object value) throws TException {
        switch (typeOf(value)) {
            case TType.STRING:
                if (value instanceof byte[]) {
                    out.writeBinary((byte[]) value);
                } else {
                    out.writeString((String) value);
                }
                break;
            case TType.BOOL:
                out.writeBool((Boolean) value);
                break;
            case TType.I32:
                out.writeI32(value instanceof TEnum ? ((TEnum) value).getValue() : (Integer) value);
                break;
            case TType.I64:
                out.writeI64((Long) value);
                break;
            case TType.LIST:
                List<?> list = (List<?>) value;
                out.writeListBegin(new TList(elementType(list), list.size()));
                for (Object element : list) {
                    writeValue(out, element);
                }
                out.writeListEnd();
                break;
            case TType.SET:
                Set<?> set = (Set<?>) value;
                out.writeSetBegin(new TSet(elementType(set), set.size()));
                for (Object element : set) {
                    writeValue(out, element);
                }
                out.writeSetEnd();
                break;
            case TType.MAP:
                Map<?, ?> map = (Map<?, ?>) value;
                out.writeMapBegin(new TMap(elementType(map.keySet()), elementType(map.values()), map.size()));
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    writeValue(out, e.getKey());
                    writeValue(out, e.getValue());
                }
                out.writeMapEnd();
                break;
            default:
                ((TBase<?>) value).write(out);
                break;
        }
    }
}
