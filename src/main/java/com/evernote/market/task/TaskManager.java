/*
 * Runs billing tasks on a background thread pool and reports each outcome to a callback supplied
 * by the caller. submit checks its arguments, queues a Runnable that calls invokeTask, and turns
 * any Throwable from the task into callback.failure. A task that cannot be queued fails on the
 * caller's thread instead. invokeTask chooses the work by Task, reads its inputs from the
 * positional params array, calls EvernoteBilling and hands the outcome to callback.result. One
 * shared instance, reached through getInstance, owns the pool.
 */
package com.evernote.market.task;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.market.billing.evernote.EvernoteBilling;
import com.evernote.market.billing.evernote.EvernoteBillingException;
import com.evernote.market.billing.provider.GooglePlayBillingProvider;
import com.evernote.market.billing.transactions.BillingInformation;
import com.evernote.market.billing.transactions.BillingTransactions;
import com.evernote.properties.ReleaseProperties;
import com.evernote.util.Global;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Manage the system billing related update tasks
 */
public final class TaskManager {

    public static final String TASKMANAGER_TAG = "MarketTaskManager:";
    public final static Logger LOGGER = Logger.getLogger("TaskManager");
    /**
     * Maximum worker count. The core size is 0 and the queue holds 100 tasks, so workers past the
     * first start only when the queue is full. Tasks therefore normally run one at a time, in
     * submission order.
     */
    public static final int THREAD_POOL_SIZE = 3;
    public ThreadPoolExecutor mExecutor;
    /**
     * Suffix for worker thread names, bumped by the thread factory each time it creates a thread:
     * TaskManagerPool-0, TaskManagerPool-1, and so on.
     */
    public long mThreadCounter;

    /**
     * Lazy singleton creation
     */
    @SuppressWarnings("unused")
    public static class InternalSingleton {
        /**
         * Built when InternalSingleton is first touched, which getInstance does, so the pool is
         * created on first use rather than when TaskManager itself is loaded.
         */
        public static final TaskManager sSingleton = new TaskManager();
    }


    /**
     * Ids are not contiguous (1, 2, 3, 7). fromInt maps an id back by a linear scan: fromInt(7)
     * gives INITIALIZE_BILLING_PROVIDER, and fromInt(4) throws a RuntimeException.
     */
    public enum Task {

        INVALID(-1),
        GET_EVERNOTE_BILLING_TRANSACTION_ID(1),
        COMPLETE_GOOGLE_PURCHASE(2),
        COMPLETE_AMAZON_PURCHASE(3),
        INITIALIZE_BILLING_PROVIDER(7),;

        private int mTaskId;

        private Task(int id) {
            mTaskId = id;
        }

        static public Task fromInt(int val) {
            for (Task task : Task.values()) {
                if (task.getValue() == val) {
                    return task;
                }
            }
            throw new RuntimeException("invalid task id");
        }

        public int getValue() {
            return mTaskId;
        }
    }

    /**
     * Different callback handlers made specifically for each task
     */
    public interface ITaskCallback {

        /**
         * Gets an array whose contents depend on the task: one String for
         * GET_EVERNOTE_BILLING_TRANSACTION_ID and COMPLETE_GOOGLE_PURCHASE, and null rather than
         * an empty array for COMPLETE_AMAZON_PURCHASE. Called on a pool thread.
         */
        void result(Object[] results);

        /**
         * Receives whatever the task or the submission threw; a Throwable that is not an Exception
         * arrives wrapped in a new Exception.
         */
        void failure(Exception e);
    }

    /**
     * @return TaskManager singleton
     */
    public static TaskManager getInstance() {
        return InternalSingleton.sSingleton;
    }

