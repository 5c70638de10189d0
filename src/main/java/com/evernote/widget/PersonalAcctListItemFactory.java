/*
 * Builds and fills list rows that show an account's avatar and name, using a layout resource
 * chosen when the factory is created. bindViewHolder looks up the two child views once and stamps
 * the holder with the layout id. canReuseView later compares that stamp, so a recycled view is
 * reused only if it came from the same layout. fillView copies a Data object into the holder and
 * skips any view the layout lacks.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import com.evernote.client.AppAccount;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.list.ListItemFactory;
import com.obnevio.everconnection.R;

public class PersonalAcctListItemFactory extends ListItemFactory<PersonalAcctListItemFactory.ViewHolder, PersonalAcctListItemFactory.Data> {

    public int mLayoutId;

    public PersonalAcctListItemFactory(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public boolean canReuseView(View view) {
        // Rejects a view whose tag is not a holder stamped with this factory's layout id, so a row
        // inflated by a factory with another layout is never refilled through the wrong child
        // views.
        return (view != null) && view.getTag() instanceof ViewHolder &&
                ((ViewHolder) view.getTag()).mLayoutId == getLayoutId();
    }

    @Override
    public int getLayoutId() {
        return mLayoutId;
    }

    @Override
    public ViewHolder bindViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mAvatar = view.findViewById(R.id.avatar);
        holder.mName = view.findViewById(R.id.name);
        holder.mLayoutId = getLayoutId();
        return holder;
    }

    @Override
    public void fillView(ViewHolder holder, Data data) {
        if (holder.mAvatar != null) {
            holder.mAvatar.setAccount(data.mAccount);
        }
        if (holder.mName != null) {
            holder.mName.setText(data.mName);
        }
    }

    public static class ViewHolder {
        public AvatarImageView mAvatar;
        public TextView mName;
        public int mLayoutId;
    }

    public static class Data {
        public String mAvatarUrl;
        public String mName;
        public AppAccount mAccount;
    }
}
