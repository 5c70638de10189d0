/*
 * Hosts the app's settings screen. It builds the header list from a resource, drops entries based
 * on account and config flags, and renders them through HeaderAdapter as section titles, plain
 * rows, a footer and a pricing-tier card. In two-pane mode it moves the toolbar into the header
 * column, adds a divider, and splits the width between headers and the open fragment in
 * onGlobalLayout, using the width of an off-screen sample row. A scroll listener uses the list
 * offset to fade and move the profile block and tier background. The activity also owns legacy
 * numbered dialogs for sign-out, log sending and account binding. mCurrentFragment is null while
 * only headers show, and many methods branch on it and on the static mSinglePane.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.AuthenticationUtil;
import com.evernote.ui.password.SetPasswordDialogFragment;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.ui.widget.DarkModePreferenceFragment;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.HomeRecommendBannerPreferenceFragment;
import com.evernote.ui.widget.MaxWidthFrameLayout;
import com.evernote.ui.widget.RedesignPricingTierView;
import com.evernote.ui.widget.UserEducationPreferenceFragment;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ColorUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.SendLogTask;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatCommonActivity;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatOperationCommonListener;
import com.obnevio.login.LoginUtils;

import ext.android.content.ContextExtensionsKt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Registers itself as the global layout listener of the content view in onResume, so
 * onGlobalLayout can measure the list and split widths. The other two interfaces are met by
 * isExited, showProgress/hideProgress, getContext and self near the end of the class.
 */
public class EvernotePreferenceActivity extends LockablePreferenceActivity implements ViewTreeObserver.OnGlobalLayoutListener, BetterActivityInterface, WechatCommonActivity {

    public static final Logger LOGGER = Logger.getLogger(EvernotePreferenceActivity.class);

    /**
     * Values stored under SPECIAL_TYPE_KEY in a header's fragmentArguments.
     * HeaderAdapter.getHeaderType maps them to row types. Headers without the key render as normal
     * rows, and onBuildHeaders sets the footer value at run time.
     */
    public static final String SPECIAL_TYPE_KEY = "special_type";
    public static final String SPECIAL_TYPE_HEADER = "type_header";
    public static final String SPECIAL_TYPE_PRICING_TIER = "type_pricing_tier";
    public static final String SPECIAL_TYPE_FOOTER = "type_footer";

    /**
     * Retained across configuration changes through onRetainNonConfigurationInstance and
     * reattached in onCreate, so a running log upload keeps its link to the new activity instance.
     */
    public SendLogTask mSendLogTask;

    // Dialog constants
    public static final int DLG_PROGRESS = 3;
    public static final int DLG_ERROR = 4;
    public static final int DLG_LOG_ERROR = 5;
    /**
     * Sign-out flow ids: confirm, then either the progress dialog or the set-password prompt for
     * one-click accounts. All ids are dispatched in onCreateDialog.
     */
    private static final int DLG_SIGN_OUT_CONFIRM = 901;
    private static final int DLG_SIGN_OUT_PROGRESS = 902;
    private static final int DLG_SET_PASSWORD = 903;
    public static final int DLG_SHOW_PRIVACY_DIALOG = 7;
    public static final int DLG_OPERATION_PROGRESS = 8;
    public static final int DLG_CONFIRM_UNBIND = 9;
    public static final int DLG_WECHAT_ALREADY_BINDED = 10;
    public static final int DLG_USER_ALREADY_BINDED = 11;
    public static final int DLG_WECHAT_BIND_ERROR = 12;
    public static final int DLG_NETWORK_ERROR = 13;
    public static final int DLG_EXPUNGE_USER_TYPE_ERROR = 14;

    /**
     * Set to true only after super.onDestroy returns. isExited exposes it so callers can tell
     * whether the activity is gone.
     */
    public boolean mbIsExited = false;
    /**
     * Message shown by the error, network-error and expunge-error dialogs. Managed dialogs read it
     * only when they are created, so it must be set before showDialog. Every dismiss path clears
     * it and removes the dialog so the next message gets a fresh dialog.
     */
    public String msDialogMessage;

    /**
     * Request code for UserSetupActivity, started from the set-password dialog. A RESULT_OK for
     * this code makes onActivityResult go on with sign-out.
     */
    public static final int REQUEST_SET_PW_WITH_SIGN_OUT = 4747;
    public Activity mActivity;

    /**
     * Class name of the preference fragment on display, or null when only the header list is
     * shown. It is saved under CURRENT_FRAGMENT and restored in onCreate in two-pane mode only.
     */
    public String mCurrentFragment;
    public boolean mbLogoutInProgress = false;

    public static final int REQUEST_CODE_BUSINESS_DEFAULT_NB = 1;
    public static final int REQUEST_CODE_DEFAULT_NB = 2;

    /**
     * Shares the value 1 with REQUEST_CODE_BUSINESS_DEFAULT_NB. onActivityResult treats request
     * code 1 as the profile-edit branch and reloads the avatar, whichever constant started the
     * request.
     */
    public static final int REQUEST_EDIT_PROFILE = 1;

    public LayoutInflater mInflater;
    public View mContent;
    public ServiceLevel mServiceLevel;

    public TextView mCustomTitleView;

    public Handler mHandler;

    public String mActionBarTitle;
    public View mProfilePicContainer;
    public ViewGroup mProfileContainer;
    public TextView mUserNameView;
    public TextView mUserDescriptionView;
    /**
     * Text colours captured in refreshForServiceLevel. The scroll listener rebuilds them with a
     * fading alpha channel and keeps their RGB parts.
     */
    public int mUserNameColor, mUserDescriptionColor;
    public AvatarImageView mAvatarView;
    public ImageView mAvatarShadowView;
    public View mShadowView;
    public View mDividerLine;
    /**
     * Static, so the value computed by the latest onCreate is shared by every instance and by the
     * static helpers.
     */
    public static boolean mSinglePane;

    /**
     * Set by HeaderAdapter.getView when the pricing row is inflated, and looked up again in the
     * scroll listener. Its Y position drives the scroll animation progress.
     */
    public RelativeLayout mPricingTierView;

    /**
     * Both are filled from theme colour attributes in refreshForServiceLevel. mTierColor also
     * paints the toolbar and mTierBackground.
     */
    public int mTierColor, mTierDarkerColor;
    public View mTierBackground;

    /**
     * Holds whichever progress dialog was created last, either sign-out or operation.
     * hideProgressDialog cancels it during onDestroy.
     */
    public ProgressDialog mProgressdialog = null;
    public View mProfilePicBusinessIcon;
    /**
     * Off-screen copy of the account-info row added to the content root. onGlobalLayout uses its
     * measured width as the preferred width of the header column.
     */
    public View mFakePreferencePricingView;
    /**
     * Invisible copy of the pricing container placed first in the header layout. The Y of its tier
     * view is the fixed starting reference for the scroll animation.
     */
    public ViewGroup mFakePricingTopContainer;
    public ViewGroup mFakePricingTierView;

    // Used to correct tablet specific headers/icons padding
    public int mHeadersPadding = 0;
    /**
     * Parent of the header ListView. initPricingTierView replaces its children, and onGlobalLayout
     * and onResume change its layout params.
     */
    public ViewGroup mHeadersContainer;
    /**
     * The framework's private preferences pane, read through reflection in initPricingTierView. It
     * stays null if that lookup fails.
     */
    public ViewGroup mPrefsContainer = null;

    /**
     * Vertical offset used to pull the pricing area up for accounts that cannot upgrade, both in
     * the real row and in the invisible reference copy.
     */
    public int mAdjustPremiumSpacing;
    /**
     * Last window insets applied. The inset listener subtracts their top value from the toolbar
     * height before adding the new one, so repeated dispatches do not stack.
     */
    public WindowInsets mInsets;

    public ViewStub vbFakePricingTierView;

    /**
     * Pixel values for 6dp and 10dp, used as the list's top padding in two-pane and single-pane
     * mode.
     */
    public int dp6;
    public int dp10;

    /**
     * Bundle key for mCurrentFragment in the saved instance state.
     */
    public final String CURRENT_FRAGMENT = "current_fragment";

    /**
     * Reflective handle to the list's computeVerticalScrollOffset. The scroll listener calls it to
     * get the current scroll offset in pixels.
     */
    public Method mComputeVerticalOffset;
    /**
     * Total measured height of all rows minus the visible list height, recomputed on each global
     * layout. Zero or less means the list cannot scroll, and the animation progress then stays at
     * zero.
     */
    public float mListViewScrollableHeight;

