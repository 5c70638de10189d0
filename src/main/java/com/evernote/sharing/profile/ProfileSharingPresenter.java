/*
 * Drives the note sharing screen. It turns a note guid and title into an outbound message
 * attachment, and the note-specific profile service proxy calls (public link, link privileges,
 * member list, recipients, quitting) use that attachment's guid, shard id and title. Link sharing
 * takes two steps: getProfileLink records the chosen channel in mChannels, and shareLinkToChannel
 * later reads it to build the channel URL and hand off to ShareUtils, optionally as a mini-app
 * card with a thumbnail. getNoteSharingInfoByGuid registers the presenter on RxBus and answers
 * mNoteListShareCallback either directly from the co-space user count or from the member list
 * delivered over the bus.
 */
package com.evernote.sharing.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.config.ConfigurationManager;
import com.evernote.edam.messagestore.MessageAttachment;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.ContactType;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.share.channels.ShareChannels;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.Global;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNoteHelperWrapper;
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList;
import com.obnevio.profile.bean.GetPublicLink;
import com.obnevio.profile.proxy.ProfileServiceProxy;
import com.obnevio.retrofit.callback.IRetrofitAnyCallback;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.share.utils.ShareUtils;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSharingPresenter {
    public ProfileSharingFragmentInterface mFragment;
    public AppAccount mAccount;
    public String mNoteGuid;
    public String mNoteTitle;
    /**
     * Built only by the four-argument constructor, so any method that reads mAttachment or
     * mAccount needs that constructor; with the one-argument form they are null.
     */
    public MessageSyncService.OutboundMessageAttachment mAttachment;
    /**
     * Set only when the co-space user count is non-negative; greater than 1 means the note is
     * shared with others.
     */
    public int mNoteShareCount;
    /**
     * Answered once per getNoteSharingInfoByGuid, either from the co-space count or from the bus
     * handler fetchValidSharedPrivilegeList.
     */
    public IRetrofitAnyCallback mNoteListShareCallback;
    public boolean mIsSpaceNote;
    /**
     * Config key read by shareLinkToChannel, defaulting to true when unset.
     */
    public static final String APOLLO_RTE_WXPROGRAM_SHARE_ENBALED = "rte_wxprogram_share_enabled";

    /**
     * Leaves account, note and attachment unset; only methods that take their inputs as arguments,
     * such as saveSharingRecipients and getSaveData, work after this constructor.
     */
    public ProfileSharingPresenter(ProfileSharingFragmentInterface fragment) {
        mFragment = fragment;
    }

    public ProfileSharingPresenter(ProfileSharingFragmentInterface fragment, AppAccount account, String noteGuid, String noteTitle) {
        mFragment = fragment;
        mAccount = account;
        mNoteGuid = noteGuid;
        mNoteTitle = noteTitle;
        mAttachment = getAttachments(account, noteGuid, noteTitle);
    }

    /**
     * 判断当前用户在笔记所处空间中是否有分享权限
     */
    public static boolean isCurrentUserAllowShareInSpace(String noteGuid, AppAccount account) {
        // blockingFirst blocks the calling thread until the helper emits its first role pair, and
        // the user id is passed as a decimal string.
        Pair<Integer, String> spaceRoleInfo = new CoSpaceNoteHelper().getRoleInfoInSpaceByNoteId(noteGuid, account.getUserId() + "").blockingFirst();
        int role = spaceRoleInfo.component1();
        // Roles 0 to 3 allow sharing; any other value returns false.
        return role == 0 || role == 1 ||
                role == 2 || role == 3;

    }

    /**
     * Last channel picked through getProfileLink; null until then, which makes shareLinkToChannel
     * return without doing anything.
     */
    public ShareChannels mChannels;

    public void updateShareLinkPermission(String privilege, int contentEditPermission, int contentSharePermission) {
        ProfileServiceProxy.Companion
                .getInstance()
                .updatePublicLinkPrivilege(
                        mAttachment.getGuid(),
                        privilege,
                        contentEditPermission + "",
                        contentSharePermission + "");
    }

    public void updateEditLinkPermission(String privilege, int contentEditPermission) {
        ProfileServiceProxy.Companion.getInstance().updatePublicLinkPrivilege(mAttachment.getGuid(), privilege, privilege, contentEditPermission + "");
    }

    public void getShareLinkPermission() {
        // The fetched privilege is not returned here, because the proxy call has a void result.
        ProfileServiceProxy.Companion.getInstance().fetchSharedPublicLinkPrivilege(mAttachment.getGuid(), mAttachment.getShardId(), mAttachment.getTitle());
    }

    public void getValidSharedList() {
        ProfileServiceProxy.Companion.getInstance().fetchValidSharedPrivilegeList(mAttachment.getGuid(), mAttachment.getShardId());
    }

    public void shareLinkToChannel(GetPublicLink getPublicLink, String title) {
        // Ignores a link that arrives before getProfileLink has stored a non-null channel.
        if (doNothingWhenLinkReturns()) {
            return;
        }
        //包含渠道,阿波罗平台实验开关，RTE笔记都支持跳转到微信小程序，否则不跳转,直接{加载的模板本地图片}
        String channelContent = "";
        String channel = getChannelId(mChannels);
        // Appends the channel id, shard id and current account id to the link, so a WECHAT share
        // ends with "&channel=wechat&shardId=...&ownerId=...".
        channelContent = getPublicLink.getPublicLink() + "&channel=" + channel + "&shardId=" + mAttachment.getShardId() + "&ownerId=" + Global.accountManager().getAccount().getUserId();

        ShareInfo shareInfo = new ShareInfo(getPublicLink.getTitle(), getPublicLink.getContent(), channelContent, null, getPublicLink.getOwner());
        ConfigurationManager mgr = ConfigurationManager.getInstance();
        boolean isRTENote = false;
        // Matches when the content class contains the RTE value, which is looser than the exact
        // match in isRte.
        isRTENote = (getPublicLink.getContentClass() != null && getPublicLink.getContentClass().contains(ContentClass.RTE_SUPER_NOTE.value()));
        boolean isEnabledWxProgram = mgr.getConfig(APOLLO_RTE_WXPROGRAM_SHARE_ENBALED, Boolean.TRUE).booleanValue();
        boolean shouldShareToMiniApp = isEnabledWxProgram && isRTENote;
        // The mini-app card is used only for the WECHAT channel, with the config flag on and an
        // RTE note; every other case is a plain share, after which progress is hidden.
        if (mChannels == ShareChannels.WECHAT && shouldShareToMiniApp) {
            shareWithWechatMiniApp(getPublicLink, shareInfo, title);
        } else {
            ShareUtils.getInstance().shareDiversion(mFragment.getActivity(), mChannels, shareInfo);
            mFragment.hideProgress();
        }
    }


    /**
     *
     * @param getPublicLink 资源
     * @param shareInfo 分享内容
     * @param title 分享标题
     */
    public final void shareWithWechatMiniApp(GetPublicLink getPublicLink, ShareInfo shareInfo, String title) {
        // Mini-app fields go on top of the ShareInfo already built by shareLinkToChannel, and the
        // title and target URL are replaced, so the target URL is the bare public link without the
        // channel parameters.
        shareInfo.wxMiniAppId = getPublicLink.getMa();
        shareInfo.wxMiniAppType = 0;
        //小程序Path
        shareInfo.wxMiniAppPath = getPublicLink.getWechatMiniLink();
        shareInfo.title = title;
        shareInfo.summary = getPublicLink.getContent();
        shareInfo.targetUrl = getPublicLink.getPublicLink();
        shareInfo.enableDisplayMiniAppOnWxMsg();
        //加载工程中只能小程序样式图片
        Bitmap bmp = ((BitmapDrawable) mFragment.getActivity().getResources().getDrawable(com.obnevio.everconnection.R.drawable.weixin_mini_app)).getBitmap();
        // 图片超过64K时按比例缩放
        if (bmp.getByteCount() > 64 * 1024) {
            double rate = Math.sqrt(bmp.getByteCount() * 1.0 / (64 * 1024));
            bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() / rate), (int) (bmp.getHeight() / rate), true);
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        shareInfo.thumbData = baos.toByteArray();
        ShareUtils.getInstance().shareDiversion(mFragment.getActivity(), mChannels, shareInfo);
    }

    /**
     * 加载缩略图后分享，加载失败时不带缩略图分享
     */
    public final void loadThumbData(String url, ShareInfo shareInfo) {
        // Sharing happens inside the Glide callback, so it runs after the image loads, or after
        // loading fails.
        Glide.with(mFragment.getActivity()).load(url).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // On a failed load the share still goes out, just without thumbData.
                ShareUtils.getInstance().shareDiversion(mFragment.getActivity(), mChannels, shareInfo);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Bitmap bmp = ((BitmapDrawable) resource).getBitmap();
                // 图片超过64K时按比例缩放
                if (bmp.getByteCount() > 64 * 1024) {
                    double rate = Math.sqrt(bmp.getByteCount() * 1.0 / (64 * 1024));
                    bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() / rate), (int) (bmp.getHeight() / rate), true);
                }
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                shareInfo.thumbData = baos.toByteArray();
                ShareUtils.getInstance().shareDiversion(mFragment.getActivity(), mChannels, shareInfo);
            }
        });
    }

    /**
     * shouldShowTips
     *
     * @return true: 渠道为复制链接
     */
    public boolean shouldShowTip(ShareChannels channel) {
        ShareChannels target = this.mChannels;
        // An explicit channel overrides the stored one; with both null the result is false.
        if (channel != null) {
            target = channel;
        }
        return target == ShareChannels.CopyLink;
    }

    public void getProfileLink(ShareChannels channel, String linkId, String sessionId) {
        String shareChannel = "";
        // Only a non-null channel replaces mChannels; a null channel sends an empty channel id and
        // keeps whatever was stored before.
        if (channel != null) {
            shareChannel = getChannelId(channel);
            this.mChannels = channel;
            ProfileServiceProxy.Companion.getInstance().getPublicLink(
                    mAttachment.getGuid(),
                    mAttachment.getShardId(),
                    mAttachment.getTitle(),
                    "0",
                    shareChannel,
                    linkId,
                    sessionId
            );
        } else {
            ProfileServiceProxy.Companion.getInstance().getPublicLink(
                    mAttachment.getGuid(),
                    mAttachment.getShardId(),
                    mAttachment.getTitle(),
                    "0",
                    "",
                    linkId,
                    sessionId
            );
        }


    }

    public boolean canModifyLinkSetting() {
        // True when the account's user id equals the user id on the attachment.
        return mAccount.getUserId() == mAttachment.getUserId();
    }

    public final boolean doNothingWhenLinkReturns() {
        return mChannels == null ? true : false;
    }

    public void saveSharingRecipients(AppAccount account, String guid, String title, List<ProfileStartSharingFragment.RecipientItemWithPrivilege> beans) {
        // Builds a fresh attachment from the arguments instead of reading mAttachment, so this
        // works with either constructor.
        MessageAttachment attachment = getAttachments(account, guid, title);
        String data = getSaveData(beans);
        ProfileServiceProxy.Companion.getInstance().saveSharedPrivilege(attachment.getGuid(), attachment.getUserId() + "", attachment.getShardId(), attachment.getTitle(), data);


    }

    /**
     * 生成接收者列表的 JSON 数据（短信联系人用手机号，其他用邮箱）
     *
     * @param beans
     */

    public final String getSaveData(List<ProfileStartSharingFragment.RecipientItemWithPrivilege> beans) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (ProfileStartSharingFragment.RecipientItemWithPrivilege bean : beans) {
                JSONObject obj = new JSONObject();
                // A user id of 0 is left out, so the recipient is identified only by phone or
                // email.
                if (bean.baseItem.mUserId != 0) {
                    obj.put("userId", bean.baseItem.mUserId);
                }

                // Produces entries like {"userId":5,"phone":"...","privilege":...}; any contact
                // type other than SMS puts its contact id under "email".
                if (bean.baseItem.mContactType.equals(ContactType.SMS)) {
                    obj.put("phone", bean.baseItem.mContactId);
                } else {
                    obj.put("email", bean.baseItem.mContactId);
                }
                obj.put("privilege", bean.privilege);
                jsonArray.put(obj);
            }
            jsonObject.put("recipientList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public final MessageSyncService.OutboundMessageAttachment getAttachments(AppAccount account, String noteGuid, String noteTitle) {
        MessageSyncService.OutboundMessageAttachment attachments = new MessageSyncService.OutboundMessageAttachment();
        attachments.setGuid(noteGuid);
        attachments.setTitle(noteTitle);
        attachments.setType(MessageAttachmentType.NOTE);
        // Shard id and user id, read later through mAttachment, come from this fill step rather
        // than from the setters above.
        account.messages().fillAttachmentInfoForNote(attachments, noteGuid);
        return attachments;
    }

    public final String getChannelId(ShareChannels channelName) {
        if (channelName == ShareChannels.WECHAT) {
            return "wechat";
        } else if (channelName == ShareChannels.QQ) {
            return "qq";
        } else if (channelName == ShareChannels.QZONE) {
            return "qzone";
        } else if (channelName == ShareChannels.WEIBO) {
            return "weibo";
        } else if (channelName == ShareChannels.CopyLink) {
            return "copylink";
        } else if (channelName == ShareChannels.Email) {
            return "email";
        } else if (channelName == ShareChannels.SMS) {
            return "sms";
        } else {
            // Null and unlisted channels fall back to "wechat1".
            return "wechat1";
        }
    }

    public void getRecentContactList(String origin, String range) {
        ProfileServiceProxy.Companion.getInstance().fetchContactedUserList(origin, range);
    }

    public Single<Object> getRecentContactListSingle(String origin, String range) {
        // The callable starts the fetch, then blocks its thread for 2 seconds before emitting a
        // placeholder object, so subscribers see completion only after that delay.
        return Single.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                ProfileServiceProxy.Companion.getInstance().fetchContactedUserList(origin, range);
                Thread.sleep(2000L);
                return new Object();
            }
        });
    }

    public void quitSharing() {
        ProfileServiceProxy.Companion.getInstance().quitSharing(mAttachment.getGuid(), mAttachment.getShardId());
    }

    public boolean isNoteOwner(int ownerId) {
        return ownerId == mAttachment.getUserId();
    }

    public final boolean isRte() {
        boolean isRte = false;
        try {
            // Uses the globally current account rather than mAccount, and asks for the linked flag
            // first so the lookup targets the right note store.
            String contentClass = Global.accountManager().getAccount().notes().getContentClass(mNoteGuid, Global.accountManager().getAccount().notes().isLinkedNote(mNoteGuid));
            Logger.d("###### isRte ----" + contentClass);
            if (contentClass == null) {
                return false;
            }
            if (TextUtils.equals(contentClass, ContentClass.RTE_SUPER_NOTE.value())) {
                isRte = true;
            }
        } catch (Exception e) {
        }
        return isRte;
    }

    public final boolean isSuperNote() {
        try {
            String noteSource = Global.accountManager().getAccount().notes().getNoteSourceByGuid(mNoteGuid, Global.accountManager().getAccount().notes().isLinkedNote(mNoteGuid));
            Logger.d("###### isSuperNote source----" + noteSource);
            ContentClass superNote = ContentClass.SUPER_NOTE;
            // Checks the note source first; the content class is consulted only when the source
            // does not match.
            if (superNote.value().equals(noteSource)) {
                return true;
            }
            String contentClass = Global.accountManager().getAccount().notes().getContentClass(mNoteGuid, Global.accountManager().getAccount().notes().isLinkedNote(mNoteGuid));
            Logger.d("###### isSuperNote contentClass----" + contentClass);
            if (contentClass == null) {
                return false;
            }
            if (TextUtils.equals(contentClass, superNote.value())) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Keep
    @RxBusSubscribe
    public void fetchValidSharedPrivilegeList(FetchValidSharedPrivilegeList fetchValidSharedPrivilegeList) {
        // On code 200 the answer is (not a space note, more than one member); any other code
        // answers (false, false).
        if (fetchValidSharedPrivilegeList.getCode() == 200) {
            List<FetchValidSharedPrivilegeList.DataBean.MembershipsBean> shardList = fetchValidSharedPrivilegeList.getData().getMemberships();
            if (mNoteListShareCallback != null) {
                Pair<Boolean, Boolean> share = new Pair<>(false, shardList.size() > 1);

                mNoteListShareCallback.success(share);
            }
        } else {
            if (mNoteListShareCallback != null) {
                Pair<Boolean, Boolean> share = new Pair<>(false, false);
                mNoteListShareCallback.success(share);
            }
        }
        //收到消息回调后进行反注册
        RxBus.getInstance().unregister(ProfileSharingPresenter.this);

    }


    /**
     * 判断笔记列表是否支持分享
     */
    public void getNoteSharingInfoByGuid(IRetrofitAnyCallback callback) {
        String noteGuid = mAttachment.getGuid();
        mNoteListShareCallback = callback;
        // Registration comes before the lookup so that the bus response to the fallback fetch
        // below is not missed.
        RxBus.getInstance().register(this);
        if (!TextUtils.isEmpty(noteGuid)) {
            CoSpaceNoteHelperWrapper.INSTANCE.getTotalUserCountByNoteGuid(noteGuid)
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer userCount) throws Exception {

                            // A negative count means the guid has no co-space match, so the answer
                            // comes later from the server list through
                            // fetchValidSharedPrivilegeList.
                            if (userCount < 0) {
                                //匹配不到对应的Guid
                                ProfileServiceProxy.Companion.getInstance().fetchValidSharedPrivilegeList(
                                        noteGuid,
                                        getAttachments(Global.accountManager().getAccount(), noteGuid, mNoteTitle).getShardId()
                                );
                                mIsSpaceNote = false;
                            } else {
                                mIsSpaceNote = true;
                                mNoteShareCount = userCount;
                                // For example a count of 3 gives (true, true) and a count of 1
                                // gives (true, false).
                                Pair<Boolean, Boolean> share = new Pair<>(mIsSpaceNote, mNoteShareCount > 1 ? true : false);
                                callback.success(share);
                                //收到消息回调后进行反注册
                                RxBus.getInstance().unregister(ProfileSharingPresenter.this);
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            //匹配不到对应的Guid
                            ProfileServiceProxy.Companion.getInstance().fetchValidSharedPrivilegeList(
                                    noteGuid,
                                    getAttachments(Global.accountManager().getAccount(), noteGuid, mNoteTitle).getShardId()
                            );
                            mIsSpaceNote = false;
                        }
                    });
        }
    }


    /**
     * 判断用户是否在笔记所处企业中是否有分享权限
     */
    public boolean isUserRoleAllowShare(AppAccount account) {
        // Same role test as isCurrentUserAllowShareInSpace, but for this presenter's note, and it
        // also blocks until the first emission.
        Pair<Integer, String> spaceRoleInfo = new CoSpaceNoteHelper().getRoleInfoInSpaceByNoteId(mNoteGuid, account.getUserId() + "").blockingFirst();
        int role = spaceRoleInfo.getFirst();
        return role == 0 || role == 1 ||
                role == 2 || role == 3;
    }


}
