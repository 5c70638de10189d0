/*
 * Drives the join-by-link flow. start registers on RxBus and handles only a "profile/joinGroup"
 * scheme. For a logged-in China-profile account it reads the guid, shard, owner and channel from
 * the query and requests the link's privilege through ProfileServiceProxy. The proxy calls return
 * nothing, and their results arrive later as bus events handled by the @RxBusSubscribe methods,
 * which choose a dialog, open the note or send the join request through the callback. The fields
 * set in start are read by those handlers, so start must run before any response, and destroy
 * unregisters from the bus.
 */
package com.obnevio.profile.join;

import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.Global;
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege;
import com.obnevio.profile.bean.JoinSharedNote;
import com.obnevio.profile.bean.SendNotification;
import com.obnevio.profile.db.ProfileDbUtil;
import com.obnevio.profile.proxy.ProfileServiceProxy;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

public class ApplyJoinController implements IApplyJoinController {

    public final static Logger LOGGER = Logger.getLogger(ApplyJoinController.class);

    /**
     * The handlers mostly check this for null before each call, since they run whenever a bus
     * event arrives.
     */
    public IControllerCallback controllerCallback;
    /**
     * Holds the scheme's shardId parameter and is passed on with the guid whenever a note is
     * opened.
     */
    public String mShareId;
    /**
     * Set only in start from the URI query and null when a parameter is absent; mOwnerId is parsed
     * only after a successful join.
     */
    public String mNoteGuid;
    public String mOwnerId;
    public String mChannel;

    public ApplyJoinController(IControllerCallback controllerCallback){
        this.controllerCallback = controllerCallback;
    }

    @Override
    public void start(@Nullable String scheme) {
        // Registration comes first so that no response event can be missed, and it happens even
        // when the scheme does not match.
        RxBus.getInstance().register(this);
        // A null scheme or any other scheme leaves the screen with no dialog and no request.
        if (scheme != null && scheme.contains("profile/joinGroup")){
            if (!Global.accountManager().getAccount().isLoggedIn()) {
                if (this.controllerCallback != null) controllerCallback.showNoLoginDialog();
            } else if (!Global.accountManager().getAccount().info().isChinaProfile()) {
                if (this.controllerCallback != null) controllerCallback.showENAccountDialog();
            } else {
                Uri uri = Uri.parse(scheme);
                LOGGER.debug("Scheme"+scheme);
                if (uri != null) {
                    // A missing parameter yields null; the guid goes into the privilege request
                    // unchecked.
                    mNoteGuid = uri.getQueryParameter(ApplyJoinActivity.KEY_GUID);
                    mShareId = uri.getQueryParameter(ApplyJoinActivity.KEY_SHARDID);
                    mOwnerId = uri.getQueryParameter(ApplyJoinActivity.KEY_OWNERID);
                    mChannel = uri.getQueryParameter(ApplyJoinActivity.KEY_CHANNEL);
                    LOGGER.debug("mShareId"+mShareId);
                    fetchSharedPublicLinkPrivilege(mNoteGuid);
                }
            }
        }
    }

    @Override
    public void destroy() {
        RxBus.getInstance().unregister(this);
    }


    @Override
    public void fetchSharedPublicLinkPrivilege(final String guid) {
        // The spinner shown here is dismissed by onResponseSharedPublicLinkPrivilege, whatever the
        // outcome.
        controllerCallback.showFetchPrivilegeLoading();
        // The result does not come back here; it arrives as a FetchSharedPublicLinkPrivilege
        // event.
        ProfileServiceProxy.Companion.getInstance().fetchSharedPublicLinkPrivilege(guid,"", "");
    }

    @Override
    public void getPrivilegeFromSharedPublicLink(IControllerCallback controllerCallback, String guid, int privilege) {
        // 0: locked, 1: must apply, 2: may join directly
        if (privilege == 0) {
            controllerCallback.showLockedDialog(guid);
        } else if (privilege == 1) {
            controllerCallback.showApplyDialog(guid, mChannel);
        } else if (privilege == 2) {
            requestJoinSharedNote(guid);
        }
    }

    @Override
    public void requestApplyPrivilege(final String guid) {
        String userEmail = Global.accountManager().getAccount().info().getUserEmail();
        // The sender's email and user id come from the current account, and the outcome arrives as
        // a SendNotification event.
        ProfileServiceProxy.Companion.getInstance().sendNotification(null, userEmail, 6, guid, String.valueOf(Global.accountManager().getAccount().info().getUserId()));
    }

    @Override
    public void cancel() {
        // Cancels through the shared proxy instance, not a request owned by this controller.
        ProfileServiceProxy.Companion.getInstance().httpRequestCancel();
    }

    @Override
    public void requestJoinSharedNote(final String guid) {
        String userName = Global.accountManager().getAccount().info().getDisplayUsername();
        // The outcome arrives later in onResponseFromJoinSharedNote.
        ProfileServiceProxy.Companion.getInstance().joinSharedNote(guid, userName);
    }




