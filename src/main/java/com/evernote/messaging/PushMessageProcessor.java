/*
 * Receives push message bundles and processes them one at a time on a single daemon worker thread,
 * holding a partial wake lock while work is pending. Each bundle is matched to an account by its
 * user id. Its payload is Base64-decoded, decrypted with the account's shared secret when the
 * encrypted extra is present, and read as a Thrift binary RealTimeNotification. Notifications
 * carrying a sync chunk or previous event id are stored in an id-keyed map, and that id is passed
 * to MessageSyncService; any other outcome either drops the message or starts a plain sync.
 * processMessage and the release in internalProcessMessage coordinate through mWakeLockLock.
 */
package com.evernote.messaging;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.encryption.Base64;
import com.evernote.client.AppAccount;
import com.evernote.edam.utility.MessageNotification;
import com.evernote.edam.utility.RealTimeNotification;
import com.evernote.messages.ByteArrayInputTTransport;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.util.Global;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PushMessageProcessor {
	
    /**
     * Created lazily by getInstance; setInstance can replace it with another processor.
     */
    public static PushMessageProcessor sInstance;	
	public static final Logger LOGGER = Logger.getLogger("PushMessageProcessor");
	public static final boolean DEBUG = false;
    
    public static final String USER_ID_EXTRA = "u";
    public static final String PAYLOAD_EXTRA = "p";
    public static final String ENCRYPTED_PAYLOAD_EXTRA = "e";
    
    /**
     * Next key for mMessageSyncNotificationMap, starting at 0 and incremented once per stored
     * notification; it is only advanced inside internalProcessMessage, which runs on the
     * executor's single thread.
     */
    public int mCurrentSyncNotificationId;
    /**
     * A stored notification can be taken only once: getAndRemoveMessageSyncNotification removes
     * it, so a second call with the same id returns null.
     */
    public Map <Integer, MessageNotification> mMessageSyncNotificationMap;
    /**
     * Created on the first processMessage call and set to non-reference-counted, so a single
     * release drops it no matter how many acquire calls came before.
     */
    public PowerManager.WakeLock mWakeLock;
    public final Object mWakeLockLock = new Object();
    public Context mContext;
    public ThreadPoolExecutor mExecutor;
    
    
    public synchronized static PushMessageProcessor getInstance() {
        if(sInstance == null) {
            sInstance = new PushMessageProcessor();
        }

        return sInstance;
      }
    
    public static void setInstance(PushMessageProcessor processor) {
        sInstance = processor;
      }
    
	public PushMessageProcessor() {
		mMessageSyncNotificationMap = new HashMap<Integer, MessageNotification>();
		mContext = Evernote.getEvernoteApplicationContext();
		// Core size 0, max 1 and an unbounded queue mean at most one worker thread ever exists, so
		// messages are handled strictly in submission order; an idle worker exits after 10
		// seconds, and daemon threads never keep the process alive.
		mExecutor = new ThreadPoolExecutor(0,
		                                   1,
		                                   10,
		                                   TimeUnit.SECONDS,
		                                   new LinkedBlockingQueue<Runnable>(),
		                                   new ThreadFactory() {
		                                       @Override
		                                       public Thread newThread(@NonNull Runnable r) {
		                                           final Thread t = new Thread(r);
		                                           t.setDaemon(true);
		                                           t.setName("PushMessageProcessor");
		                                           return t;
		                                       }
		                                   });
	}
	
	/**
	 * Returns null if no notification was stored under id or it was already taken.
	 */
	public MessageNotification getAndRemoveMessageSyncNotification(int id) {
		return mMessageSyncNotificationMap.remove(id);
	}
	
	public void internalProcessMessage(Bundle messageBundle) {
		try {
			final Bundle bundle =messageBundle;
			//Make sure we have the right account
			AppAccount account = null;
			try {
				// Integer.parseInt throws on a null or non-numeric extra; that exception, and any
				// from the account lookup, is caught and the message is dropped.
				int userId = Integer.parseInt(bundle.getString(USER_ID_EXTRA));
				account = Global.accountManager().getAccount(userId);
			} catch (Exception loggedMessage) {
				LOGGER.error("Couldn't even parse user id for message, dropping [][][][][][][][][][][][][][][][][][][][][[][]", loggedMessage);
				return;
			}
			if (account == null) {
				LOGGER.error("Message received for an account not on device, dropping it [][][][][][][][][][][][][][][][][][][][][[][]");
				return;
			}
			
			//Message received on this device, disable aggressive polling
			com.evernote.client.MessageSyncService.setEnableAggressivePolling(account, false);
			
			boolean didEncrypt = false;
			try {
				byte [] payload = null;
				String messageString = bundle.getString(PAYLOAD_EXTRA);
				String encryptedMessageString = bundle.getString(ENCRYPTED_PAYLOAD_EXTRA);
				
				// A non-empty encrypted extra takes precedence over the plain payload extra, and
				// the decryption step below runs only in that case.
				if (!TextUtils.isEmpty(encryptedMessageString)) {
					didEncrypt = true;
					messageString = encryptedMessageString;
				}
				
				payload = Base64.decode(messageString, 0);
				
				if (didEncrypt) {
					byte[] sharedSecret = null;
					
					try {
						sharedSecret = account.info().getGcmSharedSecret();
						Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
						  cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sharedSecret, "AES"), new IvParameterSpec(new byte[16]));
						  payload = cipher.doFinal(payload);
					} catch (Exception loggedMessage) {
						// A missing secret means the message cannot be read, but a sync still runs
						// so nothing is missed; any other decryption failure drops the message
						// without syncing.
						if (sharedSecret == null) {
							LOGGER.error("Couldn't parse push message because of missing secret, just sync", loggedMessage);
							//Sync anyway since we can't parse the message
							com.evernote.client.MessageSyncService.startSync(account);
							return;
						}
						LOGGER.error("Couldn't parse push message so dropping", loggedMessage);
						return;
					}
				}
				ByteArrayInputTTransport byteTransport = new ByteArrayInputTTransport(payload);
				TProtocol proto = new TBinaryProtocol.Factory().getProtocol(byteTransport);
				
				RealTimeNotification realTimeNote = new RealTimeNotification();
				realTimeNote.read(proto);
				
				if (realTimeNote.isSetMessageNotification()) {
					MessageNotification messageNote = realTimeNote.getMessageNotification();
					// Example: the first qualifying notification is saved under id 0 and the next
					// under id 1; MessageSyncService receives only the id, and the notification
					// itself stays in the map until someone removes it.
					if (messageNote.isSetSyncChunk() || messageNote.isSetPreviousEventId()) {
						//Save message notification for future use
						int notificationId = mCurrentSyncNotificationId++;
						saveMessageSyncNotification(notificationId, messageNote);
						
						//Handle the message
						com.evernote.client.MessageSyncService.handleSyncNotification(account, notificationId);
						LOGGER.info("Successfully processed message");
					} else {
						//just sync
						LOGGER.debug("empty MessageNotification received, will just sync !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						com.evernote.client.MessageSyncService.startSync(account);
					}
				} else {
					//The RealTimeNotification didn't have a message so drop
					LOGGER.error("RealTimeNotification didn't have a message notification, dropping [][][][][][][][][][][][][][][][][][][][][[][]");
					return;
				}
			} catch (Throwable t) {
				LOGGER.error("Error Processing message so will sync messages [][][][][][][][][][][][][][][][][][][][][[][]", t);
				com.evernote.client.MessageSyncService.startSync(account);
			}
		}
		finally {
			// Release the wakelock we took in the beginning
			synchronized (mWakeLockLock) {
				// The running task has already left the queue, so an empty queue means nothing
				// else is pending. If another message is queued, the lock stays held for it.
				// Because processMessage enqueues while holding the same monitor, a new submission
				// either lands before this check and keeps the lock, or comes after it and
				// re-acquires the lock.
				if (mExecutor.getQueue().isEmpty()) {
					mWakeLock.release();
				}
			}
		}
	}
	
	public void processMessage(final Bundle messageBundle) {
		synchronized (mWakeLockLock) {
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake: pushMessageProcessor");
				mWakeLock.setReferenceCounted(false);
				// The 30000 ms timeout releases the lock on its own if processing stalls; when the
				// lock is already held, the existing timeout is not extended.
				mWakeLock.acquire(30000);
			} else if (!mWakeLock.isHeld()) {
				mWakeLock.acquire(30000);
			}
			// Submitting inside the synchronized block keeps the enqueue atomic with respect to
			// the queue-empty check in internalProcessMessage.
			mExecutor.execute(new Runnable(){
			    public void run() {
			    	internalProcessMessage(messageBundle);
			    }
			});
		}
	}
	
	/**
	 * An existing entry with the same id is overwritten.
	 */
	public final void saveMessageSyncNotification(int id, MessageNotification note) {
		mMessageSyncNotificationMap.put(id, note);
	}
}