    /**
     * Sets up the pane mode, the fragment to open and the view tree. Everything before
     * super.onCreate exists so the framework sees the final theme and the ":android:show_fragment"
     * extra when it builds the screen.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Intent intent = getIntent();
        mHandler = new Handler();
        mActivity = this;
        mInflater = getLayoutInflater();

        // Single pane is used when headers are hidden or the device is not multi-pane. It must be
        // known before setTheme and super.onCreate, which read the chosen theme.
        mSinglePane = onIsHidingHeaders() || !onIsMultiPane();

        if (!mSinglePane) {
            this.setTheme(R.style.CustomPreferencesHoloLight_Lollipop_Tablet);
        }
        // An intent with the notification-preferences category opens the notifications fragment
        // straight away. The extra is written back into the intent so super.onCreate shows that
        // fragment.
        final Set<String> categories = intent.getCategories();
        if (categories != null && categories.contains("android.intent.category.NOTIFICATION_PREFERENCES")) {
            mCurrentFragment = NotificationsPreferenceFragment.class.getName();
            intent.putExtra(":android:show_fragment", mCurrentFragment);
            this.setIntent(intent);
        } else {
            mCurrentFragment = getIntent().getStringExtra(":android:show_fragment");
        }

        // In two-pane mode a restored fragment name overrides the intent extra, so rotation
        // reopens the same pane. If nothing was saved, a null name is written to the extra.
        if (!mSinglePane) {
            if (savedInstanceState != null) {
                mCurrentFragment = savedInstanceState.getString(CURRENT_FRAGMENT);
            }
            intent.putExtra(":android:show_fragment", mCurrentFragment);
            this.setIntent(intent);
        }

        super.onCreate(savedInstanceState);

        // Without a valid account the activity closes with no transition and returns before any
        // view lookup, since later steps read account info.
        if (!getAccount().isValid()) {
            AuthenticationUtil.showActiveAccountNotFoundToastIfEligible("EvernotePreferenceActivity");
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // Hides the framework title in two-pane mode. Its parent is hidden only when it holds
        // exactly two children, so any other layout is left as it is.
        if (!mSinglePane) {
            View titleView = findViewById(android.R.id.title);
            if (titleView != null) {
                titleView.setVisibility(View.GONE);

                if (titleView.getParent() instanceof LinearLayout) {
                    LinearLayout titleContainer = (LinearLayout) titleView.getParent();
                    if (titleContainer != null && titleContainer.getChildCount() == 2) {
                        titleContainer.setVisibility(View.GONE);
                    }
                }

            }
        }

        // The refresh runs on a background thread and only on first creation, not on recreation
        // after a configuration change. A failure is logged and does not stop the screen.
        if (savedInstanceState == null) {
            // Refresh the user's account info in the background
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(getApplicationContext(), getAccount().info()));
                    } catch (Exception e) {
                        LOGGER.error("failed to write preferences from user: ", e);
                    }
                }
            };
            thread.start();
        }

        // Picks up the SendLogTask handed over by onRetainNonConfigurationInstance and points it
        // at this new instance.
        Object lastNonConfigurationInstance = getLastNonConfigurationInstance();
        if (lastNonConfigurationInstance instanceof SendLogTask) {
            mSendLogTask = (SendLogTask) lastNonConfigurationInstance;
            mSendLogTask.attachActivity(this);
        }

        IntentFilter intentFilter = new IntentFilter("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        intentFilter.setPriority(5);

        dp6 = Utils.convertToPx(6);
        dp10 = Utils.convertToPx(10);

        // Content can scroll under the padding, and the scrollbar sits outside it. Two-pane uses
        // the tablet side padding with a 6dp top, and single pane uses the normal padding with a
        // 10dp top.
        ListView listView = getListView();
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setClipToPadding(false);

        int edges = getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding);
        int paddingBottom = getResources().getDimensionPixelOffset(R.dimen.pref_listview_bottom_padding);
        if (!mSinglePane) {
            edges = getResources().getDimensionPixelOffset(R.dimen.pref_listview_side_padding_tablet);
            listView.setPadding(edges, dp6, edges, paddingBottom);
        } else {
            listView.setPadding(edges, dp10, edges, paddingBottom);
        }

        View listRootLayout = (View) listView.getParent();
        listRootLayout.setPadding(0, 0, 0, 0);

        mContent = findViewById(android.R.id.content);

        mProfilePicContainer = findViewById(R.id.profile_pic_container);

        mProfileContainer = findViewById(R.id.profile_container);

        mUserNameView = findViewById(R.id.user_name);

        mUserDescriptionView = findViewById(R.id.user_description);

        mAvatarView = findViewById(R.id.profile_pic);

        mAvatarShadowView = findViewById(R.id.profile_pic_shadow);

        mProfilePicBusinessIcon = findViewById(R.id.profile_pic_business_icon);
        // The business marker on the avatar shows only in a business context.
        mProfilePicBusinessIcon.setVisibility(getAccount().isBusinessContext() ? View.VISIBLE : View.GONE);

        // The title view lives inside the toolbar. Its colour comes from the typePrimary theme
        // attribute, and setActionBarTitle fills its text.
        mCustomTitleView = mToolBar.findViewById(com.radaee.R.id.title);
        mCustomTitleView.setTextColor(ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.typePrimary));
        setActionBarTitle();

        mAdjustPremiumSpacing = getResources().getDimensionPixelOffset(R.dimen.pricing_listview_profile_spacing_adjustment);

        // initPricingTierView must run first. It sets mHeadersContainer and rebuilds the header
        // layout, and the divider code below and initFakePreferenceHeaders depend on that.
        initPricingTierView();
        initFakePreferenceHeaders();

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // After initPricingTierView, a two-pane screen with an open fragment holds the moved
        // toolbar and the new RelativeLayout, so two children are expected. A 1px divider is then
        // inserted at index 1 of the parent, between the header column and the preferences pane.
        if (!mSinglePane && mCurrentFragment != null) {
            if (mHeadersContainer.getChildCount() != 2) {
                LOGGER.error("The number of children should be 2");
                SystemUtils.reportException(new Exception("Number of children should be 2"));
            } else {
                mDividerLine = new View(this);
                LayoutParams params = new ViewGroup.MarginLayoutParams(Utils.convertToPx(1), LayoutParams.MATCH_PARENT);
                ViewUtil.setBackground(mDividerLine, getResources().getDrawable(R.drawable.preferences_divider));
                mDividerLine.setPadding(0, 0, 0, 0);
                ViewGroup parent = (ViewGroup) mHeadersContainer.getParent();
                parent.addView(mDividerLine, 1, params);
            }
        }

        // If the offset method cannot be found, the scroll listener is never installed and the
        // scroll animation does not run. The error is only logged.
        try {
            mComputeVerticalOffset = AbsListView.class.getDeclaredMethod("computeVerticalScrollOffset");
            mComputeVerticalOffset.setAccessible(true);
            listView.setOnScrollListener(mOnScrollListener);
        } catch (NoSuchMethodException e) {
            Logger.v(e);
        }

        defineViewsVisibility();
    }

    /**
     * Resets the top views to their resting state: profile block hidden, title fully opaque, and
     * toolbar with no elevation. In single pane the toolbar also takes the tier colour. It runs
     * after back, header clicks, resume and child fragment resume.
     */
    public final void defineViewsVisibility() {
        // Hide the user profile container
        mProfileContainer.setVisibility(View.GONE);

        if (null != mCustomTitleView) {
            mCustomTitleView.setAlpha(1.0f);
        }

        if (mSinglePane) {
            if (this.mToolBar != null) {
                this.mToolBar.setBackgroundColor(mTierColor);
            }
        }

        ViewCompat.setElevation(mToolBar, 0);
    }

    /**
     * The back stack size is read before super, because super may pop an entry. The header state
     * is refreshed only when nothing was on the stack.
     */
    @Override
    public void onBackPressed() {
        android.app.FragmentManager fm = getFragmentManager();
        boolean isRootFragment = fm.getBackStackEntryCount() < 1;
        super.onBackPressed();
        if (isRootFragment) {
            refreshForServiceLevel();
            setActionBarTitle();
            defineViewsVisibility();
        }
    }

