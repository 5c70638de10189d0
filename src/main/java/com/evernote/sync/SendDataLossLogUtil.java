/*
 * Records and queries rows in the account's data_loss_reports table, keyed by note guid, for notes
 * the server rejected with a data error. recordDataLossReport filters by error code, upserts the
 * row through recordDataLossReportInDB, updates the note's state mask, logs a breadcrumb, and
 * reports the exception from a new thread after logging details of the note.
 * SendDataLossLogActivity later flags that row with do_not_prompt_user, and
 * clearExistingDataLossReports deletes it.
 */
package com.evernote.sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.client.AppAccount;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.provider.DBUpdater;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.util.SystemUtils;

import java.util.List;

public class SendDataLossLogUtil {
    public static final Logger LOGGER = Logger.getLogger(SendDataLossLogUtil.class);

    public static void clearExistingDataLossReports(@NonNull AppAccount account, String notGuid) {
        DBUpdater.beginWith(account)
                .table("data_loss_reports")
                .where("guid=?", notGuid)
                .delete();
    }

    /**
     * True when at least one row has this guid; only the guid column is fetched for the count.
     */
    public static boolean dataLossReportExistsForNote(String noteGuid, AppAccount account) {
        return ENQueryBuilder.db("data_loss_reports").projection("guid")
                .select("guid", noteGuid).fetch(account).count() > 0;
    }

    /**
     * For data related server errors, this function saves the provided note guid into the database and marks it as having had a data loss error with the server.
     * Then, a background thread is started which logs information about the note and reports the provided exception.
     */
    public static void recordDataLossReport(@NonNull final AppAccount account, String prefix, EDAMUserException exception, long updateAndDirtySeq, @Nullable final String noteGuid, final boolean isLinked, String notebookGuid) {
        try {
            EDAMErrorCode error = exception.getErrorCode();
            final String errorParam = exception.getParameter();
            // Only these five error codes count as data loss; any other code writes nothing to the
            // database and reports nothing.
            if (error == EDAMErrorCode.BAD_DATA_FORMAT || error == EDAMErrorCode.DATA_CONFLICT || error == EDAMErrorCode.LIMIT_REACHED || error == EDAMErrorCode.DATA_REQUIRED || error == EDAMErrorCode.ENML_VALIDATION) {
                // Without a note GUID there is no row to write, but the breadcrumb and exception
                // report below still happen.
                if (noteGuid != null) {
                    SendDataLossLogUtil.recordDataLossReportInDB(account, error, errorParam, noteGuid);
                    account.notes().setNoteStateMask(noteGuid, isLinked, 64, 0);
                }
                final EDAMErrorCode finalError = error;
                BreadcrumbLogger.logEvent(prefix + ":: server error = " + finalError + ", " + errorParam + " note updated = " + updateAndDirtySeq + " isLinked = " + isLinked);

                // Log information about the note
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (noteGuid != null) {
                                StringBuilder sb = new StringBuilder();
                                // For a linked note with content class C and two resources the
                                // breadcrumb reads
                                // Note[isLinked=true,contentClass=C,resMimes[image/png,application/pdf,]];
                                // with no resources the resMimes part is left out.
                                sb.append("Note[isLinked=").append(isLinked).append(",contentClass=").append(account.notes().getContentClass(noteGuid, isLinked));
                                List<String> mimes = null;
                                try {
                                    mimes = ENQueryBuilder.db(isLinked ? "linked_resources" : "resources").projection("mime")
                                            .select("guid", noteGuid).fetch(account).toList(Converter.STRING);
                                    if (mimes != null && !mimes.isEmpty()) {
                                        sb.append(",resMimes[");
                                        for (String m : mimes) {
                                            sb.append(m).append(",");
                                        }
                                        sb.append("]");
                                    }
                                } catch (Throwable t) {
                                    // A failed mime query drops only the resMimes part; the
                                    // closing bracket and the breadcrumb are still written.
                                    LOGGER.error("failed to fetch resource mimes");
                                }
                                sb.append("]");
                                BreadcrumbLogger.logEvent(sb.toString());
                            }
                            SystemUtils.reportException(exception);
                        } catch (Throwable e) {
                            LOGGER.error("failed to report exception");
                            // If building the breadcrumb fails, the exception is still reported,
                            // once, from here.
                            SystemUtils.reportException(exception);
                        }
                    }
                }.start();
            }
        } catch (Throwable e) {
            LOGGER.error("failed logging exception", e);
        }
    }

    public static void recordDataLossReportInDB(@NonNull AppAccount account, EDAMErrorCode errorType, String errorParam, String noteGuid) {
        DBUpdater updater = DBUpdater.beginWith(account)
                .table("data_loss_reports")
                .set("error_code", errorType.getValue())
                .set("param", errorParam);

        // Upsert by guid: an existing row gets the new error code and parameter, otherwise a new
        // row is inserted with the guid added to the same values.
        if (dataLossReportExistsForNote(noteGuid, account)) {
            updater.where("guid=?", noteGuid).update();
        } else {
            // we don't have an entry for this yet, insert one
            updater.set("guid", noteGuid).insert();
        }
    }

    /**
     * Form for errors not tied to a note: with a null guid only the breadcrumb and the exception
     * report run.
     */
    public static void recordDataLossReport(@NonNull AppAccount account, String prefix, EDAMUserException exception, long updateAndDirtySeq) {
        recordDataLossReport(account, prefix, exception, updateAndDirtySeq, null, false, null);
    }
}
