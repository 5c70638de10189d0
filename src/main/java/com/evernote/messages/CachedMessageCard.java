/*
 * Message card that picks either a large centered layout or a small one and then reuses the first
 * view it builds.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.obnevio.everconnection.R;

/**
 * Optimization: caches the view it inflates
 */
public class CachedMessageCard extends MessageCard {

    /**
     * Fixed at construction; the five-argument constructor passes false, which selects the small
     * layout.
     */
    public final boolean mLarge;
    public View mView;

    public CachedMessageCard(Activity context, AppAccount account, int icon, int title, int body) {
        this(context, account, icon, title, body, false);
    }

    public CachedMessageCard(Activity context, AppAccount account, int icon, int title, int body, boolean large) {
        super(context, account, icon, title, body);
        mLarge = large;
    }

    @Override
    public int getLayoutId() {
        return mLarge ? R.layout.large_message_card_centered : R.layout.small_message_card;
    }

    @Override
    public View getView(Context context, AppAccountInfo accountInfo, ViewGroup parent) {
        // Only the first call's context and parent are used to build the view; later calls ignore
        // their arguments and return that same instance.
        if (mView == null) {
            mView = super.getView(context, accountInfo, parent);
        }
        return mView;
    }
}