    /**
     * The framework opens only fragments accepted here. Any new settings fragment must be added to
     * this list before a header or intent can show it.
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return AccountInfoPreferenceFragment.class.getName().equals(fragmentName)
                || TicketExchangePreferenceFragment.class.getName().equals(fragmentName)
                || BlankPreferenceFragment.class.getName().equals(fragmentName)
                || BusinessCardsPreferenceFragment.class.getName().equals(fragmentName)
                || CameraPreferenceFragment.class.getName().equals(fragmentName)
                || PromotionPreferenceFragment.class.getName().equals(fragmentName)
                || ConnectedAccountsPreferenceFragment.class.getName().equals(fragmentName)
                || ContextPreferenceFragment.class.getName().equals(fragmentName)
                || EmailPreferenceFragment.class.getName().equals(fragmentName)
                || LegalPreferenceFragment.class.getName().equals(fragmentName)
                || NotebooksPreferenceFragment.class.getName().equals(fragmentName)
                || NotesPreferenceFragment.class.getName().equals(fragmentName)
                || NotificationsPreferenceFragment.class.getName().equals(fragmentName)
                || SearchAndStoragePreferenceFragment.class.getName().equals(fragmentName)
                || SecurityPreferenceFragment.class.getName().equals(fragmentName)
                || SupportPreferenceFragment.class.getName().equals(fragmentName)
                || SyncPreferenceFragment.class.getName().equals(fragmentName)
                || UserEducationPreferenceFragment.class.getName().equals(fragmentName)
                || DarkModePreferenceFragment.class.getName().equals(fragmentName)
                || WorkChatPreferenceFragment.class.getName().equals(fragmentName)
                || AboutPreferenceFragment.class.getName().equals(fragmentName)
                || HelpPreferenceFragment.class.getName().equals(fragmentName)
                || DarkModePreferenceFragment.class.getName().equals(fragmentName)
                || HomeRecommendBannerPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Loads and filters the header list. Headers load only while the open fragment is not support,
     * legal, help or about, and only for a valid account. Removal uses the iterator so entries can
     * be dropped during the walk.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        super.onBuildHeaders(target);
        if (!TextUtils.equals(mCurrentFragment, SupportPreferenceFragment.class.getName())
                && !TextUtils.equals(mCurrentFragment, LegalPreferenceFragment.class.getName())
                && !TextUtils.equals(mCurrentFragment, HelpPreferenceFragment.class.getName())
                && !TextUtils.equals(mCurrentFragment, AboutPreferenceFragment.class.getName())
                && getAccount().isValid()) {
            loadHeadersFromResource(R.xml.evernote_preference_headers, target);
            Iterator<Header> iterator = target.iterator();
            while (iterator.hasNext()) {
                Header header = iterator.next();
                if (header == null) {
                    continue;
                }
                switch (header.titleRes) {
                    case R.string.activate_code:
                        // Each hide check reads account info or config. A removed header is not
                        // rendered at all, and the remaining rows keep their resource order.
                        if (hideActiveCode()) {
                            iterator.remove();
                        }
                        break;
                    case R.string.connected_accounts:
                        if (hideConnectedAccounts()) {
                            iterator.remove();
                        }
                        break;
                    case R.string.pref_home_recommend_banner_title:
                        if (hideHomeRecommendBanner()) {
                            iterator.remove();
                        }
                        break;
                    case R.string.promotion_entrance:
                        if (hidePromotion()) {
                            iterator.remove();
                        } else {
                            // The analytics event fires every time the headers are rebuilt with
                            // the promotion entry shown, including after invalidateHeaders.
                            GATracker.trackEvent("2020_double_11_promotion", "show_home_lottery_7_top", "");
                        }
                        break;
                    case R.string.search_and_storage:
                        // Without the connected accounts entry, this header closes the list
                        if (hideConnectedAccounts()) {
                            if (header.fragmentArguments == null) {
                                header.fragmentArguments = new Bundle();
                            }
                            // Marked as a footer, the row takes the adapter's footer branch: top
                            // padding only, and its own bottom padding is kept.
                            header.fragmentArguments.putString(SPECIAL_TYPE_KEY, SPECIAL_TYPE_FOOTER);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resolves the toolbar title for a fragment class name. Null gives "settings". When the header
     * list has rows, the title of the header whose fragment matches is used, and "settings" is
     * returned if none matches. The fixed map below is used only for an empty list. For example,
     * the sync fragment gives the sync header's own title when listed, or R.string.sync when the
     * list is empty.
     */
    public final String getTitleFromFragment(String fragmentName) {
        if (fragmentName == null) {
            return getString(R.string.settings);
        }
        PreferenceActivity context = EvernotePreferenceActivity.this;
        ListView listView = getListView();
        if (listView.getCount() > 0) {
            for (int i = 0; i < listView.getCount(); i++) {
                Object header = listView.getItemAtPosition(i);
                if (header instanceof Header) {
                    Header headerItem = (Header) header;
                    if (TextUtils.equals(fragmentName, headerItem.fragment)) {
                        return headerItem.getTitle(context.getResources()).toString();
                    }
                }
            }
            return getString(R.string.settings);
        }

        // -1 marks "no match" so the fallback below can apply.
        int res = -1;

        if (TextUtils.equals(fragmentName, AccountInfoPreferenceFragment.class.getName())) {
            res = R.string.account_info;

        } else if (TextUtils.equals(fragmentName, TicketExchangePreferenceFragment.class.getName())) {
            res = R.string.activate_code;

        } else if (TextUtils.equals(fragmentName, CameraPreferenceFragment.class.getName())) {
            res = R.string.camera;

        } else if (TextUtils.equals(fragmentName, BusinessCardsPreferenceFragment.class.getName())) {
            res = R.string.business_card_pref_title;

        } else if (TextUtils.equals(fragmentName, NotebooksPreferenceFragment.class.getName())) {
            res = R.string.notebooks;

        } else if (TextUtils.equals(fragmentName, NotesPreferenceFragment.class.getName())) {
            res = R.string.notes;

        } else if (TextUtils.equals(fragmentName, WorkChatPreferenceFragment.class.getName())) {
            res = R.string.work_chat;

        } else if (TextUtils.equals(fragmentName, NotificationsPreferenceFragment.class.getName())) {
            res = R.string.reminders_and_notifications;

        } else if (TextUtils.equals(fragmentName, SyncPreferenceFragment.class.getName())) {
            res = R.string.sync;

        } else if (TextUtils.equals(fragmentName, PromotionPreferenceFragment.class.getName())) {
            res = R.string.promotion_entrance;

        } else if (TextUtils.equals(fragmentName, SearchAndStoragePreferenceFragment.class.getName())) {
            res = R.string.search_and_storage;

        } else if (TextUtils.equals(fragmentName, SupportPreferenceFragment.class.getName())) {
            res = R.string.support;

        } else if (TextUtils.equals(fragmentName, LegalPreferenceFragment.class.getName())) {
            res = R.string.legal;

        } else if (TextUtils.equals(fragmentName, ContextPreferenceFragment.class.getName())) {
            res = R.string.context;

        } else if (TextUtils.equals(fragmentName, HomeRecommendBannerPreferenceFragment.class.getName())) {
            res = R.string.pref_home_recommend_banner_title;

        } else if (TextUtils.equals(fragmentName, UserEducationPreferenceFragment.class.getName())) {
            res = R.string.pref_user_education;

        } else if (TextUtils.equals(fragmentName, EmailPreferenceFragment.class.getName())) {
            res = R.string.pref_evernote_email_title;

        } else if (TextUtils.equals(fragmentName, AboutPreferenceFragment.class.getName())) {
            res = R.string.category_about;

        } else if (TextUtils.equals(fragmentName, HelpPreferenceFragment.class.getName())) {
            res = R.string.redesign_mine_help;

        } else if (TextUtils.equals(fragmentName, DarkModePreferenceFragment.class.getName())) {
            res = R.string.dark_mode;

        }

        if (res == -1) {
            res = R.string.settings;
        }

        return getString(res);
    }

    /**
     * These three helpers compare against localized strings, so they only match titles built from
     * the same resources in the current locale.
     */
    public final boolean isAccountInfoTitle(String title) {
        return TextUtils.equals(title, getString(R.string.account_info));
    }

    public final boolean isActivateEntrance(String title) {
        return TextUtils.equals(title, getString(R.string.activate_code));
    }

    public final boolean isContextTitle(String title) {
        return TextUtils.equals(title, getString(R.string.context));
    }

    /**
     * Called when a child fragment resumes. It is ignored while no fragment is recorded. Otherwise
     * it records the fragment for onActivityResult and the unbind flow, then resets the pane
     * padding, title and top views.
     */
    public void onChildPreferenceFragmentResumed(EvernotePreferenceFragment fragment) {
        if (mCurrentFragment == null) {
            return;
        }
        mCurrentFragment = fragment.getClass().getName();
        mFragment = fragment;
        resetPrefsContainerPadding();
        setActionBarTitle();
        defineViewsVisibility();
    }

