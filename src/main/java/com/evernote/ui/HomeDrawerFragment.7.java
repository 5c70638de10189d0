package com.evernote.ui;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.config.ConfigurationManager;
import com.evernote.help.Tutorial;
import com.evernote.util.LogUtil;
import com.evernote.util.TabletUtil;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;
import java.util.List;

public class HomeDrawerFragment extends EvernoteFragment implements Tutorial.TutorialHandler, ExpandableListView.OnGroupClickListener {

    public static final Logger LOGGER = Logger.getLogger(HomeDrawerFragment.class);

    public List<GroupItem> mGroupList;
    public LayoutInflater mInflater;
    public View mOfficialReminderView;

    /**
     * In androidx VisibleForTesting, 4 means protected outside tests and 3 means package-private.
     */
    @VisibleForTesting(otherwise = 4)
    public boolean mAccountGroupIsAnimating;

    public String mUserBusinessName;
    public boolean mForceToInvalidateAvatarCache;
    public int mUserAvatarDefaultSize;

    public boolean mShowingExpandedAccountSwitcher = false;

    /**
     * These are the values getGroupType returns. getGroupView compares against them to pick a
     * layout and holder.
     */
    public static class GroupType {
        public static int ACCOUNT = 0;
        public static int OTHERS = 1;
        public static int EXPANDED_ACCOUNT_SWITCHER_ITEM = 2;
        public static int DARK_THEME_SWITCH = 3;
    }

    @VisibleForTesting(otherwise = 4)
    public class GroupItem extends ChildItem {
        // A list of additional children
        public List<ChildItem> children;

        public GroupItem() {
            super();
        }

        /**
         * Returns 0 when children is null, so groups without a list count as having no children.
         */
        public int getChildenCount() {
            return null == children ? 0 : children.size();
        }
    }

    public class ShortcutChildItem extends ChildItem {
        public String notebookGuid;
        public int usn;
        public boolean isShared;
        public boolean isLinked;
        public String linkedNotebookOriginalGuid;
        public boolean isPublished;
        public int businessId;
        public String query;
        public Intent showIntent;
        @Nullable public ShortcutType type;
        public int note_restrictions;
        public int nb_restrictions;
        @Nullable public SyncMode syncMode;

        private ShortcutChildItem() {
            super();
        }
    }

    @VisibleForTesting(otherwise = 4)
    public class ChildItem {
        @VisibleForTesting(otherwise = 4)
        public HomeDrawerItemTypes id;
        public String key;
        @VisibleForTesting(otherwise = 3)
        public String title;
        public int iconRes;
        public String guid;
        /**
         * -1 is the default until a count is assigned. It is only shown when hasCount is set.
         */
        public int count = -1;
        public boolean hasCount;
        public boolean hasBadge;
        public boolean hasBadgeSmall;
        public String badgeValue = null;
        public int errorResId;
        public boolean isOfficialReminder;
        public boolean isExpanded;
        public boolean isSelected;
        public boolean isExploreItem;
        public boolean isVisible = true;
        public float alpha = 1.0f;
    }

    public class ItemAdapter extends BaseExpandableListAdapter {

        public class DarkModeSwitchHolder {
            public ImageView icon;
            public Switch themeSwitch;
            public TextView title;

            public DarkModeSwitchHolder(@NonNull View view) {
                themeSwitch = (Switch) view.findViewById(R.id.mode_switcher);
                icon = (ImageView) view.findViewById(R.id.item_icon);
                title = (TextView) view.findViewById(R.id.item_title);
            }
        }

