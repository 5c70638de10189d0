/*
 * RecyclerView holder for one recipient row. It exposes the avatar, permission spinner and text
 * views as public fields for the fragment code to bind, and the constructor leaves them unset.
 */
package com.evernote.sharing.profile;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.avatar.AvatarImageView;

public class ProfileBaseViewHolder extends RecyclerView.ViewHolder {
    
    public AvatarImageView ivPhoto;
    public Spinner spPermission;
    public TextView tvName;
    public TextView tvEmail;
    public TextView tvFooter;
    public TextView tvOwner;

    public ProfileBaseViewHolder(View v) {
        super(v);
    }
}
