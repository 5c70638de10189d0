/*
 * Renders pages offline into bitmaps on one background thread and saves them as thumbnail or
 * snapshot files through the store controller. Callers build a request with createThumbnailRequest
 * or createSnapshotRequest and pass it to putRequest, which adds it to the shared _requests list
 * under that list's lock and wakes the thread. The thread takes requests from the front of the
 * list, runs each through proceedRequest, and waits on its own monitor while the list is empty.
 * The static create methods queue at the front and can block on a latch until their request is
 * done; stopService queues a request that ends the loop.
 */
package com.evernote.eninkcontrol.store;

import android.graphics.Bitmap;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.config.ENInkControlConfig;
import com.evernote.eninkcontrol.gl.PageGLOfflineRenderer;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageCanvasOfflineRenderer;
import com.evernote.eninkcontrol.pageview.PageOfflineRenderer;
import com.evernote.eninkcontrol.pageview.ViewedPage;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Services for thumbnails creating
 * 
 */
public class ThumbnailService {
	public static final String TAG = "ThumbnailService";
	/**
	 * Inclusive pixel bounds for the requested width and height; proceedRequest drops file
	 * requests outside them.
	 */
	public static final int MAX_THUMB = 2000;
	public static final int MIN_THUMB = 20;
	
	/**
	 * Turns on the verbose logging in run and proceedRequest.
	 */
	public static boolean			DEBUG;
	
	
	/**
	 * Inner, non-static class, so instances are made through a service instance; the create
	 * methods fill the fields and the worker thread reads them.
	 */
	public class ThumbnailRequest {
		public static final int	REQ_STOP = 0;
		public static final int	REQ_GENERATE_THUMBFILE = 1;
		public static final int	REQ_GENERATE_BITMAP = 2;
		public static final int	REQ_GENERATE_SNAPSHOTFILE = 3;
		
		public int 					_reqType;			// request type (code) from above
		public ViewedPage 			_page;				// page to generate
		public int 					_thumbW;			// target thumbnail width in px
		public int 					_thumbH;			// and height
		public CountDownLatch		_latch;				// if set, call _latch.countDown() on processed request
		public Bitmap				_outBitmap;
		public PUSizeF 				_pageSize;			// page size in page units
	}
	
	public IENInkControl 				_inkControl = null;
	public ThumbThread 					_thumbThread = null;
	/**
	 * Pending requests, front first; every access synchronizes on this list.
	 */
	public ArrayList<ThumbnailRequest> _requests = new ArrayList<ThumbnailRequest>();

	/**
	 * Chooses the renderer the worker thread builds: GL when true, canvas otherwise.
	 */
	public boolean _bOpenGlRendering;
	
	
	public class ThumbThread extends Thread {
		public PageOfflineRenderer _thumbnailer;
		
		@Override
		public void run() {
			_thumbnailer = new PageGLOfflineRenderer(_inkControl.getContext().getApplicationContext());
			
			if(_bOpenGlRendering) {
				_thumbnailer = new PageGLOfflineRenderer(_inkControl.getContext().getApplicationContext());
			}
			else _thumbnailer = new PageCanvasOfflineRenderer(_inkControl);
			
			try {
				while(true) {
					if(DEBUG) Logger.v("============= run(): in while");
					ThumbnailRequest req = null;
					
					// get first request to proceed
					synchronized (_requests) {
						// Null entries are discarded; req ends up as the first non-null request,
						// or null if the list ran out.
						while( !_requests.isEmpty()) {
							req = _requests.remove(0);
							if(req != null) break;
						}
					}

					// do work
					if(req != null) {
						// The stop request ends the thread without touching any latch, and
						// anything still queued behind it is left unprocessed.
						if(req._reqType == ThumbnailRequest.REQ_STOP) {
							// stop requested, stop service
							break;
						}
						try {
							proceedRequest(req);
						}
						finally {
							// Counted down in finally so a caller blocked in createThumbnailFile
							// or createSnapshotFile is released even if rendering throws.
							if(req._latch != null) req._latch.countDown();
						}
					}
					else {
						// no requests, go wait
						synchronized (this) {
							synchronized (_requests) {
								if(!_requests.isEmpty()) continue;
							}
							wait();
						}
					}	// if(req)... else
				}	// while(true)

			} catch(InterruptedException xx) {
				// An interrupt during wait() ends the worker thread.
				Logger.v("============= run(): interrupted");
			}
		}
		
