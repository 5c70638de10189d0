/*
 * Declares void operations over the v1 types: a log string, a MessageRequest, HTML shown at a
 * Placement with a Priority, dismissal of a placement, an opaque state byte array, a list of
 * events and a set of placements. Every method may throw TException.
 */
package com.evernote.edam.communicationengine.client;

import com.evernote.edam.communicationengine.types.Event;
import com.evernote.edam.communicationengine.types.MessageRequest;
import com.evernote.edam.communicationengine.types.Placement;
import com.evernote.edam.communicationengine.types.Priority;

import java.util.List;
import java.util.Set;

public interface MainAppIface {

    public void log(String message) throws com.evernote.thrift.TException;

    /**
     * Takes the same types.MessageRequest that CommunicationEngineIface.getMessages accepts.
     */
    public void getMessages(MessageRequest messageRequest) throws com.evernote.thrift.TException;

    public void show(Placement placement, String html, Priority priority) throws com.evernote.thrift.TException;

    public void dismissMessage(Placement placement) throws com.evernote.thrift.TException;

    public void saveState(byte[] state) throws com.evernote.thrift.TException;

    public void sendEvents(List<Event> events) throws com.evernote.thrift.TException;

    /**
     * Takes a Set, whereas SharedAPIIface.initialize receives its placements as a List.
     */
    public void placementsAvailable(Set<Placement> placements) throws com.evernote.thrift.TException;

}
