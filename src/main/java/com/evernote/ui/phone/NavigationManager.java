/*
 * Central lookup for navigation targets. Static methods build intents to the main activity that
 * carry a numeric FRAGMENT_ID extra. Nested classes map each screen to an activity class, usually
 * by checking TabletUtil.isTablet() and passing the call to a Phone or Tablet class. Note view
 * selection also depends on useCommonEditor(), which reads the selected editor from the app
 * component on every call, so results follow the current editor selection. Several Phone and
 * Tablet pairs return the same class.
 */
package com.evernote.ui.phone;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.messaging.MessageThreadActivity;
import com.evernote.messaging.notesoverview.RightDrawerMessageNotesOverviewActivity;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.note.composer.FullScreenNoteActivity;
import com.evernote.note.composer.NewNoteAloneNoPopupActivity;
import com.evernote.note.composer.NoteActivity;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.note.composer.richtext.ce.TabletRightDrawerCeMenuActivity;
import com.evernote.sharing.NewSharingActivity;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.QuickNoteConfigActivity;
import com.evernote.ui.RightDrawerNoteInfoActivity;
import com.evernote.ui.RightDrawerPopupActivity;
import com.evernote.ui.TabletQuickNoteConfigActivity;
import com.evernote.ui.TabletRightDrawerNoteInfoActivity;
import com.evernote.ui.landing.ClaimContactActivity;
import com.evernote.ui.landing.TabletClaimContactActivity;
import com.evernote.ui.tablet.DrawerTabletNoteViewFullScreenActivity;
import com.evernote.ui.tablet.NoteListActivity;
import com.evernote.ui.tablet.NoteListAloneActivity;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.workspace.create.CreateWorkspaceActivity;
import com.evernote.ui.workspace.create.CreateWorkspaceTabletActivity;
import com.evernote.ui.workspace.detail.WorkspaceDetailActivity;
import com.evernote.ui.workspace.list.WorkspaceListActivity;
import com.evernote.ui.workspace.members.WorkspaceMembersActivity;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.EverConnectionMainActivity;

public class NavigationManager {

    /**
     * Both menu-item gates depend only on whether the current build is a user internal build.
     */
    public static boolean allowEditorToggleMenuItem() {
        return Global.features().isUserInternalBuild();
    }

    public static boolean allowSwitchAccountItem() {
        return Global.features().isUserInternalBuild();
    }

    /**
     * Looks up AppComponent from the application context on every call and returns the isCe result
     * of the editor manager's selected editor; nothing is cached.
     */
    public static boolean useCommonEditor() {
        return Components.INSTANCE.find(Evernote.getEvernoteApplicationContext(), AppComponent.class).editorManager().selectedEditor().isCe();
    }

    /**
     * default intent opening the main activity with fragment id 300
     */
    public static Intent getDefaultNoteIntent(final Context context) {
        // Unlike the launch intents below, this intent adds no CLEAR_TOP or NO_ANIMATION flags.
        return new Intent(context, Main.getActivityClass()).putExtra(
                "FRAGMENT_ID", 300);
    }

    public static Intent getLaunchMessagesHomeIntent(Context appContext) {
        Intent intent = new Intent(appContext, Main.getActivityClass());
        // CLEAR_TOP brings back an existing main activity by finishing the activities above it,
        // and NO_ANIMATION suppresses the transition; the FRAGMENT_ID extra carries the numeric
        // id.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("FRAGMENT_ID", 3750);
        return intent;
    }

