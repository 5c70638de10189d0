/*
 * Entry activity for creating or opening a note from outside the app. It checks the launching
 * intent, applies widget ownership checks, forwards note-view requests to another activity and
 * records share analytics before handing off to the inherited composer. onCreate takes one of two
 * paths. The note-view path calls super.onCreate itself and returns; the other path sets the theme
 * and calls super.onCreate at the end, so super.onCreate runs exactly once either way.
 * wrapIntentForDelayedAction builds the forwarding intent used by that note-view path.
 */
package com.evernote.note.composer;

import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.WidgetNewNoteActivity;
import com.evernote.util.BitMaskUtil;
import com.evernote.util.WidgetUtils;
import com.obnevio.album.R;

public class NewNoteAloneActivity extends WidgetNewNoteActivity {

    public static final Logger LOGGER = Logger.getLogger(NewNoteAloneActivity.class);
    public static final String GA_NAME  = "AlnNewNote";

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    public NewNoteAloneActivity() {
        // The inherited flag is set in the constructor, so it is already true before any lifecycle
        // callback runs.
        mInvokedFromThirdParty = true;
    }

    @Override
    public boolean isPinLockable() {
        // Only an intent carrying a GUID extra makes the screen subject to the PIN lock; a missing
        // intent or a missing GUID returns false.
        return getIntent() != null && getIntent().hasExtra("GUID");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean showUi = false;
        if (intent != null) {
            if (intent.hasExtra("EXTRA_ENML")) {
                LOGGER.debug("onCreate(): skipping widget check because EXTRA_ENML is used by a third party like Pocket");
            } else if (WidgetUtils.isWidgetAction(intent)) {
                WidgetUtils.finishIfNotPlacedBySameUser(intent, this);
            } else {
                LOGGER.debug("onCreate(): not a widget action, skip account check");
            }

            String action = intent.getAction();
            // UI is shown by default; only an explicit FORCE_NO_UI of true suppresses it, and that
            // skips the setTheme call further down.
            showUi = !intent.getBooleanExtra("FORCE_NO_UI", false);
            if ("com.obnevio.everconnection.action.VIEW_NOTE".equals(action)) {
                // When NO_WAIT_GUID_AVAILABILITY is true this branch is skipped, and the intent
                // falls through to the normal composer startup below.
                if (!intent.getBooleanExtra("NO_WAIT_GUID_AVAILABILITY", false)) {
                    super.onCreate(savedInstanceState);

                    // If the inherited onCreate already finished the activity, nothing is
                    // forwarded, but the method still returns so super.onCreate is not called a
                    // second time.
                    if (!isFinishing()) {
                        if (this.getClass().equals(NewNoteAloneActivity.class)) {
                            // Only the exact base class reroutes NEW_TASK launches to the
                            // single-task subclass, reusing the same intent object. Subclasses,
                            // and launches without NEW_TASK, go through the delayed-action wrapper
                            // instead.
                            if (BitMaskUtil.hasFlag(intent.getFlags(), Intent.FLAG_ACTIVITY_NEW_TASK)) {
                                intent.setClass(this, NewNoteAloneSingleTaskActivity.class);
                                startActivity(intent);
                            } else {
                                startActivity(wrapIntentForDelayedAction(intent));
                            }
                        } else {
                            startActivity(wrapIntentForDelayedAction(intent));
                        }
                        // On this path the activity never shows the note itself; it finishes right
                        // after starting the target.
                        finish();
                    }

                    return;
                }
            } else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                String sharingApp = null;

                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // Takes the authority of the first clip item that has a non-null URI. If
                    // reading it throws, the loop moves on to the next item, and sharingApp stays
                    // null when no item qualifies.
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        if (item != null && item.getUri() != null) {
                            try {
                                sharingApp = item.getUri().getAuthority();
                                break;
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }

                LOGGER.info("App that probably shared=" + sharingApp);
                if (Intent.ACTION_SEND.equals(action)) {
                    // Single and multiple sends are tracked under separate event names, each
                    // carrying the MIME type and the guessed authority.
                    GATracker.trackEvent("internal_android_share", intent.getType(), sharingApp, 0);
                } else {
                    GATracker.trackEvent("internal_android_share_mult", intent.getType(), sharingApp, 0);
                }
            }
        }

        if (showUi) {
            setTheme(R.style.Theme_Evernote_DayNight_NoActionBar);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (isFinishing()) {
            // send the intent again to get a clean activity back
            startActivity(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Wraps the intent in a delayed note action intent.
     */
    public final Intent wrapIntentForDelayedAction(Intent intent) {
        Intent wrapper = new Intent("com.obnevio.everconnection.action.DELAYED_NOTE_ACTION");

        // -1 marks an absent extra, so only non-negative waits are copied: for example, 0 is
        // forwarded while a missing extra is not.
        long delayedMaxSyncWaitMs = intent.getLongExtra("DELAYED_MAX_SYNC_WAIT", -1);
        if (delayedMaxSyncWaitMs >= 0) {
            wrapper.putExtra("DELAYED_MAX_SYNC_WAIT", delayedMaxSyncWaitMs);
        }

        wrapper.putExtra("DELAYED_INTENT", intent);
        AppAccountManagerUtil.copyUserId(intent, wrapper);
        // setFlags replaces any flags on the wrapper rather than adding to them.
        wrapper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return wrapper;
    }
}
