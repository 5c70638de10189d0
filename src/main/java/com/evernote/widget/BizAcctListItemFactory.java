/*
 * Binds one business-account row: a view is looked up once into a holder of its name and
 * business-name text views, then filled from a Data pair of strings, and a recycled view is reused
 * only when its holder's layout id matches this factory's.
 */
package com.evernote.widget;

import android.view.View;
import android.widget.TextView;

import com.evernote.ui.list.ListItemFactory;
import com.obnevio.everconnection.R;

public class BizAcctListItemFactory extends ListItemFactory<BizAcctListItemFactory.ViewHolder, BizAcctListItemFactory.Data> {

    public int mLayoutId;

    public BizAcctListItemFactory(int mLayoutId) {
        this.mLayoutId = mLayoutId;
    }
    public static class Data {
        public String mName;
        public String mBusinessName;
    }

    @Override
    public boolean canReuseView(View view) {
        // A recycled view qualifies only if its tag is a holder of this type with the same layout
        // id, so a row built from another layout is not refilled with the wrong views.
        if (view != null && view.getTag() instanceof ViewHolder) {
            if (((ViewHolder)view.getTag()).mLayoutId == getLayoutId()) {
                return true;
            }
        }
        return false;
    }

    public static class ViewHolder {
        public int mLayoutId;
        public TextView mName;
        public TextView mBusinessName;
        public View mBusinessBadge;
    }

    @Override
    public int getLayoutId() {
        return mLayoutId;
    }

    @Override
    public ViewHolder bindViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mName = (TextView) view.findViewById(R.id.name);
        holder.mBusinessName = (TextView) view.findViewById(R.id.business_name);
        holder.mBusinessBadge = view.findViewById(R.id.business_badge);
        return holder;
    }

    @Override
    public void fillView(ViewHolder holder, Data data) {
        // Either text view may be absent from the layout, since findViewById returns null then, so
        // each is set only when found.
        if (holder.mName != null) {
            holder.mName.setText(data.mName);
        }
        if (holder.mBusinessName != null) {
            holder.mBusinessName.setText(data.mBusinessName);
        }
    }
}
