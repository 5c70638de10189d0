/*
 * Screen for adding members to a cooperation space, built on the profile start-sharing fragment
 * and reusing its recipient list and permission dropdown with space roles. onCreateView creates
 * the add-member presenter and resolves the space id, either from the arguments or by asking that
 * presenter with the attached note guid. startSharing sends the chosen recipients through the
 * presenter and shows a progress dialog. onAddMemberFinished reports the outcome, clears dialogs
 * and leaves the page on success, or raises the paywall banner for the two limit codes. The
 * banner's visibility gates the share menu item, and share fetches the space link before handing
 * it to a channel.
 */
package com.evernote.ui.cooperation.member;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.share.channels.ShareChannels;
import com.evernote.sharing.PermissionsAdapter;
import com.evernote.sharing.profile.ProfileBaseViewHolder;
import com.evernote.sharing.profile.ProfileSharingActivity;
import com.evernote.sharing.profile.ProfileStartSharingFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.cooperation.adapters.CooperationSpaceAddMemberInterface;
import com.evernote.ui.cooperation.adapters.CooperationSpaceAddMemberPresenter;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberPresenter;
import com.evernote.ui.cooperation.adapters.CooperationSpaceMemberRoleAdapter;
import com.evernote.util.ArraysUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.profile.bean.FetchContactedUserList;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CooperationSpaceStartSharingFragment extends ProfileStartSharingFragment implements CooperationSpaceAddMemberInterface {

  /**
   * Server error codes that onAddMemberFinished turns into the paywall banner; showPaywallBanner
   * picks the banner text from them.
   */
  public static final int PAYWALL_SPACE_SHARE_LIMIT_ERROR = 11036;
  public static final int PAYWALL_SPACE_MEMBER_LIMIT_ERROR = 11037;


  /**
   * Paywall banner; while it is visible, controlShareMenu keeps the share item disabled.
   */
  public TextView mSubscriptionBanner;
  /**
   * Filled from the arguments, or later from the presenter's callback when only a note guid was
   * passed.
   */
  public String mSpaceId;
  public CooperationSpaceAddMemberPresenter mCoSpacePresenter;

  /**
   * Last limit code shown to a non-pro, non-business user; the banner click listener reads it to
   * choose the analytics label.
   */
  public int paywallErrorCode = PAYWALL_SPACE_SHARE_LIMIT_ERROR;

  @Override
  public void addOneRecipientFromRecent(int privilege, @NonNull ProfileBaseViewHolder holder) {
    // Recent recipients start with the dropdown selection mapped from role 3, the same value
    // getDefaultPrivilege returns.
    configPermissionSelectionForOneRecipient(privilege, CooperationSpaceMemberPresenter.getSelectionFromRole(3), holder, true, false, true);
  }

  @Override
  public Dialog buildDialog(int id) {
    ProgressDialog progressDialog = new ProgressDialog(getActivity());
    // Dialog id 5929 is the one startSharing shows; its message is pluralised on the current
    // recipient count, for example "3" when three recipients are selected.
    if (id == 5929) {
      String numberOfRecipient = Integer.toString(getRecipients().size());
      progressDialog.setMessage(mPlurr.format(R.string.cspace_add_member, "N", numberOfRecipient));
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(true);
      return progressDialog;
    }
    return super.buildDialog(id);
  }

  @Override
  public void controlShareMenu(MenuItem item) {
    // Share is enabled only when at least one recipient is selected and no paywall banner is
    // showing.
    boolean hideErrorBanner = mSubscriptionBanner.getVisibility() == View.GONE;
    item.setEnabled(!ArraysUtil.isEmpty(getRecipients()) && hideErrorBanner);
  }

  @Override
  public int getPrivilegeFromSelection(int selection) {
    return CooperationSpaceMemberPresenter.getRoleFromSelection(selection);
  }

  @Override
  public String getTitleText() {
    return getString(R.string.cspace_add_member_page_title);
  }

  public void initSpaceId() {
    // The space id comes from the arguments first; the note guid lookup below is used only when it
    // is absent.
    mSpaceId = getArguments() != null ? getArguments().getString("EXTRA_SPACE_ID") : null;
    if (mSpaceId == null) {
      String noteGuid = getArguments().getString("ExtraAttachmentGuid");
      // The lookup is asynchronous, so mSpaceId stays null until success runs.
      mCoSpacePresenter.getSpaceIdByNoteGuid(noteGuid, new IRetrofitAnyCallback() {
        @Override
        public void success(@NotNull Object... result) {
          mSpaceId = (String) result[0];
        }

        @Override
        public void failed(@Nullable ExceptionHandler.ResponseThrowable error) {
        }
      });
    }
  }

  @Override
  public void initViews() {
    super.initViews();
    mSubscriptionBanner = (TextView) mLayout.findViewById(R.id.cspace_subscription_limit_banner);
    mSubscriptionBanner.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Picks the analytics label from the limit code last stored by showPaywallBanner; any
        // value other than the share limit is logged as a member paywall click.
        if (paywallErrorCode == PAYWALL_SPACE_SHARE_LIMIT_ERROR) {
          GATracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "Click_Upgrade_Account");
        } else {
          GATracker.trackEvent("SPACE", "Space_Member_Paywall", "Click_Upgrade_Account");
        }
        startActivity(TierCarouselActivity.generateIntent(getAccount(),
            getActivity(), true, ServiceLevel.PRO, "cooperation_number_people_limit"));
      }
    });
  }

  @Override
  public boolean isRemoveUser(int permission) {
    // A dropdown selection means removal when it equals the selection mapped from role 8.
    return permission == CooperationSpaceMemberPresenter.getSelectionFromRole(8);
  }

  @Override
  public void onAddMemberFinished(final boolean success, final int errorCode) {
    if (success) {
      GATracker.trackEvent("SPACE", "Member_add_by_owner", "");
    } else if (errorCode == PAYWALL_SPACE_MEMBER_LIMIT_ERROR || errorCode == PAYWALL_SPACE_SHARE_LIMIT_ERROR) {
      showPaywallBanner(true, errorCode);
    }
    ToastUtils.showToast(success ? R.string.cspace_add_member_ok : R.string.cspace_add_member_fail);
    // Dialog removal and back navigation are posted to the activity's UI thread, whatever thread
    // delivers the result; the page is left only after a successful add.
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        betterRemoveAllDialogs();
        if (success) {
          mActivity.onBackPressed();
        }
      }
    });
  }

  @Override
  public void onChannelClickGaEvent(ShareChannels channel) {
    if (channel == ShareChannels.WECHAT) {
      GATracker.trackEvent("SPACE", "Add_Members_page", "Wechat_Share_Success");
    } else if (channel == ShareChannels.QQ) {
      GATracker.trackEvent("SPACE", "Add_Members_page", "QQ_Share_Success");
    } else if (channel == ShareChannels.WEIBO) {
      GATracker.trackEvent("SPACE", "Add_Members_page", "Weibo_Share_Success");
    } else if (channel == ShareChannels.CopyLink) {
      GATracker.trackEvent("SPACE", "Add_Members_page", "Click_URL");
    } else if (channel == ShareChannels.Email) {
      GATracker.trackEvent("SPACE", "Add_Members_page", "Email_Share_Success");
    } else if (channel == ShareChannels.SMS) {
      GATracker.trackEvent("SPACE", "Add_Members_page", "Phone_Share_Success");
    }
  }

  @Keep
  @RxBusSubscribe
  @Override
  public void onContactedUserListReturned(FetchContactedUserList event) {
    super.onContactedUserListReturned(event);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // The presenter must exist before initSpaceId, which calls it when no space id was passed.
    mCoSpacePresenter = new CooperationSpaceAddMemberPresenter(this);
    profileOtherText.setText(R.string.cspace_other_share);
    profileShareLinkSettingText.setText(R.string.cspace_share_link_setting);
    initSpaceId();
    return view;
  }

  @Override
  public
  @NonNull
  PermissionsAdapter produceDropdownAdapter(int privilege, boolean hasOwner, boolean canChangeOwner) {
    // Every role row in the dropdown is enabled, regardless of privilege or owner flags.
    return new CooperationSpaceMemberRoleAdapter(getActivity(), true) {
      @Override
      public boolean isEnabled(int position) {
        return true;
      }
    };
  }

  @Override
  public void recipientRemoved(RecipientItem item) {
    // Removing a recipient always hides the banner before the base class updates the list.
    showPaywallBanner(false);
    super.recipientRemoved(item);
  }

  @Override
  public void share(final ShareChannels channel) {
    showProgress(332);
    // The link is fetched first; both callbacks switch to the UI thread before touching toasts or
    // the progress dialog.
    mCoSpacePresenter.getSpaceLink(mSpaceId, new IRetrofitAnyCallback() {
      @Override
      public void failed(@Nullable ExceptionHandler.ResponseThrowable error) {
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtils.showToast(R.string.profile_get_link_failed);
            hideProgress();
          }
        });
      }

      @Override
      public void success(@NotNull final Object... result) {
        mActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (mPresenter.shouldShowTip(channel)) {
              ToastUtils.showToast(R.string.profile_get_link_success);
            }
            hideProgress();

            // An empty result hides the progress dialog without sharing anything.
            if (result.length > 0) {
              String link = result[0].toString();
              // The space name falls back to an empty string when the fragment has no arguments.
              String spaceControAllName = getArguments() != null ? getArguments().getString("EXTRA_SPACE_NAME") : "";
              mCoSpacePresenter.shareLinkToChannel(getAccount(), mActivity, channel, link, mPlurr, spaceControAllName);
            }
          }
        });
      }
    });
  }

  @Override
  public void showConfig(boolean show) {
    if (getActivity() != null) {
      ((ProfileSharingActivity) getActivity()).showSpaceSetting(show);
    }
  }

  @Override
  public void showPageGaEvent() {
    GATracker.trackEvent("SPACE", "Add_Members_page", "ShowPage");
  }

  public final void showPaywallBanner(boolean show, int errorCode) {
    // Pro and business users get the premium texts, and the click listener is cleared so tapping
    // no longer opens the upgrade screen; other users keep the upgrade tap.
    if (getAccount().info().isUserPro() || getAccount().info().isUserBusiness()) {
      if (errorCode == PAYWALL_SPACE_SHARE_LIMIT_ERROR) {
        mSubscriptionBanner.setText(getString(R.string.cspace_space_share_limit_banner_premium));
        mSubscriptionBanner.setOnClickListener(null);
      } else if (errorCode == PAYWALL_SPACE_MEMBER_LIMIT_ERROR) {
        mSubscriptionBanner.setText(getString(R.string.cspace_space_member_limit_banner_premium));
        mSubscriptionBanner.setOnClickListener(null);
      }
    } else {
      if (errorCode == PAYWALL_SPACE_SHARE_LIMIT_ERROR) {
        // Stored so the banner click in initViews logs the matching paywall label.
        paywallErrorCode = PAYWALL_SPACE_SHARE_LIMIT_ERROR;
        GATracker.trackEvent("SPACE", "Space_ShareNumber_Paywall", "ShowPage");
        mSubscriptionBanner.setText(getString(R.string.cspace_space_share_limit_banner));
      } else if (errorCode == PAYWALL_SPACE_MEMBER_LIMIT_ERROR) {
        paywallErrorCode = PAYWALL_SPACE_MEMBER_LIMIT_ERROR;
        GATracker.trackEvent("SPACE", "Space_Member_Paywall", "ShowPage");
        mSubscriptionBanner.setText(getString(R.string.cspace_space_member_limit_banner));
      }
      GATracker.trackEvent("SPACE", "Space_Member_Paywall", "ShowPage");
    }
    // An error code other than the two limits leaves the text unchanged but still applies
    // visibility. Visibility is set before refreshToolbar, and controlShareMenu reads it to enable
    // the share item.
    mSubscriptionBanner.setVisibility(show ? View.VISIBLE : View.GONE);
    refreshToolbar();
  }

  @Override
  public void startSharing() {
    List<ProfileStartSharingFragment.RecipientItemWithPrivilege> allUser = getRecipients();
    // The recipients with their chosen privileges are passed as a whole; the result comes back
    // through onAddMemberFinished.
    mCoSpacePresenter.addSpaceMembers(mSpaceId, allUser);
    // Shows the dialog buildDialog creates for id 5929.
    showProgress(5929);
    GATracker.trackEvent("SPACE", "Add_Members_page", "Send_Success");
    GATracker.trackEvent("SPACE", "Member_add_by_owner", " ");
  }

  /**
   * 根据已选收件人数量判断是否显示付费墙横幅，addNumber 为 0 时按 1 计算
   * */
  public final void tryShowSubscriptionLimitBanner() {
    int addNumber = getArguments() != null ?
        getArguments().getInt("EXTRA_RECIPIENT_COUNT") : 0;
    if (addNumber == 0) {
      addNumber = 1;
    }
    // The extra count is added to the recipients already selected, for example 2 selected and no
    // count argument gives 3; the presenter decides from that total whether to show the banner.
    int recipientCount = mSelectedRecipientHolder.getSize() + addNumber;
    showPaywallBanner(CooperationSpaceAddMemberPresenter.shouldShowPaywallUI(getAccount(), recipientCount, "memberCountLimit"));
  }

  @Override
  public void updateItemPermission(int index, int selection) {
    super.updateItemPermission(index, selection);
    // Changing a recipient's role re-evaluates the member-limit banner.
    tryShowSubscriptionLimitBanner();
  }

  public final void showPaywallBanner(boolean show) {
    // Without an error code the banner uses the member-limit text and tracking.
    showPaywallBanner(show, PAYWALL_SPACE_MEMBER_LIMIT_ERROR);
  }

  @Override
  public int getDefaultPrivilege() {
    // Matches the role used for recipients added from recents.
    return 3;
  }
}
