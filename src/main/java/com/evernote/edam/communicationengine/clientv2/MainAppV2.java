/*
 * Receives calls from the communication engine and runs them on the app's handler.
 * Processor.process reads one message header and picks the handler method by name. It then decodes
 * that method's single argument through readArgs and only then calls the Iface, so the message
 * body is fully consumed before app code runs. A CALL is answered after the handler returns; a
 * ONEWAY call gets no answer, and names outside the switch are drained and answered with an
 * exception message.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.edam.ServiceClient;
import com.evernote.edam.communicationengine.typesv2.AnalyticsEvent;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.MessageRequest;
import com.evernote.edam.communicationengine.typesv2.ShowRequest;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TProcessor;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.List;

/**
 * The app side of the communication engine: calls the engine's JavaScript makes on the app.
 * Processor decodes one call and runs it on an Iface.
 */
public class MainAppV2 {

    /**
     * Adds nothing to MainAppV2Iface; it is the type Processor dispatches to.
     */
    public interface Iface extends MainAppV2Iface {
    }

    /**
     * Handles one message per process call. The arguments are fields 1..n of the "name_args"
     * struct. A CALL gets an empty REPLY (every method returns void); a ONEWAY call gets none. An
     * unknown method is answered with an UNKNOWN_METHOD exception message.
     */
    public static class Processor implements TProcessor {
        /**
         * Handler that receives every decoded call; set once in the constructor.
         */
        private final Iface iface_;

        public Processor(Iface iface) {
            iface_ = iface;
        }

        @SuppressWarnings("unchecked")
        public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
            // The header's name picks the case below, and its seqid and type decide how any answer
            // is framed.
            TMessage msg = iprot.readMessageBegin();
            switch (msg.name) {
                case "log":
                    // Slot 1 holds argument field 1; readArgs has already ended the message, so
                    // nothing more is read for this call.
                    iface_.log((String) readArgs(iprot, ServiceClient.STRING)[1]);
                    break;
                case "syncMessages":
                    iface_.syncMessages((MessageRequest) readArgs(iprot, ServiceClient.struct(MessageRequest::new))[1]);
                    break;
                case "show":
                    iface_.show((ShowRequest) readArgs(iprot, ServiceClient.struct(ShowRequest::new))[1]);
                    break;
                case "dismissMessage":
                    iface_.dismissMessage((CommEnginePlacement) readArgs(iprot, ServiceClient.enumOf(CommEnginePlacement::findByValue))[1]);
                    break;
                case "saveState":
                    iface_.saveState((byte[]) readArgs(iprot, ServiceClient.BINARY)[1]);
                    break;
                case "sendAnalyticsEvent":
                    iface_.sendAnalyticsEvent((AnalyticsEvent) readArgs(iprot, ServiceClient.struct(AnalyticsEvent::new))[1]);
                    break;
                case "fetchHtml":
                    iface_.fetchHtml((String) readArgs(iprot, ServiceClient.STRING)[1]);
                    break;
                case "placementsAvailable":
                    // readArgs returns Object, so the list's element type cannot be checked; this
                    // cast is what the SuppressWarnings above covers.
                    iface_.placementsAvailable((List<CommEnginePlacement>) readArgs(iprot,
                            ServiceClient.list(ServiceClient.enumOf(CommEnginePlacement::findByValue)))[1]);
                    break;
                default:
                    // The args struct must still be consumed so the input sits at the next
                    // message, even though no handler reads it.
                    TProtocolUtil.skip(iprot, TType.STRUCT);
                    iprot.readMessageEnd();
                    TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + msg.name + "'");
                    // Echoing the name and seqid lets the caller match the error to its request;
                    // this happens whatever the incoming message type, ONEWAY included.
                    oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.EXCEPTION, msg.seqid));
                    x.write(oprot);
                    oprot.writeMessageEnd();
                    oprot.getTransport().flush();
                    // An unknown name still yields true, the same as a handled call.
                    return true;
            }
            // Reached only after the handler returned; an exception from the handler propagates
            // out of process and no reply is written. Example: a "log" CALL with seqid 7 is
            // answered by a REPLY named "log" with seqid 7 whose body is an empty "log_result"
            // struct.
            if (msg.type == TMessageType.CALL) {
                oprot.writeMessageBegin(new TMessage(msg.name, TMessageType.REPLY, msg.seqid));
                ServiceClient.writeStruct(oprot, msg.name + "_result");
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            return true;
        }

        /**
         * Reads the args struct (field i by readers[i - 1]) and ends the message; index i of the
         * answer holds field i.
         */
        private static Object[] readArgs(TProtocol iprot, ServiceClient.Reader<?>... readers) throws TException {
            // Slot 0 stays null so reader i sits at index i and field ids need no offset; one
            // STRING reader gives {null, STRING}, and the string comes back at index 1.
            ServiceClient.Reader<?>[] fields = new ServiceClient.Reader<?>[readers.length + 1];
            System.arraycopy(readers, 0, fields, 1, readers.length);
            Object[] args = ServiceClient.readStruct(iprot, fields);
            // Ends the message here, so callers must not call readMessageEnd again.
            iprot.readMessageEnd();
            return args;
        }
    }
}
