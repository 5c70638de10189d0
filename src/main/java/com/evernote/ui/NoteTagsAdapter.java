/*
 * Feeds a list view with one row per tag name, each showing the name and a selected or unselected
 * image. The image is chosen by asking a caller-supplied predicate whether the note has that tag.
 * The list and predicate are kept as given and read on every bind, so rows show their state at the
 * time they are drawn.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.util.function.Predicate;
import com.obnevio.everconnection.R;

import java.util.List;

public class NoteTagsAdapter extends BaseAdapter
{
    /**
     * Stored as the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder
    {
        public TextView title;

        public ImageView checkbox;
    }
    public final LayoutInflater mInflater;

    public final Predicate<String> mNoteHasTag;

    public final List<String> mAllTags;

    public NoteTagsAdapter(Context context, List<String> allTags, Predicate<String> noteHasTag)
    {
        mInflater = LayoutInflater.from(context);
        mNoteHasTag = noteHasTag;
        mAllTags = allTags;
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows.
        return mAllTags == null ? 0 : mAllTags.size();
    }

    @Override
    public String getItem(int position)
    {
        return mAllTags.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position serves as the id.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.edit_tag_list_item, parent, false);
            holder = new ViewHolder();
            // The text view id comes from com.radaee.R, while the check image id comes from this
            // package's R.
            holder.title = convertView.findViewById(com.radaee.R.id.text);
            holder.checkbox = convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        String tag = getItem(position);
        // Set on every bind, so a recycled row always shows the image for its current tag.
        holder.checkbox.setImageResource(mNoteHasTag.apply(tag) ? R.drawable.redesign_vd_shortcut_select : R.drawable.redesign_vd_shortcut_unselect);
        holder.title.setText(tag);
        return convertView;
    }
}
