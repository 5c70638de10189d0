/*
 * Bus payload holding one result string; WXEntryActivity posts it with a mini program's extMsg.
 */
package com.obnevio.everconnection.quicknote.event;

public class QuickNoteBusBean {
    public String result;
}
