/*
 * Sends calls from the app to the communication engine's shared API. Each Client method passes its
 * method name and its arguments, in declared order, to ServiceClient.sendOneway. Nothing is read
 * back here, so a call returns once the message is handed to the protocol.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.edam.ServiceClient;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.InitializeRequest;
import com.evernote.edam.communicationengine.typesv2.MessageResponse;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;

/**
 * Client of the communication engine's shared API, which runs in a web view. Calls are one-way
 * messages (the JavaScript transport carries no replies); ServiceClient describes the layout.
 */
public class SharedAPIV2 {
    /**
     * Adds nothing to SharedAPIV2Iface; Client implements it.
     */
    public interface Iface extends SharedAPIV2Iface {
    }

    public static class Client extends ServiceClient implements Iface {
        /**
         * Uses one protocol for both directions.
         */
        public Client(TProtocol prot) {
            this(prot, prot);
        }

        public Client(TProtocol iprot, TProtocol oprot) {
            super(iprot, oprot);
        }

        public void initialize(InitializeRequest initializeRequest) throws TException {
            sendOneway("initialize", initializeRequest);
        }

        public void processServerResponse(MessageResponse messageResponse) throws TException {
            sendOneway("processServerResponse", messageResponse);
        }

        public void requestPlacement(CommEnginePlacement placementRef) throws TException {
            sendOneway("requestPlacement", placementRef);
        }

        public void placementIsVisible(CommEnginePlacement placementRef) throws TException {
            sendOneway("placementIsVisible", placementRef);
        }

        public void userAction(CommEnginePlacement placementRef, String buttonPressed) throws TException {
            // The order given to sendOneway fixes the order in the message: placementRef first,
            // then buttonPressed; swapping them would mismatch what the receiving side decodes.
            sendOneway("userAction", placementRef, buttonPressed);
        }

        public void placementWasDismissed(CommEnginePlacement placementRef) throws TException {
            sendOneway("placementWasDismissed", placementRef);
        }

        public void placementWillNotBeVisible(CommEnginePlacement placementRef) throws TException {
            sendOneway("placementWillNotBeVisible", placementRef);
        }

        public void htmlFetched(String url, String html) throws TException {
            // url goes before html, the same positional rule as userAction.
            sendOneway("htmlFetched", url, html);
        }
    }
}