		/**
		 * Early returns for a null page or size, a width or height outside MIN_THUMB..MAX_THUMB,
		 * or a null bitmap save nothing; run counts the latch down in every case.
		 */
		public final void proceedRequest(ThumbnailRequest request) {
			if(_thumbnailer == null) return;
			
			if(DEBUG) Logger.v("============= proceedRequest(): ");
			
			// Only the two file request types are rendered; any other type returns without work.
			if(request._reqType == ThumbnailRequest.REQ_GENERATE_THUMBFILE ||
					request._reqType == ThumbnailRequest.REQ_GENERATE_SNAPSHOTFILE) {
				
				if(request._page == null) return;
				if(request._pageSize == null) return;
				if(request._thumbW < MIN_THUMB || request._thumbW > MAX_THUMB) return;
				if(request._thumbH < MIN_THUMB || request._thumbH > MAX_THUMB) return;
				
				// The renderer is sized to the page in page units and to the target pixels before
				// drawing.
				_thumbnailer.onSizesChanged(request._pageSize, request._thumbW, request._thumbH);

				// The page's read lock covers only the rendering and is released in finally even
				// when getBitmapForPage throws.
				request._page.lockPageForReading();
				long startTime = System.nanoTime();
				Bitmap bitmap;
				try {
					bitmap = _thumbnailer.getBitmapForPage(request._page, false);
				}
				finally {
					request._page.unlockPageAfterReading();
				}

				// Nanoseconds divided by 1,000,000 give milliseconds, e.g. 45,000,000 ns logs 45.
				Logger.v("============= proceedRequest(): thumbnail created for time(ms):" +
						((System.nanoTime()-startTime)/1000000));
				if(bitmap == null) return;
				
				if(request._reqType == ThumbnailRequest.REQ_GENERATE_THUMBFILE) {
					// save the file
					_inkControl.getStoreController().saveThumbnailForPage(request._page._notebookId, 
							request._page._page.getPageName(), bitmap);
				}
				else {
					// we are here for snapshot file
					boolean needTextureData = !request._page._page.hasImageResources();
					
					_inkControl.getStoreController().saveSnapshotFileForPage(request._page._notebookId, 
							request._page._page.getPageName(), bitmap, needTextureData);
				}
				
				// Frees the bitmap's pixels once it is saved; the bitmap must not be used after
				// this.
				bitmap.recycle();
			}
		}
	};

	/**
	 * The thread starts last because run reads _inkControl and _bOpenGlRendering, which must
	 * already be set.
	 */
	public ThumbnailService(IENInkControl inkControl) {
		_inkControl = inkControl;
		
		ENInkControlConfig conf = ENInkControlConfig.getInstance(inkControl.getContext());
		_bOpenGlRendering = conf._bOpenGLRender;
		
		_thumbThread = new ThumbThread();
		_thumbThread.start();
	}
	
	/**
	 * The stop request is appended, so requests already queued run first; requests later queued at
	 * the front also run before it.
	 */
	public void	stopService() {
		ThumbnailRequest req = new ThumbnailRequest();
		req._reqType = ThumbnailRequest.REQ_STOP;
		putRequest(req, false);
	}

	/**
	 * Creates thumbnail file for passed page
	 * @param wait as true for synchronized call only
	 */
	public static void createThumbnailFile(IENInkControl icImpl, ViewedPage page, boolean wait) {
		// Without a service nothing is queued. The request goes to the front of the queue; with
		// wait true this call blocks until the worker counts the latch down, and an interrupt
		// returns early with the file possibly not yet written.
		ThumbnailService ts = icImpl.getThumbnailService();
		if(null == ts) return;
		
		ThumbnailRequest req = ts.createThumbnailRequest(page);
		
		if(wait) {
			req._latch = new CountDownLatch(1);
			ts.putRequest(req, true);
			try {
				req._latch.await();
			} catch (InterruptedException e) {
				Logger.v("============= createThumbnailFile(): interrupted before latch down to 0");
			}
		}
		else ts.putRequest(req, true);
	}


	/**
	 * Creates snapshot file for passed page
	 * @param wait as true for synchronized call only
	 */
	public static void createSnapshotFile(IENInkControl icImpl, ViewedPage page, boolean wait) {
		// Same flow as createThumbnailFile, but the request saves a snapshot file instead of a
		// thumbnail.
		ThumbnailService ts = icImpl.getThumbnailService();
		if(null == ts) return;
		
		ThumbnailRequest req = ts.createSnapshotRequest(page);
		
		if(wait) {
			req._latch = new CountDownLatch(1);
			ts.putRequest(req, true);
			try {
				req._latch.await();
			} catch (InterruptedException e) {
				Logger.v("============= createThumbnailFile(): interrupted before latch down to 0");
			}
		}
		else ts.putRequest(req, true);
	}

	
	/**
	 * Target width and height are the page size in page units truncated to int, e.g. 612.7 x 792.0
	 * gives 612 x 792; a side above 2000 or below 20 makes proceedRequest drop the request.
	 */
	public ThumbnailRequest createThumbnailRequest(ViewedPage page) {
		ThumbnailRequest req = new ThumbnailRequest();

		req._reqType = ThumbnailRequest.REQ_GENERATE_THUMBFILE;
		req._page = page;
		req._pageSize = new PUSizeF(page._page.getPageSize());
		req._thumbW = (int)req._pageSize.x / 1;
		req._thumbH = (int)req._pageSize.y / 1;
		
		return req;
	}
	
	/**
	 * Sized the same way as createThumbnailRequest; only the request type differs.
	 */
	public ThumbnailRequest createSnapshotRequest(ViewedPage page) {
		ThumbnailRequest req = new ThumbnailRequest();

		req._reqType = ThumbnailRequest.REQ_GENERATE_SNAPSHOTFILE;
		req._page = page;
		req._pageSize = new PUSizeF(page._page.getPageSize());
		req._thumbW = (int)req._pageSize.x / 1;
		req._thumbH = (int)req._pageSize.y / 1;
		
		return req;
	}
	
	
	/**
	 * With atTop true the request is taken next, ahead of everything already queued; otherwise it
	 * waits its turn. The notify uses _thumbThread's monitor, the one run waits on.
	 */
	public void putRequest(ThumbnailRequest req, boolean atTop) {
		// put request into the list and wake up thread
		synchronized (_requests) {
			if(atTop) _requests.add(0, req);
			else _requests.add(req);
		}

		synchronized (_thumbThread) {
			_thumbThread.notify();
		}
		
	}
}