        @Override
        public int getGroupCount() {
            // Returns 0 when mGroupList is null, so the adapter shows nothing before the list is
            // built.
            return null == mGroupList ? 0 : mGroupList.size();
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Maps the item id onto a GroupType. Any id not listed here falls through to OTHERS
            // and gets the generic group layout.
            final HomeDrawerItemTypes groupItemId = HomeDrawerItemTypes.getEnumType((int) getGroupId(groupPosition));

            switch (groupItemId) {
                case ACCOUNT_HEADER:
                    return GroupType.ACCOUNT;
                case EXPANDED_ACCOUNT_SWITCHER_ITEM:
                    return GroupType.EXPANDED_ACCOUNT_SWITCHER_ITEM;
                case DARK_THEME:
                    return GroupType.DARK_THEME_SWITCH;
                default:
                    return GroupType.OTHERS;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is the enum ordinal, and getGroupType turns it back into an enum
            // through getEnumType. Reordering HomeDrawerItemTypes therefore changes every group id
            // and the type lookup that depends on it.
            return ((GroupItem) getGroup(groupPosition)).id.ordinal();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mGroupList.get(groupPosition);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mGroupList.get(groupPosition).getChildenCount();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mGroupList.get(groupPosition).children;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // While the account switcher is expanded, every child row collapses to an empty View,
            // so shortcuts are not drawn under it.
            if (mShowingExpandedAccountSwitcher) {
                return new View(mActivity);
            }

            final View childItemView;
            final ChildViewHolder childViewHolder;

            // A recycled view without a tag has no holder to reuse, so a fresh layout is inflated
            // in that case.
            if (null != convertView && null != convertView.getTag()) {
                childItemView = convertView;
                childViewHolder = (ChildViewHolder) childItemView.getTag();
            } else {
                // Tablets inflate a separate child layout. The same ChildViewHolder is built over
                // either layout.
                final boolean isTablet = TabletUtil.isTablet();
                if (isTablet) {
                    childItemView = mInflater.inflate(R.layout.drawer_frag_child_tablet, parent, false);
                } else {
                    childItemView = mInflater.inflate(R.layout.drawer_frag_child, parent, false);
                }

                childViewHolder = new ChildViewHolder(childItemView);
                childItemView.setTag(childViewHolder);
            }

            // Only ShortcutChildItem children are drawn. Any other child gets an empty View, and
            // the view inflated above is discarded.
            final ChildItem childItem = mGroupList.get(groupPosition).children.get(childPosition);

            if (childItem instanceof ShortcutChildItem) {
                fillShortcutsChildView(childItemView, childViewHolder, (ShortcutChildItem) childItem);
            } else {
                return new View(mActivity);
            }

            return childItemView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupItem groupItem = mGroupList.get(groupPosition);
            LOGGER.error("PROMOTION groupItemId is " + groupItem.id);
            // Hidden groups still take a slot in the list but render as a bare, untagged View with
            // nothing bound to it.
            if (shouldHideGroupView(groupPosition)) {
                return new View(mActivity);
            }
            // A recycled row may have been built for another group type. Dropping it makes the
            // code below inflate a layout and holder that match this position.
            if (null != convertView && !isReusable(convertView, groupPosition, groupItem)) {
                LogUtil.logDebug(LOGGER, "groupView not reusable, position:" + groupPosition);
                convertView = null;
            }

            final View groupItemView;
            Object otherGroupViewHolder = null;
            if (null == convertView) {
                if (getGroupType(groupPosition) == GroupType.DARK_THEME_SWITCH) {
                    // The dark theme row also has a tablet-specific layout and uses
                    // DarkModeSwitchHolder for both.
                    int layoutId = TabletUtil.isTablet() ? R.layout.drawer_frag_switch_item_tablet : R.layout.drawer_frag_switch_item;
                    groupItemView = mInflater.inflate(layoutId, parent, false);
                    otherGroupViewHolder = new DarkModeSwitchHolder(groupItemView);
                } else if (getGroupType(groupPosition) == GroupType.OTHERS) {
                    groupItemView = mInflater.inflate(R.layout.drawer_frag_group_lyt, parent, false);
                    otherGroupViewHolder = new OtherGroupViewHolder(groupItemView, groupItem.id);
                } else {
                    // If account switching is off, the switcher group renders as an untagged empty
                    // View instead of the switcher layout.
                    if (getGroupType(groupPosition) == GroupType.EXPANDED_ACCOUNT_SWITCHER_ITEM) {
                        if (!isAccountSwitchingEnabled()) {
                            return new View(mActivity);
                        }
                        groupItemView = mInflater.inflate(R.layout.drawer_frag_account_switcher, parent, false);
                        otherGroupViewHolder = new AccountSwitcherViewHolder(groupItemView);
                        LOGGER.error("PROMOTION groupItemId is " + groupItem.id);
                        LOGGER.error("PROMOTION groupTyoe is EXPANDED ACCOUNT");
                    } else {
                        groupItemView = mInflater.inflate(R.layout.drawer_frag_account_group_lyt, parent, false);
                        otherGroupViewHolder = new AccountGroupViewHolder(groupItemView);
                        LOGGER.error("PROMOTION groupItemId is " + groupItem.id);
                        LOGGER.error("PROMOTION groupTyoe is third ACCOUNT");
                    }
                }
            } else {
                groupItemView = convertView;
                otherGroupViewHolder = groupItemView.getTag();
            }
            groupItemView.setActivated(groupItem.isSelected);
            // When logged out, only the activated state is applied. The row keeps whatever content
            // its layout or recycled holder already had.
            if (!getAccount().isLoggedIn()) {
                return groupItemView;
            }
            if (otherGroupViewHolder instanceof AccountGroupViewHolder)
                fillAccountGroupView((AccountGroupViewHolder) otherGroupViewHolder);
            else if (otherGroupViewHolder instanceof AccountSwitcherViewHolder) {
                fillAccountSwitcherView((AccountSwitcherViewHolder) otherGroupViewHolder);
            } else if (otherGroupViewHolder instanceof DarkModeSwitchHolder) {
                ((DarkModeSwitchHolder) otherGroupViewHolder).title.setText(groupItem.title);
                ((DarkModeSwitchHolder) otherGroupViewHolder).icon.setImageResource(groupItem.iconRes);
                ((DarkModeSwitchHolder) otherGroupViewHolder).themeSwitch.setChecked(Pref.USE_DARK_THEME.getValue());
                ((DarkModeSwitchHolder) otherGroupViewHolder).themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Pref.USE_DARK_THEME.toggle();
                    }
                });
            } else {
                OtherGroupViewHolder holder = (OtherGroupViewHolder) otherGroupViewHolder;

                if (groupItem.id == HomeDrawerItemTypes.WORK_CHAT) {
                    // Rows are recycled across items, so the icon id is set on every bind.
                    // WORK_CHAT gets its own id, and every other row is switched back to the
                    // shared one.
                    holder.homeItemIconDrawable.setId(R.id.drawer_work_chat_icon);
                } else if (holder.homeItemIconDrawable != null) {
                    holder.homeItemIconDrawable.setId(R.id.home_list_icon);
                }

                if (groupItem.children == null || groupItem.children.isEmpty()) {
                    holder.expandIcon.setVisibility(View.GONE);
                } else {
                    holder.expandIcon.setVisibility(View.VISIBLE);
                    if (groupItem.isExpanded) {
                        holder.expandIcon.setImageResource(R.drawable.ic_shortcuts_collapse);
                        holder.expandIcon.setContentDescription(getString(R.string.collapse_shortcuts));
                    } else {
                        holder.expandIcon.setImageResource(R.drawable.ic_shortcuts_expand);
                        holder.expandIcon.setContentDescription(getString(R.string.expand_shortcuts));
                    }
                }

                // explore 项和普通项用两个布局来控制显示
                if (groupItem.isExploreItem) {
                    holder.homeItemGroup.setVisibility(View.GONE);
                    holder.exploreItemGroup.setVisibility(View.VISIBLE);
                    holder.exploreItemName.setText(groupItem.title);
                    if (groupItem.iconRes != 0) {
                        holder.exploreItemIcon.setImageResource(groupItem.iconRes);
                    }
                } else {
                    holder.homeItemGroup.setVisibility(View.VISIBLE);
                    holder.exploreItemGroup.setVisibility(View.GONE);
                    holder.homeItemName.setText(groupItem.title);
                    if (groupItem.iconRes != 0) {
                        holder.homeItemIconDrawable.setImageResource(groupItem.iconRes);
                    }
                }

                // 记住“官方提醒”红点的 View
                if (groupItem.isOfficialReminder) {
                    // This keeps a reference to the reminder dot of the last bound row flagged as
                    // the official reminder. Binding another flagged row replaces it.
                    mOfficialReminderView = holder.exploreReminder;
                }
                if (groupItem.hasCount) {
                    holder.itemCount.setVisibility(View.VISIBLE);
                    holder.itemCount.setText(String.valueOf(groupItem.count));
                } else {
                    holder.itemCount.setVisibility(View.GONE);
                }

                if (groupItem.hasBadge && groupItem.badgeValue != null) {
                    holder.itemCountBadge.setVisibility(View.VISIBLE);
                    // The tag under linearlayout_optional_child_visibility records the visibility
                    // just applied, so it stays in step with setVisibility on both branches.
                    holder.itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.VISIBLE);
                    holder.itemCountBadge.setText(groupItem.badgeValue);
                } else {
                    holder.itemCountBadge.setVisibility(View.GONE);
                    holder.itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.GONE);
                }

                if (groupItem.hasBadgeSmall && groupItem.badgeValue != null) {
                    holder.homeItemCountBadgeSmall.setVisibility(View.VISIBLE);
                    holder.homeItemCountBadgeSmall.setText(groupItem.badgeValue);
                } else {
                    if (null != holder.homeItemCountBadgeSmall) {
                        holder.homeItemCountBadgeSmall.setVisibility(View.GONE);
                    }
                }

                // A positive errorResId is treated as a drawable to show. Zero or a negative value
                // hides the error background, the icon and the action.
                if (groupItem.errorResId > 0) {
                    if (holder.itemErrorBg != null) {
                        holder.itemErrorBg.setVisibility(View.VISIBLE);
                    }
                    if (holder.itemError != null) {
                        holder.itemError.setVisibility(View.VISIBLE);
                        holder.itemError.setImageResource(groupItem.errorResId);
                    }
                } else {
                    View[] viewsToHide = {holder.itemErrorBg, holder.itemError, holder.itemErrorAction};
                    for (View viewToHide : viewsToHide) {
                        if (viewToHide != null) {
                            viewToHide.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // The promotion view can survive in a recycled layout, so every non-PROMOTION row
            // hides it explicitly.
            if ((groupItem.id != HomeDrawerItemTypes.PROMOTION)) {
                if (groupItemView.findViewById(R.id.home_drawer_promotion) != null) {
                    groupItemView.findViewById(R.id.home_drawer_promotion).setVisibility(View.GONE);
                }
            }

            return groupItemView;
        }

        public final void fillShortcutsChildView(View view, ChildViewHolder holder, ShortcutChildItem childItem) {
            view.setActivated(childItem.isSelected);
            if (childItem.iconRes != 0) {
                holder.childItemIcon.setVisibility(View.VISIBLE);
                holder.childItemIcon.setImageResource(childItem.iconRes);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so titles with and without
                // icons line up.
                holder.childItemIcon.setVisibility(View.INVISIBLE);
            }
            holder.childItemGroup.setVisibility(View.VISIBLE);
            holder.childItemName1.setText(childItem.title);
            if (!getAccount().isLoggedIn()) {
                return;
            }
            holder.itemCount.setVisibility(View.VISIBLE);
            if (childItem.hasCount) {
                holder.itemCount.setText(String.valueOf(childItem.count));
            }

            if (childItem.hasBadge && childItem.badgeValue != null) {
                holder.itemCountBadge.setVisibility(View.VISIBLE);
                holder.itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.VISIBLE);
                holder.itemCountBadge.setText(childItem.badgeValue);
            } else {
                holder.itemCountBadge.setVisibility(View.GONE);
                holder.itemCountBadge.setTag(R.id.linearlayout_optional_child_visibility, View.GONE);
            }

            if (childItem.hasBadgeSmall && childItem.badgeValue != null) {
                holder.childItemCountBadgeSmall.setVisibility(View.VISIBLE);
                holder.childItemCountBadgeSmall.setText(childItem.badgeValue);
            } else {
                holder.childItemCountBadgeSmall.setVisibility(View.GONE);
            }

            // Alpha is set on every bind because a recycled row may carry another item's alpha.
            view.setAlpha(childItem.alpha);
        }

        public final void fillAccountSwitcherView(AccountSwitcherViewHolder otherGroupViewHolder) {
            final String nextAccountName = getUserName(getOtherAccountForSwitcher());
            otherGroupViewHolder.mName.setText(nextAccountName);
            if (!isBusinessContext()) {
                otherGroupViewHolder.mBusinessAvatar.setVisibility(View.VISIBLE);
                otherGroupViewHolder.mPersonalAvatar.setVisibility(View.GONE);
                // The business name line is shown only when a non-empty name is known, and it is
                // hidden otherwise.
                if (!TextUtils.isEmpty(mUserBusinessName)) {
                    otherGroupViewHolder.mBusinessName.setVisibility(View.VISIBLE);
                    otherGroupViewHolder.mBusinessName.setText(mUserBusinessName);
                } else {
                    otherGroupViewHolder.mBusinessName.setVisibility(View.GONE);
                }
            } else {
                otherGroupViewHolder.mBusinessAvatar.setVisibility(View.GONE);
                otherGroupViewHolder.mPersonalAvatar.setVisibility(View.VISIBLE);
                // This is a one-shot flag. Whichever fill method runs first clears it, so only
                // that holder's avatar cache is invalidated.
                if (mForceToInvalidateAvatarCache) {
                    mForceToInvalidateAvatarCache = false;
                    otherGroupViewHolder.mPersonalAvatar.invalidateCache();
                }
                otherGroupViewHolder.mPersonalAvatar.setAccount(getNextAccount(), mUserAvatarDefaultSize);
                otherGroupViewHolder.mBusinessName.setVisibility(View.GONE);
            }
        }

        public final void fillAccountGroupView(AccountGroupViewHolder accountGroupViewHolder) {
            // 正在做account切换的动画时，不要做任何更改
            if (mAccountGroupIsAnimating) {
                return;
            }

            // Clears any state left on the holder by an earlier animation before fresh values are
            // bound.
            accountGroupViewHolder.resetAnimationState();

            final String userName = getUserName(getAccount());
            // An empty user name leaves the previous text in place rather than blanking the field.
            if (!TextUtils.isEmpty(userName)) {
                TextView nameTextView = (TextView) accountGroupViewHolder.mAccountLayout.findViewById(R.id.user_name);
                nameTextView.setText(userName);
            }
            TextView emailTextView = (TextView) accountGroupViewHolder.mAccountLayout.findViewById(R.id.user_email);
            // The empty string clears any email left over from a recycled row when none is
            // available.
            emailTextView.setText(getAccount().info().isUserEmailAvailable() ? getAccount().info().getUserEmail() : "");

            accountGroupViewHolder.configureUpgradeAccountCTA();

            if (isAccountSwitchingEnabled()) {
                if (getAccount().isBusinessContext()) {
                    accountGroupViewHolder.mSubAvatarBusiness.setVisibility(View.INVISIBLE);
                    accountGroupViewHolder.mSubAvatarPersonal.setVisibility(View.VISIBLE);
                    accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.VISIBLE);
                } else {
                    accountGroupViewHolder.mSubAvatarBusiness.setVisibility(View.VISIBLE);
                    accountGroupViewHolder.mSubAvatarPersonal.setVisibility(View.INVISIBLE);
                    accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.INVISIBLE);
                }
            } else {
                accountGroupViewHolder.mSubAvatarBusiness.setVisibility(View.INVISIBLE);
                accountGroupViewHolder.mSubAvatarPersonal.setVisibility(View.INVISIBLE);
                accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.VISIBLE);

                if (getAccount().info().isUserBusiness()) {
                    accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.VISIBLE);
                } else {
                    accountGroupViewHolder.mBusinessBadgeBackground.setVisibility(View.INVISIBLE);
                }
            }

            // 如果当前是展开状态，那么隐藏掉sub avatar
            if (mShowingExpandedAccountSwitcher) {
                // A 180-degree turn points the caret the other way while the switcher is expanded.
                // The sub avatars are made fully transparent then and opaque again when it
                // collapses.
                accountGroupViewHolder.mCarat.setRotation(180);

                accountGroupViewHolder.mSubAvatarPersonal.setAlpha(0f);
                accountGroupViewHolder.mSubAvatarBusiness.setAlpha(0f);
            } else {
                accountGroupViewHolder.mCarat.setRotation(0);

                accountGroupViewHolder.mSubAvatarPersonal.setAlpha(1f);
                accountGroupViewHolder.mSubAvatarBusiness.setAlpha(1f);
            }
            // Same one-shot flag as in the switcher view. It is cleared before the caches are
            // invalidated, so later binds skip this step.
            if (mForceToInvalidateAvatarCache) {
                mForceToInvalidateAvatarCache = false;
                accountGroupViewHolder.mCurrentAccountAvatar.invalidateCache();
                if (isAccountSwitchingEnabled()) {
                    // The URI is read from the sub-avatar before it is rebound below, so the cache
                    // entry dropped is the one for the image currently requested.
                    final Uri imageUri = accountGroupViewHolder.mSubAvatarPersonal.getRequestedUri();
                    if (imageUri != null) {
                        getNextAccount().avatars().invalidateCache(imageUri.toString());
                    }
                }
            }


            // The current avatar comes from a URL through Glide only when both the new profile
            // page and the discovery_homepage_visible config are on. Otherwise it is drawn from
            // the account.
            if(CommonUserInfoManager.isNewProfilePageEnable() && ConfigurationManager.getInstance().getConfig("discovery_homepage_visible", false)) {
                final RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_list_avatar);
                // If the avatar URL is not known yet, loading waits for the listener callback. The
                // placeholder is used as the image until the load completes.
                if (TextUtils.isEmpty(CommonUserInfoManager.getInstance().getAvatarUrl())) {
                    CommonUserInfoManager.getInstance().setOnAvatarLoadedListener(new CommonUserInfoManager.OnAvatarLoadedListener() {
                        @Override
                        public void onAvatarLoaded(String avatarUrl) {
                            Glide.with(accountGroupViewHolder.mCurrentAccountAvatar).load(avatarUrl).apply(requestOptions).into((accountGroupViewHolder.mCurrentAccountAvatar));
                        }
                    });
                } else {
                    Glide.with(accountGroupViewHolder.mCurrentAccountAvatar).load(CommonUserInfoManager.getInstance().getAvatarUrl()).apply(requestOptions).into((accountGroupViewHolder.mCurrentAccountAvatar));
                }
            } else {
                // Without the URL-based avatar, the image is drawn from the current account at the
                // default avatar size.
                accountGroupViewHolder.mCurrentAccountAvatar.setAccount(getAccount(), mUserAvatarDefaultSize);
            }

            // The personal sub-avatar shows the other account, and it is bound only when switching
            // is enabled.
            if (isAccountSwitchingEnabled()) {
                accountGroupViewHolder.mSubAvatarPersonal.setAccount(getNextAccount(), mUserAvatarDefaultSize);
            }
        }
    }

}
