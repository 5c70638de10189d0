package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.everconnection.R;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A generic dialog that describes why we need a permission.
 *
 * <p>The typical usage is:</p>
 *
 * <pre><code>
 *     PermissionManager.GrantResult status = PermissionExplanationActivity.askAndExplain(context, Permission.LOCATION,
 *             PermissionExplanationActivity.Explanation.LOCATION_REFINE_SEARCH);
 * </code></pre>
 */
public class PermissionExplanationActivity extends MaterialDialogActivity {

    public static final Logger LOGGER = Logger.getLogger(PermissionExplanationActivity.class);

    /**
     * Tracks whether the explanation dialog with an Explanation key is visible.
     */
    public static final Map<Explanation, CountDownLatch> LATCHES = new EnumMap<>(Explanation.class);

    /**
     * The last answer per explanation, written by saveResult and read by explain after the latch
     * opens. A missing entry counts as false.
     */
    public static final Map<Explanation, Boolean> ASK_AGAIN = new EnumMap<>(Explanation.class);

    public static final String EXTRA_EXPLANATION = "EXTRA_EXPLANATION";

    /**
     * REQUEST_CODE reaches the callers of explainAsync. REQUEST_CODE_PERMISSION marks the return
     * from the app settings screen to this activity, so the two must differ.
     */
    public static final int REQUEST_CODE = 8290;
    public static final int REQUEST_CODE_PERMISSION = 9280;

    public Explanation mExplanation;

    /**
     * Returns GRANTED at once if the permission is already held. Otherwise it asks; only an
     * EXPLAIN result shows the dialog, and only a confirmed dialog leads to asking a second time.
     * The second result is returned as it is. Blocks while the dialog is open.
     */
    @WorkerThread
    public static PermissionManager.GrantResult askAndExplain(Context context, @NonNull Permission permission,
            Explanation explanation) {
        if (PermissionManager.instance().hasPermission(permission)) {
            return PermissionManager.GrantResult.GRANTED;
        } else {
            PermissionManager.GrantResult result = PermissionManager.instance().askForPermission(permission);
            if (result == PermissionManager.GrantResult.EXPLAIN) {
                if (explain(context, explanation)) {
                    result = PermissionManager.instance().askForPermission(permission);
                }
            }
            return result;
        }
    }

    /**
     * Shows an explanation dialog and blocks until it is closed. Don't call this from the UI thread!
     *
     * @param context     The context used to start the dialog.
     * @param explanation The explanation to show. If it is already visible, waits for that dialog instead.
     * @return True if explanation has been confirmed.
     */
    @WorkerThread
    public static boolean explain(Context context, Explanation explanation) {
        // Waiting on the latch would block the main thread, which also has to run the dialog, so
        // it would never close.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Don't call this method from the UI thread");
        }

        CountDownLatch latch;
        // Check and put happen under one lock, so concurrent callers for the same explanation
        // share one latch. Only the first one starts the activity.
        synchronized (LATCHES) {
            latch = LATCHES.get(explanation);
            if (latch == null) {
                latch = new CountDownLatch(1);
                LATCHES.put(explanation, latch);
                Intent intent = createIntent(context, explanation);
                // Starting an activity from a non-Activity context requires NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            LOGGER.error("Interruption while waiting for explanation to close", e);
        }

        Boolean askAgain = ASK_AGAIN.get(explanation);
        return askAgain != null && askAgain;
    }

    /**
     * Shows an explanation dialog; the result is delivered to the fragment's onActivityResult.
     *
     * @param fragment    A fragment
     * @param explanation The explanation to show.
     */
    public static void explainAsync(Fragment fragment, Explanation explanation) {
        // The latch makes isExplanationVisible report true, and a blocking explain call for the
        // same key waits on this dialog instead of starting another.
        createLatchIfNecessary(explanation);
        fragment.startActivityForResult(createIntent(fragment.getContext(), explanation), REQUEST_CODE);
    }

    public static void explainAsync(android.app.Fragment fragment, Explanation explanation) {
        createLatchIfNecessary(explanation);
        fragment.startActivityForResult(createIntent(fragment.getActivity(), explanation), REQUEST_CODE);
    }

    /**
     * Shows an explanation dialog; the result is delivered to the activity's onActivityResult.
     *
     * @param activity    An activity
     * @param explanation The explanation to show.
     */
    public static void explainAsync(Activity activity, Explanation explanation) {
        createLatchIfNecessary(explanation);
        activity.startActivityForResult(createIntent(activity, explanation), REQUEST_CODE);
    }

    public static boolean isExplanationVisible(Explanation explanation) {
        synchronized (LATCHES) {
            return LATCHES.containsKey(explanation);
        }
    }

    /**
     * Does nothing if a latch for the key already exists.
     */
    public static void createLatchIfNecessary(Explanation explanation) {
        synchronized (LATCHES) {
            if (!LATCHES.containsKey(explanation)) {
                LATCHES.put(explanation, new CountDownLatch(1));
            }
        }
    }