    @RxBusSubscribe
    @Keep
    public void onResponseFromSendNotification(SendNotification event) {
            // The apply spinner is closed before the event is checked, so every outcome clears it.
            controllerCallback.dismissApplyPrivilegeLoading();
            if (event == null || event.getHttpCode() != 200){
                IControllerCallback controllerCallback = this.controllerCallback;
                if (controllerCallback != null) controllerCallback.showNetworkErrorDialog();
                return;
            }

            // The body code is compared as text: an HTTP 200 with code "200" shows success, while
            // an HTTP 200 carrying any other code, such as "403", still gets the network error
            // dialog.
            String code = event.getCode();
            if (String.valueOf(200).equals(code)){
                IControllerCallback controllerCallback = this.controllerCallback;
                if (controllerCallback != null) controllerCallback.showApplySuccessDialog();
            }
            else {
                IControllerCallback controllerCallback = this.controllerCallback;
                if (controllerCallback != null) controllerCallback.showNetworkErrorDialog();
            }
        }

    @RxBusSubscribe
    @Keep
    public void onResponseSharedPublicLinkPrivilege(FetchSharedPublicLinkPrivilege event){
        // The fetch spinner is dismissed first; a null event then ends the screen quietly.
        controllerCallback.dismissFetchPrivilegeLoading();
        if (event == null) {
            if (controllerCallback != null) {
                controllerCallback.finishActivity();
            }
            return;
        }
        if (event.getHttpCode() != 200) {
            IControllerCallback controllerCallback = this.controllerCallback;
            if (controllerCallback != null) controllerCallback.showNetworkErrorDialog();
            return;
        }
        // A body code of 500 gets the network error dialog, not the code-500 toast.
        switch (event.getCode()) {
            case 500: {
                IControllerCallback controllerCallback = this.controllerCallback;
                if (controllerCallback != null) { controllerCallback.showNetworkErrorDialog(); }
                return;
            }
            case 200:
                if (event.getData() != null){
                    int userRole = event.getData().getUserRole();
                    int privilege = event.getData().getPrivilege();
                    String guid = event.getData().getGuid();
                    // userRole 0 goes on to the privilege check. Roles 1 and 2 open the note
                    // through openJoinNote and openNote respectively, using the response guid and
                    // the shard from the scheme.
                    if (userRole == 0) {
                        getPrivilegeFromSharedPublicLink(this.controllerCallback, guid, privilege);
                        return;
                    } else if (userRole == 1) {
                        IControllerCallback controllerCallback = this.controllerCallback;
                        if (controllerCallback != null) { controllerCallback.openJoinNote(guid, mShareId); };
                        return;
                    } else if (userRole == 2) {
                        IControllerCallback controllerCallback = this.controllerCallback;
                        if (controllerCallback != null) { controllerCallback.openNote(guid, mShareId); };
                        return;
                    }
                }
                break;
            default:break;
        }
        // Reached for code 200 with no data or an unknown role, and for any code other than 200 or
        // 500. A code of 404, for example, closes the screen without a message.
        IControllerCallback controllerCallback = this.controllerCallback;
        if (controllerCallback != null) {
            controllerCallback.finishActivity();
        }
    }

    @RxBusSubscribe
    @Keep
    public void onResponseFromJoinSharedNote(JoinSharedNote event) {
        // A join succeeds only when both the HTTP code and the body code are 200. A body code of
        // 4011 shows the unable-to-join dialog, and any other failure shows the network error
        // dialog.
        if (event != null && event.getHttpCode() == 200) {
            if (event.getCode() == 200) {
                GATracker.trackEvent("SHARING_NOTE", "Member_from", mChannel);
                // The message sync starts before the local attachment is written.
                MessageSyncService.startSync(Global.accountManager().getAccount());
                // ownerId from the scheme is expected to be a decimal int. When it is missing or
                // other text, no attachment is inserted and the note opens directly.
                int toId;
                try {
                    toId = Integer.parseInt(mOwnerId);
                } catch (NumberFormatException e) {
                    LOGGER.debug("ownerId not numeric: " + mOwnerId);
                    IControllerCallback controllerCallback = this.controllerCallback;
                    if (controllerCallback != null) { controllerCallback.openJoinNote(mNoteGuid, mShareId); }
                    return;
                }
                // The insert reports back through a callback, and the note opens only when its
                // finish runs, reading the callback field at that moment and using the guid and
                // shard from the scheme.
                ProfileDbUtil.INSTANCE.insertMessageAttachment(mNoteGuid, mShareId, toId, new ProfileDbUtil.IMessageAttachmentsInsertCallback() {
                    @Override
                    public void finish() {
                        if (controllerCallback != null) { controllerCallback.openJoinNote(mNoteGuid, mShareId); };
                    }
                });
            } else if (event.getCode() == 4011) {
                IControllerCallback controllerCallback = this.controllerCallback;
                if (controllerCallback != null) { controllerCallback.showUnableJoinDialog(); }
            } else {
                IControllerCallback controllerCallback = this.controllerCallback;
                if (controllerCallback != null) { controllerCallback.showNetworkErrorDialog(); }
            }
        } else {
            IControllerCallback controllerCallback = this.controllerCallback;
            if (controllerCallback != null) { controllerCallback.showNetworkErrorDialog(); }
        }
    }
}
