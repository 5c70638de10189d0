/*
 * Background thread that reports local storage use for the current account. It first toasts the
 * account's total local size, then queries active notes and all notebooks through ENQueryBuilder.
 * Rows are turned into NoteMeta and NotebookMeta objects by their converters, and each entry is
 * written to the debug log between separator lines. Any exception from the toast, the queries or
 * the logging is caught, shown as an "error" toast and logged, so it never escapes run().
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.ToastUtils;

import java.util.List;

public class SizeDumpThread extends Thread {
    public final TestPreferenceActions owner;

    public SizeDumpThread(TestPreferenceActions owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ToastUtils.showToast("Account.Size is " + owner.activity.getAccount().info().getLocalAccountSize() + ". Check logs for details.");
            Evernote.getEvernoteApplicationContext();
            // The five projected columns are read back by NoteMetaConverter, which fills guid,
            // title, size, delta and dirty for each logged note.
            List<NoteMeta> noteLst = ENQueryBuilder.qh(EvernoteContract.Notes.CONTENT_URI_ACTIVE).projection("guid", "title", "size", "size_delta", "dirty").fetch(owner.activity.getAccount()).toList(new NoteMetaConverter(this));
            // The projection order guid, name, size matches the column indexes 0, 1, 2 that
            // NotebookMetaConverter reads.
            List<NotebookMeta> notebookLst = ENQueryBuilder.qh(EvernoteContract.Notebooks.CONTENT_URI).projection("guid", "name", "size").fetch(owner.activity.getAccount()).toList(new NotebookMetaConverter(this));
            TestPreferenceActivity.LOGGER.debug("---------------------------------------------------------");
            TestPreferenceActivity.LOGGER.debug("Notes:");
            for (NoteMeta meta : noteLst) {
                TestPreferenceActivity.LOGGER.debug("\tguid = " + meta.guid + ", title = " + meta.title + ", size = " + meta.size + ", delta = " + meta.delta + ", dirty = " + meta.dirty);
            }
            TestPreferenceActivity.LOGGER.debug("\n");
            TestPreferenceActivity.LOGGER.debug("Notebooks:");
            for (NotebookMeta meta2 : notebookLst) {
                TestPreferenceActivity.LOGGER.debug("\tguid = " + meta2.guid + ", name = " + meta2.name + ", size = " + meta2.size);
            }
            TestPreferenceActivity.LOGGER.debug("---------------------------------------------------------");
        } catch (Exception e) {
            ToastUtils.showToast("error");
            TestPreferenceActivity.LOGGER.error(e);
        }
    }
}
