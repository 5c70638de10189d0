/*
 * Builds list rows with view reuse. getView either takes the holder cached in a reusable
 * convertView's tag, or inflates getLayoutId and binds a new holder. It then fills the holder with
 * the row's data. Subclasses decide reuse, binding and filling.
 */
package com.evernote.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;

public abstract class ListItemFactory<ViewHolder, Data> {

  public abstract boolean canReuseView(@Nullable View view);

  public abstract ViewHolder bindViewHolder(@NonNull View view);

  @LayoutRes
  public abstract int getLayoutId();

  public abstract void fillView(@NonNull ViewHolder holder, Data data);

  public View getView(@Nullable View convertView, ViewGroup parent, Data data) {
    ViewHolder view;
    if (canReuseView(convertView)) {
      // Reuse relies on canReuseView accepting only views whose tag holds this factory's holder
      // type, so the cast succeeds.
      view = (ViewHolder) convertView.getTag();
    } else {
      // Inflated with the parent for layout params but not attached to it; the list adds the
      // returned view itself.
      convertView = LayoutInflater.from(Evernote.getEvernoteApplicationContext()).inflate(getLayoutId(), parent, false);
      view = bindViewHolder(convertView);
    }
    fillView(view, data);
    return convertView;
  }
}
