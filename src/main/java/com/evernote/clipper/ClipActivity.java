/*
 * Takes text shared from another app and either clips the web page it points to or opens a plain
 * new note. onCreate picks the account and checks the shared text for a URL. Then it takes one of
 * three paths: it forwards the share to launchNewNoteActivity, starts a reclip at once, or shows a
 * QuickSendFragment. Before the fragment it may run a default-notebook chooser whose answer comes
 * back through onActivityResult. The fragment answers through onResult, which stores the choices
 * in mPrefs and calls createNote to start InitiateClipperThread or open the note editor.
 */
package com.evernote.clipper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountManagerUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.TutorialCards;
import com.evernote.messages.HvaCards;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.EDAMUsage;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ClipActivity extends EvernoteFragmentActivity implements QuickSendFragment.Callback {

    /**
     * Exclusive length limit for searching a URL inside shared text that is not itself a URL; text
     * of 280 characters or more goes straight to a new note.
     */
    public static final int TWICE_TWEET_LENGTH = 280;

    public static final String PLAIN_TEXT_MIME = "text/plain";

    public static final Logger LOGGER = Logger.getLogger("ClipActivity");

    /**
     * Reclip extras: a non-null NOTE_GUID sends onCreate down the reclip path, which skips the
     * notebook and tag fragment.
     */
    public static final String EXTRA_RECLIP_NOTE_GUID = "NOTE_GUID";
    public static final String EXTRA_RECLIP_IS_LINKED = "IS_LINKED";
    public static final String EXTRA_RECLIP_REASON = "REASON";

    public static final int DIALOG_NOT_SUPPORTED = 1;
    public static final int REQUEST_CODE_BUSINESS_DEFAULT_NB = 2;
    public static final int ACTIVITY_RESULT_FROM_NEW_NOTE_ACTIVITY = 1;

    /**
     * Set in onCreate from the share and read later by createNote; mCurrentContent is filled only
     * for short text that contains a URL.
     */
    public String mCurrentArticleUrl;
    public String mCurrentArticleTitle;
    public String mCurrentContent;

    /**
     * Kept so createNote can forward the original share to the note editor when the user unchecks
     * clipping.
     */
    public Intent mIntent;
    /**
     * Assigned one hour in milliseconds by createNote just before it is used.
     */
    public int DIALOG_EXPIRATION_PERIOD;
    /**
     * Stops a second clipper thread from starting if createNote runs again; nothing in this
     * activity resets it.
     */
    public boolean mClippingStarted;

    public SharedPreferences mPrefs;

    public static final String PREFS_LAST_WEB_CLIP_TIME = "PREFS_LAST_WEB_CLIP_TIME";

    /**
     * Launch count at which the Clipper shows its tooltip
     */
    public static final int CLIPPER_LAUNCH_COUNT_TO_SHOW_TOOLTIP = 3;

    /**
     * Uses the application context because the activity has no usable context of its own until it
     * is attached, which happens after construction.
     */
    public ClipActivity() {
        mPrefs = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefers the account that last used the clipper; if it is gone or logged out, the
        // activity's current account is used, and the activity quits with a toast if that one is
        // not valid either.
        final int userId = Pref.CLIPPER_LAST_USED_USER_ID.getValue();
        final AppAccount account = Global.accountManager().getAccount(userId);
        if (account == null || !account.isLoggedIn()) {
            if (!getAccount().isValid()) {
                LOGGER.debug("User not signed in");
                ToastUtils.showToast(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG);
                finish();
                return;
            }
        } else {
            setAccount(account, false);
        }

        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToast(R.string.clip_type_not_supported, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        mIntent = intent;

        /*
           Clip when the shared text is a URL that is not excluded,
           or short text that contains a URL; otherwise open a new note.
         */
        mCurrentArticleTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        CharSequence sharedText = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        boolean shouldClip = false;
        String shareType = intent.getType();

        // Only untyped or text/plain shares with EXTRA_TEXT are checked; anything else leaves
        // shouldClip false and opens a new note.
        if ((shareType == null || PLAIN_TEXT_MIME.equals(shareType))
                && sharedText != null) {
            Matcher urlMatcher = Patterns.WEB_URL.matcher(sharedText);
            if (urlMatcher.matches() && !isExcludedLinkType(sharedText.toString())) {
                shouldClip = true;
                mCurrentArticleUrl = sharedText.toString();
                // Links into the web clipper's own Android pages get "?hide=true" appended before
                // clipping; the check ignores case.
                if (mCurrentArticleUrl.toLowerCase().contains("/webclipper/android/")) {
                    mCurrentArticleUrl = mCurrentArticleUrl + "?hide=true";
                }
            } else {
                if (sharedText.length() < TWICE_TWEET_LENGTH) {
                    if (urlMatcher.find()) {
                        shouldClip = true;
                        mCurrentArticleUrl = urlMatcher.group();
                        mCurrentContent = convertPlainTextToHtml(sharedText.toString(), mCurrentArticleUrl);
                    }
                }
            }
        }

        if (!shouldClip) {
            launchNewNoteActivity(intent, null, null);
            return;
        }

        // Logged only on clip paths, after the new-note fallback has returned.
        EDAMUsage.getInstance().loginInfoEvent(getAccount());

        boolean reclip = intent.getStringExtra(EXTRA_RECLIP_NOTE_GUID) != null;
        // The reclip path starts the clipper straight away with the note GUID, linked flag and
        // reason; it shows no fragment and does not finish the activity here.
        if (reclip) {
            String guid = intent.getStringExtra(EXTRA_RECLIP_NOTE_GUID);
            boolean isLinked = intent.getBooleanExtra(EXTRA_RECLIP_IS_LINKED, false);
            String reason = intent.getStringExtra(EXTRA_RECLIP_REASON);

            new InitiateClipperThread.Builder(this, getAccount())
                    .setTitle(mCurrentArticleTitle)
                    .setReclip(guid, isLinked, reason)
                    .startWithUrl(mCurrentArticleUrl);
        } else {
            GATracker.trackEvent("web_clipper", "clip_button", "show_clip_button", 0L);
            // Only on first creation: after a recreation the fragment manager restores the
            // fragment that was already added, so adding it again would stack a duplicate.
            if (savedInstanceState == null) {
                AppAccount accountInfo = getAccount();
                String defaultNotebook = accountInfo.isPersonalContext() ? accountInfo.info().getDefaultPersonalNotebook() : accountInfo.info().getDefaultBusinessNotebook();

                // The stored last-used notebook wins over the default, which comes from the
                // personal or business notebook depending on the account's context.
                String lastUsedNotebook = mPrefs.getString("CLIPPER_LAST_NOTEBOOK_GUID", defaultNotebook);

                boolean noBusinessDefault = TextUtils.isEmpty(lastUsedNotebook);

                // An empty notebook GUID sends the user to DefaultBusinessNotebookActivity, whose
                // result returns under REQUEST_CODE_BUSINESS_DEFAULT_NB, unless the test
                // preference suppresses it; in that case the fragment opens with the empty GUID.
                if (noBusinessDefault && !Pref.Test.NEVER_SHOW_DEFAULT_BUSINESS_NOTEBOOK_DIALOG.getValue()) {
                    Intent defaultBusinessNotebookIntent = new Intent(ClipActivity.this, DefaultBusinessNotebookActivity.class);
                    Global.accountManager().putAccount(defaultBusinessNotebookIntent, accountInfo);
                    startActivityForResult(defaultBusinessNotebookIntent, REQUEST_CODE_BUSINESS_DEFAULT_NB);
                } else {
                    openQuickSendFragment(lastUsedNotebook);
                }
            }
        }
    }

    /**
     * Handed to the fragment builder through setClass, so taps on tags and notebook are tracked
     * before the normal handling runs; it is public static so the framework can re-create it.
     */
    public static class QuickSendFragmentExtension extends QuickSendFragment {
        @Override
        public void onAddTagsClicked() {
            GATracker.trackEvent("web_clipper", "clip_menu", "add_tag", 0L);
            super.onAddTagsClicked();
        }

        @Override
        public void onNotebookClicked() {
            GATracker.trackEvent("web_clipper", "clip_menu", "change_notebook", 0L);
            super.onNotebookClicked();
        }
    }

    public final void openQuickSendFragment(String notebookGuid) {

        // The count is raised and saved on every fragment open, and the education card shows only
        // when it equals exactly 3: launches 1 and 2 show nothing, launch 3 shows it, and 4 onward
        // show nothing again.
        int launchCount = mPrefs.getInt("CLIPPER_LAUNCH_COUNT", 0) + 1;
        // The checkbox starts at the user's last choice (true if none is stored), but is forced
        // off when the WEB_CLIPPER feature is unavailable for the account.
        boolean clipCheckedDefaultValue = mPrefs.getBoolean("lastShareClipped", true);

        mPrefs.edit().putInt("CLIPPER_LAUNCH_COUNT", launchCount).apply();

        if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WEB_CLIPPER, getAccount())) {
            clipCheckedDefaultValue = false;
        }

        QuickSendFragment.Builder builder = new QuickSendFragment.Builder();

        if (launchCount == CLIPPER_LAUNCH_COUNT_TO_SHOW_TOOLTIP) {
            builder.setShowEducation(getString(R.string.clipper_education_title), getString(R.string.clipper_education_text));
            GATracker.trackEvent("web_clipper", "clip_button", "open_clip_menu", 0L);
            GATracker.trackPageView("/webclipper_menu");
        }

        // One toast is set under true and one under false; the share button is hidden, and the
        // builder creates the tracking subclass instead of the plain fragment.
        QuickSendFragment quickSendFragment = builder
                .setShowCheckbox(getString(R.string.clip_full_article), clipCheckedDefaultValue)
                .setSelectedNotebook(notebookGuid)
                .setToast(getString(R.string.saving_full_article), true)
                .setToast(getString(R.string.creating_new_note_with_text), false)
                .setShowShareButton(false)
                .setClass(QuickSendFragmentExtension.class)
                .build();
        // Added over android.R.id.content, so the fragment fills the activity's root view without
        // a layout of its own.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, quickSendFragment)
                .commit();
    }

    /**
     * The clipper opens without the PIN lock and ignores account switches while it runs.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    public String getGAName() {
        return "ClipActivity";
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        LOGGER.debug("buildDialog id=" + dialogId);
        // DIALOG_NOT_SUPPORTED only dismisses itself. Dialog 324, shown by createNote, also
        // finishes the activity, so the activity stays open until the user taps the button. Other
        // ids return null.
        switch (dialogId) {
            case DIALOG_NOT_SUPPORTED:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.clip_device_not_supported_title)
                        .setMessage(R.string.clip_device_not_supported_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_NOT_SUPPORTED);
                            }
                        })
                        .create();
            case 324:
                return new ENAlertDialogBuilder(this)
                        .setMessage(R.string.hooks_and_triggers_trigger_2_step_3_dialog_text)
                        .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(324);
                                finish();
                            }
                        }).create();
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the sign-in and unsupported-type exits and recreations.
        GATracker.trackEvent("url_drag", "drag_to_clipper_suc", "");
    }

    public final void launchNewNoteActivity(Intent intent, QuickSendFragment.NotebookInfo notebookInfo, List<String> tags) {
        // Copying the incoming intent carries its text, subject and type to NewNoteAloneActivity,
        // and setFlags(0) drops any flags copied along with it.
        Intent launchNewNote = new Intent(intent);
        launchNewNote.setClass(this, NewNoteAloneActivity.class);
        launchNewNote.setFlags(0);
        // Linked notebooks travel under LINKED_NOTEBOOK_GUID and others under NOTEBOOK_GUID; a
        // null notebookInfo adds neither, so the editor picks its own notebook.
        if (notebookInfo != null) {
            if (notebookInfo.isLinked()) {
                launchNewNote.putExtra("LINKED_NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
            } else {
                launchNewNote.putExtra("NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
            }
        }
        if (tags != null && !tags.isEmpty()) {
            ArrayList<String> tagList;
            // The extra needs an ArrayList, so an ArrayList is reused as is and any other List is
            // copied into one.
            if (tags instanceof ArrayList<?>)
                tagList = (ArrayList<String>) tags;
            else
                tagList = new ArrayList<String>(tags);
            launchNewNote.putExtra("TAG_NAME_LIST", tagList);
        }
        // Start the main activity first, then open the new note activity on top of it.
        Intent enMain = new Intent(Evernote.getEvernoteApplicationContext(), NavigationManager.Main.getActivityClass());
        enMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Evernote.getEvernoteApplicationContext().startActivity(enMain);
        // The request code lets onActivityResult finish this activity once the note editor
        // returns.
        startActivityForResult(launchNewNote, ACTIVITY_RESULT_FROM_NEW_NOTE_ACTIVITY);
    }

    public static String convertPlainTextToHtml(String sharedText, String finalUrl) {
        StringBuilder contentBuilder = new StringBuilder();

        String[] paragraphs = sharedText.split("\n");
        for (String line : paragraphs) {
            contentBuilder.append("<div>");
            contentBuilder.append(TextUtils.htmlEncode(line));
            contentBuilder.append("</div>");
        }

        String encodedUrl = TextUtils.htmlEncode(finalUrl);
        return contentBuilder.toString().replace(encodedUrl, "<a href=\"" + encodedUrl + "\">" + encodedUrl + "</a>");
    }

    /**
     * Links that GoogleDrive.isDriveLink accepts are not clipped, so they end up in a new note.
     */
    public final boolean isExcludedLinkType(String link) {
        return GoogleDrive.isDriveLink(link);
    }

    /**
     * Synchronized and guarded by mClippingStarted, so repeated results start at most one clip; a
     * null notebook falls back to the account's default notebook.
     */
    public final synchronized void createNote(boolean clip, QuickSendFragment.NotebookInfo notebookInfo, List<String> tags, boolean justShareUrl) {
        if (notebookInfo == null) {
            notebookInfo = QuickSendFragment.NotebookInfo.createDefaultNotebook(getAccount());
        }

        if (clip) {
            if (!mClippingStarted) {
                mClippingStarted = true;
                new InitiateClipperThread.Builder(this, getAccount())
                        .setTitle(mCurrentArticleTitle)
                        .setNotebookInfo(notebookInfo)
                        .setTags(tags)
                        .setShareAfterSave(justShareUrl)
                        .setSourceApp("android.clipper.notes")
                        .startWithUrl(mCurrentArticleUrl);
                TutorialCards.updateFeatureUsed(this, TutorialCards.Feature.WEB_CLIPPER, true);

                // A stored time of 0 means this is the first clip ever, which is the case logged
                // as satisfied for an active HVA card series; the current time is then saved.
                final long lastClipperClip = Preferences.getLongValue(PREFS_LAST_WEB_CLIP_TIME, 0);
                if (lastClipperClip == 0 && HvaCards.isCardSeriesActive()) {
                    HvaCards.logEvent("clip", "satisfied");
                }
                Preferences.writeLong(PREFS_LAST_WEB_CLIP_TIME, System.currentTimeMillis());

                // the start dialog is shown only if it was requested within the last hour
                DIALOG_EXPIRATION_PERIOD = TimeUtils.hoursToMillis(1);
                // If the start dialog was requested within the last hour, its time stamp is
                // deleted so the dialog shows only once, and dialog 324 keeps the activity open;
                // otherwise the activity finishes at once.
                if (!TimeUtils.hasTimeElapsed(
                        Preferences.getLongValue("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME", 0),
                        DIALOG_EXPIRATION_PERIOD)) {
                    Preferences.delete("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME");
                    betterShowDialog(324);
                } else {
                    finish();
                }
            }
        } else {
            // The unchecked path hands the saved share intent to the note editor together with the
            // chosen notebook and tags.
            launchNewNoteActivity(mIntent, notebookInfo, tags);
        }
    }

    @Override
    public void onResult(QuickSendFragment.NotebookInfo notebookInfo, ArrayList<String> tags, boolean clip, boolean shareAfterSave) {
        // Saves the checkbox state as the next default and the notebook GUID only when it is
        // non-empty; the user id saved below makes the next onCreate prefer this account.
        SharedPreferences.Editor edit = mPrefs.edit().putBoolean("lastShareClipped", clip);
        if (notebookInfo != null && !TextUtils.isEmpty(notebookInfo.getNotebookGuid())) {
            edit.putString("CLIPPER_LAST_NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
        }
        edit.apply();
        Pref.CLIPPER_LAST_USED_USER_ID.setValue(AppAccountManagerUtil.getUserIdCompat(getAccount()));

        createNote(clip, notebookInfo, tags, shareAfterSave);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. For the chooser, the business default is read again from the
        // account info rather than from data: a non-empty GUID opens the fragment and an empty one
        // ends the activity.
        switch (requestCode) {
            case ACTIVITY_RESULT_FROM_NEW_NOTE_ACTIVITY:
                finish();
                break;
            case REQUEST_CODE_BUSINESS_DEFAULT_NB:
                AppAccount accountInfo = getAccount();
                String bizLastUsedGuid = accountInfo.info().getDefaultBusinessNotebook();
                if (!TextUtils.isEmpty(bizLastUsedGuid)) {
                    openQuickSendFragment(bizLastUsedGuid);
                } else {
                    finish();
                }
                break;
        }
    }

}
