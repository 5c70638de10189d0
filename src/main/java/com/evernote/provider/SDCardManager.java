/*
 * Tracks whether external storage is usable by turning media and USB mass storage broadcasts into
 * a mounted flag plus two timing guards. The receiver sets mMounted, stores or clears a persisted
 * unmount time, and on UMS_CONNECTED starts an UmsConnectedUpdater that waits MOUNT_SAFETY_PERIOD
 * and then broadcasts ACTION_SD_CARD_STILL_MOUNTED unless a later mount event cancels it.
 * isMountedInternal and getSDCardStatus read the shared statics sLastUMSConnected and
 * sReceivedEvent along with mMounted, and report not mounted inside either safety window. Every
 * handled event other than a mount or UMS_DISCONNECTED also closes all account databases and
 * thumbnail stores. Static helpers build dialogs, register activity receivers, classify removal
 * intents and parse mount output.
 */
package com.evernote.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class will define a class handling various sdcard events raised by the Android system.
 * We will track mounting/unmounting of the sdcard.
 */
public class SDCardManager {

    public static final Logger LOGGER = Logger.getLogger(SDCardManager.class);

    public static class SDCardException extends Exception {
        public SDCardException(String msg) {
            super(msg);
        }
    }


    /**
     * Used only by getInternalInstance; getInstance resolves its manager through Global instead.
     */
    public static SDCardManager sInstance = null;
    /**
     * Once true, checkForRecentUnmount no longer reads the stored unmount time. The receiver sets
     * it after each handled event, and checkForRecentUnmount sets it once the launch window has
     * passed or no time is stored.
     */
    public static boolean sReceivedEvent = false;

    /**
     * time after a stored unmount during which the sd card is still treated as not mounted
     */
    public static final int LAUNCH_SAFETY_PERIOD = 20000; // 20 secs

    /**
     * this is the time to wait for when UMS_CONNECTED is registered, this time should be enough for the UMS_DISCONNECTED
     * event to happen. If this is taking too long we just pretend that the sdcard is mounted.
     */
    public static final int MOUNT_SAFETY_PERIOD = 30000; // 30 secs

    /**
     * Pending UMS timer, non-null from UMS_CONNECTED until a later event cancels it or its run()
     * finishes.
     */
    public UmsConnectedUpdater mUmsConnectedUpdater = null;
    /**
     * Wall-clock milliseconds of the last UMS_CONNECTED, or 0 when no UMS window is open; any
     * value above 0 makes the status and mount checks compare against MOUNT_SAFETY_PERIOD.
     */
    public static long sLastUMSConnected = 0;

    public static final String ACTION_SD_CARD_STILL_MOUNTED = "com.evernote.SD_CARD_STILL_MOUNTED";

    public Context mContext = null;

    /**
     * Starts true, so storage counts as mounted until an unmount-type broadcast arrives.
     */
    public boolean mMounted = true;

    /**
     * receives events about the sdcard being mounted / removed / unmounted
     */
    public BroadcastReceiver mSDCardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // UMS broadcasts are registered without a data scheme and may carry no URI, in which
            // case both path filters below are skipped.
            Uri uri = intent.getData();
            if (uri != null) {
                String path = uri.getSchemeSpecificPart();
                // A contains test, so paths under the storage root pass here; the next check is
                // stricter.
                if (path != null && !path.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    LOGGER.debug("Mount event for non-sdcard path " + path + ", do nothing");
                    return;
                }

                // Requires the whole URI to match the storage root, so an event for a path below
                // the root that passed the previous test is still dropped.
                if (!isSDCardPathUsedbyEvernote(uri)) {
                    LOGGER.debug("event is not for evernote sdcard");
                    return;
                }
            }

