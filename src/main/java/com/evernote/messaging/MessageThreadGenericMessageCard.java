/*
 * Small message card whose view is created once and cached, together with its top color bar and
 * icon. getViewWithoutCardBackground goes through the same cache, then strips the card background
 * and hides the icon.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.messages.MessageCard;
import com.obnevio.everconnection.R;

public class MessageThreadGenericMessageCard extends MessageCard {

    public ImageView mIconImageView;
    public View mTopColorBar;
    public View mView;

    public MessageThreadGenericMessageCard(
            Activity activity,
            AppAccount account,
            int contextType,
            int count,
            int noteIndex) {

        super(activity, account, contextType, count, noteIndex);
    }

    @Override
    public int getLayoutId() {
        return R.layout.small_message_card;
    }

    @Override
    public View getView(Context context, AppAccountInfo info, ViewGroup parent) {

        // The super view is built and its child views looked up only on the first call. Later
        // calls return the cached view, whatever context or parent they pass.
        if (mView == null) {
            mView = super.getView(context, info, parent);
            mTopColorBar = mView.findViewById(R.id.top_color_bar);
            mIconImageView = (ImageView) mView.findViewById(com.radaee.R.id.icon);
        }

        return mView;
    }

    public View getViewWithoutCardBackground(Context context, ViewGroup parent) {
        mView = getView(context, mAccount.info(), parent);
        removeCardBackground();
        return mView;
    }

    /**
     * Requires getView to have run first, because it uses mView and mIconImageView.
     */
    public final void removeCardBackground() {
        mView.setBackgroundResource(0);
        // 0xffffff has an alpha of zero, so the resulting background color is fully transparent.
        mView.setBackgroundColor(0xffffff);
        mIconImageView.setVisibility(View.GONE);
    }
}
