/*
 * Supplies the pages of a message-thread screen: a chat page at position 0 and, when tabs are
 * allowed and a thread id is known, a thread-info page at position 1. Both pages get the same
 * argument bundle, and only the chat page gets the caller's callback interface. Most public
 * methods find the chat page in the base adapter's fragment map and forward the call to it. If
 * that page is not there, they log a warning and return a default. setThreadId stores the ids,
 * calls notifyDataSetChanged so getCount can change between one and two pages, and then passes the
 * ids to the info page.
 */
package com.evernote.messaging;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.messagestore.MessageAttachment;
import com.obnevio.everconnection.R;

import java.util.List;

public class MessagePagerAdapter extends EvernoteFragmentPagerAdapter {

    public static final boolean DEBUG = false;
    public static final Logger LOGGER = Logger.getLogger("MessagePagerAdapter");

    /**
     * Page positions. getItem, getPageTitle and the two fragment lookups all rely on chat being 0
     * and details being 1.
     */
    public static final int CHAT_FRAGMENT = 0;
    public static final int DETAILS_FRAGMENT = 1;

    /**
     * Page counts returned by getCount. The value 2 is also the minimum fragment-map size needed
     * before the details page can be looked up.
     */
    public static final int TOTAL_FRAGMENT_COUNT_WITH_NO_THREAD_ID = 1;
    public static final int TOTAL_FRAGMENT_COUNT_WITH_VALID_THREAD_ID = 2;

    public Context mContext;
    public long mOutboundThreadId;
    public boolean mForceDisableTabMode;
    /**
     * Passed only to chat pages, in getItem. Info pages never receive it.
     */
    public MessageThreadFragment.MessageThreadFragmentInterface mMessageThreadFragmentInterface;
    public Bundle mArguments;
    /**
     * Compared with -1 in getCount. Until setThreadId runs it holds Java's default of 0, which is
     * not -1, so two pages are counted unless tab mode is disabled.
     */
    public long mThreadId;

    public MessagePagerAdapter(
            FragmentManager fragmentManager,
            Bundle args,
            boolean forceDisableTabMode,
            MessageThreadFragment.MessageThreadFragmentInterface messageThreadFragmentInterface) {
        super(fragmentManager);

        this.mContext = Evernote.getEvernoteApplicationContext();
        this.mArguments = args;
        this.mForceDisableTabMode = forceDisableTabMode;
        this.mMessageThreadFragmentInterface = messageThreadFragmentInterface;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than CHAT_FRAGMENT produces an info page, so positions are expected
        // to stay below getCount.
        Fragment fragment;
        if (position == CHAT_FRAGMENT) {
            fragment = new MessageThreadChatFragment();
            fragment.setArguments(mArguments);
            ((MessageThreadChatFragment) fragment).setMessageThreadFragmentInterface(mMessageThreadFragmentInterface);
        } else {
            fragment = new MessageThreadInfoFragment();
            fragment.setArguments(mArguments);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Forcing tab mode off caps the adapter at the chat page, whatever the thread id is.
        if (mForceDisableTabMode) {
            return TOTAL_FRAGMENT_COUNT_WITH_NO_THREAD_ID;
        } else {
            return mThreadId != -1L ?
                    TOTAL_FRAGMENT_COUNT_WITH_VALID_THREAD_ID :
                    TOTAL_FRAGMENT_COUNT_WITH_NO_THREAD_ID;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from string resources and are upper-cased. Any position other than 0 gets
        // the thread-summary title.
        if (position == CHAT_FRAGMENT) {
            return mContext.getString(R.string.chat).toUpperCase();
        } else {
            return mContext.getString(R.string.thread_summary).toUpperCase();
        }
    }

    public boolean handleIntent(Intent intent) {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            return fragment.handleIntent(intent);
        }

        LOGGER.warn("handleIntent - getMessageThreadChatFragment() returned null");

        return false;
    }

    public void init(Bundle bundle, boolean loading) {
        MessageThreadChatFragment fragment = (MessageThreadChatFragment) getMessageThreadChatFragment();
        if (fragment != null) {
            fragment.init(bundle, loading);
        } else {
            LOGGER.warn("init - getMessageThreadChatFragment() returned null");
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Every counted position receives the result, so both pages see it when two are counted. A
        // position whose lookup returns null is skipped.
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = (Fragment) getFragmentAtPosition(i);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, responseCode, data);
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            return fragment.menuOptionItemSelected(item);
        } else {
            LOGGER.warn("onOptionsItemSelected - call was not handled by any children fragment");
            return false;
        }
    }

