/*
 * Declares void operations over the v1 types: setup with placements, trigger types and a state
 * byte array, handling of a server MessageResponse, triggers, and per-placement events such as
 * visibility, user action and dismissal. All may throw TException.
 */
package com.evernote.edam.communicationengine.client;

import com.evernote.edam.communicationengine.types.MessageResponse;
import com.evernote.edam.communicationengine.types.Placement;
import com.evernote.edam.communicationengine.types.Trigger;
import com.evernote.edam.communicationengine.types.TriggerType;

import java.util.List;

public interface SharedAPIIface {

    /**
     * The state parameter has the same byte array type that MainAppIface.saveState takes.
     */
    public void initialize(List<Placement> placements,List<TriggerType> triggerTypes,byte[] state) throws com.evernote.thrift.TException;

    /**
     * Takes the same types.MessageResponse that CommunicationEngineIface.getMessages returns.
     */
    public void processServerResponse(MessageResponse messageResponse) throws com.evernote.thrift.TException;

    public void trigger(Trigger trigger) throws com.evernote.thrift.TException;

    public void requestPlacement(Placement placementRef) throws com.evernote.thrift.TException;

    public void placementIsVisible(Placement placementRef) throws com.evernote.thrift.TException;

    public void userAction(Placement placementRef,String buttonPressed) throws com.evernote.thrift.TException;

    public void placementWasDismissed(Placement placementRef) throws com.evernote.thrift.TException;

    public void placementWillNotBeVisible(Placement placementRef) throws com.evernote.thrift.TException;

    /**
     * Receives a plain int sequence number; this interface sets no range for it.
     */
    public void syncComplete(int lastSeqNumberReceived) throws com.evernote.thrift.TException;

}
