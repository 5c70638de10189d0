/*
 * Adapts a list of Viewer objects into list rows, each showing the viewer's avatar and user info,
 * with the avatar's lock animation turned on or off per item. Rows are inflated once and then
 * recycled through a ViewHolder kept in the row's tag.
 */
package com.evernote.messaging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.Viewer;
import com.obnevio.everconnection.R;

import java.util.List;

public class ViewerListAdapter extends BaseAdapter {

    public static final boolean TEST_MULTIPLE_ITEMS = false;

    /**
     * Caches one inflated row's avatar and name views so a recycled row skips the findViewById
     * lookups; the private constructor means only this adapter creates holders.
     */
    public static class ViewHolder {
        public TextView mViewerName;
        public AvatarImageView mAvatar;

        private ViewHolder() {
        }
    }

    public final Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so getCount and getItem read it live.
     */
    public List<Viewer> mViewers;

    public ViewerListAdapter(Context context, List<Viewer> viewers) {
        mContext = context;
        mViewers = viewers;
    }

    @Override
    public int getCount() {
        return mViewers.size();
    }

    @Override
    public Object getItem(int position) {
        return mViewers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The parent is passed so the row's layout params resolve against it, while
            // attachToRoot is false because the list view adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.viewer_list_item, parent, false);
            holder = new ViewHolder();
            holder.mAvatar = (AvatarImageView) convertView.findViewById(R.id.viewer_photo);
            holder.mViewerName = (TextView) convertView.findViewById(R.id.viewer_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Viewer viewer = (Viewer) getItem(position);
        holder.mAvatar.setUrl(viewer.mPhotoUrl);
        holder.mViewerName.setText(viewer.mUserInfo);
        // Both branches are needed because a recycled row may still be animating from an earlier
        // locked viewer.
        if (viewer.mHasLock) {
            holder.mAvatar.startNoteLockAnimation();
        } else {
            holder.mAvatar.stopNoteLockAnimation();
        }
        return convertView;
    }
}
