/*
 * Declares the two remote calls. Each takes an authentication token and a request and returns a
 * response, or throws EDAM user or system errors or a Thrift error. CommunicationEngine.Client
 * implements it through its Iface.
 */
package com.evernote.edam.communicationengine;

import com.evernote.edam.communicationengine.types.MessageRequest;
import com.evernote.edam.communicationengine.types.MessageResponse;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;

public interface CommunicationEngineIface {

    public MessageResponse getMessages(String authenticationToken, MessageRequest request)
            throws EDAMUserException,
            EDAMSystemException,
            com.evernote.thrift.TException;

    /**
     * Unlike getMessages, this call uses the typesv2 request and response types, so a request
     * object from one call cannot be passed to the other.
     */
    com.evernote.edam.communicationengine.typesv2.MessageResponse syncMessages(String authenticationToken,
            com.evernote.edam.communicationengine.typesv2.MessageRequest request)
            throws EDAMUserException,
            EDAMSystemException,
            com.evernote.thrift.TException;

}
