/*
 * Declares the v2 counterpart of SharedAPIIface over the typesv2 types. initialize takes a single
 * InitializeRequest, placements are CommEnginePlacement, and there are no trigger or syncComplete
 * methods. Every method returns void and may throw TException.
 */
package com.evernote.edam.communicationengine.clientv2;

import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.edam.communicationengine.typesv2.InitializeRequest;
import com.evernote.edam.communicationengine.typesv2.MessageResponse;

public interface SharedAPIV2Iface {

  public void initialize(InitializeRequest initializeRequest) throws com.evernote.thrift.TException;

  /**
   * Takes the typesv2 MessageResponse that CommunicationEngineIface.syncMessages returns.
   */
  public void processServerResponse(MessageResponse messageResponse) throws com.evernote.thrift.TException;

  public void requestPlacement(CommEnginePlacement placementRef) throws com.evernote.thrift.TException;

  public void placementIsVisible(CommEnginePlacement placementRef) throws com.evernote.thrift.TException;

  public void userAction(CommEnginePlacement placementRef,String buttonPressed) throws com.evernote.thrift.TException;

  public void placementWasDismissed(CommEnginePlacement placementRef) throws com.evernote.thrift.TException;

  public void placementWillNotBeVisible(CommEnginePlacement placementRef) throws com.evernote.thrift.TException;

  /**
   * Takes a url and html pair, whereas MainAppV2Iface.fetchHtml takes a single string.
   */
  public void htmlFetched(String url,String html) throws com.evernote.thrift.TException;

}