    /**
     * Submit task to task queue
     */
    public void submit(final Task task, final Object[] params, final ITaskCallback callback) {

        // Checked on the caller's thread, so these errors throw instead of reaching the callback.
        // A null task passes this check, then fails in the worker with a NullPointerException from
        // the switch, which is delivered through failure.
        if (task == Task.INVALID || callback == null) {
            throw new IllegalArgumentException("invalid param");

        }

        try {
            LOGGER.debug(TASKMANAGER_TAG + "calling task " + task);
            mExecutor.submit(new Runnable() {
                public void run() {
                    try {
                        invokeTask(task, params, callback);
                    } catch (Throwable t) {
                        LOGGER.error(TASKMANAGER_TAG + "exception calling task " + task, t);

                        try {
                            if (t instanceof Exception) {
                                callback.failure((Exception) t);
                            } else {
                                callback.failure(new Exception(t));
                            }
                        } catch (Exception e) {
                            LOGGER.error(TASKMANAGER_TAG, e);

                        }
                    }
                }
            });
        } catch (Exception e) {
            // With all three workers busy and 100 tasks queued, the executor rejects the task with
            // an exception that lands here, and failure then runs on the submitting thread rather
            // than a pool thread.
            LOGGER.error(TASKMANAGER_TAG + "exception submitting", e);

            try {
                callback.failure(e);
            } catch (Exception ex) {
                LOGGER.error(TASKMANAGER_TAG, ex);
            }


        }
    }

