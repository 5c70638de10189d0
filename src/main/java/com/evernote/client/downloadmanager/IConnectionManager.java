/*
 * Contract for a transport that runs, aborts and stops DownloadInformation downloads.
 */
package com.evernote.client.downloadmanager;

public interface IConnectionManager {
	
	public void abort(DownloadInformation anInformation) throws Exception;
	
	public long download(DownloadInformation anInformation) throws Exception;
	
	
	
	public int getProtocol();
	public void stop();

}
