/*
 * Declares the v2 counterpart of MainAppIface over the typesv2 types. Requests go out as
 * syncMessages, display takes one ShowRequest, analytics are sent one event per call, fetchHtml
 * takes a string, and available placements arrive as a List. Every method returns void and may
 * throw TException.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.edam.communicationengine.typesv2.AnalyticsEvent;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.MessageRequest;
import com.evernote.edam.communicationengine.typesv2.ShowRequest;

import java.util.List;

public interface MainAppV2Iface {

    public void log(String message) throws com.evernote.thrift.TException;

    /**
     * Takes the typesv2 MessageRequest that CommunicationEngineIface.syncMessages also accepts.
     */
    public void syncMessages(MessageRequest messageRequest) throws com.evernote.thrift.TException;

    public void show(ShowRequest showRequest) throws com.evernote.thrift.TException;

    public void dismissMessage(CommEnginePlacement placement) throws com.evernote.thrift.TException;

    public void saveState(byte[] state) throws com.evernote.thrift.TException;

    public void sendAnalyticsEvent(AnalyticsEvent event) throws com.evernote.thrift.TException;

    public void fetchHtml(String html) throws com.evernote.thrift.TException;

    public void placementsAvailable(List<CommEnginePlacement> availablePlacements) throws com.evernote.thrift.TException;
}
