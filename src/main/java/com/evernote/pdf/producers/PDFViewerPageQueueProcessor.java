/*
 * Runs a background loop that takes page indices from the producer's blocking queue and loads each
 * page's bitmap synchronously. It posts the index and bitmap to the main thread, where they go to
 * the producer's pageHasBeenLoaded. The producer's thread-start hook runs once before the loop
 * begins.
 */
package com.evernote.pdf.producers;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.pdf.caching.PoolableBitmap;

public class PDFViewerPageQueueProcessor implements Runnable
{
    public final PDFViewerProducer mProducer;
    
    public PDFViewerPageQueueProcessor(PDFViewerProducer producer)
    {
        mProducer = producer;
    }
    
    
    /**
     * Bound to the main looper, so results reach pageHasBeenLoaded on the UI thread whichever
     * thread runs this processor.
     */
    public Handler mQueueingHandler = new Handler(Looper.getMainLooper())
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            final Pair<Integer, PoolableBitmap> args = (Pair<Integer, PoolableBitmap>) msg.obj;
            
            mProducer.pageHasBeenLoaded(args.first, args.second);
        }
    };

    @SuppressLint("LongLogTag")
    @Override
    public void run()
    {
        try
        {
            mProducer.onPageQueueProcessorThreadStarted();

            // Go through each item in the queue and process!

            while (true)
            {
                Integer pageIndex = mProducer.getPagesToLoadInBackgroundBlockingQueue().take();

                try
                {
                    final PoolableBitmap bitmap = mProducer.loadPageSynchronously(pageIndex);
                    final Pair<Integer, PoolableBitmap> sendReturn = new Pair<Integer, PoolableBitmap>(pageIndex,
                            bitmap);
                    Message msg = new Message();
                    msg.obj = sendReturn;

                    mQueueingHandler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    // A page that fails is logged and skipped with no message posted, and the loop
                    // moves on to later pages.
                    Logger.v(e.toString(), e);
                    //catch exceptions here, since if we crash the page queue processing thread then absolutely nothing will work
                }
            }
        }
        catch (InterruptedException e)
        {
            // Interrupting the thread while take is waiting ends the loop and the run.
            Logger.v(e.toString(), e);
        }
    }

}
