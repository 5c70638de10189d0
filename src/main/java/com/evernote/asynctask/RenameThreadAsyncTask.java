/*
 * Renames a message thread on the server off the main thread and reports an outcome code to a
 * callback. doInBackground checks login, network, thread id and name, trims and validates the
 * name, and swaps certain characters for underscores. It then calls the message store's
 * renameMessageThread. Failures map to Result values, and the exception is kept in mException,
 * which onPostExecute hands to the callback with the result.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncConnection;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.messagestore.MessageStore;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RenameThreadAsyncTask extends AsyncTask<Void, Void, RenameThreadAsyncTask.Result> {

    public static final Logger LOGGER = Logger.getLogger(RenameThreadAsyncTask.class);

    public static final Pattern THREAD_NAME_PATTERN;

    public static final Pattern REPLACEABLE_INVALID_CHARS_PATTERN;

    public long mThreadId;

    public String mThreadName;

    public Context mContext;

    public IAsyncTaskResult<Result> mCallback;

    public Exception mException;

    public AppAccount mAccount;

    static {
        // First and last characters may not be control or separator characters (space included),
        // while up to 62 characters between them may include spaces but not control, line or
        // paragraph separators; "a b" matches, " a" does not.
        String nameRegex = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,62}[^\\p{Cc}\\p{Z}])?$";
        THREAD_NAME_PATTERN = Pattern.compile(nameRegex);

        // Matches single brackets, quotes, backslashes and angle brackets, which pass validation
        // but are replaced rather than rejected.
        String replaceableRegex = "[\\['\"\\\\\\<\\>\\]]";
        REPLACEABLE_INVALID_CHARS_PATTERN = Pattern.compile(replaceableRegex);
    }

    public enum Result {
        SUCCESS,
        REPLACED_INVALID_CHARS,
        ERROR_NOT_LOGGED_IN,
        ERROR_INVALID_NAME,
        ERROR_NO_NETWORK,
        ERROR_INVALID_THREAD,
        ERROR_UNKNOWN,
        ERROR_NO_NAME
    }

    public RenameThreadAsyncTask(
        AppAccount account, long threadId, String threadName, IAsyncTaskResult<Result> callback) {
        mThreadId = threadId;
        mThreadName = threadName;
        mContext = Evernote.getEvernoteApplicationContext();
        mCallback = callback;
        mAccount = account;
    }

    private boolean isValid(String name) {
        if (name == null) {
            return false;
        }

        // Counts code points, so a name of 64 emoji is 128 chars long but counts as 64 and passes.
        int len = name.codePointCount(0, name.length());
        if (len < 1 || len > 64) {
            return false;
        }

        Matcher matcher = THREAD_NAME_PATTERN.matcher(name);
        return matcher.matches();
    }

    @Override
    public Result doInBackground(Void[] params) {
        Result result = Result.SUCCESS;
        if (!mAccount.isLoggedIn()) {
            return Result.ERROR_NOT_LOGGED_IN;
        }
        if (Utils.isNetworkUnreachable(mContext)) {
            return Result.ERROR_NO_NETWORK;
        }
        if (mThreadId < 0) {
            return Result.ERROR_INVALID_THREAD;
        }
        if (mThreadName == null) {
            return Result.ERROR_NO_NAME;
        }
        // Trimming precedes validation, so "  abc  " is sent as "abc", and an all-whitespace name
        // ends as ERROR_NO_NAME rather than ERROR_INVALID_NAME.
        mThreadName = mThreadName.trim();
        if (mThreadName.isEmpty()) {
            return Result.ERROR_NO_NAME;
        }
        if (!isValid(mThreadName)) {
            return Result.ERROR_INVALID_NAME;
        }

        Matcher matcher = REPLACEABLE_INVALID_CHARS_PATTERN.matcher(mThreadName);

        // Every match is replaced, e.g. a<b>c becomes a_b_c, and the rename still proceeds but
        // reports REPLACED_INVALID_CHARS.
        if (matcher.find()) {
            mThreadName = matcher.replaceAll("_");
            result = Result.REPLACED_INVALID_CHARS;
        }

        SyncConnection<MessageStore.Client> connection = null;
        try {
            connection = EvernoteService.getSession(mAccount).getMessageStoreSyncConnection();
            connection.getClient().renameMessageThread(mAccount.info().getAuthToken(), mThreadId, mThreadName);
        } catch (Exception e) {
            LOGGER.error("Failed to rename thread", e);
            mException = e;
            // Only a BAD_DATA_FORMAT error naming the threadName parameter counts as an invalid
            // name; a TException while the network is now unreachable counts as no network;
            // anything else is unknown.
            if (e instanceof EDAMUserException
                && ((EDAMUserException) e).getErrorCode() == EDAMErrorCode.BAD_DATA_FORMAT
                && "threadName".equals(((EDAMUserException) e).getParameter())) {
                result = Result.ERROR_INVALID_NAME;
            } else if (e instanceof TException && Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                result = Result.ERROR_NO_NETWORK;
            } else {
                result = Result.ERROR_UNKNOWN;
            }
        } finally {
            // getSession can throw before any connection exists, hence the null check.
            if (connection != null) {
                connection.close();
            }
        }

        return result;
    }

    @Override
    public void onPostExecute(Result result) {
        // mException is set only when the server call failed, so early returns pass null.
        if (mCallback == null) {
            return;
        }
        mCallback.result(mException, result);
    }

}
