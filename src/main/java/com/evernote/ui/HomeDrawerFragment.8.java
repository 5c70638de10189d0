package com.evernote.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.VisibleForTesting;
import androidx.drawerlayout.widget.DrawerLayout;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.gtm.tests.UpgradeInTopDrawerTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.Tutorial;
import com.evernote.ui.animation.AnimationUtil;
import com.evernote.ui.animation.BaseAnimatorListener;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.tiers.HighestServiceLevelProxy;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;

import io.reactivex.MaybeObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import java.util.List;

public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHandler, ExpandableListView.OnGroupClickListener {

    public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);

    public DrawerLayout mDrawerLayout;

    public List<GroupItem> mGroupList;

    /**
     * True from the start of the account-switch animation until its post-animation runnable runs.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public boolean mAccountGroupIsAnimating;

    // Together with mAccountGroupIsAnimating, this tracks the state of the account group header
    public boolean mShowingExpandedAccountSwitcher;


    /**
     * getGroupType() results are compared against these values in isReusable().
     */
    public static class GroupType {
        public static int ACCOUNT = 0;
        public static int OTHERS = 1;
        public static int EXPANDED_ACCOUNT_SWITCHER_ITEM = 2;
        public static int DARK_THEME_SWITCH = 3;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class GroupItem extends ChildItem {
        public List<ChildItem> children;

        /**
         * A null children list counts as no children.
         */
        public int getChildenCount() {
            return children == null ? 0 : children.size();
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class ChildItem {

        public int count = -1;
        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        public HomeDrawerItemTypes id;
        public String key;
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public String title;
        public String guid;
        public int iconRes;

        public boolean isSelected;
        public boolean hasBadge;
        public String badgeValue = null;
        public boolean hasBadgeSmall;
        public boolean hasCount;
        public boolean isVisible = true;

        public float alpha = 1.0f;
        public int errorResId;

        public boolean isExpanded;
        public boolean isOfficialReminder;
        public boolean isExploreItem;
    }

    /**
     * for drawer item
     */
    public class ItemAdapter extends BaseExpandableListAdapter {

        /**
         * The account that follows the current one in the account manager.
         */
        public final AppAccount getOtherAccountForSwitcher() {
            return Global.accountManager().getNextAccount(getAccount());
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Hidden or fully transparent (alpha 0) children can't be selected, so faded-out rows
            // don't take taps.
            ChildItem item = mGroupList.get(groupPosition).children.get(childPosition);
            return item.isVisible && item.alpha > 0.f;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * The account header is always shown. Account settings, add account and switcher items
         * show only while the switcher is expanded, and every other group shows only while it is
         * collapsed. Expanding swaps the list's contents.
         */
        public final boolean shouldHideGroupView(int groupPosition) {
            final int groupId = (int) getGroupId(groupPosition);
            switch (HomeDrawerItemTypes.getEnumType(groupId)) {
                case ACCOUNT_HEADER:
                    return false;
                case ACCOUNT_SETTINGS:
                case ADD_NEW_ACCOUNT:
                case EXPANDED_ACCOUNT_SWITCHER_ITEM:
                    return !mShowingExpandedAccountSwitcher;
                default:
                    return mShowingExpandedAccountSwitcher;
            }
        }

        /**
         * Child ids are their positions, so with stable ids they stay stable only while the child
         * order in a group stays the same.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getGroupTypeCount() {
            return 3;
        }

        /**
         * A view can be reused only if its holder fits the group type. Other groups must also
         * match the layout, and groups with a possible error state use the business-notes layout.
         * A null or mismatched view means a fresh inflate.
         */
        public final boolean isReusable(View reuse, int groupPosition, GroupItem drawerItemData) {
            if (reuse == null) {
                return false;
            }

            Object tag = reuse.getTag();
            if (getGroupType(groupPosition) == GroupType.ACCOUNT) {
                return tag instanceof AccountGroupViewHolder;
            } else if (getGroupType(groupPosition) == GroupType.EXPANDED_ACCOUNT_SWITCHER_ITEM) {
                return tag instanceof AccountSwitcherViewHolder;
            } else {
                if (!(tag instanceof OtherGroupViewHolder)) {
                    return false;
                }

                OtherGroupViewHolder vh = (OtherGroupViewHolder) tag;
                if (isGroupIdWithPotentialErrorState(drawerItemData.id)) {
                    return vh.homeItemResId == R.layout.drawer_frag_group_item_business_notes;
                }

                return vh.homeItemResId == R.layout.drawer_frag_group_item;
            }
        }

        public class AccountGroupViewHolder {
            public View mBackground;
            public RelativeLayout mAccountLayout;
            public AvatarImageView mCurrentAccountAvatar;
            public AvatarImageView mSubAvatarPersonal;
            public FrameLayout mSubAvatarBusiness;
            public View mSubAvatarBusinessIcon;
            public View mBusinessBadgeBackground;
            public View mBusinessBadgeIcon;
            public View mExpandedAccountSwitcherTouchArea;
            public View mCarat;
            public View mUserEmail;
            public View mName;
            public TextView mUserEmailAlt;
            public TextView mNameAlt;
            public AvatarImageView mCurrentAvatarAlt;

            public TextView mYouAreBasicTextView;
            public ImageView mUpgradeIcon;
            public TextView mUpgradeAccountTextView;
            public View mUpgradeAccountView;
            public View[] mViewsToFadeWhenCollapsedInTablet;

            public ValueAnimator mValueAnimator;

            /**
             * mAccountLayout must be found first, because the other views are looked up inside it.
             */
            public void bindViews(View view) {
                mAccountLayout = (RelativeLayout) view.findViewById(R.id.account_group_root);
                mBackground = view.findViewById(R.id.background);
                mCurrentAccountAvatar = (AvatarImageView) mAccountLayout.findViewById(R.id.main_avatar);
                mCurrentAccountAvatar.setDefaultImg(R.drawable.ic_profile_default);
                mCurrentAvatarAlt = (AvatarImageView) mAccountLayout.findViewById(R.id.main_avatar_alt);
                mCurrentAvatarAlt.setDefaultImg(R.drawable.ic_profile_default);
                mBusinessBadgeBackground = mAccountLayout.findViewById(R.id.business_badge_background);
                mBusinessBadgeIcon = mAccountLayout.findViewById(R.id.business_badge_icon);
                mExpandedAccountSwitcherTouchArea = mAccountLayout.findViewById(R.id.account_switcher_touch_area);
                mCarat = mAccountLayout.findViewById(R.id.carat);
                mUserEmail = mAccountLayout.findViewById(R.id.user_email);
                mName = mAccountLayout.findViewById(R.id.user_name);
                mUserEmailAlt = (TextView) mAccountLayout.findViewById(R.id.user_email_alt);
                mNameAlt = (TextView) mAccountLayout.findViewById(R.id.user_name_alt);

                mSubAvatarPersonal = (AvatarImageView) mAccountLayout.findViewById(R.id.sub_avatar_personal);
                mSubAvatarPersonal.setDefaultImg(R.drawable.ic_profile_default);
                mSubAvatarBusiness = (FrameLayout) mAccountLayout.findViewById(R.id.sub_avatar_business_background);
                mSubAvatarBusinessIcon = mAccountLayout.findViewById(R.id.sub_avatar_business_icon);

                mYouAreBasicTextView = (TextView) mAccountLayout.findViewById(R.id.you_are_basic_text_view);
                mUpgradeIcon = (ImageView) mAccountLayout.findViewById(R.id.upgrade_account_icon);
                mUpgradeAccountTextView = (TextView) mAccountLayout.findViewById(R.id.upgrade_account_cta_text_view);
                mUpgradeAccountView = mAccountLayout.findViewById(R.id.drawer_account_group_upgrade_view);

                // Built after every field is bound, so it holds the current view references.
                // Rebinding requires rebuilding it.
                mViewsToFadeWhenCollapsedInTablet = new View[]{ mBusinessBadgeBackground,
                        mExpandedAccountSwitcherTouchArea,
                        mCarat,
                        mSubAvatarPersonal,
                        mSubAvatarBusiness,
                        mUserEmail,
                        mName,
                        mBackground,
                        mYouAreBasicTextView,
                        mUpgradeIcon,
                        mUpgradeAccountTextView,
                        mUpgradeAccountView,
                        mUserEmailAlt,
                        mNameAlt };
            }

            /**
             * With the new profile page and the "discovery_homepage_visible" config set, this
             * opens the home page and closes the drawer. Otherwise it opens preferences, and goes
             * straight to account info only when the drawer is open.
             */
            public final View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果是新版个人页，且HomePage为打开状态
                    if (CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", false)) {
                        GATracker.trackEvent("discover", "click_homepage", "");
                        HomePageActivity.start(v.getContext());
                        closeDrawer();
                    } else {
                        Intent intent = new Intent();
                        if (isInOpenState()) {
                            intent = new Intent();
                            intent.setClass(mActivity, EvernotePreferenceActivity.class);
                            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
                        } else {
                            intent.setClass(mActivity, EvernotePreferenceActivity.class);
                        }
                        startActivity(intent);
                    }
                }
            };

            /**
             * Ignored unless the drawer is open. When business SSO is needed, the user is asked to
             * sign in instead, and on phones the drawer is closed as well.
             */
            public final View.OnClickListener mSubAvatarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isInOpenState()) {
                        return;
                    }

                    if (isBusinessSSONeededToSwitchAccount()) {
                        askUserToSignInToBizSSO();
                        if (!TabletUtil.isTablet()) {
                            closeDrawer();
                        }
                        return;
                    }

                    final HomeDrawerFragment fragment = HomeDrawerFragment.this;
                    // A running expand/collapse animation also blocks the switch.
                    if (fragment.mAccountGroupIsAnimating || (mValueAnimator != null)) {
                        return;
                    }

                    // The switch runs only while the switcher is collapsed. The flag is set before
                    // the animation starts and cleared only in the post-animation runnable, so
                    // taps on either avatar listener are ignored for the whole animation.
                    if (!fragment.mShowingExpandedAccountSwitcher) {
                        fragment.mAccountGroupIsAnimating = true;

                        // Locking the drawer open keeps a swipe from closing it mid-animation. The
                        // post-animation runnable unlocks it again.
                        if (fragment.isDrawerLayoutOpen()) {
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                        }

                        ViewPropertyAnimator animation;
                        if (isBusinessContext()) {
                            animation = animateFromBusinessToPersonal();
                        } else {
                            animation = animateFromPersonalToBusiness();
                        }

                        // This listener hangs on the animator returned by
                        // animateNameAndEmailToNextAcct(), which is the fade of mUserEmail. Its
                        // end stands for the end of the whole switch animation.
                        animation.setListener(new BaseAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The drawer is unlocked and both flags are reset even when the
                                // fragment is detached. Only the context switch itself is skipped
                                // then.
                                Runnable handleAccountSwitchClick = new Runnable() {
                                    @Override
                                    public void run() {
                                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                                        mShowingExpandedAccountSwitcher = false;
                                        mAccountGroupIsAnimating = false;

                                        if (!isAttachedToActivity()) {
                                            return;
                                        }
                                        switchUserContext();
                                    }
                                };

                                // Let the drawer animation finish before beginning another long-running operation in the
                                // post-animation Runnable
                                closeDrawerAfterAccountAnimation();

                                // On tablets the switch runs at once, without waiting for a drawer
                                // event.
                                if (TabletUtil.isTablet()) {
                                    handleAccountSwitchClick.run();
                                    return;
                                }

                                // On phones the switch waits for the first drawer event.
                                // onErrorComplete turns an error into completion, so the switch
                                // still runs, on the main thread.
                                if (mActivity instanceof DrawerAbstractActivity) {
                                    ((DrawerAbstractActivity) mActivity).observeDrawerEvent()
                                            .firstElement()
                                            .onErrorComplete()
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new MaybeObserver<DrawerAbstractActivity.DrawerEvent>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                }

                                                @Override
                                                public void onSuccess(@io.reactivex.annotations.NonNull DrawerAbstractActivity.DrawerEvent drawerEvent) {
                                                    handleAccountSwitchClick.run();
                                                }

                                                // onErrorComplete upstream turns errors into
                                                // onComplete, so this is not reached.
                                                @Override
                                                public void onError(Throwable e) {
                                                }

                                                @Override
                                                public void onComplete() {
                                                    handleAccountSwitchClick.run();
                                                }
                                            });
                                }
                            }
                        });
                    }
                }
            };

            public final View.OnClickListener mExpandedAccountSwitcherListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isInOpenState()) {
                        return;
                    }

                    // A second tap while the fade runs would start a competing animator.
                    if (mValueAnimator != null) {
                        return;  // just in case he/she clicks extremely quickly
                    }

                    HomeDrawerFragment fragment = HomeDrawerFragment.this;
                    if (fragment.mAccountGroupIsAnimating) {
                        return;
                    }

                    // The flag is flipped before animating, so the refresh at the end of the
                    // animation already sees the new state in shouldHideGroupView().
                    fragment.mShowingExpandedAccountSwitcher = !fragment.mShowingExpandedAccountSwitcher;

                    // The animation starts from the current alpha. Because taps are dropped while
                    // mValueAnimator is set, this is the end value of the previous run.
                    float start = mSubAvatarPersonal.getAlpha();

                    if (fragment.mShowingExpandedAccountSwitcher) {
                        mValueAnimator = ValueAnimator.ofFloat(start, 0);
                    } else {
                        mValueAnimator = ValueAnimator.ofFloat(start, 1);
                    }

                    // Duration in milliseconds.
                    mValueAnimator.setDuration(200);
                    mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Float alpha = (Float) animation.getAnimatedValue();
                            // The caret turns as the sub-avatars fade. Alpha 1 gives 0 degrees,
                            // 0.5 gives 90 and 0 gives 180, so it is flipped when the switcher is
                            // expanded.
                            mCarat.setRotation((1f - alpha) * 180f);
                            mSubAvatarPersonal.setAlpha(alpha);
                            mSubAvatarBusiness.setAlpha(alpha);
                        }
                    });
                    mValueAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The group list is refreshed only after the fade ends, so rows change
                            // visibility after the sub-avatars are gone. Clearing mValueAnimator
                            // then lets the next tap through.
                            notifyItemAdapterDataSetChanged();

                            mValueAnimator = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    mValueAnimator.start();
                }
            };

            public AccountGroupViewHolder(View inflate) {
                bindViews(inflate);
                setClickListeners();
            }

            /**
             * The business sub-avatar moves onto the business badge. Its icon scales by the
             * badge-to-icon size ratio, e.g. badge 48 px wide, icon 24 px wide gives scaleX 2. The
             * personal sub-avatar fades in from 0.7 scale, and the alt main avatar fades in with
             * the next account while the main one fades out.
             */
            public ViewPropertyAnimator animateFromPersonalToBusiness() {
                ViewPropertyAnimator endPosition = AnimationUtil.moveAndScaleSrcAtopDst(mSubAvatarBusiness, mBusinessBadgeBackground);
                setDurationAndInterpolator(endPosition);

                // Uses measured widths and heights, so a zero icon size would divide by zero.
                mSubAvatarBusinessIcon.animate().scaleX((float) mBusinessBadgeBackground.getWidth() / mSubAvatarBusinessIcon.getWidth());
                mSubAvatarBusinessIcon.animate().scaleY((float) mBusinessBadgeBackground.getHeight() / mSubAvatarBusinessIcon.getHeight());

                mSubAvatarPersonal.setVisibility(View.VISIBLE);
                mSubAvatarPersonal.setAccount(getAccount());   // Need to use current account here
                mSubAvatarPersonal.setAlpha(0f);
                mSubAvatarPersonal.setScaleX(0.7f);
                mSubAvatarPersonal.setScaleY(0.7f);

                ViewPropertyAnimator scalePersonalBusiness = mSubAvatarPersonal.animate().alpha(1f).scaleX(1f).scaleY(1f);
                setDurationAndInterpolator(scalePersonalBusiness);

                mCurrentAvatarAlt.setAccount(getNextAccount());
                mCurrentAvatarAlt.setAlpha(0f);
                mCurrentAvatarAlt.setVisibility(View.VISIBLE);

                ViewPropertyAnimator scaleMainAvatar = mCurrentAvatarAlt.animate().alpha(1f);
                setDurationAndInterpolator(scaleMainAvatar);

                ViewPropertyAnimator fadeMainAvatar = mCurrentAccountAvatar.animate().alpha(0f);
                setDurationAndInterpolator(fadeMainAvatar);

                return animateNameAndEmailToNextAcct();
            }

            /**
             * The personal sub-avatar moves onto the main avatar while the main avatar and the
             * business badge fade out. The business sub-avatar grows in from 0.7 scale.
             */
            public ViewPropertyAnimator animateFromBusinessToPersonal() {
                ViewPropertyAnimator endPosition = AnimationUtil.moveAndScaleSrcAtopDst(mSubAvatarPersonal, mCurrentAccountAvatar);
                setDurationAndInterpolator(endPosition);

                ViewPropertyAnimator fadeBusinessBadgeCircle = mCurrentAccountAvatar.animate().alpha(0f);
                setDurationAndInterpolator(fadeBusinessBadgeCircle);

                ViewPropertyAnimator fadePersonalBadge = mBusinessBadgeBackground.animate().alpha(0f);
                setDurationAndInterpolator(fadePersonalBadge);

                mSubAvatarBusiness.setVisibility(View.VISIBLE);
                mSubAvatarBusiness.setAlpha(0f);
                mSubAvatarBusiness.setScaleX(0.7f);
                mSubAvatarBusiness.setScaleY(0.7f);

                ViewPropertyAnimator scaleMainAvatar = mSubAvatarBusiness.animate().alpha(1f).scaleX(1f).scaleY(1f);
                setDurationAndInterpolator(scaleMainAvatar);

                return animateNameAndEmailToNextAcct();
            }

            /**
             * Crossfades the name and email to the next account's values. The mUserEmail fade is
             * returned so the caller can hang its end listener on it.
             */
            public final ViewPropertyAnimator animateNameAndEmailToNextAcct() {
                mUserEmailAlt.setText(getNextAccount().info().getUserEmail());
                mNameAlt.setText(getUserName(getNextAccount()));

                mUserEmailAlt.setAlpha(0f);
                mUserEmailAlt.setVisibility(View.VISIBLE);
                mNameAlt.setAlpha(0f);
                mNameAlt.setVisibility(View.VISIBLE);
                ViewPropertyAnimator endPosition = mUserEmailAlt.animate().alpha(1f);
                setDurationAndInterpolator(endPosition);
                ViewPropertyAnimator endPositionName = mNameAlt.animate().alpha(1f);
                setDurationAndInterpolator(endPositionName);
                setDurationAndInterpolator(mName.animate().alpha(0f));

                return setDurationAndInterpolator(mUserEmail.animate().alpha(0f));
            }

            /**
             * Returns before touching any view when there is no activity. The upgrade prompt shows
             * only outside the business context and when UpgradeInTopDrawerTest allows it.
             */
            public final void configureUpgradeAccountCTA() {
                if (mActivity == null) {
                    LOGGER.warn("configureUpgradeAccountCTA - mActivity is null; aborting");
                    return;
                }

                boolean showUpgradeInTopDrawer = !isBusinessContext() && UpgradeInTopDrawerTest.showUpgradeInTopDrawer();
                mYouAreBasicTextView.setVisibility(showUpgradeInTopDrawer ? View.VISIBLE : View.GONE);
                mUpgradeAccountView.setVisibility(showUpgradeInTopDrawer ? View.VISIBLE : View.GONE);

                if (showUpgradeInTopDrawer) {
                    mUpgradeIcon.setImageResource(R.drawable.vd_upgrade_toolbar_icon);
                }

                mUpgradeAccountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Premium users are offered PRO and everyone else PREMIUM. The tracking
                        // label follows the same check.
                        ServiceLevel upgradeToLevel = getAccount().info().isUserPremium() ? ServiceLevel.PRO : ServiceLevel.PREMIUM;
                        startActivity(HighestServiceLevelProxy.getTierActivityIntentByUserRegion(getAccount(),
                                mActivity,
                                upgradeToLevel,
                                getAccount().info().isUserPremium() ? "pro_drawerTop_btn" : "prem_drawerTop_btn"));
                        closeDrawer();
                    }
                });
            }
        }
    }

}