    /**
     * Rebuilds the header column as one RelativeLayout and fills the user name fields. Children
     * are added in drawing order: invisible pricing reference at 0, tier background at 1, original
     * header at 2, list at 3 and toolbar shadow at 4. Later children draw on top, so the
     * background sits behind the list.
     */
    public final void initPricingTierView() {
        mHeadersContainer = (ViewGroup) getListView().getParent();

        try {
            // The framework keeps the preferences pane private, so reflection is the only way to
            // reach it here. On failure mPrefsContainer stays null, and later users check for
            // null.
            Field field = android.preference.PreferenceActivity.class.getDeclaredField("mPrefsContainer");
            field.setAccessible(true);
            mPrefsContainer = (ViewGroup) field.get(this);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mPrefsContainer.getLayoutParams();
            marginLayoutParams.leftMargin = 0;
            mPrefsContainer.setLayoutParams(marginLayoutParams);
            mPrefsContainer.setVisibility(mCurrentFragment == null ? View.GONE : View.VISIBLE);

        } catch (NoSuchFieldException | IllegalAccessException reflectionException) {
            LOGGER.error("Reflection onGlobalLayout() error:", reflectionException);
        }

        // A single-pane headers screen opened without a fragment extra shows its toolbar without a
        // shadow.
        if ((getIntent().getStringExtra(":android:show_fragment") == null) && mSinglePane) {
            ViewUtil.setShadowOnView(this, mToolBar, false);
            mCustomTitleView.setAlpha(1.0f);
        }

        View mainHeader = mHeadersContainer.getChildAt(0);
        View mainList = mHeadersContainer.getChildAt(1);
        mHeadersContainer.removeAllViews();

        RelativeLayout.LayoutParams relParams;
        RelativeLayout evPrefLayout = new RelativeLayout(this);
        evPrefLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // In two-pane mode with a fragment open, the toolbar moves out of its parent to index 0 of
        // the header container and takes full width. Its bottom margin is set to its current
        // height.
        if (!mSinglePane && mCurrentFragment != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            ViewUtil.removeViewFromParent(mToolBar);
            marginLayoutParams.width = LayoutParams.MATCH_PARENT;
            marginLayoutParams.bottomMargin = mToolBar.getHeight();
            mHeadersContainer.addView(mToolBar, 0, marginLayoutParams);
        }

        // Uses the same layout as the pricing row but changes the id, so lookups by the real tier
        // view id do not land on this invisible copy.
        mFakePricingTopContainer = (ViewGroup) mInflater.inflate(R.layout.new_settings_pricing_top_container, null);
        mFakePricingTierView = mFakePricingTopContainer.findViewById(R.id.new_pricing_tier_view);
        mFakePricingTierView.setVisibility(View.VISIBLE);
        mFakePricingTierView.setId(R.id.fake_pricing_tier_view);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addCorrectHeadersParamsRule(relParams);

        mFakePricingTopContainer.setVisibility(View.INVISIBLE);
        evPrefLayout.addView(mFakePricingTopContainer, 0, relParams);

        relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addCorrectHeadersParamsRule(relParams);
        // The tier background is aligned to the bottom of the pricing container and lifted by the
        // card margin. It stays invisible until the first scroll event.
        relParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.settings_pricing_container);
        relParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.tier_card_background_margin);
        mTierBackground = new View(mActivity);
        mTierBackground.setVisibility(View.INVISIBLE);
        evPrefLayout.addView(mTierBackground, 1, relParams);

        evPrefLayout.addView(mainHeader, 2, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        evPrefLayout.addView(mainList, 3, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Shadow strip as tall as the default action bar elevation, starting fully transparent.
        // The scroll listener switches its alpha between 0 and 1.
        this.mShadowView = new View(mActivity);
        relParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActionBarUtil.DEFAULT_ELEVATION);
        addCorrectHeadersParamsRule(relParams);
        this.mShadowView.setLayoutParams(relParams);
        this.mShadowView.setAlpha(0);
        ViewUtil.setBackground(mShadowView, getResources().getDrawable(R.drawable.material_actionbar_shadow));

        evPrefLayout.addView(this.mShadowView, 4, relParams);

        mHeadersContainer.addView(evPrefLayout);

        // Set the user's name
        mUserNameView.setText(getAccount().info().getName());
        // The second line shows the business name only in a business context and is removed from
        // layout otherwise.
        if (getAccount().isBusinessContext()) {
            mUserDescriptionView.setText(getAccount().info().getBusinessName());
            mUserDescriptionView.setVisibility(View.VISIBLE);
        } else {
            mUserDescriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an account-info row that is never part of the list. It is added wrap_content to the
     * content root so onGlobalLayout can read its natural width. For accounts that cannot upgrade,
     * the min-width child is removed and the row made invisible. It still takes layout space, so
     * its smaller width still feeds the split.
     */
    public final void initFakePreferenceHeaders() {
        mFakePreferencePricingView = mInflater.inflate(R.layout.fake_evernote_preferences, null);

        TextView tv = mFakePreferencePricingView.findViewById(com.radaee.R.id.title);
        String header = getString(R.string.account_info);
        tv.setText(header);

        TextView tier_id = (EvernoteTextView) mFakePreferencePricingView.findViewById(com.radaee.R.id.icon);
        TextView tier_id_2 = (EvernoteTextView) mFakePreferencePricingView.findViewById(R.id.icon2);
        tier_id.setText(getIconFromTitle(mActivity, header));
        tier_id_2.setText(getIconFromTitle(mActivity, header));

        mFakePreferencePricingView.setBackgroundResource(R.drawable.header_card_middle_states);
        addBadge(R.layout.premium_badge, (ViewGroup) mFakePreferencePricingView.findViewById(R.id.main_text_section));

        // Hide the fake header for accounts that cannot upgrade
        if (!getAccount().info().isUpgradeable()) {
            View v2 = mFakePreferencePricingView.findViewById(R.id.fake_pricing_min_width);
            ViewUtil.removeViewFromParent(v2);
            mFakePreferencePricingView.setVisibility(View.INVISIBLE);
        }

        LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ((ViewGroup) mContent).addView(mFakePreferencePricingView, mainLayoutParams);
    }

    /**
     * Returns the icon string that accompanies a preference title.
     *
     * @param titleText The title text name to search for.
     * @return An icon, or null if none found.
     */
    public static String getIconFromTitle(Context context, String titleText) {
        // Matching compares against localized resource strings, so it follows the current locale.
        // The first equal title wins. An empty title or a title with no entry, such as the
        // promotion header, returns null.
        int iconCode = -1;
        if (!TextUtils.isEmpty(titleText)) {
            if (titleText.equals(context.getString(R.string.account_info))) {
                iconCode = R.string.puck_user;

            } else if (titleText.equals(context.getString(R.string.activate_code))) {
                iconCode = R.string.puck_ticket;

            } else if (titleText.equals(context.getString(R.string.sign_out))) {
                iconCode = R.string.puck_x;

            } else if (titleText.equals(context.getString(R.string.camera))) {
                iconCode = R.string.puck_camera;

            } else if (titleText.equals(context.getString(R.string.notebooks))) {
                iconCode = R.string.puck_notebook;

            } else if (titleText.equals(context.getString(R.string.notes))) {
                iconCode = R.string.puck_note;

            } else if (titleText.equals(context.getString(R.string.sync))) {
                iconCode = R.string.puck_sync;

            } else if (titleText.equals(context.getString(R.string.search_and_storage))) {
                iconCode = R.string.puck_search;

            } else if (titleText.equals(context.getString(R.string.support))) {
                iconCode = R.string.puck_support;

            } else if (titleText.equals(context.getString(R.string.legal))) {
                iconCode = R.string.puck_legal;

            } else if (titleText.equals(context.getString(R.string.work_chat))) {
                iconCode = R.string.puck_work_chat;

            } else if (titleText.equals(context.getString(R.string.context))) {
                iconCode = R.string.puck_context;

            } else if (titleText.equals(context.getString(R.string.pref_user_education))) {
                iconCode = R.string.puck_location;

            } else if (titleText.equals(context.getString(R.string.reminders_and_notifications))) {
                iconCode = R.string.puck_notifications;

            } else if (titleText.equals(context.getString(R.string.navigation_drawer))) {
                iconCode = R.string.puck_drawer;

            } else if (titleText.equals(context.getString(R.string.connected_accounts))) {
                iconCode = R.string.puck_skittles_plus;

            }
        }
        if (iconCode == -1) {
            return null;
        }
        return context.getString(iconCode);
    }

    /**
     * Picks a card background from a row's place in a group of count rows. For example, with count
     * 3, position 0 gets the top shape, 1 the bordered middle and 2 the bottom shape plus the
     * last-card bottom padding. A single row gets the single shape. Position -1 or count 0 leaves
     * the view as it is.
     */
    public static View customView(Context context, View view, int position, int count) {
        Resources resources = context.getResources();
        if (position != -1 && count > 0) {
            if (position == 0 && count == 1) {
                view.setBackgroundResource(R.drawable.state_list_card_snippet_single);
            } else if (position == 0) {
                view.setBackgroundResource(R.drawable.state_list_card_snippet_top);
            } else if (position == count - 1) {
                view.setBackgroundResource(R.drawable.state_list_card_snippet_bottom);
                int bottomPadding = (int) resources.getDimension(R.dimen.pref_last_card_bottom_padding);
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomPadding);
            } else {
                view.setBackgroundResource(R.drawable.state_list_card_snippet_borders);
            }
        }
        return view;
    }

    /**
     * Runs on each layout pass while registered. It always refreshes the scrollable height once
     * the list has a width. In two-pane mode with a fragment open, it turns the sample row width
     * into list weights and pixel widths.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        ListView listView = getListView();
        if (listView == null || listView.getWidth() <= 0) {
            return;
        }

        mListViewScrollableHeight = getItemHeightofListView(listView) - listView.getHeight();

        if (mSinglePane || mCurrentFragment == null) {
            return;
        }

        LinearLayout.LayoutParams leftMarginParams = (LinearLayout.LayoutParams) mHeadersContainer.getLayoutParams();
        LinearLayout.LayoutParams rightMarginParams = (LinearLayout.LayoutParams) mPrefsContainer.getLayoutParams();

        ViewGroup rootView = findViewById(R.id.contentLayout);
        rootView.setClipToPadding(false);
        int totalWidth = ((View) mPrefsContainer.getParent()).getWidth();
        int fakePricingWidth = mFakePreferencePricingView.getWidth();

        int leftMargin, rightMargin;

        // Worked example: total width 1200 with margins 50 and 50 leaves 1100. A sample width of
        // 550 gives weights 50/50 and a final width of 0.5*1100+50 = 600. A sample width of 330
        // gives 30, which is under 35, so the split falls back to 35/65. A zero width skips the
        // pass until a later layout.
        if (null != mPrefsContainer && totalWidth != 0 && fakePricingWidth != 0) {
            leftMargin = leftMarginParams.leftMargin;
            rightMargin = rightMarginParams.rightMargin;
            int totalWidthWithMargins = totalWidth - leftMargin - rightMargin;
            float preferenceAreaWeight = (fakePricingWidth / (float) totalWidthWithMargins);
            float profileAreaWeight;

            int leftWeight = (int) (preferenceAreaWeight * 100);
            int rightWeight = 100 - leftWeight;
            if (leftWeight >= 100 || rightWeight >= 100 || leftWeight < 35) {
                // Fall back to a 35/65 split
                leftWeight = 35;
                rightWeight = 65;
            }

            profileAreaWeight = (leftWeight / 100.0f);

            // Taken only once. Margins are zeroed below, so a later pass would compute 0 here.
            if (mHeadersPadding == 0) {
                mHeadersPadding = (int) (leftMargin / 2.0f);
            }

            int prefFinalWidth = (int) (profileAreaWeight * totalWidthWithMargins) + leftMargin;

            leftMarginParams.leftMargin = 0;
            listView.setPadding(mHeadersPadding, listView.getPaddingTop(), mHeadersPadding, listView.getPaddingBottom());
            rightMarginParams.rightMargin = 0;

            // Profile block, toolbar and tier background all take the header column width so they
            // line up over the list.
            ViewGroup.MarginLayoutParams profileLayoutParams = (ViewGroup.MarginLayoutParams) mProfileContainer.getLayoutParams();
            profileLayoutParams.width = prefFinalWidth;

            profileLayoutParams.leftMargin = leftMarginParams.leftMargin;
            mProfileContainer.setLayoutParams(profileLayoutParams);

            ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
            toolbarParams.width = prefFinalWidth;
            mToolBar.setLayoutParams(toolbarParams);

            ViewGroup.MarginLayoutParams backgroundLayoutParams = (ViewGroup.MarginLayoutParams) mTierBackground.getLayoutParams();
            backgroundLayoutParams.width = prefFinalWidth;
            mTierBackground.setLayoutParams(backgroundLayoutParams);

            leftMarginParams.weight = leftWeight;
            rightMarginParams.weight = rightWeight;

            leftMarginParams.rightMargin = 0;
            rightMarginParams.leftMargin = 0;

            LOGGER.debug("leftWeight:" + leftWeight + " rightWeight:" + rightWeight + " widths:" + fakePricingWidth +
                    "/" + totalWidthWithMargins + "leftMargin:" + leftMarginParams.leftMargin);

            // After a successful split the listener is detached through ViewUtil, so this work
            // runs once per resume.
            ViewUtil.removeOnGlobalLayoutListener(mContent);
        }
    }

    /**
     * Sends an analytics page view. In two-pane mode it finds the row whose fragment matches the
     * open one and marks it checked. The check is posted to the handler so it runs after the
     * current pass. Any error is reported, not thrown.
     */
    @Override
    public void onStart() {
        super.onStart();

        GATracker.trackPageView("/settings");

        final ListView listView = getListView();
        try {

            if (mSinglePane) {
                return;
            }
            for (int i = 0; i < listView.getCount(); i++) {
                Object header = listView.getItemAtPosition(i);
                if (header instanceof Header) {
                    Header headerItem = (Header) header;
                    if (TextUtils.equals(mCurrentFragment, headerItem.fragment)) {
                        final int position = i;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setItemChecked(position, true);
                            }
                        });
                        return;
                    }
                }
            }
        } catch (Exception e) {
            SystemUtils.reportException(e);
        }
    }

    /**
     * Tints the back icon and clears a leftover right margin on the header column. It then
     * registers the layout listener, which onGlobalLayout may detach again, and refreshes colours,
     * title and top views.
     */
    @Override
    public void onResume() {
        super.onResume();

        Drawable back = getResources().getDrawable(R.drawable.ic_back_green);
        ColorUtil.applyColorFilter(back, getResources().getColor(R.color.redesign_color_green));
        this.mToolBar.setNavigationIcon(back);
        ViewGroup.MarginLayoutParams headerParams = (ViewGroup.MarginLayoutParams) mHeadersContainer.getLayoutParams();
        if (headerParams.rightMargin != 0) {
            // Ensures prefs margins are 0 at the beginning
            headerParams.rightMargin = 0;
            mHeadersContainer.setLayoutParams(headerParams);
        }

        ViewUtil.addOnGlobalLayoutListener(mContent, this);
        refreshForServiceLevel();
        setActionBarTitle();
        defineViewsVisibility();
    }

    /**
     * Single-pane views anchor to the top of the layout. In two-pane mode they are placed below
     * the toolbar id.
     */
    public void addCorrectHeadersParamsRule(RelativeLayout.LayoutParams relParams) {
        if (mSinglePane) {
            relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            relParams.addRule(RelativeLayout.BELOW, com.obnevio.album.R.id.toolbar);
        }
    }

    /**
     * Reapplies theme colours and tier-dependent spacing, then rebuilds the headers. For accounts
     * that cannot upgrade, the reference copy is pulled up by the same amount as the real pricing
     * row in HeaderAdapter, so both start at the same Y.
     */
    public final void refreshForServiceLevel() {
        mServiceLevel = getAccount().info().getServiceLevel();
        mTierColor = ContextExtensionsKt.getThemeColor(mActivity, com.radaee.R.attr.colorPrimary);
        mTierDarkerColor = ContextExtensionsKt.getThemeColor(mActivity, com.radaee.R.attr.colorPrimaryDark);
        mToolBar.setBackgroundColor(mTierColor);
        ViewCompat.setElevation(mToolBar, 0);


        // Read here, after the views are inflated. Only their RGB parts are used later, so an
        // alpha left by the scroll animation does no harm.
        mUserNameColor = mUserNameView.getCurrentTextColor();
        mUserDescriptionColor = mUserDescriptionView.getCurrentTextColor();

        ViewGroup.MarginLayoutParams fakePricingMarginParams = (ViewGroup.MarginLayoutParams) mFakePricingTopContainer.getLayoutParams();
        if (getAccount().info().isUpgradeable()) {
            fakePricingMarginParams.topMargin = 0;
        } else {
            fakePricingMarginParams.topMargin = -mAdjustPremiumSpacing;
        }

        mTierBackground.setBackgroundColor(mTierColor);
        // On tablets from Lollipop up, the top inset moves the profile block and pads the toolbar
        // and pane. Toolbar height first loses the previous top inset and then gains the new one.
        // For example, a first inset of 24 adds 24, and a repeat 24 adds nothing net. Side and
        // bottom insets pad the root view, and the insets are then consumed.
        if (TabletUtil.isTablet() && SystemUtils.isLollipopOrGreater()) {

            findViewById(R.id.inset_relative_layout).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {

                    try {
                        if (mProfileContainer != null) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mProfileContainer.getLayoutParams();
                            layoutParams.topMargin = insets.getSystemWindowInsetTop();
                        }
                        if (mToolBar != null) {
                            mToolBar.setPaddingRelative(0, insets.getSystemWindowInsetTop(), 0, 0);
                            if (mInsets != null) {
                                mToolBar.getLayoutParams().height -= mInsets.getSystemWindowInsetTop();
                            }
                            mToolBar.getLayoutParams().height += insets.getSystemWindowInsetTop();
                        }
                        if (mPrefsContainer != null) {
                            mPrefsContainer.setPaddingRelative(0, insets.getSystemWindowInsetTop(), 0, 0);
                        }

                        mInsets = new WindowInsets(insets);
                        getWindow().getDecorView().getRootView().setPaddingRelative(insets.getSystemWindowInsetLeft(), 0,
                                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());

                        insets.consumeSystemWindowInsets();
                    } catch (Throwable tr) {
                        LOGGER.error("EvernotePreferenceActivity:onApplyWindowInsets() crashed", tr);
                        SystemUtils.reportException(new Exception("EvernotePreferenceActivity:onApplyWindowInsets() crashed"));
                    }

                    return insets;
                }
            });
        }

        // Makes the framework call onBuildHeaders again, so the hide checks run against the fresh
        // account state.
        invalidateHeaders();
    }

    public View addBadge(int resId, ViewGroup parentLayout) {
        return addBadge(resId, parentLayout, getResources().getDimension(R.dimen.premium_badge_text_size));
    }

    /**
     * Inflates a badge TextView and wraps it in a padded frame whose width is capped at a third of
     * the display, for example 360px on a 1080px display. The frame is appended as the last child
     * of the parent. A null parent returns null without inflating.
     */
    public View addBadge(int resId, ViewGroup parentLayout, float textSize) {
        if (parentLayout == null) {
            return null;
        }

        TextView tv = (TextView) mInflater.inflate(resId, parentLayout, false);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        MaxWidthFrameLayout badgeParentLayout = new MaxWidthFrameLayout(getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int dimenPix = getResources().getDimensionPixelOffset(R.dimen.premium_badge_left_right_margin);
        badgeParentLayout.setPadding(dimenPix, 0, dimenPix, 0);
        badgeParentLayout.setLayoutParams(layoutParams);
        badgeParentLayout.setMaxWidth(Utils.getDisplayWidth() / 3);

        badgeParentLayout.addView(tv, layoutParams);

        tv.setGravity(Gravity.CENTER);

        parentLayout.addView(badgeParentLayout);

        return tv;
    }

    /**
     * Last child fragment reported through onChildPreferenceFragmentResumed. onActivityResult and
     * the unbind dialog check whether it is the account-info fragment.
     */
    public EvernotePreferenceFragment mFragment;

    @Override
    public boolean isExited() {
        return mbIsExited;
    }

    /**
     * The progress dialog is cancelled before the window is torn down. The exit flag is set only
     * after super completes.
     */
    @Override
    public void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
        mbIsExited = true;
    }

    public final void addUpgradeBadgeIfNeeded(View v, String title) {
        // No upgrade badge is shown
    }

    /**
     * Replaces the framework header adapter, which setListAdapter installs. The row type comes
     * from the header's special-type argument. getView inflates a new row on each call and does
     * not reuse convertView.
     */
    public class HeaderAdapter extends ArrayAdapter<Header> {

        public static final int TYPE_HEADER = 0;
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_FOOTER = 2;
        public static final int TYPE_PRICING_TIER = 3;
        /**
         * The framework needs a type count larger than the largest type value. With types 0 to 3
         * that count is 4.
         */
        public static final int TYPE_COUNT = TYPE_PRICING_TIER + 1;

        public LayoutInflater mInflater;

        public HeaderAdapter(Context context, List<Header> objects) {
            super(context, 0, objects);
            mInflater = SystemService.layoutInflater(context);
        }

        /**
         * Reads SPECIAL_TYPE_KEY from the header's arguments. Missing arguments, an empty value or
         * an unknown value all give TYPE_NORMAL.
         */
        public int getHeaderType(Header header) {
            Bundle extras = header.fragmentArguments;
            if (extras != null) {
                String type = extras.getString(SPECIAL_TYPE_KEY);
                if (!TextUtils.isEmpty(type)) {
                    switch (type) {
                        case SPECIAL_TYPE_HEADER: return TYPE_HEADER;

                        case SPECIAL_TYPE_FOOTER: return TYPE_FOOTER;

                        case SPECIAL_TYPE_PRICING_TIER: return TYPE_PRICING_TIER;

                        default: break;
                    }
                }
            }
            return TYPE_NORMAL;
        }

        @Override
        public int getItemViewType(int position) {
            return getHeaderType(getItem(position));
        }

        /**
         * Section title rows are disabled and all other types stay clickable, so not every item is
         * enabled.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) != TYPE_HEADER;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Builds one header row. The title is resolved first. With no account info, an empty View
         * is returned so nothing is drawn. Each type inflates its own layout and padding, and
         * account-info and support rows then get the first-card top padding.
         */
        @SuppressLint("WrongViewCast")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Resources res = getContext().getResources();
            Header header = getItem(position);
            int type = getHeaderType(header);
            String descriptionData = null;
            CharSequence headerTitle = header.getTitle(res);
            if (headerTitle != null) {
                descriptionData = header.getTitle(res).toString();
            }
            if (getAccount().info() == null) {
                return new View(getContext());
            }

            final int firstMarginTop = (int) res.getDimension(R.dimen.pref_header_first_card_top_padding);
            final int rowMarginTop = (int) res.getDimension(R.dimen.pref_header_row_top_padding);
            res.getDimension(R.dimen.pref_header_last_card_bottom_padding);

            View result = null;
            TextView descriptionView = null;
            EvernoteTextView iconView = null;
            // Section titles use the small category style and are hidden for accounts that cannot
            // upgrade.
            if (type == TYPE_HEADER) {
                result =
                        mInflater.inflate(R.layout.evernote_preference_header_top_item, parent, false);
                descriptionView = result.findViewById(com.radaee.R.id.title);
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.pref_small_title));
                descriptionView.setTextColor(res.getColor(R.color.pref_category_text));

                if (!getAccount().info().isUpgradeable()) {
                    descriptionView.setVisibility(View.GONE);
                } else {
                    descriptionView.setVisibility(View.VISIBLE);
                }
            } else if (type == TYPE_NORMAL) {
                result =
                        mInflater.inflate(R.layout.evernote_preference_header_item, parent, false);
                descriptionView = result.findViewById(com.radaee.R.id.title);

                iconView = (EvernoteTextView) result.findViewById(com.radaee.R.id.icon);

                // Normal rows get the same padding at top and bottom.
                result.setPadding(result.getPaddingLeft(), rowMarginTop, result.getPaddingRight(), rowMarginTop);

            } else if (type == TYPE_PRICING_TIER) {

                result = mInflater.inflate(R.layout.new_settings_pricing_top_container, parent, false);
                mPricingTierView = result.findViewById(R.id.new_pricing_tier_view);
                mPricingTierView.setVisibility(View.VISIBLE);

                if (!getAccount().info().isUpgradeable()) {
                    result.setPadding(result.getPaddingLeft(), result.getPaddingTop() - mAdjustPremiumSpacing,
                            result.getPaddingRight(), result.getPaddingBottom());
                }

                // An empty click listener makes the row view itself take the tap, so tapping the
                // card background does nothing.
                result.setOnClickListener((view) -> {
                });

                // Each tier button opens the tier carousel preselected to that level with the same
                // source tag. When isChinaProfile is false, the pro button has an empty handler.
                if (mPricingTierView != null) {
                    if (Global.accountManager().getAccount().info().isChinaProfile()) {
                        RedesignPricingTierView redesignPricingTierView = (RedesignPricingTierView) mPricingTierView;
                        if (redesignPricingTierView != null) {
                            redesignPricingTierView.setOnPricingTierViewClickListener(
                                    new RedesignPricingTierView.OnPricingTierViewClickListener() {
                                        @Override
                                        public void onBasicClick() {
                                            startActivity(
                                                    TierCarouselActivity.generateIntent(getAccount(), mActivity,
                                                            true, ServiceLevel.BASIC,
                                                            "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onPlusClick() {
                                            startActivity(
                                                    TierCarouselActivity.generateIntent(getAccount(), mActivity,
                                                            true, ServiceLevel.PLUS,
                                                            "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onPremiumClick() {
                                            startActivity(
                                                    TierCarouselActivity.generateIntent(getAccount(), mActivity,
                                                            true, ServiceLevel.PREMIUM,
                                                            "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onProClick() {
                                            startActivity(
                                                    TierCarouselActivity.generateIntent(getAccount(), mActivity,
                                                            true, ServiceLevel.PRO,
                                                            "perm_settings_tiermap"));
                                        }
                                    });
                        }
                    } else {
                        RedesignPricingTierView redesignPricingTierView = (RedesignPricingTierView) mPricingTierView;
                        if (redesignPricingTierView != null) {
                            redesignPricingTierView.setOnPricingTierViewClickListener(
                                    new RedesignPricingTierView.OnPricingTierViewClickListener() {
                                        @Override
                                        public void onBasicClick() {
                                            startActivity(
                                                    TierCarouselActivity.generateIntent(getAccount(), mActivity,
                                                            true, ServiceLevel.BASIC,
                                                            "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onPlusClick() {
                                            startActivity(
                                                    TierCarouselActivity.generateIntent(getAccount(), mActivity,
                                                            true, ServiceLevel.PLUS,
                                                            "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onPremiumClick() {
                                            startActivity(
                                                    TierCarouselActivity.generateIntent(getAccount(), mActivity,
                                                            true, ServiceLevel.PREMIUM,
                                                            "perm_settings_tiermap"));
                                        }

                                        @Override
                                        public void onProClick() {
                                        }
                                    });
                        }
                    }
                }

                // Collapse the pricing cards for accounts that cannot upgrade
                View card_container = result.findViewById(R.id.card_container);
                if (!getAccount().info().isUpgradeable()) {
                    card_container.setVisibility(View.INVISIBLE);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) card_container.getLayoutParams();
                    // Zero height together with INVISIBLE removes the cards' space from the row.
                    marginLayoutParams.height = 0;
                    card_container.setLayoutParams(marginLayoutParams);
                }

                TextView textView = result.findViewById(R.id.pricing_settings_cta);
                textView.setVisibility(View.VISIBLE);
                // The call-to-action opens the carousel at PRO when isChinaProfile is true and the
                // user is premium, and at PREMIUM otherwise.
                textView.setOnClickListener((view) -> {
                    startActivity(TierCarouselActivity.generateIntent(getAccount(), mActivity, true,
                            getAccount().info().isChinaProfile()
                                    && getAccount().info().isUserPremium() ? ServiceLevel.PRO :
                                    ServiceLevel.PREMIUM, "perm_settings_tiermap"));
                });

            } else {
                // The remaining type is the footer. It gets the row top padding and keeps the
                // layout's bottom padding.
                result = mInflater.inflate(R.layout.evernote_preference_header_item, parent, false);
                descriptionView = result.findViewById(com.radaee.R.id.title);
                iconView = (EvernoteTextView) result.findViewById(com.radaee.R.id.icon);

                result.setPadding(result.getPaddingLeft(), rowMarginTop, result.getPaddingRight(), result.getPaddingBottom());

            }

            // Account info and support start their groups, so they take the larger first-card top
            // margin, which overrides the top padding set above.
            if (
                    TextUtils.equals(descriptionData, getString(R.string.account_info))
                            || TextUtils.equals(descriptionData, getString(R.string.support))) {
                result.setPadding(result.getPaddingLeft(), firstMarginTop, result.getPaddingRight(), result.getPaddingBottom());
            }

            addUpgradeBadgeIfNeeded(result, descriptionData);

            if (descriptionView != null) {
                descriptionView.setText(descriptionData);
            }
            return result;
        }
    }

    /**
     * The config switch defaults to false, so the promotion stays hidden until it is turned on.
     * Even then it shows only for non-business accounts with isChinaProfile true.
     */
    public final boolean hidePromotion() {
        boolean switchBool = ConfigurationManager.getInstance().getConfig("promotion_user_setting", Boolean.FALSE);
        return !switchBool || getAccount().info().isUserBusiness() || !getAccount().info().isChinaProfile();
    }

    /**
     * Same rule as the promotion check, but the switch defaults to true, so the banner entry shows
     * unless config turns it off.
     */
    public final boolean hideHomeRecommendBanner() {
        boolean switchBool = ConfigurationManager.getInstance().getConfig("home_recommended_banner_on_off_enable", Boolean.TRUE);
        return !switchBool || getAccount().info().isUserBusiness() || !getAccount().info().isChinaProfile();
    }

    public final boolean hideActiveCode() {
        return !getAccount().info().isChinaProfile();
    }

    public final boolean hideConnectedAccounts() {
        return !Global.features().isFeatureAvailable(FeatureUtil.FeatureList.RICH_LINKS, getAccount());
    }

    /**
     * A null tier means the account's next service level. The highlighted feature is added through
     * the carousel class that matches isChinaProfile, so it lands in the intent format that
     * activity reads.
     */
    public void startUpgradeActivity(ServiceLevel sourceTier, String startingSource, String highlightedFeature) {
        if (sourceTier == null) {
            sourceTier = getAccount().info().getNextServiceLevel();
        }

        Intent intent = HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(), this, sourceTier, startingSource);

        if (highlightedFeature != null) {
            if (getAccount().info().isChinaProfile()) {
                NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, highlightedFeature);
            } else {
                TierCarouselActivity.addHighlightedFeatureToIntent(intent, highlightedFeature);
            }
        }

        this.startActivity(intent);
    }

    /**
     * With no pane open (single pane or no fragment), a fragment header starts a new copy of this
     * activity for that fragment. When there is no breadcrumb title, the row title is used with no
     * short title. Otherwise the pane switches in place. Intent headers start their activity. Any
     * throwable falls back to the framework's default handling. Only the in-place paths reach the
     * title and view refresh at the end.
     */
    @Override
    public void onHeaderClick(Header header, int position) {
        try {
            if (header.fragment != null) {
                if (mSinglePane || mCurrentFragment == null) {
                    int titleResId = header.breadCrumbTitleRes;
                    int shortTitleResId = header.breadCrumbShortTitleRes;

                    if (titleResId == 0) {
                        titleResId = header.titleRes;
                        shortTitleResId = 0;
                    }
                    startActivity(onBuildStartFragmentIntent(header.fragment, header.fragmentArguments, titleResId, shortTitleResId));
                    return;
                }

                switchToHeader(header);

            } else if (header.intent != null) {
                startActivity(header.intent);
                return;
            }
        } catch (Throwable tr) {
            super.onHeaderClick(header, position);
        }

        if (!mSinglePane) {
            setActionBarTitle();
        }
        defineViewsVisibility();
    }

    /**
     * Copies the framework's headers into a HeaderAdapter so the custom row types are used. Every
     * item must be a Header. A null adapter passes straight through to clear the list.
     */
    @Override
    public void setListAdapter(ListAdapter adapter) {
        if (adapter == null) {
            super.setListAdapter(null);
        } else {
            ArrayList<Header> headers = new ArrayList<>();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                headers.add((Header) adapter.getItem(i));
            }
            super.setListAdapter(new HeaderAdapter(EvernotePreferenceActivity.this, headers));
        }
    }

    // Listens to the action bar home button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing until both the toolbar and the title view exist, then shows the title resolved
     * for the current fragment.
     */
    @Override
    public void setActionBarTitle() {
        if (mToolBar == null || mCustomTitleView == null) {
            return;
        }
        mActionBarTitle = getTitleFromFragment(mCurrentFragment);
        mCustomTitleView.setText(mActionBarTitle);
    }

    /**
     * Maps list scrolling to a progress value from 0 to 1 and uses it to move, shrink and fade the
     * profile block and to move the tier background. Each factor sets how fast its element reacts
     * compared with the progress.
     */
    public OnScrollListener mOnScrollListener = new OnScrollListener() {

        private static final float TOOLBAR_TITLE_SPEED_FACTOR = 2.5f;
        private static final float PROFILE_ALPHA_SCALE_FACTOR = 2.7f;
        private static final float BACKGROUND_SPEED_FACTOR = 3.1f;
        private static final float USER_SPEED_FACTOR = 2.0f;
        private static final float USER_ALPHA_FACTOR = 2.8f;
        private boolean shadowAlreadyOn = false;

        private int userNameDistance;
        private int userDescriptionDistance;
        private int pricingCurrentY;
        // -1 means not yet captured. The first callback with a usable view records the start
        // values and returns without animating.
        private int pricingStartY = -1;
        private int backgroundStartY = -1;
        private float animProgress, profPicAnimProgress;
        private int alphaColor;
        private int profilePictureDistance;
        private float reverseAnimProgress;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            try {
                // If the view is not instantiated yet.
                if (mPricingTierView == null || firstVisibleItem == 0) {
                    // Grab any information that requires an already inflated view
                    mPricingTierView = view.findViewById(R.id.new_pricing_tier_view);
                    // At the top of the list the tier view is looked up again and given fresh
                    // account info, since rows are recreated by the adapter.
                    if (mPricingTierView != null) {
                        // 刷新功能
                        RedesignPricingTierView tierView = (RedesignPricingTierView) mPricingTierView;
                        if (tierView != null) {
                            tierView.setAccountInfo(getAccount().info());
                        }
                    }
                }
                // Profile travel is 4.5 times the container's top offset. Name and description
                // travel from their own top offsets.
                profilePictureDistance = (int) (mProfilePicContainer.getTop() * 4.5);
                userNameDistance = mUserNameView.getTop();
                userDescriptionDistance = mUserDescriptionView.getTop();

                if (pricingStartY <= 0) { // once
                    // The reference copy sits outside the list, so its Y does not change with
                    // scrolling and serves as the fixed start point.
                    pricingStartY = ViewUtil.getY(mFakePricingTierView);
                    backgroundStartY = mTierBackground.getHeight();
                    return;
                }

                pricingCurrentY = ViewUtil.getY(mPricingTierView);
                // This implements a progress percentage from 0 to 100
                if (mListViewScrollableHeight <= 0)
                    animProgress = 0.0f;
                else if (pricingStartY > mListViewScrollableHeight) {
                    // Reflective call. A failure here lands in the catch below, and that frame is
                    // skipped.
                    int firstScrollValue = (int) mComputeVerticalOffset.invoke(view);// Retrieves the offset
                    if (firstScrollValue > mListViewScrollableHeight) {
                        animProgress = 1.0f;
                    } else {
                        animProgress = firstScrollValue / mListViewScrollableHeight;
                        if (animProgress > 1.0f) {
                            animProgress = 1.0f;
                        }
                    }
                } else
                    animProgress = 1.0f - (float) pricingCurrentY / pricingStartY;

                reverseAnimProgress = 1.0f - animProgress;

                // Makes the profile container just disappear without a trace
                mProfileContainer.setVisibility(View.GONE);

                mTierBackground.setVisibility(View.VISIBLE);

                // Clamp progress to [0, 1]
                animProgress = correctFloatBounds(animProgress);
                reverseAnimProgress = correctFloatBounds(reverseAnimProgress);

                // Shows the up (hide) animation
                // background
                mTierBackground.setTranslationY((int) (-animProgress * backgroundStartY * BACKGROUND_SPEED_FACTOR));
                // profile photo
                mProfilePicContainer.setTranslationY((int) (-animProgress * profilePictureDistance));
                // profile name
                mUserNameView.setTranslationY((int) (-animProgress * userNameDistance * USER_SPEED_FACTOR));
                // profile description
                mUserDescriptionView.setTranslationY((int) (-animProgress * userDescriptionDistance * USER_SPEED_FACTOR));

                // Scale and alpha animation
                profPicAnimProgress = 1.0f - animProgress * PROFILE_ALPHA_SCALE_FACTOR;
                profPicAnimProgress = correctFloatBounds(profPicAnimProgress);
                mProfilePicContainer.setScaleX(profPicAnimProgress);
                mProfilePicContainer.setScaleY(profPicAnimProgress);
                mProfilePicContainer.setAlpha(profPicAnimProgress);

                // User info alpha disappearing
                alphaColor = (int) ((1.0f - animProgress * USER_ALPHA_FACTOR) * 255.0f);
                alphaColor = correctColorBounds(alphaColor);

                // Apply alpha
                mUserNameView.setTextColor(Color.argb(alphaColor, Color.red(mUserNameColor), Color.green(mUserNameColor), Color.blue(mUserNameColor)));
                mUserDescriptionView.setTextColor(Color.argb(alphaColor, Color.red(mUserDescriptionColor), Color.green(mUserDescriptionColor), Color.blue(mUserDescriptionColor)));

                // Toolbar shadow appearing
                if (profPicAnimProgress == 0.0f && !shadowAlreadyOn) {
                    mShadowView.setAlpha(1.0f);
                    shadowAlreadyOn = true;
                } else if (profPicAnimProgress != 0.0f && mShadowView.getAlpha() != 0.0f) {
                    mShadowView.setAlpha(0.0f);
                    shadowAlreadyOn = false;
                }

                if (!getAccount().info().isUpgradeable()) {
                    mCustomTitleView.setAlpha(1.0f);
                } else {
                    mCustomTitleView.setAlpha(1.0f);
                }

            } catch (Exception ex) {
                // Any error, including reflective call failures, is logged so a bad frame does not
                // crash scrolling.
                LOGGER.error("Error in onScroll()", ex);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    /**
     * Sums the unconstrained measured heights of every adapter row. Each row is built through
     * getView, so the cost grows with the row count, and the method runs on every global layout. A
     * list without an adapter gives 0.
     */
    public static int getItemHeightofListView(ListView listView) {
        int temp = 0;
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return temp;
        }

        for (int i = 0; i < adapter.getCount(); i++) {

            View listItem = adapter.getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            temp += listItem.getMeasuredHeight();
        }
        return temp;
    }

    /**
     * Clamps to the 0..255 channel range, for example 300 to 255 and -20 to 0.
     */
    public static int correctColorBounds(int c) {
        if (c < 0) c = 0;
        else if (c > 255) c = 255;
        return c;
    }

    /**
     * Clamps to 0..1, the range used for alpha, scale and progress.
     */
    public static float correctFloatBounds(float c) {
        if (c < 0) c = 0;
        else if (c > 1) c = 1;
        return c;
    }

    /**
     * Clears padding on every child of the preferences pane, so the resumed fragment fills it.
     * Nothing happens when reflection did not find the pane.
     */
    public void resetPrefsContainerPadding() {
        if (mPrefsContainer != null) {
            for (int i = 0; i < mPrefsContainer.getChildCount(); i++) {
                View child = mPrefsContainer.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Hands the current SendLogTask, possibly null, to the next instance. onCreate reattaches it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        return mSendLogTask;
    }

    /**
     * Stores the open fragment before super. Only two-pane onCreate reads it back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(CURRENT_FRAGMENT, mCurrentFragment);
        super.onSaveInstanceState(outState);
    }

    public static void disablePreference(PreferenceFragment fragment, String iKey) {
        disablePreference(fragment.findPreference(iKey));
    }

    /**
     * A checkbox is also unchecked, so a disabled option never appears on. Other preferences are
     * only disabled.
     */
    public static void disablePreference(Preference preference) {
        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            checkBoxPreference.setEnabled(false);
            checkBoxPreference.setChecked(false);
        } else {
            preference.setEnabled(false);
        }
    }

    /**
     * Routes results by request code. An OK result from password setup continues sign-out. Profile
     * edit reloads the avatar from the source chosen by config. Request 3001 with result 4002
     * starts binding when the account-info fragment is current, and the progress dialog is removed
     * for any 3001 result. A composer helper and super then receive every result.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LOGGER.d("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);
        if (requestCode == REQUEST_SET_PW_WITH_SIGN_OUT && resultCode == Activity.RESULT_OK) {
            requestSignout();
        } else if (requestCode == REQUEST_EDIT_PROFILE) {
            if (mAvatarView == null) {
                return;
            }

            // Reload the avatar
            mAvatarView.invalidateCache();

            if (CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", Boolean.FALSE)) {
                mAvatarView.setUrl(CommonUserInfoManager.getInstance().getAvatarUrl(), AvatarSize.LARGE.getWidthPx());
            } else {
                mAvatarView.setUrl(getAccount().info().getPhotoUrl(), AvatarSize.LARGE.getWidthPx());
            }

        } else if (requestCode == 3001) {
            if (resultCode == 4002) {
                if (mFragment != null && mFragment instanceof AccountInfoPreferenceFragment) {
                    final WechatLoginPresenter pst = new WechatLoginPresenter(null);
                    final AccountInfoPreferenceFragment fragment = (AccountInfoPreferenceFragment) mFragment;
                    fragment.bindAccountWithWechat(pst);
                }
            }
            hideProgress();
        }

        GoogleDrive.onActivityResult(this,requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Enqueues a log-out intent carrying this account to the background service, then shows the
     * blocking sign-out progress dialog and marks logout as in progress.
     */
    public void requestSignout() {
        Intent intent = new Intent("com.obnevio.everconnection.action.LOG_OUT");
        Global.accountManager().putAccount(intent, getAccount());
        EvernoteService.enqueue(intent);
        showDialog(DLG_SIGN_OUT_PROGRESS);
        mbLogoutInProgress = true;
    }

    /**
     * Builds the legacy managed dialogs by id. The platform caches each dialog until removeDialog,
     * so handlers call removeDialog to make the next showDialog build a fresh dialog that reads
     * current fields such as msDialogMessage.
     */
    @Override
    public Dialog onCreateDialog(final int id) {
        switch (id) {
            case DLG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.authenticating));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                return progressDialog;

            case DLG_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.promo_error_premium)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_ERROR);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DLG_ERROR);
                                msDialogMessage = null;
                            }
                        })
                        .create();

            case DLG_LOG_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.log_failed_title)
                        .setMessage(R.string.log_failed_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_LOG_ERROR);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DLG_LOG_ERROR);
                                msDialogMessage = null;
                            }
                        })
                        .create();

            case DLG_SIGN_OUT_CONFIRM:
                // If we have unsynchronized content warn the user they might
                // lose data
                int stringId;
                // The stronger warning text is used when any note is unsynced or user preferences
                // were changed locally.
                if (getAccount().notes().getUnSyncedNoteCount() > 0 || getAccount().info().areUserPreferencesLocallyModified()) {
                    stringId = R.string.sign_out_conf_unsync_notes;
                } else {
                    stringId = R.string.sign_out_conf;
                }
                // Confirm sign out.
                Context ctx = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                return new AlertDialog.Builder(ctx)
                        .setTitle(R.string.sign_out)
                        .setMessage(stringId)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // One-click accounts go through the set-password prompt first, and
                                // all other accounts sign out at once. The confirm dialog is
                                // removed in both cases.
                                if (getAccount().info().isOneClickAccount()) {
                                    // One-click accounts are asked to set a password before signing out
                                    EvernotePreferenceActivity.this.showDialog(DLG_SET_PASSWORD);
                                } else {
                                    // Proceed with signout request
                                    requestSignout();
                                }

                                removeDialog(DLG_SIGN_OUT_CONFIRM);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_SIGN_OUT_CONFIRM);
                            }
                        })
                        .create();

            case DLG_SIGN_OUT_PROGRESS:
                mProgressdialog = new ProgressDialog(this);
                mProgressdialog.setMessage(getString(R.string.signing_out));
                mProgressdialog.setIndeterminate(true);
                mProgressdialog.setCancelable(false);
                mProgressdialog.setCanceledOnTouchOutside(false);
                return mProgressdialog;

            case DLG_SET_PASSWORD:
                // Negative means sign out without a password. Positive opens UserSetupActivity for
                // a result, and a RESULT_OK then continues sign-out in onActivityResult.
                return SetPasswordDialogFragment.createDialogBuilder(this, 3, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == AlertDialog.BUTTON_NEGATIVE) {
                            requestSignout();
                            removeDialog(DLG_SET_PASSWORD);
                        } else if (which == AlertDialog.BUTTON_POSITIVE) {
                            removeDialog(DLG_SET_PASSWORD);
                            Intent signUpIntent = new Intent(EvernotePreferenceActivity.this, UserSetupActivity.class);
                            startActivityForResult(signUpIntent, REQUEST_SET_PW_WITH_SIGN_OUT);
                        }

                    }
                }).create();
            case DLG_SHOW_PRIVACY_DIALOG:
                // The message is HTML built around the privacy policy URL derived from the
                // marketing URL. OK starts a new SendLogTask on the thread pool, and cancel only
                // removes the dialog.
                Spanned msg = Html.fromHtml((String.format(getString(R.string.privacy_policy_msg), ServiceURLs.getPrivacyPolicyUrl(getAccount().info().getMarketingUrl()))));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog dlg = builder.setTitle(R.string.activity_log).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DLG_SHOW_PRIVACY_DIALOG);
                        mSendLogTask = new SendLogTask(EvernotePreferenceActivity.this);
                        mSendLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DLG_SHOW_PRIVACY_DIALOG);
                    }
                }).create();

                // The message TextView exists only once the dialog is shown, so links are made
                // clickable in onShow.
                dlg.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dlgInterface) {
                        try {
                            TextView text = dlg.findViewById(android.R.id.message);
                            if (text != null) {
                                text.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        } catch (Throwable t) {
                            LOGGER.error("", t);
                        }
                    }
                });
                return dlg;

            case DLG_OPERATION_PROGRESS:
                // Shares mProgressdialog with the sign-out progress dialog. hideProgress removes
                // it by id.
                mProgressdialog = new ProgressDialog(this);
                mProgressdialog.setMessage(getString(R.string.wechat_bind_progress_message));
                mProgressdialog.setIndeterminate(true);
                mProgressdialog.setCancelable(false);
                mProgressdialog.setCanceledOnTouchOutside(false);
                return mProgressdialog;
            case DLG_CONFIRM_UNBIND:

                Context context = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                return new AlertDialog.Builder(context)
                        .setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final WechatLoginPresenter pst = new WechatLoginPresenter(null);
                                // The unbind request uses the account's auth token. A response
                                // code of 412 hides the progress dialog and shows the refusal
                                // dialog. Any other code logs success, then lets the account-info
                                // fragment refresh its binding state, or hides the progress dialog
                                // when that fragment is not current.
                                pst.unbindAccountWithWechat(getAccount().info().getAuthToken(), new WechatOperationCommonListener() {
                                    @Override
                                    public void onOperationFinished(JSONObject response) {
                                        if (response.optInt("code") == 412) {
                                            hideProgress();
                                            LoginUtils.showUnbindWechatRefuseDialog(mActivity);
                                        } else {
                                            GATracker.trackEvent("account_settings", "success_disconnecting_wechat", "");
                                            if (mFragment instanceof AccountInfoPreferenceFragment) {
                                                ((AccountInfoPreferenceFragment) mFragment).refreshAccountBindingStatus();
                                            } else {
                                                hideProgress();
                                            }
                                        }

                                    }
                                });
                                msDialogMessage = null;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling the unbind by button or by back also removes any
                                // operation progress dialog.
                                removeDialog(DLG_CONFIRM_UNBIND);
                                msDialogMessage = null;
                                hideProgress();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                hideProgress();
                            }
                        }).create();
            case DLG_WECHAT_ALREADY_BINDED:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_already_binded)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_WECHAT_ALREADY_BINDED);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case DLG_USER_ALREADY_BINDED:
                // The event fires when the dialog is built. Cached dialogs are built again only
                // after removeDialog.
                GATracker.trackEvent("account_login", "show_wechat_login_dialog", "account_used");
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_user_aready_binded_preference)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_USER_ALREADY_BINDED);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case DLG_WECHAT_BIND_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_bind_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // id is the captured parameter, so this removes the bind-error
                                // dialog itself.
                                removeDialog(id);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            case DLG_NETWORK_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.net_error)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_NETWORK_ERROR);
                                msDialogMessage = null;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DLG_NETWORK_ERROR);
                                msDialogMessage = null;
                            }
                        }).create();
            case DLG_EXPUNGE_USER_TYPE_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_EXPUNGE_USER_TYPE_ERROR);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(DLG_EXPUNGE_USER_TYPE_ERROR);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void showProgress() {
        // Shown as a managed dialog. Repeat calls reuse the cached instance until hideProgress
        // removes it.
        showDialog(DLG_OPERATION_PROGRESS);
    }

    @Override
    public void hideProgress() {
        removeDialog(DLG_OPERATION_PROGRESS);
    }

    /**
     * Cancels whichever progress dialog was created last. Errors, such as a window already gone,
     * are swallowed so teardown continues.
     */
    public void hideProgressDialog() {
        try {
            if (mProgressdialog != null) {
                mProgressdialog.cancel();
                mProgressdialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Entry activity that opens the settings screen on the notifications fragment and then
     * finishes, so it never stays on the back stack.
     */
    public static final class NotificationSettingsDelegate extends Activity {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Intent intent = new Intent(this, EvernotePreferenceActivity.class);
            intent.putExtra(":android:show_fragment", NotificationsPreferenceFragment.class.getName());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Both return this activity, as the implemented interfaces require.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity self() {
        return this;
    }

}