    public static Intent getLaunchAllNotesIntent(final Context context) {
        return new Intent(context, Main.getActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("FRAGMENT_ID", 2100);
    }

    /**
     * Uses the same flag pair as the messages-home and all-notes intents; only the FRAGMENT_ID
     * value differs.
     */
    public static Intent getLaunchNotebooksIntent(final Context context) {
        return new Intent(context, Main.getActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("FRAGMENT_ID", 75);
    }

    public static Intent getLaunchDiscoverPublicNotebook(final Context context) {
        return new Intent(context, Main.getActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .putExtra("FRAGMENT_ID", 6375);
    }

    public static Intent getWorkspaceListIntent(final Context context) {
        final Intent intent = new Intent();
        // Tablets open WorkspaceListActivity directly with no extras, while phones go through the
        // main activity with a FRAGMENT_ID extra, so the target and the payload both differ.
        if (TabletUtil.isTablet()) {
            intent.setClass(context, WorkspaceListActivity.class);
        } else {
            intent.putExtra("FRAGMENT_ID", 5625);
            intent.setClass(context, Main.getActivityClass());
        }
        return intent;
    }

    /**
     * Wraps the target intent as an extra of a dummy-action intent addressed to the main activity.
     */
    public static Intent startTargetFromAllNotesIntent(final Context context,
                                                       final Intent targetIntent) {
        // The target intent is stored under EXTRA_PRESERVED_INTENT and nothing is started here;
        // the caller must launch the returned intent.
        final Intent intent = new Intent("com.obnevio.everconnection.action.DUMMY_ACTION")
                .setClass(context, Main.getActivityClass())
                .putExtra("EXTRA_PRESERVED_INTENT", targetIntent);

        return intent;
    }

    /**
     * Resolves the main activity class and defines extra keys used with intents to it.
     */
    public static class Main {

        public static final String IS_SWITCHING_ACCOUNT_FROM_DRAWER = "IS_SWITCHING_ACCOUNT_FROM_DRAWER";

        /**
         * An extra to hint whether the drawer should be kept open.
         */
        public static final String KEEP_DRAWER_OPEN_EXTRA = "KEEP_DRAWER_OPEN_EXTRA";

        public static final String CLOSE_DRAWER_IMMEDIATE = "CLOSE_DRAWER_IMMEDIATE";

        /**
         * Always passes the call to Phone, so the Tablet class below is never consulted here; both
         * name EverConnectionMainActivity.
         */
        public static Class<? extends AppCompatActivity> getActivityClass() {
            return Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends AppCompatActivity> getActivityClass() {
                return EverConnectionMainActivity.class;
            }
        }

        public static class Tablet {

            /**
             * The bound here is EvernoteFragmentActivity rather than Phone's AppCompatActivity,
             * yet it returns the same class.
             */
            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return EverConnectionMainActivity.class;
            }
        }
    }

    public static class NoteList {

        /**
         * Unlike most groups, NoteList never checks TabletUtil; both outer lookups return the
         * Phone classes on every device.
         */
        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            return Phone.getActivityClass();
        }

        public static Class<? extends EvernoteFragmentActivity> getAloneActivityClass() {
            return Phone.getAloneActivityClass();
        }

        public static class Phone {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return DrawerNoteListActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> getAloneActivityClass() {
                return DrawerNoteListAloneActivity.class;
            }
        }

        public static class Tablet {

            /**
             * Reachable only by calling NoteList.Tablet directly, because the outer NoteList
             * methods use Phone.
             */
            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return NoteListActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> getAloneActivityClass() {
                // Chosen on each call from the NEW_DRAWER check: when that feature is available
                // for all accounts, TabletMainActivity is used for the standalone list; otherwise
                // NoteListAloneActivity is used.
                if (Global.features().isFeatureAvailableForAllAccounts(FeatureUtil.FeatureList.NEW_DRAWER)) {
                    return TabletMainActivity.class;
                } else {
                    return NoteListAloneActivity.class;
                }
            }
        }
    }

    public static class NoteView {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Passes false for preferOldEditor, so the result depends only on the device type and
            // useCommonEditor().
            return TabletUtil.isTablet() ? Tablet.getActivityClass(false) : Phone.getActivityClass(false);
        }

        /**
         * @return the note view activity class that does not use the common editor.
         */
        public static Class<? extends EvernoteFragmentActivity> getActivityClassNoCe() {
            // Passes true, which short-circuits the editor check and always gives the drawer-based
            // activity for the device type.
            return TabletUtil.isTablet() ? Tablet.getActivityClass(true) : Phone.getActivityClass(true);
        }

        public static Class<? extends EvernoteFragmentActivity> getFullScreenActivityClass() {
            return TabletUtil.isTablet() ? Tablet.getFullScreenActivityClass(false) : Phone.getFullScreenActivityClass(false);
        }

        /**
         * @return the full screen note view activity class that does not use the common editor.
         */
        public static Class<? extends EvernoteFragmentActivity> getFullScreenActivityClassNoCe() {
            return TabletUtil.isTablet() ? Tablet.getFullScreenActivityClass(true) : Phone.getFullScreenActivityClass(true);
        }

        /**
         * Also passes false, so a standalone note view follows the selected editor as well.
         */
        public static Class<? extends EvernoteFragmentActivity> getAloneActivityClass() {
            return TabletUtil.isTablet() ? Tablet.getAloneActivityClass(false) : Phone.getAloneActivityClass(false);
        }

        public static class Phone {

            /**
             * With preferOldEditor true the result is DrawerNoteViewActivity for any editor. With
             * false it is NoteActivity only when useCommonEditor() is true. Short-circuit
             * evaluation means useCommonEditor() is not called when preferOldEditor is true.
             */
            public static Class<? extends EvernoteFragmentActivity> getActivityClass(final boolean preferOldEditor) {
                return preferOldEditor || !useCommonEditor() ? DrawerNoteViewActivity.class : NoteActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> getAloneActivityClass(final boolean preferOldEditor) {
                return preferOldEditor || !useCommonEditor() ? DrawerNoteViewAloneActivity.class : NewNoteAloneNoPopupActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> getFullScreenActivityClass(final boolean preferOldEditor) {
                // On phones, the full-screen case without the common editor reuses the ordinary
                // DrawerNoteViewActivity.
                return preferOldEditor || !useCommonEditor() ? DrawerNoteViewActivity.class : FullScreenNoteActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass(final boolean preferOldEditor) {
                // The regular and standalone tablet results match Phone exactly; only the
                // full-screen result differs.
                return preferOldEditor || !useCommonEditor() ? DrawerNoteViewActivity.class : NoteActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> getAloneActivityClass(final boolean preferOldEditor) {
                return preferOldEditor || !useCommonEditor() ? DrawerNoteViewAloneActivity.class : NewNoteAloneNoPopupActivity.class;
            }

            public static Class<? extends EvernoteFragmentActivity> getFullScreenActivityClass(final boolean preferOldEditor) {
                // Tablets use DrawerTabletNoteViewFullScreenActivity when the common editor is not
                // used or is declined.
                return preferOldEditor || !useCommonEditor() ? DrawerTabletNoteViewFullScreenActivity.class : FullScreenNoteActivity.class;
            }
        }

        public static int getIntentId() {
            // Returns 3375 only on a phone with the common editor selected. For example, a tablet
            // with the common editor makes isTablet true, so the result is 300, the same id that
            // getDefaultNoteIntent uses.
            return useCommonEditor() && !TabletUtil.isTablet() ? 3375 : 300;
        }
    }

    public static class NoteInfo {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Phone and Tablet return different right-drawer popup classes, which are widened here
            // to EvernoteFragmentActivity.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends RightDrawerPopupActivity> getActivityClass() {
                return RightDrawerNoteInfoActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends RightDrawerPopupActivity> getActivityClass() {
                return TabletRightDrawerNoteInfoActivity.class;
            }
        }
    }

    public static class CeRightDrawer {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Same phone and tablet split as NoteInfo, for the right-drawer menu activities.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends RightDrawerPopupActivity> getActivityClass() {
                return RightDrawerCeMenuActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends RightDrawerPopupActivity> getActivityClass() {
                return TabletRightDrawerCeMenuActivity.class;
            }
        }
    }

    public static class MessageThread {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Both branches return MessageThreadActivity, so the tablet check does not change the
            // result.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return MessageThreadActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return MessageThreadActivity.class;
            }
        }
    }

    public static class MessageNotesOverview {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Phones get SharedWithMeActivity, while tablets get the right-drawer notes overview
            // activity.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return SharedWithMeActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return RightDrawerMessageNotesOverviewActivity.class;
            }
        }
    }

    public static class ShareViaMessageThread {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Both device types resolve to NewSharingActivity.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return NewSharingActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return NewSharingActivity.class;
            }
        }
    }

    public static class ShareViaProfileThread {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Both device types resolve to ProfileSharingActivity.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return ProfileSharingActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return ProfileSharingActivity.class;
            }
        }
    }

    /**
     * This class and its nested classes are declared final, unlike the sibling groups, so none of
     * them can be subclassed.
     */
    public static final class CreateWorkspace {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Tablets get CreateWorkspaceTabletActivity, and phones get CreateWorkspaceActivity.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static final class Phone {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return CreateWorkspaceActivity.class;
            }
        }

        public static final class Tablet {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return CreateWorkspaceTabletActivity.class;
            }
        }
    }

    public static class QuickNoteConfig {

        /**
         * The return bound is QuickNoteConfigActivity, so the tablet class must extend it.
         */
        public static Class<? extends QuickNoteConfigActivity> getActivityClass() {
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends QuickNoteConfigActivity> getActivityClass() {
                return QuickNoteConfigActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends QuickNoteConfigActivity> getActivityClass() {
                return TabletQuickNoteConfigActivity.class;
            }
        }
    }

    public static class WorkspaceDetail {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Both branches return WorkspaceDetailActivity.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return WorkspaceDetailActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return WorkspaceDetailActivity.class;
            }
        }
    }

    public static class WorkspaceMembers {

        public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
            // Both branches return WorkspaceMembersActivity.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return WorkspaceMembersActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends EvernoteFragmentActivity> getActivityClass() {
                return WorkspaceMembersActivity.class;
            }
        }
    }

    public static class ClaimContact {

        public static Class<? extends ClaimContactActivity> getActivityClass() {
            // Tablets get TabletClaimContactActivity, which the return type requires to extend
            // ClaimContactActivity.
            return TabletUtil.isTablet() ? Tablet.getActivityClass() : Phone.getActivityClass();
        }

        public static class Phone {

            public static Class<? extends ClaimContactActivity> getActivityClass() {
                return ClaimContactActivity.class;
            }
        }

        public static class Tablet {

            public static Class<? extends ClaimContactActivity> getActivityClass() {
                return TabletClaimContactActivity.class;
            }
        }
    }
}
