/*
 * Callback that receives download events for a URI together with caller-supplied userdata.
 */
package com.evernote.client.downloadmanager;

import android.net.Uri;

public interface IDownloadNotification {
	
public void notifyEvent(Uri url, int aEventType, Object userdata, long contentLength, Object[]  data);

}
