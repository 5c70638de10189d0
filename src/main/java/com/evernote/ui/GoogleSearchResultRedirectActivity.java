/*
 * Routes an incoming search-result intent. An unmatched action falls back to the standalone note
 * list. A tag: or notebook: data string forwards the same intent to the note-list screen. Any
 * other data string is treated as a note guid and opened in the note view with the user's query.
 * Each route calls finish, so this activity never stays on screen.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.tablet.NoteListAloneActivity;
import com.evernote.util.EDAMUsage;

public class GoogleSearchResultRedirectActivity extends ENActivity {

    public static final Logger LOGGER = Logger.getLogger(GoogleSearchResultRedirectActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The action has to equal this exact string; anything else goes to the fallback.
        if (intent == null || !"com.obnevio.everconnection.intent.action.VIEW".equals(intent.getAction())) {
            LOGGER.debug("EvernoteSearchActivity intent to fallback");
            intent.setClass(this, NoteListAloneActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        //receive from google search result item
        String dataString = intent.getDataString();
        if (dataString.startsWith("tag:") || dataString.startsWith("notebook:")) {
            intent.setClass(this, NavigationManager.NoteList.getAloneActivityClass());
            startActivity(intent);
            finish();
        } else {
            String userQuery = intent.getExtras().getString("user_query");
            // A new intent is built, so only the guid and query extras reach the note view, not
            // the original data.
            Intent noteViewIntent = new Intent("com.obnevio.everconnection.action.DUMMY_ACTION");
            noteViewIntent.putExtra("guid", dataString);
            noteViewIntent.setClass(this, NavigationManager.NoteView.getAloneActivityClass());
            // A "*" is appended to the query; for example, "cat" becomes "cat*".
            noteViewIntent.putExtra("EXTRA_KEY", userQuery + "*");
            startActivity(noteViewIntent);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A login usage event for the current account is sent on every resume.
        EDAMUsage.getInstance().loginInfoEvent(getAccount());
    }
}
