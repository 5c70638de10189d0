package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.edam.notestore.NoteStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// CLEAR DEFAULT BUSINESS NOTEBOOK
public class TestPreferenceActivity$13$15
        implements Runnable {
    public final TestPreferenceActivity$13 this$1;

    public TestPreferenceActivity$13$15(TestPreferenceActivity$13 outer) {
        this$1 = outer;
    }

    /**
     * Sends an empty list for the business notebook preference, then clears both local
     * default-notebook values.
     */
    @Override
    public void run() {
        HashMap<String, List<String>> pref = new HashMap<>();
        pref.put("evernote.business.notebook", new ArrayList<>());
        try {
            EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), this$1.this$0.getAccount().info());

            NoteStore.Client client = null;
            try {
                client = session.getSyncConnection().getClient();
                // Local values change only after the server call returns, so a failed call leaves
                // the USN and notebooks untouched.
                int usn = client.updatePreferences(session.getAuthenticationToken(), pref);
                this$1.this$0.getAccount().info().setPreferencesUsn(usn);
                this$1.this$0.getAccount().info().setDefaultBusinessNotebook(null);
                this$1.this$0.getAccount().info().setLocalDefaultBusinessNotebook(null);
                this$1.this$0.runOnUiThread(new TestPreferenceActivity$13$15$1(this));
            } finally {

                // Closes the client whether or not the update succeeded; it stays null if getting
                // it failed.
                if (client != null) {
                    EDAMUtil.closeClient(client);
                }
            }
        } catch (Exception e) {

            // Any failure, including the session lookup, ends in the failure toast on the UI
            // thread.
            this$1.this$0.runOnUiThread(new TestPreferenceActivity$13$15$2(this));
        }
    }
}
