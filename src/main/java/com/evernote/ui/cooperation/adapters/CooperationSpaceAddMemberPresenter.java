/*
 * Drives adding members to a cooperation space and sharing its invite link. The presenter holds
 * the view it reports to. addSpaceMembers turns the picked recipients into one invite request and
 * reports the outcome through onAddMemberFinished. shareLinkToChannel builds a channel-specific
 * title and text from the nickname inside the link, tags the link with the id from getChannelId,
 * and hands it to the share utility. The paywall check, space-id lookup and link generation are
 * thin wrappers that either return a boolean or pass their results straight to the caller's
 * callback.
 */
package com.evernote.ui.cooperation.adapters;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.plurals.Plurr;
import com.evernote.client.AppAccount;
import com.evernote.share.channels.ShareChannels;
import com.evernote.share.model.ShareInfo;
import com.evernote.sharing.profile.ProfileStartSharingFragment;
import com.evernote.util.URLUtil;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.cospace.request.CoSpaceMemberRequest;
import com.obnevio.cospace.request.CoSpaceRequest;
import com.obnevio.cospace.util.CoSpaceUtil;
import com.obnevio.everconnection.R;
import com.obnevio.retrofit.bean.cospace.InviteUserInfoBean;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;
import com.obnevio.share.utils.ShareUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CooperationSpaceAddMemberPresenter {
    /**
     * View that receives the outcome of addSpaceMembers; both invite callbacks call it directly,
     * so it must be set before the request finishes.
     */
    public CooperationSpaceAddMemberInterface mFragment;

    public CooperationSpaceAddMemberPresenter(CooperationSpaceAddMemberInterface fragment) {
        mFragment = fragment;
    }

    /**
     * Query parameter of the invite link whose value becomes the sender's display name in
     * shareLinkToChannel.
     */
    public static final String SPACE_INVITE_LINK_NICKNAME = "nickname";

    /**
     * True when the number being added exceeds the current user's limit for the given type, which
     * is one of the two limit constants below; any other type falls back to a limit of 3. Example:
     * with a limit of 3, adding 4 returns true and adding 3 returns false. A null type throws on
     * equals.
     */
    public static boolean shouldShowPaywallUI(AppAccount account, int addingMemberNum, String type) {
        int availableCount = 3;
        if(type.equals("sharableCountLimit")){
            availableCount = CoSpaceUtil.PayWallUtil.Companion.getInstance().getCurrentUserPayWall().getSharableCountLimit();
        }else if(type.equals("memberCountLimit")){
            availableCount = CoSpaceUtil.PayWallUtil.Companion.getInstance().getCurrentUserPayWall().getMemberCountLimit();
        }
        return (addingMemberNum > availableCount);
    }

    public void addSpaceMembers(String spaceId, List<ProfileStartSharingFragment.RecipientItemWithPrivilege> items){
        ArrayList<InviteUserInfoBean> inviteUserInfoBeans = new ArrayList<>();
        for(int i = 0; i < items.size(); i++){
            InviteUserInfoBean inviteUserBean = new InviteUserInfoBean();
            inviteUserBean.setRequestUserId(items.get(i).baseItem.mUserId);
            // One contact id fills both the email field and the phone field.
            inviteUserBean.setEmail(items.get(i).baseItem.mContactId);
            inviteUserBean.setPhone(items.get(i).baseItem.mContactId);
            inviteUserBean.setRole(items.get(i).privilege);
            inviteUserInfoBeans.add(inviteUserBean);
        }
        // All recipients go in one request, so the view gets a single result for the whole batch:
        // code 0 on success, the server's error code on failure.
        CoSpaceMemberRequest.Companion.getInstance().invite(spaceId,
                inviteUserInfoBeans, new IRetrofitCallback() {
                    @Override
                    public void failed(@Nullable ExceptionHandler.ResponseThrowable ex) {
                        mFragment.onAddMemberFinished(false, ex.getCode());

                    }

                    @Override
                    public void success() {
                        mFragment.onAddMemberFinished(true, 0);
                    }
                });
    }

    /**
     * Maps a channel to the tag appended to the invite link; any channel not listed yields
     * "unknown".
     */
    public final String getChannelId(ShareChannels channels){
        if(channels == ShareChannels.WECHAT){
            return "wechat";
        }else if(channels == ShareChannels.QQ){
            return "qq";
        }else if(channels == ShareChannels.WEIBO){
            return "weibo";
        }else if(channels == ShareChannels.CopyLink){
            return "copylink";
        }else if(channels == ShareChannels.Email){
            return "email";
        }else if(channels == ShareChannels.SMS){
            return "sms";
        }
        return "unknown";
    }

    public void shareLinkToChannel(AppAccount account, Activity activity, ShareChannels channel, String inviteLink, Plurr plurr, String nickName) {
        // Without a link there is nothing to share, so the method returns silently.
        if(TextUtils.isEmpty(inviteLink))
            return ;
        String realNickName = "";
        try {
            // Reads the nickname from the link's own query. A null value, or a parse failure
            // caught below, falls back to the generic invite phrase.
            Map<?, ?> paramField = URLUtil.getQueryParamsForURI(Uri.parse(inviteLink), false);
            String nickNameEncode = (String) paramField.get(SPACE_INVITE_LINK_NICKNAME);
            if(nickNameEncode == null)
                realNickName = activity.getString(R.string.profile_invite_to_share_your_friend);
            else if (nickNameEncode.length() > 30) {
                realNickName = nickNameEncode.substring(0, 30) + "...";
            } else {
                realNickName = nickNameEncode;
            }

        } catch(Exception e) {
            realNickName = activity.getString(R.string.profile_invite_to_share_your_friend);
        }
        String title = activity.getString(R.string.cspace_share_invite);
        String content = realNickName + " " + activity.getString(R.string.cspace_share_invite_desc);
        // Email gets its own title and a plural-formatted body that includes the caller's
        // nickName, or an empty string when there is none. SMS replaces the body entirely and
        // drops the nickname taken from the link.
        if(channel == ShareChannels.Email){
            title = activity.getString(R.string.cspace_share_invite_email);
            String contentTmp = "N";
            content = realNickName + plurr.format(R.string.cspace_share_invite_desc_email, contentTmp, TextUtils.isEmpty(nickName) ? "" : nickName);
        }else if(channel == ShareChannels.SMS){
            content = activity.getString(R.string.cspace_share_invite_desc_sms);
        }
        // Appended with '&', which relies on the link already carrying a query; for example,
        // WeChat adds "&channel=wechat".
        inviteLink += "&channel="+ getChannelId(channel);

        ShareUtils.getInstance().shareDiversion(activity, channel,
                new ShareInfo(title, content, inviteLink));
    }

    /**
     * Looks the space up in local data by note guid and passes the id to callback.success.
     */
    public void getSpaceIdByNoteGuid(String noteGuid, IRetrofitAnyCallback callback) {
        CoSpaceNoteHelperWrapper.INSTANCE.getSpaceIdByNoteGuid(noteGuid)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        callback.success(s);
                    }
                });
    }

    /**
     * Type values accepted by shouldShowPaywallUI.
     */
    public static final String NOTE_MEMBER_COUNT_LIMIT = "memberCountLimit";
    public static final String SPACE_SHARABLE_COUNT_LIMIT = "sharableCountLimit";

    /**
     * Asks the server for a space link; the result arrives only through the given callback.
     */
    public void getSpaceLink(String spaceId, IRetrofitAnyCallback callback) {
        CoSpaceRequest coSpaceRequest = new CoSpaceRequest();
        coSpaceRequest.generateSpaceLink(spaceId, callback);
    }
}