            // the sd card is available again
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || Intent.ACTION_UMS_DISCONNECTED.equals(intent.getAction())) {
                LOGGER.debug("SD CARD IS MOUNTED AGAIN action=" + intent.getAction() + " !!!!!!!!!!!!!!!!!!!!!!!");
                updateMountState(true);
                sReceivedEvent = true;
                // Removing the stored unmount time stops a later process launch from treating the
                // card as recently unmounted.
                clearLastUnmountTime(context);

                // A pending timer means UMS_CONNECTED ended without an unmount, so it is canceled
                // and the still-mounted broadcast is sent at once instead of after the timeout.
                if (mUmsConnectedUpdater != null) {
                    mUmsConnectedUpdater.cancel();
                    mUmsConnectedUpdater = null;
                    ContextKt.sendEvernoteBroadcast(mContext, new Intent(ACTION_SD_CARD_STILL_MOUNTED));
                }
                // Returning here keeps a mount event from falling through to the database closing
                // below.
                return;
            } else if (Intent.ACTION_UMS_CONNECTED.equals(intent.getAction())) {
                LOGGER.debug("POSSIBLY UNMOUNTING THE SD CARD  action=" + intent.getAction() + " !!!!!!!!!!!!!!!!!!!!!!!");

                // Opens the MOUNT_SAFETY_PERIOD window; mMounted is left unchanged, but
                // isMountedInternal returns false and getSDCardStatus reports checking until the
                // window passes or the timer clears it. This branch also falls through and closes
                // databases.
                sLastUMSConnected = System.currentTimeMillis();
                mUmsConnectedUpdater = new UmsConnectedUpdater(MOUNT_SAFETY_PERIOD);
                mUmsConnectedUpdater.start();

            }

            else {
                // Reached for eject, unmounted, removed and shared broadcasts, which are the
                // remaining registered actions.
                updateMountState(false);

                if (mUmsConnectedUpdater != null) {
                    mUmsConnectedUpdater.cancel();
                    mUmsConnectedUpdater = null;
                }

                // Persisted so that a process started within LAUNCH_SAFETY_PERIOD still treats the
                // card as unmounted.
                setLastUnmountTime(context);
            }

            LOGGER.debug("UNMOUNTING THE SD CARD  action=" + intent.getAction() + " !!!!!!!!!!!!!!!!!!!!!!!");

            // closing all databases that are open.
            try {
                // Failures are swallowed so the thumbnail stores below are still closed.
                AppAccountManagerUtil.closeAllDbs();
            } catch (Exception e) {
            }
            ;

            try {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (AppAccount account : Global.accountManager().getAccounts()) {
                                ThumbnailDataStore.closeDataStores(account);
                            }
                        } catch (Throwable e) {
                            //noinspection ConstantConditions
                            LOGGER.error("sdcard:closedatastore", e);
                        }
                    }
                };

                // Thumbnail stores are closed on a separate thread so onReceive does not wait for
                // them; errors there are only logged.
                Thread t = new Thread(r);

                t.start();

                LOGGER.debug("Called close on Thumbnail DB!!!!!!!!!!!!!!!!!!!!!!!");
            } catch (Exception e) {
            }

            sReceivedEvent = true;
        }
    };


    /**
     * Timer thread whose run() and cancel() both synchronize on the thread object. A cancel before
     * run() makes run() return at once; a cancel during the wait calls notify, ending the wait
     * early, and the canceled flag then suppresses the broadcast.
     */
    public class UmsConnectedUpdater extends Thread {
        public long mWaitTime = 0;
        public boolean mCanceled = false;

        public UmsConnectedUpdater(long waitTime) {
            mWaitTime = waitTime;
        }

        public synchronized void cancel() {
            LOGGER.debug("cancel()");
            this.mCanceled = true;
            this.notify();
        }

        @Override
        public synchronized void run() {
            LOGGER.debug("run() start");

            if (mCanceled) {
                // This early return skips the reset at the end, so sLastUMSConnected keeps its
                // value and the UMS window then lasts until it expires by time.
                return;
            }

            try {
                LOGGER.debug("waiting for unmount events ###############");
                // wait releases this object's monitor, which lets cancel() enter and notify; an
                // interrupt is treated the same as the end of the wait.
                wait(mWaitTime);
            } catch (InterruptedException ex) {
                ;
            }
            LOGGER.debug("wait over canceled=" + mCanceled + " #############");

            // if we get this far we assume the sdcard is still mounted.
            if (mCanceled != true) {
                ContextKt.sendEvernoteBroadcast(mContext, new Intent(ACTION_SD_CARD_STILL_MOUNTED));
            }

            // Runs whether or not the wait was canceled, closing the UMS window for
            // isMountedInternal and getSDCardStatus.
            mUmsConnectedUpdater = null;
            sLastUMSConnected = 0;

            LOGGER.debug("run() end");
        }
    }

    /**
     * Registers the receiver at once on the given context; getInternalInstance passes the
     * application context, so the registration is not tied to an activity.
     */
    public SDCardManager(Context context) {
        mContext = context;
        registerSDCardReceiver(mContext);
    }

    /**
     * Always hands Global the application context, so callers may pass an activity.
     */
    public static synchronized SDCardManager getInstance(Context context) {

        return Global.sdCardManager(context.getApplicationContext());
    }

    /**
     * Returns the single internal SDCardManager, creating it on first use.
     */
    public static synchronized SDCardManager getInternalInstance(Context context) {

        if (sInstance == null) {
            sInstance = new SDCardManager(context.getApplicationContext());
        }

        return sInstance;
    }

    /**
     * The message is computed once, when the dialog is created. Both the OK button and cancelling
     * dismiss the dialog and then kill the app, so showing it ends the session.
     */
    public static AlertDialog getNoSDCardDialog(final Activity activity) {

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.sdcard_error)
                .setMessage(getSDCardStatus(activity))
                .create();

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
                Utils.killEvernote(activity);
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                Utils.killEvernote(activity);
            }
        });

        return dialog;
    }

    public static String getSDCardStatus(Context context) {
        return getInstance(context).getSDCardStatus();
    }

    /**
     * Returns null when storage is usable, otherwise a localized reason. Checks run in order: UMS
     * window, then the static isMounted, then the Environment state. Example: UMS_CONNECTED 10000
     * ms ago gives 10000 < 30000, so the checking text is returned before any other test.
     */
    public String getSDCardStatus() {

        // a recent UMS_CONNECTED event may still be followed by an unmount
        if (sLastUMSConnected > 0) {
            long delta = System.currentTimeMillis() - sLastUMSConnected;

            boolean canLaunch = (delta >= MOUNT_SAFETY_PERIOD);

            if (!canLaunch) {
                LOGGER.debug("getSDCardStatus returning checking because of recent UMS_CONNECTED event");

                return mContext.getString(R.string.checking_sdcard);
            }
        }

        // Uses the static isMounted, which looks the manager up again through getInstance with the
        // application context instead of using this instance.
        if (!isMounted()) {
            return mContext.getString(R.string.sd_not_reachable);
        }

        String noStorageText = null;
        String status = null;

        // Environment.getExternalStorageState() can throw during late boot;
        // in that case the disk is treated as not mounted
        try {
            status = Environment.getExternalStorageState();
        } catch (Exception e) {
            LOGGER.error("getSDCardStatus - exception thrown in Environment.getExternalStorageState(): ", e);
            SystemUtils.reportException(e);
        }

        // Also covers the case where getExternalStorageState threw and status stayed null.
        if (TextUtils.isEmpty(status)) {
            return mContext.getString(R.string.sd_not_reachable);
        }

        else if (Environment.MEDIA_CHECKING.equals(status)) {
            noStorageText = mContext.getString(R.string.preparing_sdcard);
        }

        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status) || Environment.MEDIA_SHARED.equals(status)) {
            noStorageText = mContext.getString(R.string.sd_not_reachable);
        }

        else if (
            Environment.MEDIA_REMOVED.equals(status) ||
            Environment.MEDIA_UNMOUNTED.equals(status) ||
            Environment.MEDIA_UNMOUNTABLE.equals(status) ||
            Environment.MEDIA_NOFS.equals(status) ||
            Environment.MEDIA_BAD_REMOVAL.equals(status)) {
            noStorageText = mContext.getString(R.string.no_sdcard_found);
        }

        else if (Environment.MEDIA_MOUNTED.equals(status)) {
        }

        // MEDIA_MOUNTED and any state not listed above leave noStorageText null, which means no
        // problem is reported.
        LOGGER.info("getSDCardStatus()::" + status + "::noStorageText=" + noStorageText);

        return noStorageText;
    }

    /**
     * Defaults to true when getInstance returns no manager, unlike the no-argument overload below,
     * which defaults to false.
     */
    public static boolean isMounted(Context context) {

        boolean ret = true;

        SDCardManager sdCardManager = getInstance(context.getApplicationContext());

        if (sdCardManager != null) {
            ret = sdCardManager.isMountedInternal();
        } else {
            LOGGER.debug("isMounted=true - no manager");
        }

        return ret;
    }

    public static boolean isMounted() {
        boolean ret = false;
        SDCardManager sdCardManager = getInstance(Evernote.getEvernoteApplicationContext());

        if (sdCardManager != null) {
            ret = sdCardManager.isMountedInternal();
        }

        return ret;
    }

    /**
     * Checks run in order: UMS window, stored recent unmount, then the live flag. Example: no
     * event yet in this process and a stored unmount 5000 ms ago gives false from the second check
     * even if mMounted is true.
     */
    public boolean isMountedInternal() {

        if (sLastUMSConnected > 0) {
            long delta = System.currentTimeMillis() - sLastUMSConnected;

            boolean canLaunch = (delta >= MOUNT_SAFETY_PERIOD);

            if (canLaunch) {
            } else {
                LOGGER.debug("isMounted returning false because of recent UMS_CONNECTED event");
                return false;
            }
        }

        boolean recentUnmount = checkForRecentUnmount(mContext);

        if (recentUnmount) {
            LOGGER.debug("return isMounted=false because of recent mount activity");
            return false;
        }

        return mMounted;
    }

    /**
     * Media actions need the "file" data scheme, because their intents carry the volume URI. The
     * UMS actions go in a second filter with no scheme so that their intents also match.
     */
    public final void registerSDCardReceiver(Context context) {

        LOGGER.debug("Register SD Card Receiver ++++++++++++++++++++");

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addDataScheme("file");

        context.registerReceiver(mSDCardReceiver, filter);

        IntentFilter filter2 = new IntentFilter(Intent.ACTION_UMS_CONNECTED);
        filter2.addAction(Intent.ACTION_UMS_DISCONNECTED);
        context.registerReceiver(mSDCardReceiver, filter2);
    }

    /**
     * This will let anyone update the mounted state when volume state change receiver is called.
     */
    public synchronized void updateMountState(boolean mounted)
    {
        LOGGER.debug("updateMountState() mounted=" + mounted);

        mMounted = mounted;
    }

    /**
     * Both this method and clearLastUnmountTime edit the LAST_UNMOUNT_MS key that
     * checkForRecentUnmount reads; apply() writes it asynchronously.
     */
    public void setLastUnmountTime(Context context) {
        Preferences.getPreferences(context).edit().putLong("LAST_UNMOUNT_MS", System.currentTimeMillis()).apply();
    }


    public void clearLastUnmountTime(Context context) {
        Preferences.getPreferences(context).edit().remove("LAST_UNMOUNT_MS").apply();
    }


    /**
     * Check if evernote thinks the sdcard was previously unmounted and if the launch safety period has elapsed
     * @param context used to read the stored unmount time
     * @return true if the safety period has not elapsed
     */
    public final synchronized boolean checkForRecentUnmount(Context context) {

        boolean ret = false;

        if (!sReceivedEvent) {

            long lastMS = Preferences.getPreferences(context).getLong("LAST_UNMOUNT_MS", 0);

            if (lastMS > 0) {
                long delta = System.currentTimeMillis() - lastMS;

                boolean canLaunch = (delta >= LAUNCH_SAFETY_PERIOD);

                if (canLaunch) {
                    sReceivedEvent = true;
                } else {
                    LOGGER.debug("RECENT UNMOUNT ACTIVITY DETECTED!!!!! wait time: " + (LAUNCH_SAFETY_PERIOD - delta));
                    return true;
                }
            } else {
                sReceivedEvent = true;
            }

            LOGGER.debug("checkForRecentUnmount() end");
        }

        return ret;
    }

    /**
     * Lets an activity hear both removal broadcasts and the start and end of a UMS wait, through
     * UMS_CONNECTED and ACTION_SD_CARD_STILL_MOUNTED. Registration is on the activity, so the
     * caller must unregister the receiver.
     */
    public static void registerSDCardReceiver(Activity activity, BroadcastReceiver receiver) {

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        filter.addDataScheme("file");

        activity.registerReceiver(receiver, filter);

        IntentFilter filter2 = new IntentFilter(ACTION_SD_CARD_STILL_MOUNTED);
        filter2.addAction(Intent.ACTION_UMS_CONNECTED);
        activity.registerReceiver(receiver, filter2);
    }

    /**
     * An empty action counts as removal. A removal action counts unless it carries a URI that is
     * not the storage root. Every other action, including ACTION_SD_CARD_STILL_MOUNTED and
     * UMS_CONNECTED, returns false.
     */
    public static boolean isSDCardRemoved(Intent intent){

        String action = intent.getAction();
        if ( TextUtils.isEmpty(action)) {
            return true;
        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)
                || Intent.ACTION_MEDIA_EJECT.equals(action)
                || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)
                || Intent.ACTION_MEDIA_REMOVED.equals(action)
                || Intent.ACTION_MEDIA_SHARED.equals(action)
                || Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action) ) {
            Uri uri = intent.getData();

            if(uri != null && !isSDCardPathUsedbyEvernote(uri)) {
                LOGGER.error("Path is not used by Evernote");
                return false;
            }

            return true;
        }
        return false;
    }

    public static boolean isSDCardPathUsedbyEvernote(Uri sdcardRoot) {
        if(sdcardRoot != null) {
            try {
                String evernotePath = Environment.getExternalStorageDirectory().toString();
                String sdcardFilePath = sdcardRoot.toString();
                String filePrefix = "file:///";
                if(sdcardFilePath.toString().indexOf(filePrefix) != -1) {
                    // keeps the leading slash of the path
                    sdcardFilePath = sdcardFilePath.substring(7);
                }
                LOGGER.debug("evernote path = " + evernotePath + " sdcard file = " + sdcardFilePath);

                return sdcardFilePath.equalsIgnoreCase(evernotePath);
            } catch (Exception e){
            }
        }
        return false;
    }

    /**
     * Non-cancelable and indeterminate, so the caller must dismiss it.
     */
    public static ProgressDialog getCheckingSDDialog(Activity activity) {

        ProgressDialog dialog = new ProgressDialog(activity);

        dialog.setMessage(activity.getString(R.string.checking_sdcard));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Debug aid that runs ls on this process's /proc fd directory and logs each line. Failures are
     * only logged, and the reader and process are released in finally.
     */
    public static void printOpenFiles() {
        BufferedReader reader = null;
        Process process = null;

        try {
            String cmd[] = {
                    "ls",
                    "-l",
                    "/proc/"+android.os.Process.myPid()+"/fd"
            };

            process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader (new InputStreamReader(process.getInputStream()));
            String line;
            LOGGER.debug("printOpenFiles: ");
            while ((line = reader.readLine()) != null) {
                LOGGER.debug(line);
            }
        } catch (Exception e) {
            LOGGER.error("Exception while printing file descriptors");
        } finally {
            try {
                if(reader!= null) {reader.close();}
                if(process != null) {process.destroy();}
            } catch (Exception e) {
                LOGGER.error("Exception while closing process: ", e);
            }
        }
    }

    /**
     * Runs mount and returns the first whitespace-separated column, on a line that mentions both
     * the primary storage path and vfat, which contains that path without equaling it. Example:
     * with path /mnt/sdcard, the line "/dev/block/x /mnt/sdcard/external_sd vfat rw" yields
     * /mnt/sdcard/external_sd. Returns null if no line matches or an error occurs.
     */
    public String getExternalRemovableStorageDirectory() {

        InputStream inputStream = null;
        String directory = null;

        try
        {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();

            ProcessBuilder builder = new ProcessBuilder().command("mount").redirectErrorStream(true);
            Process process = builder.start();
            // The command has finished before its output is read, and stderr is merged into that
            // output.
            process.waitFor();

            inputStream = process.getInputStream();
            StringBuilder occ = new StringBuilder();

            byte[] b = new byte[1024];

            while (true) {
                int value = inputStream.read(b);

                if (value == -1)
                    break;
                else
                {
                    occ.append(new String(b, 0, value));
                }
            }

            inputStream.close();

            String[] lines = occ.toString().split("\n");

            OUTER:
            for(String line: lines) {
                if( (line.contains(path)) && (line.contains("vfat")) ) {
                    // Splitting on single whitespace characters leaves empty columns where spaces
                    // repeat; these never contain the path and are skipped.
                    String columns[] = line.split("\\s");

                    for(String column: columns) {
                        if((column.contains(path)) && (!column.equalsIgnoreCase(path))) {
                            directory = column;
                            // The labeled break stops both loops at the first match, so later
                            // mount lines are ignored.
                            break OUTER;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
        	LOGGER.error("", e);
        } finally {
        	if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// Ignore
				}
        	}
        }

        return directory;
    }

}