    public static Intent createIntent(@NonNull Context context, Explanation explanation) {
        Intent intent = new Intent(context, PermissionExplanationActivity.class);
        intent.putExtra(EXTRA_EXPLANATION, explanation);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mExplanation = (Explanation) getIntent().getSerializableExtra(EXTRA_EXPLANATION);
        // Saving false first means closing the dialog without a button press still gives
        // RESULT_CANCELED and false in ASK_AGAIN. With no explanation, only the result code is
        // set.
        saveResult(false);

        if (mExplanation == null) {
            LOGGER.error("No explanation selected", new NullPointerException());
            finish();
            return;
        }

        // A title id of 0 means no title; only the two-id constructor sets one.
        if (mExplanation.getTitleId() != 0) {
            setTitleText(mExplanation.getTitleId());
        }
        setMessageText(mExplanation.getMessageId());

        // For settings-link explanations, the positive button opens this app's details in system
        // settings. The answer is decided in onActivityResult.
        if (mExplanation.isLinkSettings()) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.positive_button) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                    } else {
                        saveResult(false);
                        finish();
                    }
                }
            };

            // isDeniedForever only picks the positive button label.
            setPositiveButton(mExplanation.isDeniedForever() ? R.string.go_to_settings : R.string.settings, listener);
            setNegativeButton(R.string.cancel, listener);

        } else {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveResult(v.getId() == R.id.positive_button);
                    finish();
                }
            };

            setPositiveButton(R.string.request_again, listener);
            setNegativeButton(R.string.deny, listener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The latch is released only when the activity is finishing, not when it is merely
        // stopped, for example while the settings screen is in front. countDown wakes every
        // explain call waiting on this key.
        if (isFinishing() && mExplanation != null) {
            synchronized (LATCHES) {
                CountDownLatch latch = LATCHES.remove(mExplanation);
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }

    @Override
    public Messages.Dialog getDialog() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // On return from settings, the result is whether the permission is now granted,
            // whatever resultCode says.
            saveResult(PermissionManager.instance().hasPermission(mExplanation.getPermission()));
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void saveResult(boolean ok) {
        Intent intent = new Intent();
        if (mExplanation != null) {
            ASK_AGAIN.put(mExplanation, ok);
            // The explanation travels back in the result so a caller of explainAsync can tell
            // which one answered.
            intent.putExtra(EXTRA_EXPLANATION, mExplanation);
        }
        setResult(ok ? RESULT_OK : RESULT_CANCELED, intent);
    }

    /**
     * Enum of all explanation with a key that decides if the explanation belonging to the key is visible currently.
     */
    public enum Explanation {

        /**
         * Constants built from two ids have a title, no permission and no settings link. Those
         * built with a permission have no title and always link to settings.
         */
        LOCATION_CALENDAR_NEW_NOTE(
                R.string.permission_explanation_location_calendar_new_note_title,
                R.string.permission_explanation_location_calendar_new_note_message
        ),

        LOCATION_REFINE_SEARCH(R.string.permission_explanation_location_refine_search_message, Permission.LOCATION),

        LOCATION_REFINE_SEARCH_DENIED(
                R.string.permission_explanation_location_refine_search_message_denied,
                Permission.LOCATION,
                true),

        MICROPHONE(R.string.permission_explanation_microphone_message, Permission.MICROPHONE),

        MICROPHONE_DENIED(
                R.string.permission_explanation_microphone_message_denied,
                Permission.MICROPHONE,
                true
        ),

        STORAGE_ATTACHMENT(
                R.string.permission_explanation_storage_attachment_title,
                R.string.permission_explanation_storage_attachment_message
        ),

        STORAGE_REQUIRED(R.string.permission_explanation_storage_export_resource_message, Permission.STORAGE),

        STORAGE_REQUIRED_DENIED(
                R.string.permission_explanation_storage_export_resource_message_denied,
                Permission.STORAGE,
                true
        ),

        CONTACTS_CARD_SCAN(
                R.string.permission_explanation_contacts_card_scan_title,
                R.string.permission_explanation_contacts_card_scan_message
        ),

        CONTACTS_WORK_CHAT_THREAD(
                R.string.permission_explanation_contacts_work_chat_title,
                R.string.permission_explanation_contacts_work_chat_message
        ),

        CAMERA(R.string.amsc_permission_explanation_camera_message, Permission.CAMERA),

        CAMERA_DENIED(
                R.string.amsc_permission_denied_explanation_camera_message,
                Permission.CAMERA,
                true);

        @StringRes
        private final int mMessageId;

        /**
         * Initialize with this constructor if the explanation has a simple message and doesn't ask for a permission.
         *
         * @param titleId   The id of the title.
         * @param messageId The id of the message.
         */
        Explanation(@StringRes int titleId, @StringRes int messageId) {
            mTitleId = titleId;
            mMessageId = messageId;
            mPermission = null;
            mDeniedForever = false;
            mLinkSettings = false;
        }

        /**
         * Initialize with this constructor if the explanation needs to be confirmed for requesting a permissions.
         *
         * @param messageId  The id of the message.
         * @param permission The associated required permission.
         */
        Explanation(@StringRes int messageId, @NonNull Permission permission) {
            this(messageId, permission, false);
        }

        /**
         * Initialize with this constructor if the explanation needs to be confirmed for showing a link to the settings.
         *
         * @param messageId    The id of the message.
         * @param permission   The associated required permission.
         * @param deniedForever True if the permission is denied forever.
         */
        Explanation(@StringRes int messageId, @NonNull Permission permission, boolean deniedForever) {
            // Title 0 makes onCreate skip setting a title.
            mTitleId = 0;
            mMessageId = messageId;
            mPermission = permission;
            mDeniedForever = deniedForever;
            mLinkSettings = true;
        }

        @StringRes
        public int getMessageId() {
            return mMessageId;
        }

        public Permission getPermission() {
            return mPermission;
        }

        public boolean isDeniedForever() {
            return mDeniedForever;
        }

        public boolean isLinkSettings() {
            return mLinkSettings;
        }

        @StringRes
        public int getTitleId() {
            return mTitleId;
        }

        private final boolean mDeniedForever;
        private final boolean mLinkSettings;
        @StringRes
        private final int mTitleId;
        private final Permission mPermission;
    }
}
