package com.evernote.ui;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.MarketingPromotionEntry;
import com.evernote.help.Tutorial;
import com.evernote.ui.animation.AnimationUtil;
import com.evernote.ui.animation.BezierCurveInterpolator;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import java.net.URL;
import java.util.List;

/**
 * This manages all the view and the logic of the Drawer (left panel)
 */
public class HomeDrawerFragment extends EvernoteFragment
        implements Tutorial.TutorialHandler, ExpandableListView.OnGroupClickListener {


    /**
     * Cleared whenever a context-switch row is clicked, whether or not the switch happens.
     */
    public boolean mShowingExpandedAccountSwitcher;

    /**
     * A cubic Bezier easing curve with control points (0, 0.10) and (0.35, 0.93), shared by all
     * context-switch animations.
     */
    public static final BezierCurveInterpolator CONTEXT_SWITCH_ANIM_INTERPOLATOR = new BezierCurveInterpolator(0,
            0.10f, 0.35f, 0.93f);

    public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);

    public class ItemAdapter extends BaseExpandableListAdapter {

        public class AccountGroupViewHolder {
            public AvatarImageView mCurrentAccountAvatar;

            public AvatarImageView mCurrentAvatarAlt;
            public TextView mNameAlt;

            public FrameLayout mSubAvatarBusiness;
            public View mSubAvatarBusinessIcon;
            public AvatarImageView mSubAvatarPersonal;

            public View mName;
            public View mUserEmail;
            public View mBusinessBadgeBackground;
            public View mExpandedAccountSwitcherTouchArea;
            public TextView mUserEmailAlt;

            /**
             * Puts the header back in its resting state: the main avatar, name and email fully
             * opaque, and the alternate avatar, name and email hidden at alpha 0. An interrupted
             * context-switch animation therefore leaves no half-faded views behind.
             */
            public void resetAnimationState() {
                AnimationUtil.resetAnimationProperties(mSubAvatarBusiness);
                AnimationUtil.resetAnimationProperties(mSubAvatarBusinessIcon);
                AnimationUtil.resetAnimationProperties(mSubAvatarPersonal);

                mCurrentAccountAvatar.setVisibility(View.VISIBLE);
                mCurrentAvatarAlt.setVisibility(View.GONE);

                mCurrentAccountAvatar.setAlpha(1f);
                mCurrentAvatarAlt.setAlpha(0f);
                mBusinessBadgeBackground.setAlpha(1f);

                mUserEmail.setAlpha(1f);
                mName.setAlpha(1f);

                mUserEmailAlt.setVisibility(View.GONE);
                mUserEmailAlt.setAlpha(0f);

                mNameAlt.setVisibility(View.GONE);
                mNameAlt.setAlpha(0f);


            }
            /**
             * Both sub-avatars share one listener, and the touch area opens the expanded account
             * switcher.
             */
            public void setClickListeners() {
                mCurrentAccountAvatar.setOnClickListener(mAvatarClickListener);
                mSubAvatarPersonal.setOnClickListener(mSubAvatarClickListener);
                mSubAvatarBusiness.setOnClickListener(mSubAvatarClickListener);
                mExpandedAccountSwitcherTouchArea.setOnClickListener(mExpandedAccountSwitcherListener);
            }

            /**
             * Every context-switch animation uses the same 500 ms duration and curve, so the views
             * move in step.
             */
            public ViewPropertyAnimator setDurationAndInterpolator(ViewPropertyAnimator viewPropertyAnimator) {
                return viewPropertyAnimator
                        .setInterpolator(CONTEXT_SWITCH_ANIM_INTERPOLATOR)
                        .setDuration(500);
            }
        }

        public class AccountSwitcherViewHolder {

            public AvatarImageView mPersonalAvatar;
            public View mBusinessAvatar;
            public TextView mName;
            public TextView mBusinessName;

            public AccountSwitcherViewHolder(View rootView) {
                bindViews(rootView);
                setClickListeners(rootView);
            }

            public void bindViews(View rootView) {
                mPersonalAvatar = rootView.findViewById(R.id.personal_avatar);
                // Sets the default image straight away so the avatar shows something before any
                // picture is loaded.
                mPersonalAvatar.setDefaultImg(R.drawable.ic_profile_default);
                mBusinessAvatar = rootView.findViewById(R.id.business_avatar);
                mName = rootView.findViewById(R.id.name);
                mBusinessName = rootView.findViewById(R.id.business_name);
            }

            public void setClickListeners(View rootView) {
                // The whole row is the click target for switching context.
                rootView.setOnClickListener(mContextSwitchClickListener);
            }

            /**
             * When Business SSO is needed this only asks the user to sign in and does not switch.
             * In both cases the expanded switcher state is cleared. The drawer closes on phones
             * but stays open on tablets.
             */
            public View.OnClickListener mContextSwitchClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isBusinessSSONeededToSwitchAccount()) {
                        askUserToSignInToBizSSO();
                        // We don't switch the account here..
                    } else {
                        switchUserContext();
                    }
                    mShowingExpandedAccountSwitcher = false;
                    if(!TabletUtil.isTablet()) {
                        closeDrawer();
                    }
                }
            };

        }

        public class OtherGroupViewHolder {

            public OtherGroupViewHolder(View v, HomeDrawerItemTypes id) {
                /**
                 * general group layout
                 */
                generalLayout = v.findViewById(R.id.general_group_root);
                LOGGER.error("PROMOTION id is " + id);
                // The promotion block is shown only for the PROMOTION row and only while the entry
                // says to show it. All other rows hide it.
                if(id == HomeDrawerItemTypes.PROMOTION){
                    LOGGER.error("PROMOTION HomeDrawer is PROMOTION");
                    MarketingPromotionEntry marketingPromotionEntry = MarketingPromotionEntry.getInstance();
                    LOGGER.error("PROMOTION iconUrl is " + marketingPromotionEntry.getX2IconUrl());
                    if(marketingPromotionEntry.getIsShow())
                    {
                        generalLayout.findViewById(R.id.home_drawer_promotion).setVisibility(View.VISIBLE);
                        LOGGER.error("PROMOTION entry text is " + marketingPromotionEntry.getText());
                        // With no text the text view is hidden, and with no icon URL the icon is
                        // hidden. The block itself stays visible.
                        if (marketingPromotionEntry.getText() != null) {
                            LOGGER.error("PROMOTION text is " + marketingPromotionEntry.getText());
                            TextView textView = generalLayout.findViewById(R.id.home_drawer_promotion_text);
                            textView.setText(marketingPromotionEntry.getText());
                        } else {
                            generalLayout.findViewById(R.id.home_drawer_promotion_text).setVisibility(View.GONE);
                        }
                        if (marketingPromotionEntry.getX2IconUrl() != null) {
                            try {
                                // Clears any earlier request on this icon first, so a reused row
                                // cannot end up showing an older promotion image.
                                Glide.with(getContext()).clear((ImageView) generalLayout.findViewById(R.id.home_drawer_promotion_icon));
                                // new URL throws on a malformed address. The catch below then only
                                // logs it, which leaves the icon cleared and still visible.
                                Glide.with(getContext())
                                        .load(new URL(marketingPromotionEntry.getX2IconUrl()))
                                        .listener(new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                LOGGER.error("PROMOTION iconURL failed");
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                LOGGER.error("PROMOTION iconURL success");
                                                return false;
                                            }
                                        })
                                        .into((ImageView) generalLayout.findViewById(R.id.home_drawer_promotion_icon));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            generalLayout.findViewById(R.id.home_drawer_promotion_icon).setVisibility(View.GONE);
                        }
                    }else{
                        generalLayout.findViewById(R.id.home_drawer_promotion).setVisibility(View.GONE);
                    }
                }else{
                    generalLayout.findViewById(R.id.home_drawer_promotion).setVisibility(View.GONE);
                }

                // A ViewStub can be inflated only once, so this holder must be built only on a
                // freshly inflated row view. Rows that can show an error state get the business
                // notes layout, and all other rows get the plain layout.
                ViewStub viewStub = v.findViewById(R.id.home_list_item_stub);
                if (isGroupIdWithPotentialErrorState(id)) {
                    homeItemResId = R.layout.drawer_frag_group_item_business_notes;
                } else {
                    homeItemResId = R.layout.drawer_frag_group_item;
                }
                viewStub.setLayoutResource(homeItemResId);
                homeItemGroup = (ViewGroup) viewStub.inflate();

                /**
                 * home item
                 */
                homeItemIconDrawable = v.findViewById(R.id.home_list_icon);
                homeItemName = v.findViewById(R.id.home_list_text);
                /**
                 * small badge: circle without number
                 */
                homeItemCountBadgeSmall = v.findViewById(R.id.home_list_count_badge_small);
                /**
                 * item exploration
                 */
                exploreItemGroup = v.findViewById(R.id.home_list_explore_item);
                /**
                 * item count
                 */
                itemCount = v.findViewById(R.id.home_list_count);
                /**
                 * expand icon, for rows that are an accordion menu
                 */
                expandIcon = v.findViewById(R.id.home_expandable_icon);
                /**
                 * item count badge
                 */
                itemCountBadge = v.findViewById(R.id.home_list_count_badge);
                // Hide the count badge by default
                itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.GONE);
                /**
                 * item exploration icon
                 */
                exploreItemIcon = v.findViewById(R.id.home_list_explore_icon);
                /**
                 * item exploration name
                 */
                exploreItemName = v.findViewById(R.id.home_list_explore_text);
                /**
                 * item exploration small badge
                 */
                exploreItemCountBadgeSmall = v.findViewById(R.id.home_list_explore_count_badge_small);

                /**
                 * alert for the exploration
                 */
                exploreReminder = v.findViewById(R.id.home_list_explore_reminder);
                /**
                 * error indicator
                 */
                itemErrorBg = v.findViewById(R.id.home_list_error_bg);
                itemError = v.findViewById(R.id.home_list_error);
                itemErrorAction = v.findViewById(R.id.home_list_error_action);
                /**
                 * adapt layout for tablet
                 */
                if (TabletUtil.isTablet()) {
                    // This has to run after every lookup above, because it pads homeItemGroup and
                    // exploreItemGroup.
                    setTabletLayoutParams();
                }
            }

            /**
             * Pads the bottom of the general layout, then the left and right of the first child of
             * each list item group. A group that is null or has no children is skipped.
             */
            public final void setTabletLayoutParams() {
                if (generalLayout != null) {
                    int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.drawer_general_root_layout_padding_bottom_tablet);
                    ViewUtil.setPaddingBottom(generalLayout, padding);
                }
                int padding = mActivity.getResources().getDimensionPixelSize(R.dimen.drawer_group_item_margin_left_right_tablet);
                ViewGroup[] homeListItems = new ViewGroup[] {homeItemGroup, exploreItemGroup};
                for (int i = 0; i < homeListItems.length; i++) {
                    ViewGroup listItemGroup = homeListItems[i];
                    if (listItemGroup != null && listItemGroup.getChildCount() > 0) {
                        ViewUtil.setPaddingLeft(listItemGroup.getChildAt(0), padding);
                        ViewUtil.setPaddingRight(listItemGroup.getChildAt(0), padding);
                    }
                }
            }


            public LinearLayout generalLayout;

            public int homeItemResId;
            public ViewGroup homeItemGroup;

            public ImageView homeItemIconDrawable;
            public TextView homeItemName;
            public TextView homeItemCountBadgeSmall;

            public ViewGroup exploreItemGroup;

            public TextView itemCount;
            public ImageView expandIcon;

            public TextView itemCountBadge;


            public ImageView exploreItemIcon;
            public TextView exploreItemName;
            public TextView exploreItemCountBadgeSmall;
            public View exploreReminder;

            public View itemErrorBg;
            public ImageView itemError;
            public View itemErrorAction;

        }

        public class ChildViewHolder {

            public ChildViewHolder(View v) {
                childItemGroup = v.findViewById(R.id.two_line_item);

                childItemIcon = v.findViewById(R.id.home_list_child_image);
                childItemCountBadgeSmall = v.findViewById(R.id.home_list_child_count_badge_small);
                childItemName1 = v.findViewById(R.id.home_list_child_text1);
                itemCount = v.findViewById(R.id.home_list_count);
                itemCountBadge = v.findViewById(R.id.home_list_count_badge);
                // Hide the count badge by default
                itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.GONE);
            }

            public ViewGroup childItemGroup;
            public ImageView childItemIcon;
            public TextView childItemCountBadgeSmall;
            public TextView childItemName1;
            public TextView itemCount;
            public TextView itemCountBadge;
        }

        public class DarkModeSwitchHolder {
            public Switch themeSwitch;
            public ImageView icon;
            public TextView title;

            public DarkModeSwitchHolder(@NonNull View view) {
                 themeSwitch = view.findViewById(R.id.mode_switcher);
                 icon = view.findViewById(R.id.item_icon);
                 title = view.findViewById(R.id.item_title);
            }
        }
    }

    /**
     * getEnumType indexes these constants by position. Reordering them changes which type a stored
     * int maps to, so new types go before UNKNOWN to keep it last.
     */
    static public enum HomeDrawerItemTypes {
        ACCOUNT_HEADER,
        MY_NOTES,
        NOTES,
        NOTEBOOKS,
        WORKSPACES,
        SHARING,
        TAGS,
        COOPERATION_SPACE,
        SHORTCUTS,
        SNOTE,
        QMEMO,
        COLLECT,
        WORK_CHAT,
        TRASH,
        MANAGE_DEVICES,
        FEATURE_DISCOVERY,
        PROMOTION,

        OFFICIAL_NOTEBOOK,
        TEST_CARDS,

        SETTINGS,
        EDITOR_STATUS,
        EXPANDED_ACCOUNT_SWITCHER_ITEM,
        ACCOUNT_SETTINGS,
        ADD_NEW_ACCOUNT,
        SWITCH_ACCOUNT,
        DARK_THEME,
        DISCOVER_OBNEVIO,

        UNKNOWN,
        ;

        /**
         * Looks a type up by its ordinal, so the order of the constants is part of the contract.
         * Anything outside 0 to values().length - 1 falls back to UNKNOWN. For example, -1 and 28
         * both give UNKNOWN, and 0 gives ACCOUNT_HEADER.
         */
        public static HomeDrawerItemTypes getEnumType(int v){
            if (v>= 0 && v < values().length) {
                return values()[v];
            }
            return UNKNOWN;
        }
    }

    public static class GroupType {
        /**
         * With no initializer this is 0 by Java's default, so the group types run 0 to 3. The
         * fields are not final and could be reassigned at runtime.
         */
        public static int ACCOUNT;
        public static int OTHERS = 1;
        public static int EXPANDED_ACCOUNT_SWITCHER_ITEM = 2;
        public static int DARK_THEME_SWITCH = 3;
    }

    /***
     * Class model for one item
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class ChildItem
    {
        @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
        public String title;
        public String key;
        public String guid;

        public int iconRes;
        public boolean hasCount;
        /**
         * Starts at -1 until a count is assigned.
         */
        public int count = -1;
        public boolean hasBadge;
        public boolean hasBadgeSmall;
        public String badgeValue = null;
        public int errorResId;
        /**
         * Items are visible and fully opaque, at alpha 1.0, unless changed.
         */
        public boolean isVisible = true;

        public boolean isSelected;
        public boolean isExpanded;
        /**
         * it makes the difference between a real item, and a explore item
         */
        public boolean isExploreItem;
        public boolean isOfficialReminder;

        @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
        public HomeDrawerItemTypes id;
        public float alpha = 1.0f;
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public class GroupItem extends ChildItem {
        /**
         * May be null. getChildenCount treats null as 0.
         */
        public List<ChildItem> children;

        public GroupItem() {
            super();
        }

        public int getChildenCount(){
            // Returns 0 when there are no children, so callers need no null check.
            return children == null ? 0 : children.size();
        }
    }

    public class ShortcutChildItem extends ChildItem
    {
        /**
         * May be null, as may syncMode below.
         */
        @Nullable
        public ShortcutType type;
        public Intent showIntent;
        public int businessId;
        public int usn;
        public int note_restrictions;
        public int nb_restrictions;
        public boolean isPublished;
        public boolean isShared;
        public boolean isLinked;
        public String query;
        public String notebookGuid;
        @Nullable
        public SyncMode syncMode;
        public String linkedNotebookOriginalGuid;

        /**
         * Private, so only code inside HomeDrawerFragment can create shortcut items. Being an
         * inner class, each one also needs an enclosing fragment instance.
         */
        private ShortcutChildItem() {
            super();
        }
    }
}