    public void invokeTask(Task taskId, Object[] params, ITaskCallback callback) throws Exception {

        Context context = Evernote.getEvernoteApplicationContext();

        switch (taskId) {
            case GET_EVERNOTE_BILLING_TRANSACTION_ID: {
                LOGGER.debug(TASKMANAGER_TAG + "calling " + taskId);
                // params must be {product purchase id as String, user id as Integer}. A wrong type
                // throws ClassCastException and a null user id throws on unboxing; both are
                // reported through failure.
                String productPurchaseId = (String) params[0];
                int userId = (Integer) params[1];
                final long startTime = System.nanoTime();

                String result = EvernoteBilling.invokeGetPendingPurchase(context,
                        Global.accountManager().getAccount(userId).info(),
                        productPurchaseId);

                // Elapsed nanoseconds divided by 1,000,000 gives milliseconds; for example,
                // 2,500,000,000 ns logs as 2500.
                long timeMs = (System.nanoTime() - startTime) / 1000000;
                LOGGER.debug(TASKMANAGER_TAG + "called " + taskId + " result = " + result + " time =" + timeMs);
                callback.result(new Object[]{result});
                break;
            }

            case COMPLETE_AMAZON_PURCHASE: {
                LOGGER.debug(TASKMANAGER_TAG + "calling " + taskId);
                //edge case testing,throw exception to stop evernote service from communicating with the evernote billing service
                if ((ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isContinuousIntegrationBuild() ||
                        ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isDevelopmentBuild())
                        && new File(Global.file().getEvernoteExternalPath() + "/stopafterpurchase").exists()) {

                    // Reached only in CI or development builds while the stopafterpurchase marker
                    // file exists under the external path. The thrown exception goes to failure,
                    // so the receipt is never sent.
                    LOGGER.info("ENAndroidBilling:completePurchase:stopping after successful amazon purchase,"
                            + " kill the app or make wifi offine,or just wait");
                    throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EVERNOTE");

                }
                // params[0] is not read by this task; params[1] must be the Amazon response String
                // and params[2] the BillingInformation.
                String amazonResponse = (String) params[1];

                BillingInformation info = (BillingInformation) params[2];
                LOGGER.debug("ENAndroidBilling:PROCESS_AMAZON_RECEIPT: processing amazon receipt for " + info.toString());
                final long startTime = System.nanoTime();

                AppAccount account = Global.accountManager().getAccount(info.getUserId());
                if (account == null) {
                    LOGGER.error("Account is null, user may be logged out, let's try again later");
                    throw new EvernoteBillingException(EvernoteBilling.ErrorRespCode.SYSTEM_ERROR);
                }
                EvernoteBilling.processAmazonReceipt(context, account.info(), amazonResponse);

                long timeMs = (System.nanoTime() - startTime) / 1000000;
                LOGGER.debug(TASKMANAGER_TAG + "called " + taskId + " time =" + timeMs);
                callback.result(null);
                break;
            }
            case COMPLETE_GOOGLE_PURCHASE: {

                LOGGER.debug(TASKMANAGER_TAG + "calling " + taskId);
                // params must be {signed data, signature, BillingInformation}, all read by
                // position.
                String signedData = (String) params[0];
                String signature = (String) params[1];
                BillingInformation info = (BillingInformation) params[2];
                int userId = info.getUserId();
                AppAccount account = Global.accountManager().getAccount(userId);
                String sku = info.getBillingProviderSku();
                HashMap<String, String> extras = info.getExtras();
                // Consumption is needed only when the extras map has the
                // GOOGLE_INAPP_CONSUMPTION_REQUIRED key. Its value is never read, and a null map
                // means no consumption.
                boolean isConsumptionRequired = false;
                if (extras != null) {
                    isConsumptionRequired = extras.containsKey("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                }

                /**
                 * consume the sku
                 */
                if (isConsumptionRequired) {
                    LOGGER.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consuming sku:" + sku);

                    // The account's billing provider is cast to GooglePlayBillingProvider; any
                    // other provider type throws ClassCastException, which is reported through
                    // failure.
                    GooglePlayBillingProvider billingProvider = (GooglePlayBillingProvider)
                            account.billingUtil().getBillingProvider();

                    boolean isConsumed = billingProvider.consumeSku(sku, signedData, info);
                    if (!isConsumed) {
                        LOGGER.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: sku: " + sku + " not consumed");
                        //throwing an exception so the purchase is retried later
                        throw new Exception("try consuming sku later");
                    }

                    // Remove the consumption flag from the extras and proceed with processing the receipt
                    extras.remove("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                    BillingTransactions.getInstance().addBillingTransaction(info);
                    LOGGER.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: consumed sku: " + sku);
                }

                // This test-build stop comes after the consume step, so with the marker file
                // present the sku can be consumed while the receipt is not sent.
                if ((ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isContinuousIntegrationBuild() ||
                        ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).isDevelopmentBuild())
                        && new File(Global.file().getEvernoteExternalPath() + "/stopafterpurchase").exists()) {

                    LOGGER.info("ENAndroidBilling:completePurchase:stopping after successful google purchase,"
                            + " kill the app or make wifi offine,or just wait");
                    throw new Exception("EDGE CASE TESTING: NOT SENDING SUCCESSFUL BILLING INFO TO EVERNOTE");

                }
                if (account == null) {
                    LOGGER.error("Account is null, user may be logged out, let's try again later");
                    throw new EvernoteBillingException(EvernoteBilling.ErrorRespCode.SYSTEM_ERROR);
                }
                final long startTime = System.nanoTime();
                JSONObject jsonResp = EvernoteBilling.processGoogleReceipt(context, account.info(),
                        signedData, signature);
                long timeMs = (System.nanoTime() - startTime) / 1000000;
                LOGGER.debug(TASKMANAGER_TAG + "called " + taskId + " time =" + timeMs);

                // optString gives an empty string, not null, when responseCode is absent; that
                // String is the single element passed to result.
                String resp = jsonResp.optString("responseCode");
                LOGGER.debug("ENAndroidBilling:COMPLETE_GOOGLE_PURCHASE: responseCode = " + (resp == null ? "null" : resp));
                callback.result(new Object[]{resp});
                break;
            }
            default:
                // INITIALIZE_BILLING_PROVIDER has no case above and lands here, so submitting it
                // ends in failure with this message.
                throw new Exception("could not find task:" + taskId);

        }
    }

    public TaskManager() {

        // Bounded at 100 waiting tasks; the fair flag makes threads blocked on the queue proceed
        // in FIFO order.
        ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(100, true);
        // A core size of 0 lets every worker exit after 60 idle seconds, so an idle manager holds
        // no threads.
        mExecutor = new ThreadPoolExecutor(0, THREAD_POOL_SIZE, 60, TimeUnit.SECONDS, queue, new ThreadFactory() {

            @Override
            public Thread newThread(@NonNull Runnable r) {
                Thread t = new Thread(r);
                // Daemon threads do not keep the JVM from exiting while tasks wait or run.
                t.setDaemon(true);
                t.setName("TaskManagerPool-" + mThreadCounter++);
                return t;
            }
        });
    }

}