    public void onPrepareOptionsMenu(Menu menu) {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            fragment.prepareOptionsMenu(menu);
        } else {
            LOGGER.warn("onPrepareOptionsMenu - call was not handled by any children fragment");
        }
    }

    public void refresh() {
        MessageThreadChatFragment fragment = (MessageThreadChatFragment) getMessageThreadChatFragment();
        if (fragment != null) {
            fragment.refresh();
        } else {
            LOGGER.warn("refresh - getMessageThreadChatFragment() returned null");
        }
    }

    public void refreshThreadInfo() {
        // Reads position 1 directly, without the map-size check that getMessageThreadInfoFragment
        // performs.
        MessageThreadInfoFragment fragment = (MessageThreadInfoFragment) getFragmentAtPosition(DETAILS_FRAGMENT);
        if (fragment != null) {
            fragment.refreshData();
        } else {
            LOGGER.warn("getMessageThreadInfoFragment - weak reference does not contain fragment; returning null");
        }
    }

    public void retrySend() {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            fragment.retrySend();
        } else {
            LOGGER.warn("retrySend - getMessageThreadChatFragment() returned null");
        }
    }

    public void setThreadId(long threadId, long outboundThreadId) {

        // Both ids are compared before being overwritten. Calling again with the same pair does
        // nothing, which avoids a redundant page refresh.
        boolean threadIdChanged = mThreadId != threadId;
        boolean outboundThreadIdChanged = (mOutboundThreadId == outboundThreadId) ? false : true;

        mThreadId = threadId;
        mOutboundThreadId = outboundThreadId;

        if (threadIdChanged || outboundThreadIdChanged) {

            // Notify that the data set changed. This will
            // cause new tabs to be displayed.
            notifyDataSetChanged();

            // Looked up after notifyDataSetChanged. If the info page has not been created yet, the
            // new ids reach it only through its arguments, and a warning is logged.
            MessageThreadInfoFragment messageThreadInfoFragment = getMessageThreadInfoFragment();

            if (messageThreadInfoFragment != null) {
                messageThreadInfoFragment.updateThreadId(mThreadId, mOutboundThreadId);
            } else {
                LOGGER.warn("setThreadId - messageThreadInfoFragment is null!");
            }
        }
    }

    public void showPopupMenu(View anchor, MessageAttachment messageAttachment) {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            fragment.showPopupMenu(anchor, messageAttachment);
        } else {
            LOGGER.warn("showPopupMenu - getMessageThreadChatFragment() returned null");
        }
    }

    public boolean hasAttachments() {
        MessageThreadInfoFragment fragment = getMessageThreadInfoFragment();
        // Reports false when there is no info page, for example while only the chat page is
        // counted.
        if (fragment != null) {
            return fragment.hasAttachments();
        } else {
            return false;
        }
    }

    public Dialog buildDialog(int id) {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            return fragment.buildDialog(id);
        } else {
            LOGGER.warn("buildDialog - getMessageThreadChatFragment() returned null");
            return null;
        }
    }

    public List<MessageContact> getContactsList() {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            return fragment.getContactsList();
        } else {
            LOGGER.warn("getThreadId - getMessageThreadChatFragment() returned null; returning null");
            return null;
        }
    }

    public long getThreadId() {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            return fragment.getThreadId();
        } else if (mArguments != null){
            LOGGER.warn("getThreadId - getMessageThreadChatFragment() returned null; falling back to mArguments");
            return mArguments.getLong("ExtraThreadId", -1L);
        } else {
            LOGGER.warn("getThreadId - getMessageThreadChatFragment() returned null; returning -1L");
            return -1L;
        }
    }

    public long getOutboundThreadId() {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            return fragment.getOutboundThreadId();
        } else {
            LOGGER.warn("getOutboundThreadId - getMessageThreadChatFragment() returned null; returning -1L");
            return -1L;
        }
    }

    public String getThreadName() {
        MessageThreadChatFragment fragment = getMessageThreadChatFragment();
        if (fragment != null) {
            return fragment.getThreadName();
        } else {
            LOGGER.warn("getThreadId - getMessageThreadChatFragment() returned null; returning null");
            return null;
        }
    }

    @Nullable
    public MessageThreadChatFragment getMessageThreadChatFragment() {
        // An empty map means no page has been created yet.
        if (getFragmentMapSize() == 0) {
            LOGGER.warn("getMessageThreadChatFragment - mFragmentMap is not big enough; returning null");
            return null;
        } else {
            MessageThreadChatFragment fragment = (MessageThreadChatFragment) getFragmentAtPosition(CHAT_FRAGMENT);
            if (fragment == null) {
                LOGGER.warn("getMessageThreadChatFragment - weak reference does not contain fragment; returning null");
                return null;
            }

            return fragment;
        }
    }

    @Nullable
    public MessageThreadInfoFragment getMessageThreadInfoFragment() {
        // Requires at least two map entries, because the info page only exists once two pages are
        // counted.
        if (getFragmentMapSize() < TOTAL_FRAGMENT_COUNT_WITH_VALID_THREAD_ID) {
            LOGGER.warn("getMessageThreadInfoFragment - mFragmentMap is not big enough; returning null");
            return null;
        } else {
            MessageThreadInfoFragment fragment = (MessageThreadInfoFragment) getFragmentAtPosition(DETAILS_FRAGMENT);
            if (fragment == null) {
                LOGGER.warn("getMessageThreadInfoFragment - weak reference does not contain fragment; returning null");
                return null;
            }

            return fragment;
        }
    }
}
