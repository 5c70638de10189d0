/*
 * Keeps billing transactions that still await delivery as one SharedPreferences file each, whose
 * name contains the "ev_transaction_" prefix, and mirrors them in an in-memory list on a singleton
 * that scans those files the first time it is created. Adding a transaction writes its file before
 * listing it, and the success callbacks delete both the file and the list entry and then start a
 * sync. A daemon retry thread takes snapshots of the list every two minutes and asks each owning
 * account's billing provider to resend the pending entries. The instance list is guarded by the
 * instance lock, while the static thread, its run flag and the receiver flag are guarded by the
 * class lock. A local broadcast receiver restarts the thread once a billing provider finishes
 * initializing.
 */
package com.evernote.market.billing.transactions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.market.billing.evernote.EvernoteBilling;
import com.evernote.market.billing.provider.IBillingProvider;
import com.evernote.market.billing.provider.ProviderAbortTransactionException;
import com.evernote.market.billing.provider.ProviderInitializationException;
import com.evernote.util.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BillingTransactions {

    public static final Logger LOGGER = Logger.getLogger("BillingTransactions");

    /**
     * Milliseconds; used both as the optional delay before the retry thread's first pass and as
     * the pause between passes.
     */
    public static final int BILLING_RETRY_TIME_INTERVAL = 120000; // 2 minutes

    /**
     * Set to true only after a full directory scan has finished, so an early return on a missing
     * directory lets a later call try again; removeAllTransactions resets it to false.
     */
    public boolean mTriedLoading;

    /**
     * Each entry corresponds to one preferences file; removeStaleTransactions swaps in a new list,
     * so a reference taken from this field earlier stops seeing later changes.
     */
    public ArrayList<BillingInformation> mBillingTransactions;

    /**
     * persistBillingInformation names new files as this prefix plus System.nanoTime(); the
     * directory scans accept any file name that contains it anywhere.
     */
    public static final String PREF_TRANSACTION_FILE_NAME = "ev_transaction_";
    public static final String PREF_TRANSACTION_ID = "PREF_TRANSACTION_ID";
    public static final String PREF_BILLING_STATE = "PREF_BILLING_STATE";
    public static final String PREF_CREATION_DATE = "PREF_CREATION_DATE";
    public static final String PREF_LAST_MODIFIED_DATE = "PREF_LAST_MODIFIED_DATE";
    public static final String PREF_EVERNOTE_SKU = "PREF_EVERNOTE_SKU";
    public static final String PREF_PROVIDER_SKU = "PREF_PROVIDER_SKU";
    public static final String PREF_PROVIDER_NAME = "PREF_PROVIDER_NAME";
    /**
     * Indexed key prefix: "PREF_BILLING_EXTRAS_0" holds the name of the first extra, and that
     * extra's value is stored under the name itself.
     */
    public static final String PREF_BILLING_EXTRAS = "PREF_BILLING_EXTRAS_";
    public static final String PREF_BILLING_EXTRAS_COUNT = "PREF_BILLING_EXTRAS_COUNT";
    public static final String PREF_FILE_NAME = "PREF_FILE_NAME";
    public static final String PREF_USER_ID = "PREF_USER_ID";

    /**
     * The worker started by startRetryBillingThread; stopRetryBillingThread interrupts it, joins
     * it and then nulls it.
     */
    public static volatile Thread sRetryThread = null;
    /**
     * Serves as both the "running" marker checked by start and stop and the worker's loop
     * condition; volatile so the worker sees the false written by other threads.
     */
    public static volatile boolean sRetryThreadFlag = false;

    /**
     * True between registering and unregistering the receiver; it stays true if getBillingProvider
     * throws in between, until onReceive clears it.
     */
    public static boolean sBillingReceiverRegistered = false;

    /**
     * Loading happens during construction, so the singleton already holds the stored transactions
     * on its first use.
     */
    public BillingTransactions() {
        mBillingTransactions = new ArrayList<>();
        loadTransactions();
    }

    /**
     * The holder class is initialized the first time this runs, and the JVM guarantees that
     * initialization runs once, so only one instance is ever built.
     */
    public static BillingTransactions getInstance() {
        return InternalSingleton.sSingleton;
    }

    public static final class InternalSingleton {
        public static BillingTransactions sSingleton = new BillingTransactions();
    }

    /**
     * Runs under the class lock that start and stop also use; it does nothing when no user is
     * logged in, and it logs and swallows any exception.
     */
    public static synchronized void checkForPendingTransactions() {
        try {
            if (Global.accountManager().isLoggedIn()) {
                LOGGER.info("ENAndroidBilling:Application starting, user is LOGGED in,check if user has pending transactions");

                if (hasPendingTransactions()) {
                    LOGGER.info("ENAndroidBilling:Application starting, user has pending transactions");
                    // false means the first retry pass runs immediately, with no two-minute delay.
                    startRetryBillingThread(false);
                    LOGGER.info("ENAndroidBilling:Application starting, launched billing thread to process pending transactions");
                }
            } else {
                LOGGER.info("ENAndroidBilling:Application starting, user is not logged in, cannot check for pending transactions");
            }
        } catch (Exception ex) {
            LOGGER.error("ENAndroidBilling:checkForPendingTransactions", ex);
        }
    }

    /**
     * Returns true as soon as one entry reports isPending; the snapshot is null when the list is
     * empty, which yields false.
     */
    public static boolean hasPendingTransactions() {
        boolean hasPending = false;
        BillingTransactions transactions;
        transactions = BillingTransactions.getInstance();
        BillingInformation[] billingTransactions = transactions.getCurrentBillingTransactions();
        if (billingTransactions != null && billingTransactions.length != 0) {
            for (BillingInformation billingTransaction : billingTransactions) {
                if (billingTransaction.isPending()) {
                    hasPending = true;
                    break;
                }
            }
        }

        return hasPending;
    }

    /**
     * True only when the last completed purchase lies strictly within the past 86,400,000 ms (24
     * h). Example: 3 h ago gives a diff of 10,800,000, so true; a stored 0 gives a diff of the
     * whole epoch time, so false; a future time gives a negative diff, so false.
     */
    public static boolean alreadyPurchasedToday(AppAccountInfo accountInfo) {
        long lastPurchaseTime = accountInfo.getLastPurchaseCompleteTime();
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastPurchaseTime;
        return (diff > 0 && diff < (24 * 60 * 60 * 1000));
    }

    /**
     * Scans the app's shared_prefs directory, which sits beside filesDir under the app data
     * directory. Stale records have their file deleted instead of being loaded. An exception on
     * one file skips only that file.
     */
    public synchronized void loadTransactions() {
        try {
            if (mTriedLoading) {
                LOGGER.debug("ENAndroidBilling:loadTransactions:already loaded");
                return;
            }

            LOGGER.debug("ENAndroidBilling:loadTransactions:loading transactions");

            Context context = Evernote.getEvernoteApplicationContext();

            // Built as filesDir plus "/../shared_prefs", since Context offers no direct getter for
            // the preferences directory.
            String path = context.getFilesDir() + "/../shared_prefs";
            File prefDir = new File(path);

            if (!prefDir.exists()) {
                return;
            }

            if (!prefDir.isDirectory()) {
                return;
            }

            File files[] = prefDir.listFiles();
            for (File file : files) {
                if (!file.isFile())
                    continue;

                try {
                    String filename = file.getName();
                    // Both checks use indexOf, so the prefix and ".xml" may appear anywhere in the
                    // name, not only at its start or end.
                    if (filename.indexOf(PREF_TRANSACTION_FILE_NAME) == -1)
                        continue;

                    if (filename.indexOf(".xml") == -1)
                        continue;

                    // Only the file name part of this path is used, to open the preferences by
                    // name.
                    BillingInformation billingInfo = loadBillingInformation(file.getAbsolutePath());
                    if (billingInfo == null)
                        continue;

                    if (billingInfo.isStale()) {
                        LOGGER.info("ENAndroidBilling:dropping stale billing info," + billingInfo.toString());
                        removePreferenceFile(billingInfo);
                    } else {
                        mBillingTransactions.add(billingInfo);
                    }
                } catch (Exception ex) {
                    LOGGER.error("ENAndroidBilling:exception while processing file:" + file.getAbsolutePath(), ex);
                }
            }

            LOGGER.debug("ENAndroidBilling:loadTransactions:total transactions found = " + mBillingTransactions.size());
            mTriedLoading = true;
        } catch (Exception ex) {
            LOGGER.error("ENAndroidBilling:loadTransaction", ex);
        }
    }

    /**
     * Clears memory first, then deletes every matching file; a failed deletion is only logged.
     * Resetting mTriedLoading lets the next loadTransactions rescan the directory.
     */
    public synchronized void removeAllTransactions() {
        try {
            LOGGER.debug("ENAndroidBilling:removeAllTransactions");
            mBillingTransactions.clear();
            Context context = Evernote.getEvernoteApplicationContext();

            String path = context.getFilesDir() + "/../shared_prefs";
            File prefDir = new File(path);

            if (!prefDir.exists()) {
                return;
            }

            if (!prefDir.isDirectory()) {
                return;
            }

            File files[] = prefDir.listFiles();
            for (File file : files) {
                if (!file.isFile())
                    continue;

                try {
                    String filename = file.getName();
                    if (filename.indexOf(PREF_TRANSACTION_FILE_NAME) == -1)
                        continue;

                    if (filename.indexOf(".xml") == -1)
                        continue;

                    boolean deleted = file.delete();
                    LOGGER.debug("ENAndroidBilling:loadTransactions:file deleted = " + deleted + " ," + file.getAbsolutePath());
                } catch (Exception ex) {
                    LOGGER.error("ENAndroidBilling:removeAllTransactions", ex);
                }
            }

            mTriedLoading = false;
        } catch (Exception ex) {
            LOGGER.error("ENAndroidBilling:removeAllTransactions", ex);
        }
    }

    /**
     * Rebuilds one transaction from a preferences file. Missing keys fall back to null strings,
     * the INVALID state, dates at epoch 0 and the current account's user id. Any exception is
     * logged and turns into a null result.
     */
    public final BillingInformation loadBillingInformation(String prefPath) throws Exception {
        BillingInformation billingInfo = null;
        SharedPreferences pref;
        try {
            Context context = Evernote.getEvernoteApplicationContext();
            File prefFile = new File(prefPath);
            if (!prefFile.exists()) {
                LOGGER.error("ENAndroidBilling:cannot find preference file:" + prefPath);
                return null;
            }

            String filename = prefFile.getName();
            int extensionIndex = filename.indexOf(".xml");
            if (extensionIndex == -1) {
                LOGGER.error("ENAndroidBilling:preference file is not xml:" + filename);
                return null;
            }

            // Example: "ev_transaction_12345.xml" becomes "ev_transaction_12345", because
            // getSharedPreferences takes the name without its extension.
            filename = filename.substring(0, extensionIndex);

            pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (pref == null) {
                LOGGER.error("ENAndroidBilling:preferences is null:" + filename);
                return null;
            }

            billingInfo = new BillingInformation();

            String str;
            str = pref.getString(PREF_TRANSACTION_ID, null);
            billingInfo.setId(str);

            str = pref.getString(PREF_PROVIDER_NAME, null);
            billingInfo.setBillingProviderName(str);

            str = pref.getString(PREF_PROVIDER_SKU, null);
            billingInfo.setBillingProviderSku(str);

            // A record without a stored state reads as INVALID's int value before fromInt maps it
            // back.
            int billingState =
                    pref.getInt(PREF_BILLING_STATE,
                            BillingInformation.BillingState.INVALID.getValue());
            BillingInformation.BillingState state = BillingInformation.BillingState.fromInt(billingState);
            billingInfo.setBillingState(state);

            // Dates are stored as epoch milliseconds; an absent key yields Date(0).
            long createdDate = pref.getLong(PREF_CREATION_DATE, 0);
            Date date = new Date(createdDate);
            billingInfo.setCreationDate(date);

            long modifiedDate = pref.getLong(PREF_LAST_MODIFIED_DATE, 0);
            date = new Date(modifiedDate);
            billingInfo.setLastModifiedDate(date);

            str = pref.getString(PREF_EVERNOTE_SKU, null);
            billingInfo.setEvernoteSku(str);

            // A record lacking a user id is attributed to the account that is currently logged in.
            int userId = pref.getInt(PREF_USER_ID, Global.accountManager().getAccount().getUserId());
            billingInfo.setUserId(userId);

            str = pref.getString(PREF_FILE_NAME, null);
            billingInfo.setPrefFilename(str);

            // Reverses the layout that persistBillingInformation writes: index i gives a key name,
            // and that name gives the value; if either lookup misses, that index is skipped.
            int count = pref.getInt(PREF_BILLING_EXTRAS_COUNT, 0);
            HashMap<String, String> extras = new HashMap<>();
            for (int i = 0; i < count; i++) {
                String extraKey = pref.getString(PREF_BILLING_EXTRAS + i, null);
                if (extraKey == null)
                    continue;

                String extraValue = pref.getString(extraKey, null);
                if (extraValue == null)
                    continue;

                extras.put(extraKey, extraValue);
            }

            billingInfo.setExtras(extras);

        } catch (Exception ex) {
            LOGGER.error("ENAndroidBilling:exception", ex);
            return null;
        }

        return billingInfo;
    }

    /**
     * Deletes the file before touching the list; returns whether the list actually held this
     * object.
     */
    public synchronized boolean removeBillingTransaction(BillingInformation billingInfo) {
        removePreferenceFile(billingInfo);
        return mBillingTransactions.remove(billingInfo);
    }

    /**
     * The stored file name already ends in ".xml", so it is appended directly to the directory
     * path. A file that does not exist is not an error, and a failed deletion is only logged.
     */
    public final void removePreferenceFile(BillingInformation billingInfo) {
        Context context = Evernote.getEvernoteApplicationContext();

        String path = context.getFilesDir() + "/../shared_prefs/" + billingInfo.getPrefFilename();
        File prefFile = new File(path);
        if (prefFile.exists() && !prefFile.delete()) {
            LOGGER.error("ENAndroidBilling:removeBillingTransaction:pref file not deleted:" + path);
        }
    }

    /**
     * Builds a new list of the non-stale entries and replaces the field with it, deleting the file
     * of each stale entry along the way.
     */
    public synchronized void removeStaleTransactions() {
        if (mBillingTransactions.size() == 0) {
            LOGGER.debug("ENAndroidBilling:no billing transactions");
            return;
        }

        ArrayList<BillingInformation> billingTransactions = new ArrayList<>();

        for (int i = 0; i < mBillingTransactions.size(); i++) {
            BillingInformation billingInfo = mBillingTransactions.get(i);
            if (billingInfo.isStale()) {
                LOGGER.debug("ENAndroidBilling: removing stale billing transaction:"
                        + billingInfo.toString());
                removePreferenceFile(billingInfo);
            } else {
                billingTransactions.add(billingInfo);
            }
        }

        mBillingTransactions = billingTransactions;
        LOGGER.debug("ENAndroidBilling:current billing transactions = " + mBillingTransactions.size());
    }

    /**
     * Returns a copy, so callers can iterate while the list changes; it returns null rather than
     * an empty array when no transactions exist.
     */
    public synchronized BillingInformation[] getCurrentBillingTransactions() {
        if (mBillingTransactions.size() == 0)
            return null;

        BillingInformation[] info = new BillingInformation[mBillingTransactions.size()];
        mBillingTransactions.toArray(info);
        return info;
    }

    /**
     * An entry with the same provider SKU is replaced, and its file name is reused so the same
     * preferences file is overwritten instead of a second one being created. Writing happens
     * first, so if persistence throws, the new entry is not listed.
     */
    public synchronized void addBillingTransaction(BillingInformation billingInfo) throws Exception {
        BillingInformation old = getBillingTransactionForProviderSku(billingInfo.getBillingProviderSku());
        if (old != null) {
            mBillingTransactions.remove(old);
            billingInfo.setPrefFilename(old.getPrefFilename());
        }

        persistBillingInformation(billingInfo);
        mBillingTransactions.add(billingInfo);
    }

    /**
     * Writes every field of the transaction into its preferences file, creating a new file name
     * when none is set. Exceptions are logged and rethrown to the caller.
     */
    public final void persistBillingInformation(BillingInformation billingInfo) throws Exception {
        String filename = null;
        try {
            Context context = Evernote.getEvernoteApplicationContext();
            filename = billingInfo.getPrefFilename();
            if (filename == null) {
                // Example: a nanoTime of 98765 gives "ev_transaction_98765", which is stored back
                // on the object as "ev_transaction_98765.xml".
                filename = PREF_TRANSACTION_FILE_NAME + System.nanoTime();
            } else {
                int extensionIndex = filename.indexOf(".xml");
                if (extensionIndex != -1) {
                    filename = filename.substring(0, extensionIndex);
                }
            }

            SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            if (pref == null) {
                LOGGER.error("ENAndroidBilling:preferences is null:");
                return;
            }

            SharedPreferences.Editor editor = pref.edit();

            // Wiping the file first keeps extras or keys from an earlier write from surviving into
            // this one.
            editor.clear();
            // Set before PREF_FILE_NAME is written, so the stored name carries the ".xml" suffix
            // that removePreferenceFile expects.
            billingInfo.setPrefFilename(filename + ".xml");

            editor.putString(PREF_TRANSACTION_ID, billingInfo.getId());
            editor.putLong(PREF_LAST_MODIFIED_DATE, billingInfo.getLastModifiedDate().getTime());
            editor.putLong(PREF_CREATION_DATE, billingInfo.getCreationDate().getTime());
            editor.putInt(PREF_BILLING_STATE, billingInfo.getBillingState().getValue());
            editor.putString(PREF_EVERNOTE_SKU, billingInfo.getEvernoteSku());
            editor.putString(PREF_PROVIDER_SKU, billingInfo.getBillingProviderSku());
            editor.putString(PREF_PROVIDER_NAME, billingInfo.getBillingProviderName());
            editor.putString(PREF_FILE_NAME, billingInfo.getPrefFilename());
            editor.putInt(PREF_USER_ID, billingInfo.getUserId());

            HashMap<String, String> extras = billingInfo.getExtras();
            if (extras != null) {
                // Example: extras {"orderId":"A1"} write COUNT=1, PREF_BILLING_EXTRAS_0="orderId"
                // and "orderId"="A1". The index only advances for non-null keys.
                editor.putInt(PREF_BILLING_EXTRAS_COUNT, extras.size());
                int count = 0;
                for (String key : extras.keySet()) {
                    if (key == null)
                        continue;

                    String value = extras.get(key);
                    editor.putString(PREF_BILLING_EXTRAS + count, key);
                    editor.putString(key, value);
                    count++;
                }
            }

            // commit writes to disk synchronously on the caller's thread.
            editor.commit();

        } catch (Exception ex) {
            LOGGER.error("ENAndroidBilling:exception", ex);
            throw ex;
        }
    }

    /**
     * Linear scan that returns the first entry whose Evernote SKU equals the argument, or null.
     */
    public synchronized BillingInformation getBillingTransactionForGenericSku(String sku) {
        BillingInformation billingInfo;
        for (int i = 0; i < mBillingTransactions.size(); i++) {
            billingInfo = mBillingTransactions.get(i);
            if (billingInfo.getEvernoteSku().equals(sku)) {
                return billingInfo;
            }
        }
        return null;
    }

    /**
     * Linear scan by provider SKU; addBillingTransaction uses it to remove duplicates, and the
     * success callbacks use it to find their entry.
     */
    public synchronized BillingInformation getBillingTransactionForProviderSku(String sku) {
        BillingInformation billingInfo;
        for (int i = 0; i < mBillingTransactions.size(); i++) {
            billingInfo = mBillingTransactions.get(i);
            if (billingInfo.getBillingProviderSku().equals(sku)) {
                return billingInfo;
            }
        }
        return null;
    }

    /**
     * For a confirmed purchase: drops the entry and its file, stamps the owning account's last
     * completion time (which alreadyPurchasedToday reads), then starts a sync. An unknown SKU is
     * only logged, and exceptions are swallowed.
     */
    public synchronized void postSuccessfulTransaction(String providerSku) {
        try {
            BillingInformation billingInfo = getBillingTransactionForProviderSku(providerSku);

            if (billingInfo != null) {
                BillingTransactions transactions = BillingTransactions.getInstance();
                transactions.removeBillingTransaction(billingInfo);
                LOGGER.debug("ENAndroidBilling:postSuccessfulPostTransaction:removing billing transaction:" + billingInfo.toString());

                AppAccount account = Global.accountManager().getAccount(billingInfo.getUserId());
                if (account != null) {
                    account.info().setLastPurchaseCompleteTime(System.currentTimeMillis());
                } else {
                    LOGGER.warn("postSuccessfulTransaction - accountInfo is null; not calling setLastPurchaseCompleteTime");
                }

                SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                        new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                        "billing successful," + this.getClass().getName());
                LOGGER.debug("ENAndroidBilling:postSuccessfulPostTransaction: done");
            } else {
                LOGGER.error("ENAndroidBilling:postSuccessfulPostTransaction:cannot find transaction for provider sku ="
                        + providerSku);
            }
        } catch (Exception ex) {
            LOGGER.error("postSuccessfulPostTransaction", ex);
        }
    }

    /**
     * Same removal and sync as postSuccessfulTransaction, but the account's last purchase
     * completion time is left unchanged.
     */
    public synchronized void postSuccessfulbutPendingTransaction(String providerSku) {
        try {
            BillingInformation billingInfo = getBillingTransactionForProviderSku(providerSku);

            if (billingInfo != null) {
                BillingTransactions transactions = BillingTransactions.getInstance();
                transactions.removeBillingTransaction(billingInfo);
                LOGGER.debug("ENAndroidBilling:postSuccessfulbutPendingTransaction:removing billing transaction:" + billingInfo.toString());

                SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                        new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                        "pending billing successful," + this.getClass().getName());
                LOGGER.debug("ENAndroidBilling:postSuccessfulbutPendingTransaction: done");
            } else {
                LOGGER.error("ENAndroidBilling:postSuccessfulbutPendingTransaction:cannot find transaction for provider sku ="
                        + providerSku);
            }
        } catch (Exception ex) {
            LOGGER.error("postSuccessfulbutPendingTransaction", ex);
        }
    }

    /**
     * Codes that count as a completed purchase.
     */
    public static boolean isSuccessCode(EvernoteBilling.ErrorRespCode code) {
        return (code == EvernoteBilling.ErrorRespCode.SUCCESS || code == EvernoteBilling.ErrorRespCode.ALREADY_PREMIUM);
    }

    /**
     * Codes meaning the purchase is pending on the server side.
     */
    public static boolean isSuccessCodeForSyncUserInfo(EvernoteBilling.ErrorRespCode code) {
        return (code == EvernoteBilling.ErrorRespCode.PREMIUM_PENDING || code == EvernoteBilling.ErrorRespCode.SUBSCRIPTION_PENDING);
    }

    /**
     * Codes for which sending the transaction again is worthwhile.
     */
    public static boolean isFailureRetryCode(EvernoteBilling.ErrorRespCode code) {
        return (code == EvernoteBilling.ErrorRespCode.SERVICE_UNAVAILABLE || code == EvernoteBilling.ErrorRespCode.INVALID_AUTH || code == EvernoteBilling.ErrorRespCode.SYSTEM_ERROR);
    }

    /**
     * The class lock plus the flag check ensure only one worker is created at a time. The flag is
     * set after the thread is built but before it starts, and on any failure both statics are
     * reset so a later call can try again.
     */
    public static synchronized void startRetryBillingThread(final boolean initialWait) {
        try {
            if (sRetryThreadFlag) {
                LOGGER.debug("ENAndroidBilling:startRetryBillingThread:thread already running");
                return;
            }
            final Context context = Evernote.getEvernoteApplicationContext();
            sRetryThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (initialWait) {
                            LOGGER.debug("ENAndroidBilling:sRetryThread sleeping");
                            Thread.sleep(BILLING_RETRY_TIME_INTERVAL);
                        }
                    } catch (Exception ex) {
                        LOGGER.error("ENAndroidBilling:sRetryThread-init", ex);
                    }

                    // Each pass takes a snapshot, then skips entries whose account is gone, whose
                    // provider name differs or that are no longer pending, and resends the rest.
                    // The thread exits when the list is empty, when a pass sends nothing, or when
                    // the provider is not initialized.
                    while (sRetryThreadFlag) {
                        try {
                            boolean sentMessage = false;
                            try {
                                LOGGER.debug("ENAndroidBilling:sRetryThread:top");
                                BillingInformation billingInfo;
                                IBillingProvider billingProvider;
                                BillingTransactions transactions = BillingTransactions.getInstance();
                                BillingInformation[] billingTransactions = transactions.getCurrentBillingTransactions();
                                if (billingTransactions == null || billingTransactions.length == 0) {
                                    LOGGER.info("ENAndroidBilling:sRetryThread:no billing transactions found");
                                    // Clearing the flag before exiting lets a later start call
                                    // create a fresh thread.
                                    sRetryThreadFlag = false;
                                    break;
                                }

                                LOGGER.debug("ENAndroidBilling:sRetryThread:top");

                                for (int i = 0; i < billingTransactions.length; i++) {
                                    billingInfo = billingTransactions[i];

                                    AppAccount account = Global.accountManager().getAccount(billingInfo.getUserId());
                                    if (account == null) {
                                        continue;
                                    }

                                    BillingUtil billingUtil = account.billingUtil();
                                    if (billingUtil.isBillingProviderInitialized()) {
                                        billingProvider = billingUtil.getBillingProvider();
                                    } else {
                                        // If getBillingProvider throws, the two unregister lines
                                        // are skipped and the receiver stays registered. For a
                                        // ProviderInitializationException the thread exits via the
                                        // catch below, and the later BILLING_PROVIDER_INITIALIZED
                                        // broadcast makes the receiver start a new thread.
                                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                        broadcastManager.registerReceiver(sBillingProviderReceiver, new IntentFilter("BILLING_PROVIDER_INITIALIZED"));
                                        sBillingReceiverRegistered = true;
                                        billingProvider = billingUtil.getBillingProvider();
                                        broadcastManager.unregisterReceiver(sBillingProviderReceiver);
                                        sBillingReceiverRegistered = false;
                                    }

                                    LOGGER.debug("ENAndroidBilling:sRetryThread:found pending transaction:" + billingInfo);

                                    // TextUtils.equals treats two nulls as equal, so a provider
                                    // and a record that both lack a name still match.
                                    if (!TextUtils.equals(billingProvider.getProviderName(),
                                            billingInfo.getBillingProviderName())) {
                                        LOGGER.debug("ENAndroidBilling:sRetryThread skip txn, invalid provider:"
                                                + billingInfo.getBillingProviderName());
                                        continue;
                                    }

                                    if (!billingInfo.isPending()) {
                                        LOGGER.debug("ENAndroidBilling:sRetryThread skip txn, not pending or user already upgraded");
                                        continue;
                                    }

                                    // a send attempt counts even if it fails
                                    sentMessage = true;
                                    try {
                                        LOGGER.debug("ENAndroidBilling:sRetryThread:send pending transaction");
                                        // An abort exception removes the transaction for good; any
                                        // other exception ends this pass through the outer catch,
                                        // but sentMessage is already true, so the thread sleeps
                                        // and retries.
                                        billingProvider.retrySendingBillingInformation(billingInfo);
                                    } catch (ProviderAbortTransactionException ex) {
                                        LOGGER.error("ENAndroidBilling:sRetryThread-top transaction being aborted", ex);
                                        transactions.removeBillingTransaction(billingInfo);
                                        LOGGER.error("ENAndroidBilling:sRetryThread-top removed pending transaction");
                                    }
                                }
                            } catch (ProviderInitializationException ex) {
                                LOGGER.debug("ENAndroidBilling:sRetryThread provider has not initialized, would try again, now bailout of the thread");
                                sRetryThreadFlag = false;
                                break;
                            } catch (Exception ex) {
                                LOGGER.error("ENAndroidBilling:sRetryThread-top", ex);
                            }

                            // A pass in which no entry was eligible ends the thread instead of
                            // sleeping forever on nothing.
                            if (!sentMessage) {
                                LOGGER.debug("ENAndroidBilling:sRetryThread did not find any transaction for the provider");
                                sRetryThreadFlag = false;
                                break;
                            }

                            LOGGER.debug("ENAndroidBilling:sRetryThread sleeping");
                            // An interrupt from stopRetryBillingThread lands here as
                            // InterruptedException, which the catch below logs; the loop then
                            // rechecks the flag, which stop already cleared, so the thread exits.
                            Thread.sleep(BILLING_RETRY_TIME_INTERVAL);
                        } catch (Exception ex) {
                            LOGGER.error("ENAndroidBilling:sRetryThread", ex);
                        }
                    }

                    LOGGER.debug("ENAndroidBilling:sRetryThread:exiting thread");
                }
            });

            sRetryThreadFlag = true;
            sRetryThread.setDaemon(true);
            sRetryThread.start();
        } catch (Exception ex) {
            sRetryThreadFlag = false;
            sRetryThread = null;
            LOGGER.error("startRetryBillingThread", ex);
        }
    }

    /**
     * Clears the flag, interrupts the worker and then joins it, so the caller blocks while holding
     * the class lock until the worker ends.
     */
    public static synchronized void stopRetryBillingThread() {
        try {
            if (!sRetryThreadFlag) {
                LOGGER.debug("ENAndroidBilling:stopRetryBillingThread:thread not running");
                return;
            }

            sRetryThreadFlag = false;

            if (sRetryThread != null) {
                LOGGER.debug("ENAndroidBilling:stopRetryBillingThread: interrupting thread");

                sRetryThread.interrupt();
                LOGGER.debug("ENAndroidBilling:stopRetryBillingThread: interrupted thread");

                sRetryThread.join();
                sRetryThread = null;
                LOGGER.debug("ENAndroidBilling:stopRetryBillingThread: join complete");
            }
        } catch (Exception ex) {
            LOGGER.error("stopRetryBillingThread", ex);
        }
    }

    /**
     * One-shot receiver: on the initialization broadcast it starts the retry thread and then
     * unregisters itself.
     */
    public static BroadcastReceiver sBillingProviderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "BILLING_PROVIDER_INITIALIZED".equals(intent.getAction())) {
                try {
                    LOGGER.debug("ENAndroidBilling:BillingTransactions: received provider initialized broadcast,starting retry billing thread");
                    BillingTransactions.startRetryBillingThread(false);
                } catch (Exception ex) {
                    LOGGER.error("ENAndroidBilling:BillingTransactions:onReceive", ex);
                } finally {
                    // Runs even when starting the thread fails, so the receiver never outlives a
                    // single delivered broadcast.
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                    broadcastManager.unregisterReceiver(sBillingProviderReceiver);
                    sBillingReceiverRegistered = false;
                    LOGGER.debug("ENAndroidBilling:BillingTransactions: unregistered receiver");
                }
            }
        }
    };
}
