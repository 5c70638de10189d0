/*
 * invoke starts this activity with a ShareInfo extra. onCreate reads it back and starts a WEIBO
 * share through the ShareUtils singleton, which keeps that share as its current one. Whichever
 * callback then brings the answer, onNewIntent or onActivityResult, forwards the intent to
 * ShareUtils.onResultIntent and closes the activity.
 */
package com.obnevio.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.share.channels.ShareChannels;
import com.evernote.share.model.ShareInfo;
import com.obnevio.share.utils.ShareUtils;

/**
 * A window-less activity that shares to Weibo: the Weibo app answers this activity with a new intent, which is
 * handed to the Weibo share, and the activity then finishes.
 */
public class WBEntryActivity extends Activity {

    private static final String EXTRA_SHARE_INFO = "extra_share_info";

    /** Shares {@code shareInfo} to Weibo from a new WBEntryActivity. */
    public static void invoke(Activity activity, ShareInfo shareInfo) {
        if (activity == null || shareInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, WBEntryActivity.class);
        // Stored as a Serializable extra, which onCreate reads back with getSerializableExtra.
        intent.putExtra(EXTRA_SHARE_INFO, shareInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // recreated while Weibo was in front: the share was already sent
            return;
        }
        ShareInfo shareInfo = (ShareInfo) getIntent().getSerializableExtra(EXTRA_SHARE_INFO);
        // Without an extra there is nothing to share, so the activity closes at once.
        if (shareInfo == null) {
            finish();
            return;
        }
        // This activity is the one the share starts from.
        ShareUtils.getInstance().shareDiversion(this, ShareChannels.WEIBO, shareInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is forwarded before finish, so the share receives the answer while the
        // activity still exists.
        ShareUtils.getInstance().onResultIntent(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareUtils.getInstance().onResultIntent(data);
        finish();
    }
}
